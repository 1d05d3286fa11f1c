package id.onyx.license.core;

/**
 * Unchecked, so it is thrown without throws clauses when a license cannot be read, signed or
 * decoded.
 */
public class LicenseException extends RuntimeException {

    public LicenseException (final String message) {
        super (message);
    }

    public LicenseException (final String message, final Throwable cause) {
        super (message, cause);
    }
}
