/*
 * Pre-fills a V2 license with fixed demo limits and a date window that starts today, and reports
 * itself as verified without any signature check. Its own Field enum adds a description property
 * key beside the inherited SirenLicenseV2 fields.
 */
package id.onyx.license.core.v2;

import java.time.LocalDate;

public class SirenCommunityLicenseV2 extends SirenLicenseV2 {

    private static final int DEFAULT_FEDERATE_MAX_NODES = 99;
    private static final int DEFAULT_FEDERATE_MAX_CONCURRENT_SESSIONS = 99;
    private static final int DEFAULT_INVESTIGATE_MAX_DASHBOARDS = 99;
    private static final int DEFAULT_INVESTIGATE_MAX_GRAPH_NODES = 500;

    /**
     * toString yields the property key, and that is how the constructor addresses the property.
     */
    public enum Field {
        DESCRIPTION("description");

        private final String name;

        Field(String value) {
            name = value;
        }

        public String toString() {
            return name;
        }
    }

    public SirenCommunityLicenseV2() {
        setProperty(Field.DESCRIPTION.toString(), "Development (DEMO) License");

        setProperty(SirenLicenseV2.Field.PERMISSIONS_FEDERATE_MAX_NODES.toString(), Integer.toString(DEFAULT_FEDERATE_MAX_NODES));
        setProperty(SirenLicenseV2.Field.PERMISSIONS_FEDERATE_MAX_CONCURRENT_SESSIONS.toString(), Integer.toString(DEFAULT_FEDERATE_MAX_CONCURRENT_SESSIONS));

        setProperty(SirenLicenseV2.Field.PERMISSIONS_INVESTIGATE_MAX_DASHBOARDS.toString(), Integer.toString(DEFAULT_INVESTIGATE_MAX_DASHBOARDS));
        setProperty(SirenLicenseV2.Field.PERMISSIONS_INVESTIGATE_MAX_GRAPH_NODES.toString(), Integer.toString(1000));

        // Issued today, valid for 356 days
        setProperty(SirenLicenseV2.Field.ISSUE_DATE.toString(), LocalDate.now().toString());
        // LocalDate.toString gives the ISO yyyy-MM-dd form, which matches the pattern that
        // getAsDateOrDefault parses.
        setProperty(SirenLicenseV2.Field.VALID_DATE.toString(), LocalDate.now().plusDays(356).toString());
    }

    /**
     * Reports verified whatever properties the instance holds.
     */
    @Override
    public boolean isVerified() {
        return true;
    }
}
