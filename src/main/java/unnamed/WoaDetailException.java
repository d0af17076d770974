/*
 * Unchecked exception variant of WoaException built from one message. It also keeps the message in
 * its own private field.
 */
package unnamed;

public final class WoaDetailException extends WoaException {

    private String message;

    public WoaDetailException(String arg) {
        super(arg);
        message = arg;
    }
}
