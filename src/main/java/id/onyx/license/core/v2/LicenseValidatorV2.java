/*
 * Compares the current federate node and session counts against a V2 license's limits and records
 * each excess on the validation result. Callers set the current counts through the two setters.
 * checkValidity and newLicenseValidation override hooks of AbstractLicenseValidator, and the
 * latter supplies the result object that checkValidity fills.
 */
package id.onyx.license.core.v2;

import id.onyx.license.core.AbstractLicenseValidator;

public class LicenseValidatorV2 extends AbstractLicenseValidator<SirenLicenseV2, LicenseValidationV2> {

    /**
     * Both counts start at Integer.MAX_VALUE. Unless they are set, validation fails against any
     * limit except unlimited (-1, which reads back as Integer.MAX_VALUE).
     */
    private int federateNumNodes = Integer.MAX_VALUE;
    private int federateNumConcurrentSessions = Integer.MAX_VALUE;

    public void setFederateNumNodes(int federateNumNodes) {
        this.federateNumNodes = federateNumNodes;
    }

    public void setFederateNumConcurrentSessions(int federateNumConcurrentSessions) {
        this.federateNumConcurrentSessions = federateNumConcurrentSessions;
    }

    /**
     * For example, nodes, 6 and 5 give "(current nodes: 6, max licenced: 5)".
     */
    private String message(String property, int current, int max) {
        return String.format("This installation is currently running above licensed capacity (current %s: %s, max licenced: %s)",
                property, current, max);
    }

    @Override
    protected LicenseValidationV2 checkValidity(SirenLicenseV2 license, LicenseValidationV2 licenseValidation) {
        // Only a strictly greater count fails: 5 nodes against a maximum of 5 passes, while 6
        // fails. A license without the property reads as 0, so any positive count fails.
        if (federateNumNodes > license.getFederateMaxNodes()) {
            licenseValidation.valid(false);
            licenseValidation.addInvalidParameter(license.getFederateMaxNodesField(), message("nodes", federateNumNodes, license.getFederateMaxNodes()));
        }

        // Checked independently of the node limit, so both failures can be recorded on the same
        // result.
        if (federateNumConcurrentSessions > license.getFederateMaxConcurrentSessions()) {
            licenseValidation.valid(false);
            licenseValidation.addInvalidParameter(license.getFederateMaxConcurrentSessionsField(), message("sessions", federateNumConcurrentSessions, license.getFederateMaxConcurrentSessions()));
        }

        return licenseValidation;
    }

    @Override
    protected LicenseValidationV2 newLicenseValidation() {
        return new LicenseValidationV2();
    }
}
