/*
 * Records the outcome of checking one license: a validity flag and a list of parameter and cause
 * pairs that explain each failed check.
 */
package id.onyx.license.core;

import java.util.ArrayList;
import java.util.List;

public class AbstractLicenseValidation {

    private boolean isValid = true;


    private final List<InvalidLicenseParameter> invalidParameters = new ArrayList<>();


    public void valid (final boolean isValid) {
        this.isValid = isValid;
    }

    public boolean valid () {
        return isValid;
    }

    /**
     * Adding a parameter leaves the flag unchanged, so a caller that reports a failure also has to
     * call valid(false).
     */
    public void addInvalidParameter (final String parameter, final String cause) {
        invalidParameters.add (new InvalidLicenseParameter (parameter, cause));
    }

    public List<InvalidLicenseParameter> getInvalidParameters () {
        return invalidParameters;
    }

    public static class InvalidLicenseParameter {
        public final String parameter;
        public final String cause;

        public InvalidLicenseParameter (final String parameter, final String cause) {
            this.parameter = parameter;
            this.cause = cause;
        }
    }

}
