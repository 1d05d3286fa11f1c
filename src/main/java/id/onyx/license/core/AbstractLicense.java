package id.onyx.license.core;

import java.io.IOException;
import java.io.StringWriter;
import java.security.Security;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Holds the license content as string key/value properties. Validity is a separate flag that
 * equals and hashCode ignore.
 */
public abstract class AbstractLicense {

    /**
     * The license's properties
     */
    protected Properties licenseProperties;

    /**
     * Is the license valid ?
     */
    protected boolean isValid = false;

    /**
     * Abstract license default Constructor
     */
    public AbstractLicense () {
        // Calling this from every constructor is harmless, because Security.addProvider does
        // nothing when a provider with the same name is already installed.
        // Add the BouncyCastle provider
        Security.addProvider (new BouncyCastleProvider ());
        // init properties
        licenseProperties = new Properties ();
    }

    /**
     * @return if the license is valid
     */
    public boolean isValid () {
        return isValid;
    }

    /**
     * Set the given property with the given final value
     *
     * @param key       The key of the property you to set
     * @param value     The final value to set
     */
    public void setProperty (final String key, final String value) {
        licenseProperties.put (key, value);
    }

    /**
     * Get the given property
     *
     * @param key   The key of the property you want to get
     * @return      Associated value or null
     */
    public String getProperty (final String key) {
        return licenseProperties.getProperty (key);
    }

    /**
     * @return A Map representation of the license's properties
     */
    public Map<String, Object> getProperties () {
        final Map<String, Object> map = new HashMap<> ();
        // The casts need every key to be a String, which setProperty guarantees. A non-String
        // value would come back as null from getProperty.
        licenseProperties.keySet ().forEach (key -> map.put ((String) key, licenseProperties.getProperty ((String) key)));
        return map;
    }

    /**
     * @return the string representation of the license's properties
     */
    public String getContent () {
        try {
            final StringWriter writer = new StringWriter ();
            // Properties.store also writes a timestamp comment line, so two calls at different
            // times can return different text for the same properties.
            licenseProperties.store (writer, "-- ONYX license file");
            return writer.toString ();
        } catch (final IOException e) {
            throw new LicenseException ("Cannot export license content");
        }
    }

    @Override
    public boolean equals (final Object other) {
        // Only the properties are compared, so a signed and an unsigned license with equal entries
        // are equal.
        if (!(other instanceof AbstractLicense)) {
            return false;
        }
        final AbstractLicense o = (AbstractLicense) other;
        return licenseProperties.equals (o.licenseProperties);
    }

    @Override
    public int hashCode () {
        return Objects.hash (licenseProperties);
    }
}
