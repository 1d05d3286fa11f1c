/*
 * Command line tool that loads a license file as a version 2 license, signs it with the secret key
 * ring from the classpath and writes the encoded result to standard output. main calls parse
 * first, which ends the process on --help and makes sure --input is present, and then run. The
 * output begins with the header that LicenseEncoder writes (the magic number length, the magic
 * number, then the version ordinal), followed by the signed content, which is the layout
 * LicenseDecoder reads back.
 */
package id.onyx.license.core;

import id.onyx.license.core.v2.SirenLicenseV2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import joptsimple.OptionParser;
import joptsimple.OptionSet;

import org.apache.commons.io.IOUtils;

public class LicenseEncoderCLI {

    private final OptionParser optionParser = new OptionParser ();

    public static final String HELP = "help";
    public static final String INPUT = "input";

    public LicenseEncoderCLI () {
        optionParser.accepts (HELP, "print this help").forHelp ();
        optionParser.accepts (INPUT, "The file of the license to sign")
                .withRequiredArg ()
                .ofType (File.class)
                .describedAs ("license file")
                .isRequired ();
    }

    public OptionSet parse (final String[] args) throws IOException {
        // parse all given options
        final OptionSet options = optionParser.parse (args);
        // check the presence of the help option
        if (options.has (HELP)) {
            optionParser.printHelpOn (System.out);
            // Exits the JVM with status 0 instead of returning, so no license is signed after help
            // is printed.
            System.exit (0);
        }
        if (!options.has (INPUT)) {
            optionParser.printHelpOn (System.err);
            throw new IllegalArgumentException ("You must specify the file of the license to sign (--" + INPUT + ")");
        }
        return options;
    }

    public byte[] encodeLicense (final AbstractSirenLicense license) throws IOException {
        final ClassLoader classLoader = getClass ().getClassLoader ();

        // The secret key ring is looked up by file name at the classpath root; a missing resource
        // fails with IllegalStateException before any signing starts.
        final URL privateKeyResource = classLoader.getResource (Constants.PRIVATE_KEY_FILENAME);
        if (privateKeyResource == null) {
            throw new IllegalStateException ("Unable to load ONYX private key: not present in classpath");
        }

        try (InputStream is = privateKeyResource.openStream ()) {
            final byte[] privateKey = IOUtils.toByteArray (is);
            // The passphrase passed here has to be the one the secret ring was encrypted with, and
            // any failure while signing comes out of encode as a LicenseException.
            final LicenseEncoder encoder = new LicenseEncoder (privateKey, Constants.IDENTITY, Constants.PASSPHRASE);
            return encoder.encode (license);
        }
    }

    public void run (final OptionSet options) throws IOException {
        final File input = (File) options.valueOf (INPUT);
        final SirenLicenseV2 sirenLicenseV2 = new SirenLicenseV2 (input);
        final byte[] bytes = encodeLicense (sirenLicenseV2);
        // The bytes are written unchanged and with no trailing newline, so the binary header stays
        // intact when standard output is sent to a file.
        System.out.write (bytes, 0, bytes.length);
    }
    public static void main (final String[] args) throws IOException {
        final LicenseEncoderCLI cli = new LicenseEncoderCLI ();
        final OptionSet options = cli.parse (args);
        cli.run (options);
    }

}
