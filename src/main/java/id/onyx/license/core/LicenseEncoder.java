package id.onyx.license.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes a small header and then the signed license text. LicenseDecoder expects exactly this
 * layout.
 */
public class LicenseEncoder {

    /**
     * The private key used to sign the encoded license
     */
    private final byte[] privateKey;

    private final String identity;
    private final String passphrase;

    /**
     * "ONX" in ASCII
     */
    public static final String MAGIC_NUMBER = "ONX";

    public LicenseEncoder (final byte[] privateKey, final String identity, final String passphrase) {
        this.privateKey = privateKey;
        this.identity = identity;
        this.passphrase = passphrase;
    }

    /**
     * Encode the given {@link AbstractSirenLicense} object: header followed by its signed content
     *
     * @param license   The {@link AbstractSirenLicense} to store
     * @return          The data of the given license encoded using this encode method
     */
    public byte[] encode (final AbstractSirenLicense license) {
        try {
            final ByteArrayOutputStream output = new ByteArrayOutputStream();
            final InputStream privateKeyInput = new ByteArrayInputStream(privateKey);
            // Write the encode header
            encodeHeader (output, license.getVersion ());
            // Fails, and gets wrapped as a LicenseException, when the license is already signed or
            // the key cannot be unlocked.
            output.write (license.sign (privateKeyInput, identity, passphrase.toCharArray ()).getBytes ("utf-8"));
            return output.toByteArray ();
        } catch (final Exception e) {
            throw new LicenseException ("Cannot encode the license", e);
        }
    }

    /**
     * Write the header of the given {@link AbstractSirenLicense} object
     * The header is constructed as follow: constructedHeader = magicNumberLen + magicNumber + licenseVersion
     * where magicNumberLen is the length of {@link #MAGIC_NUMBER}
     *
     * @param output            The {@link OutputStream} to write the license's data
     * @param licenseVersion    The {@link AbstractSirenLicense.Version} that written
     */
    private void encodeHeader (final OutputStream output, final AbstractSirenLicense.Version licenseVersion) throws IOException {
        final byte[] magicNumber = MAGIC_NUMBER.getBytes ("utf-8");
        // write(int) keeps only the low 8 bits. The length and the version ordinal must stay below
        // 256.
        output.write (magicNumber.length);
        output.write (magicNumber);
        // For V2 the header is the 5 bytes 3,'O','N','X',1.
        output.write (licenseVersion.ordinal ());
    }
}
