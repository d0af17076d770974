package unnamed;

import com.melsatia.ArrayCallback;
import com.melsatia.CallBack;

final class WhiteListCallback implements ArrayCallback {
	
	private boolean active;
	private RegisterAction action;
private CallBack callback;
	WhiteListCallback(RegisterAction action, CallBack callback)
	{
		this.action=action;
		this.active=true;
		this.callback=callback;
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onResult(String[] values)
	{
		action.onWhiteListPhone(values);
		
		TimeUtil.logElapsed("register");
		
	}

}
