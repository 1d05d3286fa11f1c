import id.onyx.license.core.AbstractLicenseValidation;
import id.onyx.license.core.LicenseDecoderCLI;
import id.onyx.license.core.v2.LicenseValidationV2;
import id.onyx.license.core.v2.LicenseValidatorV2;
import id.onyx.license.core.v2.SirenCommunityLicenseV2;
import id.onyx.license.core.v2.SirenLicenseV2;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Validates a licence as a product that embeds this library does:
 * ValidateLicense NODES SESSIONS [LICENSE_FILE], with pub.asc on the classpath for a file.
 * Without a file it validates the built-in community licence.
 */
public class ValidateLicense {

    public static void main(String[] args) throws Exception {
        SirenLicenseV2 license = args.length > 2
                ? (SirenLicenseV2) new LicenseDecoderCLI().decodeLicense(Files.readAllBytes(Paths.get(args[2])))
                : new SirenCommunityLicenseV2();

        LicenseValidatorV2 validator = new LicenseValidatorV2();
        validator.setFederateNumNodes(Integer.parseInt(args[0]));
        validator.setFederateNumConcurrentSessions(Integer.parseInt(args[1]));
        LicenseValidationV2 validation = validator.validate(license);

        System.out.println("valid: " + validation.valid());
        for (AbstractLicenseValidation.InvalidLicenseParameter invalid : validation.getInvalidParameters()) {
            System.out.println("invalid " + invalid.parameter + ": " + invalid.cause);
        }
    }
}
