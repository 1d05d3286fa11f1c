/*
 * Typed view of version 2 license properties: each setting is stored as a string property and read
 * back through its Field entry. Setters format ints with Integer.toString and dates as yyyy-MM-dd.
 * Getters parse them, substitute the Field's default when the property is missing, and raise a
 * LicenseException naming the setting when the text cannot be parsed. The *Field getters return
 * property keys, so a validator can report which property failed. All reads and writes go through
 * the inherited license object.
 */
package id.onyx.license.core.v2;

import id.onyx.license.core.AbstractLicense;
import id.onyx.license.core.AbstractSirenLicense;
import id.onyx.license.core.LicenseException;
import id.onyx.license.core.SignedLicense;

import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Locale;
import java.util.function.Supplier;

public class SirenLicenseV2 extends AbstractSirenLicense {

    private static final String DATE_FORMAT = "yyyy-MM-dd";

    /**
     * Each entry pairs a human description, used in error messages, with the property key that
     * toString returns and a supplier for the value used when the property is absent. Suppliers
     * run on each lookup, so the date defaults are the current day at read time.
     */
    public enum Field {
        ISSUE_DATE("issue date", "onyx.issue_date", () -> LocalDate.now()),
        VALID_DATE("valid date", "onyx.valid_date", () -> LocalDate.now()),
        PERMISSIONS_FEDERATE_MAX_NODES("maximum number of nodes", "onyx.max_nodes", () -> 0),
        PERMISSIONS_FEDERATE_MAX_CONCURRENT_SESSIONS("maximum number of concurrent user sessions", "onyx.max_concurrent_sessions", () -> 0),
        PERMISSIONS_FEDERATE_SESSION_TIMEOUT("session timeout", "onyx.session_timeout", () -> 90),
        PERMISSIONS_INVESTIGATE_MAX_DASHBOARDS("maximum number of dashboards", "onyx.max_dashboards", () -> 0),
        PERMISSIONS_INVESTIGATE_MAX_GRAPH_NODES("maximum number of graph nodes", "onyx.max_visualization", () -> 0),
        PERMISSIONS_INVESTIGATE_CAPACITY("maximum number of Storage Capacity", "onyx.max_capacity", () -> 0),
        PERMISSIONS_INVESTIGATE_ORGANIZATION("Organization Name", "onyx.issue_to", () -> "");

        private final String description;
        private final String name;
        private final Supplier defaultValue;

        Field(String description, String name, Supplier defaultValue) {
            this.description = description;
            this.name = name;
            this.defaultValue = defaultValue;
        }

        /**
         * Returns a fresh value from the supplier; callers cast it to the type that this entry's
         * supplier produces.
         */
        public Object getDefault() {
            return defaultValue.get();
        }

        /**
         * A missing property gives the default. Text not in yyyy-MM-dd form, such as "tomorrow",
         * raises LicenseException with "The issue date is invalid" for the issue date entry.
         */
        LocalDate getAsDateOrDefault(AbstractLicense license) {
            String date = license.getProperty(name);
            try {
                if (date == null) {
                    return (LocalDate) getDefault();
                }
                // The formatter is built on each call with Locale.US, so parsing matches the
                // format written by setIssueDate and setValidDate.
                return LocalDate.parse(date, DateTimeFormatter.ofPattern(DATE_FORMAT).withLocale(Locale.US));
            } catch (DateTimeParseException e) {
                throw new LicenseException(String.format("The %s is invalid", description), e);
            }
        }

        /**
         * A missing property gives the entry's default: 0 for most limits, 90 for the session
         * timeout. "-1" becomes Integer.MAX_VALUE, so a comparison against any count passes. "12"
         * gives 12, and "abc" raises LicenseException with "The maximum number of nodes is
         * invalid" for the nodes entry.
         */
        int getAsIntOrDefault(AbstractLicense license) {
            String value = license.getProperty(name);
            if (value == null) {
                return (Integer) getDefault();
            }
            try {
                int intValue = Integer.parseInt(value);
                // -1 means unlimited
                if (intValue == -1)
                    return Integer.MAX_VALUE;
                return intValue;

            } catch (NumberFormatException e) {
                throw new LicenseException(String.format("The %s is invalid", description), e);
            }
        }

        /**
         * Returns the raw property without applying the default, so an absent value comes back as
         * null.
         */
        String getAsStrOrNull(AbstractLicense license) {
            return license.getProperty(name);
        }

        /**
         * Returns the property key, which every setter and getter in the outer class uses to
         * address the stored value.
         */
        public String toString() {
            return name;
        }
    }

    public SirenLicenseV2() {
        super();
    }

    public SirenLicenseV2(SignedLicense license) {
        super(license);
    }

