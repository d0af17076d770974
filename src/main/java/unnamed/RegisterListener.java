package unnamed;

import com.melsatia.ArrayCallback;
import com.melsatia.CallBack;

final class RegisterListener implements ArrayCallback {
	
	private boolean active;
	private RegisterAction handler;
private CallBack callback;
	RegisterListener(RegisterAction handler, CallBack callback)
	{
		this.handler=handler;
		this.active=true;
		this.callback=callback;
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onResult(String[] values)
	{
		handler.onWhiteListPhone(values);
		
		TimeUtil.logElapsed("register");
		
	}

}
