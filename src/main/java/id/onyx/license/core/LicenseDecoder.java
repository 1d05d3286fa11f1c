package id.onyx.license.core;

import id.onyx.license.core.v2.SirenLicenseV2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class LicenseDecoder {

    private byte[] publicKey;


    /**
     * Kept alongside the key, but decoding reads only the public key.
     */
    String identity;
    String passphrase;


    public LicenseDecoder (final byte[] publicKey, final String identity, final String passphrase) {
        this.publicKey = publicKey;
        this.identity = identity;
        this.passphrase = passphrase;
    }

    /**
     * Decode the given encoded license using this decoder
     *
     * @param encodedLicense   The encoded license to decode
     * @return                  A {@link AbstractSirenLicense} object decoded
     *                          from the given license input
     * @throws LicenseException Cannot decode the license data
     */
    public AbstractSirenLicense decode (final byte[] encodedLicense) {

        // One stream is shared, so the header must be read first; SignedLicense then reads only
        // the signed body after it.
        final InputStream encodedLicenseInput = new ByteArrayInputStream (encodedLicense);

        try {
            // Decode the header of the license
            final AbstractSirenLicense.Version version = decodeHeader (encodedLicenseInput);

            // Join the public key data using an input stream
            final InputStream publicKeyInput = new ByteArrayInputStream(publicKey);

            // Now load the license
            final SignedLicense license = new SignedLicense (encodedLicenseInput, publicKeyInput);

            return constructLicense (version, license);
        } catch (final LicenseException e) {
            throw e;
        } catch (final Exception e) {
            throw new LicenseException ("Cannot decode the license", e);
        }
    }

    /**
     * Decode the header of the given encoded license
     *
     * @param inp               The encoded license's body to decode
     * @return                  {@link AbstractSirenLicense.Version} object related
     *                          to the current license's version
     * @throws IOException      Cannot read the given encoded license
     * @throws LicenseException Cannot decode the header of the license data
     */
    private AbstractSirenLicense.Version decodeHeader (final InputStream inp) throws IOException {
        // get the magic number of the license
        final byte[] expectedMagicNumber = LicenseEncoder.MAGIC_NUMBER.getBytes ("utf-8");

        // Outdated licence format message, used by all error events caused by an outdated license format
        String outdatedLicenseFormatMsg =
                "The installed license is in an older format and is incompatible with ONYX Platform. " +
                        "Please open an issue on support.example or contact your customer representative for an upgraded license.";

        // First, read the magic number length
        final int magicNumberLen = inp.read ();

        // Check if the magic number is valid
        if (magicNumberLen != expectedMagicNumber.length) {
            throw new LicenseException (outdatedLicenseFormatMsg);
        }
        // Now read the given magic number
        final byte[] magicNumber = new byte[magicNumberLen];
        inp.read (magicNumber);

        // Check if the magic number is valid
        if (!Arrays.equals (magicNumber, expectedMagicNumber)) {
            throw new LicenseException (outdatedLicenseFormatMsg);
        }
        // At this step, the header of the data has been verified
        // return the current version of the license
        return AbstractSirenLicense.Version.values ()[inp.read ()];
    }

    /**
     * Construct a new {@link AbstractSirenLicense} object from the given
     * {@link SignedLicense}
     *
     * @param version           The decoded {@link AbstractSirenLicense}'s
     *                          version
     * @param license           The {@link SignedLicense} to wrap
     * @return                  A {@link AbstractSirenLicense} object containing the given
     *                          license
     * @throws IllegalArgumentException The given version is not supported
     */
    private AbstractSirenLicense constructLicense (final AbstractSirenLicense.Version version, final SignedLicense license) {

        // Wrap the license according to its version
        switch (version) {
            // Only V2 is accepted. A V1 header ends in the IllegalArgumentException below, which
            // decode wraps as a LicenseException.
            case V2:
                return new SirenLicenseV2(license);
            default:
                throw new IllegalArgumentException ("Invalid license version");
        }
    }

}