    public SirenLicenseV2(File inputFile) throws IOException {
        super(inputFile);
    }

    @Override
    public Version getVersion() {
        return Version.V2;
    }

    /**
     * Stores the date as yyyy-MM-dd with Locale.US, the same pattern getAsDateOrDefault parses, so
     * a value set here reads back unchanged.
     */
    @Override
    public void setIssueDate(LocalDate date) {
        license.setProperty(Field.ISSUE_DATE.toString(), date.format(DateTimeFormatter.ofPattern(DATE_FORMAT).withLocale(Locale.US)));
    }

    @Override
    public LocalDate getIssueDate() {
        // Falls back to today when no issue date is stored.
        return Field.ISSUE_DATE.getAsDateOrDefault(license);
    }

    @Override
    public String getIssueDateField() {
        return Field.ISSUE_DATE.toString();
    }

    @Override
    public void setValidDate(LocalDate date) {
        license.setProperty(Field.VALID_DATE.toString(), date.format(DateTimeFormatter.ofPattern(DATE_FORMAT).withLocale(Locale.US)));
    }

    @Override
    public LocalDate getValidDate() {
        return Field.VALID_DATE.getAsDateOrDefault(license);
    }

    @Override
    public String getValidDateField() {
        return Field.VALID_DATE.toString();
    }

    /*
     * Permissions
     */
    public void setFederateMaxNodes(int maxNodes) {
        // Passing -1 stores "-1", which getFederateMaxNodes reads back as Integer.MAX_VALUE.
        license.setProperty(Field.PERMISSIONS_FEDERATE_MAX_NODES.toString(), Integer.toString(maxNodes));
    }

    public int getFederateMaxNodes() {
        // Returns 0 when the property is missing.
        return Field.PERMISSIONS_FEDERATE_MAX_NODES.getAsIntOrDefault(license);
    }

    /**
     * The property key that LicenseValidatorV2 uses to label a node-limit violation.
     */
    public String getFederateMaxNodesField() {
        return Field.PERMISSIONS_FEDERATE_MAX_NODES.toString();
    }

    public void setFederateMaxConcurrentSessions(int maxConcurrentSessions) {
        license.setProperty(Field.PERMISSIONS_FEDERATE_MAX_CONCURRENT_SESSIONS.toString(), Integer.toString(maxConcurrentSessions));
    }

    public int getFederateMaxConcurrentSessions() {
        return Field.PERMISSIONS_FEDERATE_MAX_CONCURRENT_SESSIONS.getAsIntOrDefault(license);
    }

    public String getFederateMaxConcurrentSessionsField() {
        return Field.PERMISSIONS_FEDERATE_MAX_CONCURRENT_SESSIONS.toString();
    }

    public void setFederateSessionTimeout(int sessionTimeout) {
        license.setProperty(Field.PERMISSIONS_FEDERATE_SESSION_TIMEOUT.toString(), Integer.toString(sessionTimeout));
    }

    public int getFederateSessionTimeout() {
        // Returns 90 when no timeout has been stored.
        return Field.PERMISSIONS_FEDERATE_SESSION_TIMEOUT.getAsIntOrDefault(license);
    }

    public void setInvestigateMaxDashboards(int maxDashboards) {
        license.setProperty(Field.PERMISSIONS_INVESTIGATE_MAX_DASHBOARDS.toString(), Integer.toString(maxDashboards));
    }

    public int getInvestigateMaxDashboards() {
        return Field.PERMISSIONS_INVESTIGATE_MAX_DASHBOARDS.getAsIntOrDefault(license);
    }

    public void setInvestigateMaxGraphNodes(int maxGraphNodes) {
        license.setProperty(Field.PERMISSIONS_INVESTIGATE_MAX_GRAPH_NODES.toString(), Integer.toString(maxGraphNodes));
    }

    public int getInvestigateMaxGraphNodes() {
        return Field.PERMISSIONS_INVESTIGATE_MAX_GRAPH_NODES.getAsIntOrDefault(license);
    }

    public void setInvestigateMaxCapacity(int maxCapacity) {
        license.setProperty(Field.PERMISSIONS_INVESTIGATE_CAPACITY.toString(), Integer.toString(maxCapacity));
    }

    public int getInvestigateMaxCapacity() {
        return Field.PERMISSIONS_INVESTIGATE_CAPACITY.getAsIntOrDefault(license);
    }

    public void setInvestigateOrganization(String organization) {
        license.setProperty(Field.PERMISSIONS_INVESTIGATE_ORGANIZATION.toString(), organization);
    }

    public String getInvestigateOrganization() {
        // Unlike the numeric getters, returns null rather than a default when no organization is
        // stored.
        return Field.PERMISSIONS_INVESTIGATE_ORGANIZATION.getAsStrOrNull(license);
    }

}
