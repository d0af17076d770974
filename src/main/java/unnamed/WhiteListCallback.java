/*
 * Hands a reply's fields to RegisterAction.onWhiteListPhone, then logs the time elapsed under the
 * "register" label.
 */
package unnamed;

import com.melsatia.ArrayCallback;
import com.melsatia.CallBack;

final class WhiteListCallback implements ArrayCallback {
	
	private boolean active;
	private RegisterAction handler;
private CallBack callback;
	WhiteListCallback(RegisterAction handler, CallBack callback)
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
