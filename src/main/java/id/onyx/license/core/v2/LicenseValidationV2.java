package id.onyx.license.core.v2;

import id.onyx.license.core.AbstractLicenseValidation;

/**
 * Adds no state. It gives LicenseValidatorV2 its own result type.
 */
public class LicenseValidationV2 extends AbstractLicenseValidation {

    // no additional fields for this version

}
