/*
 * Holds one row of the telephony carriers table as raw column strings, filled from cursor columns
 * by ApnUtil and written back through ContentValues; a field is null where the cursor returned
 * null.
 */
package unnamed;

public final class ApnInfo {
	
	String id;
	String name;
	String apn;
	String user;
	String server;
	String password;
	String proxy;
	String port;
	String mmsProxy;
	String mmsPort;
	String mmsc;
	String authType;
	String type;
	String current;
	String mcc;
	String mnc;
	String numeric;

	@Override
	public final String toString() {
		// Emits one "key:value" line per field, each ending in a newline, using the column names
		// such as "_id" and "mmsproxy" as labels; StringBuffer prints a null field as "null".
		return new StringBuffer().append("_id").append(":").append(id).append("\n").append("name").append(":").append(name)
				.append("\n").append("numeric").append(":").append(numeric).append("\n").append("mcc").append(":").append(mcc)
				.append("\n").append("mnc").append(":").append(mnc).append("\n").append("apn").append(":").append(apn)
				.append("\n").append("user").append(":").append(user).append("\n").append("server").append(":").append(server)
				.append("\n").append("password").append(":").append(password).append("\n").append("proxy").append(":")
				.append(proxy).append("\n").append("port").append(":").append(port).append("\n").append("mmsproxy").append(":")
				.append(mmsProxy).append("\n").append("mmsport").append(":").append(mmsPort).append("\n").append("mmsc").append(":")
				.append(mmsc).append("\n").append("authtype").append(":").append(authType).append("\n").append("type").append(":")
				.append(type).append("\n").append("current").append(":").append(current).append("\n").toString();
	}
}
