/*
 * Adapts SMS-sending results to the owning ModifyPasswordHandle. Success becomes the one-element
 * result {"0"}, and any other result array is forwarded unchanged through dispatch.
 */
package unnamed;

final class ModifyPasswordCallback implements ResultCallback {
    private ModifyPasswordHandle owner;

    ModifyPasswordCallback(ModifyPasswordHandle owner) {
        this.owner = owner;
    }

    @Override
    public final void onSuccess() {
        owner.dispatch(new String[]{"0"});
    }

    @Override
    public final void onResult(String[] values) {
        owner.dispatch(values);
    }
}
