package unnamed;

public final class PersonInfo {


    String nickname;
    String sessionId;
    String email;
    String phone;
    String uid;
    String token;

    public final String getPhone() {
        return phone;
    }
}
