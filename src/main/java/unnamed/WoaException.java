/*
 * Runtime exception whose getMessage returns the message twice, joined by a colon, so "x" gives
 * "x:x". It logs that text at error level on every call, so each call writes another log line.
 */
package unnamed;

public class WoaException extends RuntimeException {

    private String TAG = "WOAException";
    private String detail;

    public WoaException(String arg) {
        super(arg);
        detail = arg;
    }

    @Override
    public String getMessage() {
        String msg = super.getMessage() + ":" + detail;
        LogUtil.error(TAG, msg);
        return msg;
    }
}
