/*
 * Registers an account either by SMS or by phone and password. requestSeq posts getseq when
 * CommonUtil.isChinaSim holds; the reply gives an id and a sequence, from which an SMS is built
 * and sent to a carrier-specific number. The client then polls reg/query through queryRegister
 * until the server returns a result or ten queries pass, caching account, password and preferences
 * on success. requestRegister posts a phone registration whose reply is simply dispatched.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.melsatia.ArrayCallback;

/**
 * 用于Register业务处理
 * 
 * */
public final class RegisterHandle extends BaseHttpHandler {

	// 存放uuid和seq的变量
	private String seq;
	private String uuid;
	/**
	 * Marks that the getseq reply answers requestSeq, which selects the SMS branch; without it the
	 * reply takes the register/moregister branch.
	 */
	private boolean seqRequested = false;

	// 明确是否需要发送注册
	private boolean needRegister = false;

	// 明确是否需要发送注册
	private boolean needMoreRegister = false;

	// 专用的retry值
	private int retryCount = 0;

	public RegisterHandle(Context context, ArrayCallback listener) {
		super(context, listener);
	}

	/**
	 * 用于SMS注册的发送流程
	 * 
	 * 需要UUID
	 * */
	public final void requestSeq() {
		// When the check fails, nothing is posted and the listener is never called.
		if (CommonUtil.isChinaSim(context)) {
			seqRequested = true;
			retryCount = 0;

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("ProductID",
					AppConstants.PRODUCT_ID));
			params.add(new BasicNameValuePair("UA", AppConstants.USER_AGENT));

			post("http://203.0.113.10/MobileService/api/reg/getseq", params);
		}
	}

	/**
	 * 用于phone注册的发送流程
	 * 
	 * @param phone
	 * @param password
	 */
	public final void requestRegister(String phone, String password) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("ProductID", AppConstants.PRODUCT_ID));
		params.add(new BasicNameValuePair("Phone", CommonUtil.encrypt(phone)));
		params.add(new BasicNameValuePair("Pwd", CommonUtil.encrypt(password)));
		params.add(new BasicNameValuePair("UA", AppConstants.USER_AGENT));

		post("http://203.0.113.10/MobileService/api/reg/phone", params);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onResponse(String url, String[] values) {
		final String prefix = ValueUtils.getOrEmpty(values, 0);

		if (ValueUtils.isPresentText(prefix)) {
			if ("http://203.0.113.10/MobileService/api/reg/getseq".equals(url)) {
				// url returned success
				if ("0".equals(values[0])) {
					if (seqRequested) {


						// 获取SEQ和UUID
						final String plainUuid = ValueUtils.getOrEmpty(values, 1);
						// The id is kept encrypted. The plain form goes into the SMS text and is
						// decrypted again when it is sent as UUID.
						uuid = CommonUtil.encrypt(plainUuid);
						 // Index 8 holds the sequence, which is kept unencrypted.
						 seq = ValueUtils.getOrEmpty(values, 8);
						// 获取当前运营商
						String carriersId = CommonUtil.getCarrierId(context);
						final String phone;
						final String message;

						CacheUtil.putTemp("carriersId", carriersId);

						// The carrier id picks which pair of values holds the number and the text:
						// 1 and 4 use indexes 2 and 3, 2 uses 4 and 5, 3 uses 6 and 7. The text
						// joins prefix, id, sequence and product id with spaces, so "R", "u1", "9"
						// and "P" give "R u1 9 P".
						if ("1".equals(carriersId) || "4".equals(carriersId)) {
							phone = ValueUtils.getOrEmpty(values, 2);
							message = ValueUtils.getOrEmpty(values, 3) + " "
									+ plainUuid + " " + seq + " "
									+ AppConstants.PRODUCT_ID;
						} else if ("2".equals(carriersId)) {
							phone = ValueUtils.getOrEmpty(values, 4);
							message = ValueUtils.getOrEmpty(values, 5) + " "
									+ plainUuid + " " + seq + " "
									+ AppConstants.PRODUCT_ID;
						} else if ("3".equals(carriersId)) {
							phone = ValueUtils.getOrEmpty(values, 6);
							message = ValueUtils.getOrEmpty(values, 7) + " "
									+ plainUuid + " " + seq + " "
									+ AppConstants.PRODUCT_ID;
						} else {
							// 专门处理未知的数据
							phone = null;
							message = null;	
						}

						// An unknown carrier is reported with code -3 and a localised message, and
						// no SMS is sent.
						if (phone == null) {
							dispatch(new String[] {"-3",
									ResourceLookup.getString("error_cannot_get_operator", context)});
						} else {
							try {
								SmsSender sender = new SmsSender(context,
										new RegisterSmsSentCallback(this));
								sender.sendSms(
										phone,
										message,
										ResourceLookup.getString(
												"waitinginfo_sending_register_sms", context));
							} catch (Exception exception) {
								dispatch(new String[] { "1",
										"sendSMS error!" });
							}
						}
					} else {
						uuid = CommonUtil.encrypt(ValueUtils.getOrEmpty(values, 1));
						
						if (needRegister) {
							String phone = (String) CacheUtil
									.getTemp("Account");
							String pwd = (String) CacheUtil
									.getTemp("Password");
							List<NameValuePair> params = new ArrayList<NameValuePair>();

							params.add(new BasicNameValuePair("ProductID",
									AppConstants.PRODUCT_ID));
							params.add(new BasicNameValuePair("Phone", phone));
							params.add(new BasicNameValuePair("Phone", CommonUtil
									.encrypt(pwd)));
							params.add(new BasicNameValuePair("UUID", CommonUtil.decrypt(uuid)));

							post("http://203.0.113.10/MobileService/api/reg/register", params);
						}
						if(needMoreRegister){
							String phone = (String) CacheUtil
							.getTemp("Account");
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							
							params.add(new BasicNameValuePair("Msg", CommonUtil.decrypt(uuid) +AppConstants.PRODUCT_ID));
							params.add(new BasicNameValuePair("Phone", phone));
							
							post("http://203.0.113.10/MobileService/api/reg/moregister", params);
						}
						

					}
				} else {
					// url delivered fail information
					dispatch(values);
				}
			} else if ("http://203.0.113.10/MobileService/api/reg/phone".equals(url)) {
				dispatch(values);
			} else if ("http://203.0.113.10/MobileService/api/reg/query".equals(url)) {
				if ("0".equals(values[0])) {
					final String phone = values[1];
					final String ptAccount = values[2];

					// The phone stays in its encrypted server form. It is saved as Phone only if
					// its decrypted value is a phone number, but always as LoginName.
					if (phone != null && phone.trim().length() != 0) {
								if (CommonUtil.isPhoneNumber(
										CommonUtil.decrypt(phone))) {
									CacheUtil.savePreference(context,
											"Phone", phone);
								}

								CacheUtil.savePreference(context,
										"LoginName", phone);
					}

					if (ptAccount != null && ptAccount.trim().length() != 0) {
						CacheUtil.savePreference(context,
								"PTAccount", ptAccount);
						CacheUtil.putTemp("Account", CommonUtil
								.decrypt(ptAccount));
					}

					// The password for the follow-up login is the sequence from getseq passed
					// through CommonUtil.decrypt.
					CacheUtil.putTemp("Password", CommonUtil.decrypt(seq));

					CacheUtil.removeTemp("UUID");					
					
					dispatch(values);		
					
				} else if ("3".equals(values[0])) {
					final String phone = values[1];
					if (phone != null && phone.trim().length() != 0) {
						if (CommonUtil
								.isPhoneNumber(CommonUtil.decrypt(phone))) {
							CacheUtil.savePreference(context,
									"Phone", phone);
						}

						CacheUtil.savePreference(context,
								"LoginName", phone);
					}
					LogUtil.info("RegisterHandle", CommonUtil.decrypt(phone));
					CacheUtil.putTemp("Account", CommonUtil.decrypt(phone));
					CacheUtil.putTemp("Password", CommonUtil.decrypt(seq));

					dispatch(values);
				} else if ("2".equals(values[0])) {
					// Status 2 is treated as not finished. After the tenth query the id is kept as
					// the UUID temp so that queryRegister can resume from it, and the values are
					// dispatched.
					if(retryCount==10){
						CacheUtil.putTemp("UUID", uuid);
						
						dispatch(values);
					}else{
						try {
							// The sleep blocks the thread running onResponse for 1.5 s per retry,
							// so ten queries spend up to 13.5 s waiting; an interrupt just sends
							// the next query early.
							Thread.sleep(1500);
						} catch (InterruptedException e) {
						}
						queryRegister(null);
					}
				} else {
					dispatch(values);
				}
			}
		}
	}

	// 继续轮询QUERY用的UUID
	public final void queryRegister(String uuid) {
		retryCount++;
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("ProductID", AppConstants.PRODUCT_ID));
		
		if (ValueUtils.isPresentText(uuid)) {
			// Replaces the kept id; with a null or blank argument the id from getseq stays in use.
			this.uuid=uuid;
			// a kept UUID starts a new registration: this is its first query
			retryCount = 1;
		}
		
		params.add(new BasicNameValuePair("UUID", this.uuid));

		postWithTip("http://203.0.113.10/MobileService/api/reg/query", params,
				ResourceLookup.getString(
						"waitinginfo_get_reg", context));
		
		
	}
}
