/*
 * Command line tool that reads a signed license file, checks and decodes it with the public key
 * ring found on the classpath, and prints the resulting license. main calls parse first and then
 * run; parse ends the process on --help and otherwise returns options in which --input is present.
 */
package id.onyx.license.core;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import joptsimple.OptionParser;
import joptsimple.OptionSet;

import org.apache.commons.io.IOUtils;

public class LicenseDecoderCLI {

    private final OptionParser optionParser = new OptionParser ();

    public static final String HELP = "help";
    public static final String INPUT = "input";

    public LicenseDecoderCLI () {
        optionParser.accepts (HELP, "print this help").forHelp ();
        optionParser.accepts (INPUT, "The file of the license's signature to decode")
                .withRequiredArg ()
                .ofType (File.class)
                .describedAs ("license's signature file")
                .isRequired ();
    }

    public OptionSet parse (final String[] args) throws IOException {
        // parse all given options
        final OptionSet options = optionParser.parse (args);
        // check the presence of the help option
        if (options.has (HELP)) {
            optionParser.printHelpOn (System.out);
            // Exits the JVM with status 0 instead of returning, so run is never reached after help
            // is printed.
            System.exit (0);
        }
        if (!options.has (INPUT)) {
            optionParser.printHelpOn (System.err);
            throw new IllegalArgumentException ("You must specify the file of the license's signature to decode (--" + INPUT + ")");
        }
        return options;
    }


    public AbstractSirenLicense decodeLicense (final byte[] bytes) throws IOException {
        final ClassLoader classLoader = getClass ().getClassLoader ();

        // The public key ring is looked up by file name at the classpath root through this class's
        // loader; a missing resource fails with IllegalStateException before any decoding.
        final URL publicKeyResource = classLoader.getResource (Constants.PUBLIC_KEY_FILENAME);
        if (publicKeyResource == null) {
            throw new IllegalStateException ("Unable to load ONYX public key: not present in classpath");
        }

        try (InputStream is = publicKeyResource.openStream ()) {
            final byte[] publicKey = IOUtils.toByteArray (is);
            // The header check, signature reading and version wrapping all take place in
            // LicenseDecoder.decode, which reports any failure as a LicenseException.
            final LicenseDecoder decoder = new LicenseDecoder (publicKey, Constants.IDENTITY, Constants.PASSPHRASE);
            return decoder.decode (bytes);
        }
    }

    public void run (final OptionSet options) throws IOException {
        final File input = (File) options.valueOf (INPUT);
        // The whole file is read into memory at once, because decode takes a byte array.
        final byte[] bytes = Files.readAllBytes (input.toPath ());

        final AbstractSirenLicense license = decodeLicense (bytes);

        System.out.println (license);
    }
    public static void main (final String[] args) throws IOException {
        final LicenseDecoderCLI cli = new LicenseDecoderCLI ();
        final OptionSet options = cli.parse (args);
        cli.run (options);
    }

}
