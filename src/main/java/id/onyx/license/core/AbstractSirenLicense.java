package id.onyx.license.core;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.time.LocalDate;
import java.util.Map;
import java.util.Objects;

import org.bouncycastle.openpgp.PGPException;

/**
 * Wraps an AbstractLicense: a fresh or file-read UnsignedLicense for issuing, or a SignedLicense
 * after decoding.
 */
public abstract class AbstractSirenLicense {

    protected final AbstractLicense license;

    /**
     * Abstract siren license default Constructor
     */
    public AbstractSirenLicense () {
        // Create a new Unsigned license
        license = new UnsignedLicense ();
    }

    /**
     * Wrap the given signed license
     */
    public AbstractSirenLicense (final SignedLicense license) {
        this.license = license;
    }

    /**
     * Create a new {@link AbstractSirenLicense} object read from
     * the given inputFile
     *
     * @param inputFile The file that contains the license to read
     * @throws IOException cannot read the inputFile
     */
    public AbstractSirenLicense (final File inputFile) throws IOException {
        // Create a new license from the inputFile
        license = new UnsignedLicense (inputFile);
    }

    /**
     * @return The current siren's license version
     */
    public abstract Version getVersion ();

    /**
     * @return true if the current license is verified
     */
    public boolean isVerified () {
        // Verification is whatever the wrapped license reports as valid, not the date checks done
        // by a validator.
        return license.isValid ();
    }

    /**
     * Sign this siren's license
     *
     * @param keysIn        The armored key content in an input stream object
     * @param keyUserId     The user-id of the encryption key
     * @param password      The protection password for the private key
     *
     * @return a signed version of this license
     *
     * @throws IOException if anything goes wrong
     * @throws PGPException if the reading of the armored key fails
     */
    public String sign (final InputStream keysIn, final String keyUserId, final char[] password) throws IOException, PGPException {
        // First, check if the license is signed
        if (!(license instanceof UnsignedLicense)) {
            throw new LicenseException ("License is already signed");
        }
        return ((UnsignedLicense) license).sign (keysIn, keyUserId, password);
    }

    /**
     * Set the given property with the given final value
     *
     * @param key       The key of the property you to set
     * @param value     The final value to set
     */
    public void setProperty (final String key, final String value) {
        license.setProperty (key, value);
    }

    /**
     * Get the given property
     *
     * @param key   The key of the property you want to get
     * @return      Associated value or null
     */
    public String getProperty (final String key) {
        return license.getProperty (key);
    }

    /**
     * @return A Map representation of the license's properties
     */
    public Map<String, Object> getProperties () {
        return license.getProperties ();
    }

    /**
     * Set the issue date of the license
     *
     * @param issueDate The issue date to set
     */
    public abstract void setIssueDate (final LocalDate issueDate);

    /**
     * @return The issue date of the license
     */
    public abstract LocalDate getIssueDate ();

    /**
     * @return The issue date field's name
     */
    public abstract String getIssueDateField ();

    /**
     * Define the duration of the siren's license with the given number
     * of days
     *
     * @param days The number of licensed days
     */
    public void setDuration (final int days) {
        // The issue date must be set first, because the valid date is counted from it. A negative
        // count puts the valid date before the issue date.
        final LocalDate validDate = getIssueDate ().plusDays (days);
        setValidDate (validDate);
    }

    /**
     * Set the valid date of the license
     *
     * @param validDate The valid date to set
     */
    public abstract void setValidDate (final LocalDate validDate);

    /**
     * @return The valid date of the license
     */
    public abstract LocalDate getValidDate ();

    /**
     * @return The valid date field's name
     */
    public abstract String getValidDateField ();

    @Override
    public String toString () {
        return license.getContent ();
    }

    @Override
    public boolean equals (final Object other) {
        if (!(other instanceof AbstractSirenLicense)) {
            return false;
        }
        final AbstractSirenLicense o = (AbstractSirenLicense) other;
        // The version is part of equality, so licenses with equal properties but different
        // versions are not equal.
        return Objects.equals(license, o.license) && Objects.equals(getVersion(), o.getVersion());
    }

    @Override
    public int hashCode () {
        return Objects.hash(license, getVersion());
    }

    /**
     * Possible licences's version
     */
    public enum Version {
        /**
         * The ordinal is written as the header's version byte and read back by index. Reordering
         * or inserting constants changes how existing licenses decode.
         */
        V1,
        V2
    }
}
