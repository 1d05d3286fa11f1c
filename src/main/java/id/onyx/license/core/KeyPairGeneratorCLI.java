/*
 * Command line entry point that reads an output directory from --output, registers the
 * BouncyCastle provider and writes a new secret and public key ring into that directory.
 */
package id.onyx.license.core;

import java.io.File;
import java.io.IOException;
import java.security.Security;

import joptsimple.OptionParser;
import joptsimple.OptionSet;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class KeyPairGeneratorCLI {
    private final OptionParser optionParser = new OptionParser ();

    public static final String  HELP = "help";
    public static final String  OUTPUT = "output";

    public KeyPairGeneratorCLI () {
        optionParser.accepts (HELP, "print this help").forHelp ();
        // With isRequired, parse throws when --output is absent, unless --help is given, because
        // help is marked forHelp.
        optionParser.accepts (OUTPUT, "A directory where the key pair will be generated").withRequiredArg ().ofType (File.class).describedAs ("directory").isRequired ();
    }

    public void run (final String[] args) throws IOException {
        // parse all given options
        final OptionSet options = optionParser.parse (args);
        // check the presence of the help option
        if (options.has (HELP)) {
            // Help ends the run early: no keys are generated and no directory is needed.
            optionParser.printHelpOn (System.out);
            return;
        }
        // check for the required OUTPUT option
        final File outputDirectory;
        if (options.has (OUTPUT)) {
            outputDirectory = (File) options.valueOf (OUTPUT);
        } else {
            // OUTPUT option is not present
            optionParser.printHelpOn (System.err);
            throw new IllegalArgumentException ("You must specify an output directory (--" + OUTPUT + ")");
        }
        // Must come before the generator is built, because its field initializers ask for the "BC"
        // provider by name.
        Security.addProvider(new BouncyCastleProvider());
        final DSAElGamalKeyRingGenerator keyGenerator = new DSAElGamalKeyRingGenerator();
        try {
            keyGenerator.exportKeyPair(outputDirectory);
        } catch (final IOException e) {
            System.err.println("Cannot export key pair to " + outputDirectory + ", cause: " + e.getMessage());
        }

    }

    public static void main (final String[] args) throws IOException {
        final KeyPairGeneratorCLI cli = new KeyPairGeneratorCLI ();
        cli.run (args);
    }

}
