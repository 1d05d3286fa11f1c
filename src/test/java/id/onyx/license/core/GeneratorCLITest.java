package id.onyx.license.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import id.onyx.license.core.v2.SirenLicenseV2;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;

import joptsimple.OptionException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GeneratorCLITest {

    @Test
    void keyPairGeneratorWritesBothArmoredFiles (@TempDir final Path dir) throws IOException {
        KeyPairGeneratorCLI.main (new String[] {"--output", dir.toString ()});
        assertTrue (Files.readString (dir.resolve ("secret.asc")).startsWith ("-----BEGIN PGP PRIVATE KEY BLOCK-----"));
        assertTrue (Files.readString (dir.resolve ("pub.asc")).startsWith ("-----BEGIN PGP PUBLIC KEY BLOCK-----"));
    }

    @Test
    void keyPairGeneratorRequiresOutput () {
        assertThrows (IllegalArgumentException.class, () -> new KeyPairGeneratorCLI ().run (new String[0]));
    }

    @Test
    void licenseGeneratorBuildsLicenseFromOptions () throws IOException {
        final LicenseGeneratorCLI cli = new LicenseGeneratorCLI ();
        final SirenLicenseV2 license = cli.run (cli.parse (new String[] {
                "--max-nodes", "3", "--max-concurrent-sessions", "5", "--max-dashboards", "10",
                "--max-visualization", "200", "--duration", "30", "--organization", "Acme",
                "--capacity", "100", "--metadata", "tier:gold", "--metadata", "note:a:b"}));

        assertEquals (LocalDate.now (), license.getIssueDate ());
        assertEquals (LocalDate.now ().plusDays (30), license.getValidDate ());
        assertEquals (3, license.getFederateMaxNodes ());
        assertEquals (5, license.getFederateMaxConcurrentSessions ());
        assertEquals (90, license.getFederateSessionTimeout ());
        assertEquals (10, license.getInvestigateMaxDashboards ());
        assertEquals (200, license.getInvestigateMaxGraphNodes ());
        assertEquals (100, license.getInvestigateMaxCapacity ());
        assertEquals ("Acme", license.getInvestigateOrganization ());
        assertEquals ("gold", license.getProperty ("tier"));
        assertEquals ("a:b", license.getProperty ("note"));
    }

    @Test
    void licenseGeneratorRejectsMissingOrNonNumericOptions () {
        final LicenseGeneratorCLI cli = new LicenseGeneratorCLI ();
        assertThrows (OptionException.class, () -> cli.parse (new String[] {"--max-nodes", "3"}));
        assertThrows (OptionException.class, () -> cli.run (cli.parse (new String[] {
                "--max-nodes", "three", "--max-concurrent-sessions", "5", "--max-dashboards", "10",
                "--max-visualization", "200", "--duration", "30", "--organization", "Acme", "--capacity", "100"})));
    }
}
