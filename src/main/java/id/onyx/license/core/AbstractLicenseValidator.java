package id.onyx.license.core;

import java.time.LocalDate;

/**
 * A base class to define a way to check the validity of a
 * {@link AbstractSirenLicense}
 *
 * @param <L> The license type
 * @param <V> The license validation type that will be used to store result of validation.
 *            It must be a subclass of {@link AbstractLicenseValidation}
 */
public abstract class AbstractLicenseValidator<L extends AbstractSirenLicense, V extends AbstractLicenseValidation> {

    /**
     * Check the global validity of the given {@link AbstractSirenLicense} using this validator
     * @param license   The {@link AbstractSirenLicense} to check
     * @return          A {@link AbstractLicenseValidation} object with the result of checks
     */
    public V validate (final L license) {
        // Every check runs and records its own cause instead of stopping at the first failure. A
        // fresh validation starts valid.
        final V licenseValidation = newLicenseValidation ();
        if (!license.isVerified ()) {
            licenseValidation.valid (false);
            // The empty parameter name marks a failure that concerns the whole license rather than
            // one field.
            licenseValidation.addInvalidParameter ("", "License is not verified");
        }
        final LocalDate currentDate = LocalDate.now ();
        // Of course, licenses issued in the future are invalid
        if (currentDate.isBefore (license.getIssueDate ())) {
            licenseValidation.valid (false);
            licenseValidation.addInvalidParameter (
                    license.getIssueDateField (),
                    "Current date (" + currentDate.toString () + ") is before issue date (" + license.getIssueDate ().toString () + ")"
            );
        }
        // Check valid duration
        if (currentDate.isAfter (license.getValidDate ())) {
            licenseValidation.valid (false);
            licenseValidation.addInvalidParameter (
                    license.getValidDateField (),
                    String.format ("This installation is using an expired license since %s", license.getValidDate ())
            );
        }
        // Subclass checks run last and get the validation with these date and verification results
        // already filled in.
        return checkValidity (license, licenseValidation);
    }

    /**
     * Internal method to check the given license in case of specific implementation
     * You can just return the given license validation object if you do not want to do any additional checks
     *
     * @param license               The {@link AbstractSirenLicense}to check
     * @param licenseValidation     The {@link AbstractLicenseValidation} to complete
     * @return                      The {@link AbstractLicenseValidation} that contains the checks result
     */
    protected abstract V checkValidity (L license, final V licenseValidation);

    /**
     * @return A new {@link AbstractLicenseValidation}
     */
    protected abstract V newLicenseValidation ();
}
