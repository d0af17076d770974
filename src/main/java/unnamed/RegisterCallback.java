package unnamed;

final class RegisterCallback implements ResultCallback {

	private RegisterHandle owner;

	RegisterCallback(RegisterHandle owner) {
		this.owner = owner;
	}

	@Override
	public void onSuccess() {
		owner.queryRegister(null);
	}

	@Override
	public void onResult(String[] result) {
		owner.dispatch(result);
	}

}
