package id.onyx.license.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import id.onyx.license.core.v2.LicenseValidationV2;
import id.onyx.license.core.v2.LicenseValidatorV2;
import id.onyx.license.core.v2.SirenLicenseV2;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The encoder and decoder programs read their keys from the classpath, so the key pair is made
 * into the test classes folder.
 */
class LicenseCodecTest {

    @BeforeAll
    static void makeKeyPairOnClasspath () throws Exception {
        final Path testClasses = Paths.get (LicenseCodecTest.class.getProtectionDomain ().getCodeSource ().getLocation ().toURI ());
        KeyPairGeneratorCLI.main (new String[] {"--output", testClasses.toString ()});
    }

    private static SirenLicenseV2 newLicense () {
        final LicenseGeneratorCLI cli = new LicenseGeneratorCLI ();
        try {
            return cli.run (cli.parse (new String[] {
                    "--max-nodes", "3", "--max-concurrent-sessions", "5", "--max-dashboards", "10",
                    "--max-visualization", "200", "--duration", "30", "--organization", "Acme",
                    "--capacity", "100", "--metadata", "tier:gold"}));
        } catch (final Exception e) {
            throw new AssertionError (e);
        }
    }

    @Test
    void signedLicenseDecodesVerifiedAndValidates (@TempDir final Path dir) throws Exception {
        final SirenLicenseV2 license = newLicense ();
        final Path input = dir.resolve ("license.properties");
        Files.writeString (input, license.toString ());

        final byte[] encoded = new LicenseEncoderCLI ().encodeLicense (new SirenLicenseV2 (input.toFile ()));
        final AbstractSirenLicense decoded = new LicenseDecoderCLI ().decodeLicense (encoded);

        assertTrue (decoded.isVerified ());
        assertEquals (license.getProperties (), decoded.getProperties ());

        final LicenseValidatorV2 validator = new LicenseValidatorV2 ();
        validator.setFederateNumNodes (3);
        validator.setFederateNumConcurrentSessions (5);
        final LicenseValidationV2 validation = validator.validate ((SirenLicenseV2) decoded);
        assertTrue (validation.valid ());
        assertTrue (validation.getInvalidParameters ().isEmpty ());
    }

    @Test
    void licenseSignedByAnotherKeyPairDecodesUnverified (@TempDir final Path otherKeys) throws Exception {
        KeyPairGeneratorCLI.main (new String[] {"--output", otherKeys.toString ()});
        final SirenLicenseV2 license = newLicense ();
        final byte[] encoded = new LicenseEncoder (Files.readAllBytes (otherKeys.resolve (Constants.PRIVATE_KEY_FILENAME)),
                Constants.IDENTITY, Constants.PASSPHRASE).encode (license);

        final AbstractSirenLicense decoded = new LicenseDecoderCLI ().decodeLicense (encoded);

        assertEquals (license.getProperties (), decoded.getProperties ());
        assertFalse (decoded.isVerified ());
    }

    @Test
    void dataWithoutHeaderIsOlderFormat () {
        final LicenseException e = assertThrows (LicenseException.class,
                () -> new LicenseDecoderCLI ().decodeLicense (newLicense ().toString ().getBytes ()));
        assertTrue (e.getMessage ().contains ("older format"));
    }

    @Test
    void signedLicenseCannotBeSignedAgain () throws Exception {
        final AbstractSirenLicense decoded = new LicenseDecoderCLI ().decodeLicense (new LicenseEncoderCLI ().encodeLicense (newLicense ()));
        assertThrows (LicenseException.class, () -> new LicenseEncoderCLI ().encodeLicense (decoded));
    }
}
