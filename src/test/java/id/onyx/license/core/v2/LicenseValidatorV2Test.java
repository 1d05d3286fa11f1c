package id.onyx.license.core.v2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import id.onyx.license.core.AbstractLicenseValidation.InvalidLicenseParameter;
import id.onyx.license.core.LicenseException;

import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class LicenseValidatorV2Test {

    private static LicenseValidationV2 validate(SirenLicenseV2 license, int nodes, int sessions) {
        LicenseValidatorV2 validator = new LicenseValidatorV2();
        validator.setFederateNumNodes(nodes);
        validator.setFederateNumConcurrentSessions(sessions);
        return validator.validate(license);
    }

    private static List<String> invalidParameters(LicenseValidationV2 validation) {
        return validation.getInvalidParameters().stream().map(p -> p.parameter).collect(Collectors.toList());
    }

    @Test
    void communityLicenseIsValidUpToItsLimits() {
        assertTrue(validate(new SirenCommunityLicenseV2(), 99, 99).valid());

        LicenseValidationV2 above = validate(new SirenCommunityLicenseV2(), 100, 120);
        assertFalse(above.valid());
        assertEquals(List.of("onyx.max_nodes", "onyx.max_concurrent_sessions"), invalidParameters(above));
        InvalidLicenseParameter nodes = above.getInvalidParameters().get(0);
        assertTrue(nodes.cause.contains("current nodes: 100, max licenced: 99"), nodes.cause);
    }

    @Test
    void minusOneMeansUnlimited() {
        SirenLicenseV2 license = new SirenCommunityLicenseV2();
        license.setFederateMaxNodes(-1);
        license.setFederateMaxConcurrentSessions(-1);
        assertTrue(validate(license, 1_000_000, 1_000_000).valid());
    }

    @Test
    void eachFailedCheckRecordsItsCause() {
        SirenLicenseV2 unsigned = new SirenLicenseV2();
        unsigned.setIssueDate(LocalDate.now());
        unsigned.setDuration(10);
        unsigned.setFederateMaxNodes(3);
        unsigned.setFederateMaxConcurrentSessions(5);
        LicenseValidationV2 notVerified = validate(unsigned, 3, 5);
        assertFalse(notVerified.valid());
        assertEquals(List.of(""), invalidParameters(notVerified));
        assertEquals("License is not verified", notVerified.getInvalidParameters().get(0).cause);

        SirenLicenseV2 future = new SirenCommunityLicenseV2();
        future.setIssueDate(LocalDate.now().plusDays(1));
        LicenseValidationV2 issuedInFuture = validate(future, 1, 1);
        assertFalse(issuedInFuture.valid());
        assertEquals(List.of("onyx.issue_date"), invalidParameters(issuedInFuture));

        SirenLicenseV2 old = new SirenCommunityLicenseV2();
        old.setIssueDate(LocalDate.now().minusDays(30));
        old.setDuration(29);
        LicenseValidationV2 expired = validate(old, 1, 1);
        assertFalse(expired.valid());
        assertEquals(List.of("onyx.valid_date"), invalidParameters(expired));
        assertTrue(expired.getInvalidParameters().get(0).cause.contains("expired"));
    }

    @Test
    void invalidTextNamesTheField() {
        SirenLicenseV2 badDate = new SirenCommunityLicenseV2();
        badDate.setProperty("onyx.valid_date", "17/12/2026");
        assertEquals("The valid date is invalid", assertThrows(LicenseException.class, () -> validate(badDate, 1, 1)).getMessage());

        SirenLicenseV2 badNumber = new SirenCommunityLicenseV2();
        badNumber.setProperty("onyx.max_nodes", "many");
        assertEquals("The maximum number of nodes is invalid", assertThrows(LicenseException.class, () -> validate(badNumber, 1, 1)).getMessage());
    }
}
