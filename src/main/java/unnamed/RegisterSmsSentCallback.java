/*
 * Relays both outcomes to its RegisterHandle. Success starts queryRegister with null, and a result
 * array goes to dispatch unchanged.
 */
package unnamed;

final class RegisterSmsSentCallback implements ResultCallback {

	private RegisterHandle owner;

	RegisterSmsSentCallback(RegisterHandle owner) {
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
