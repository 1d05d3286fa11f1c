/*
 * Builds an unsigned V2 license from command-line options and prints it to standard output. The
 * constructor registers the options with jopt-simple. parse turns the arguments into an OptionSet,
 * or prints help and exits. run copies the parsed values onto a new SirenLicenseV2 stamped with
 * today's issue date. main chains these three steps, and run relies on parse having enforced the
 * required options because it unboxes their values into int setters.
 */
package id.onyx.license.core;

import id.onyx.license.core.v2.SirenLicenseV2;

import java.io.IOException;
import java.time.LocalDate;

import joptsimple.OptionParser;
import joptsimple.OptionSet;

public class LicenseGeneratorCLI {

    /**
     * The constructor must register options here before parse is called, since jopt-simple rejects
     * options it does not recognise.
     */
    private final OptionParser optionParser = new OptionParser();

    public static final String HELP = "help";
    public static final String MAX_NODES = "max-nodes";
    public static final String MAX_CONCURRENT_SESSIONS = "max-concurrent-sessions";
    public static final String SESSION_TIMEOUT = "session-timeout";
    public static final String MAX_DASHBOARDS = "max-dashboards";
    public static final String MAX_VIRTUAL_INDICES = "max-virtual-indices";
    public static final String MAX_GRAPH_NODES = "max-visualization";
    public static final String DURATION = "duration";
    public static final String METADATA = "metadata";
    public static final String ORGANIZATION = "organization";
    public static final String CAPACITY = "capacity";

    /**
     * Options marked required make parse fail when they are absent. session-timeout and metadata
     * are optional and are read in run only when present. forHelp lets --help be given without any
     * of the required options.
     */
    public LicenseGeneratorCLI() {
        optionParser.accepts(HELP, "print this help").forHelp();
        optionParser.accepts(MAX_NODES, "The maximum number of nodes allowed")
                .withRequiredArg().ofType(Integer.class).describedAs("nodes").required();
        optionParser.accepts(MAX_CONCURRENT_SESSIONS, "The maximum number of concurrent user sessions allowed")
                .withRequiredArg().ofType(Integer.class).describedAs("sessions").required();
        optionParser.accepts(SESSION_TIMEOUT, "The session timeout")
                .withRequiredArg().ofType(Integer.class).describedAs("seconds");
        optionParser.accepts(MAX_DASHBOARDS, "The maximum number of dashboards allowed")
                .withRequiredArg().ofType(Integer.class).describedAs("dashboards").required();
        optionParser.accepts(MAX_GRAPH_NODES, "The maximum number of visualization allowed")
                .withRequiredArg().ofType(Integer.class).describedAs("visualization").required();
        optionParser.accepts(DURATION, "The number of days the license is valid")
                .withRequiredArg().ofType(Integer.class).describedAs("days").required();
        optionParser.accepts(METADATA, "An arbitrary key value pair that will be appended to the license content")
                .withRequiredArg().ofType(String.class).describedAs("key:value");
        optionParser.accepts(ORGANIZATION, "The Organization use licenses")
                .withRequiredArg().ofType(String.class).describedAs("key:value").required();
        optionParser.accepts(CAPACITY, "The Maximum Capacity Storage")
                .withRequiredArg().ofType(Integer.class).describedAs("key:value").required();
    }

    /**
     * Returns the parsed options, or prints the usage text and ends the JVM with status 0 when
     * --help is present, so a caller never receives a help-only OptionSet.
     */
    public OptionSet parse(String[] args) throws IOException {
        OptionSet options = optionParser.parse(args);
        if (options.has(HELP)) {
            optionParser.printHelpOn(System.out);
            System.exit(0);
        }
        return options;
    }

    /**
     * Each valueOf result is cast to Integer because the option was declared with
     * ofType(Integer.class). These values unbox into the int setters, which would throw
     * NullPointerException if a required option were missing.
     */
    public SirenLicenseV2 run(OptionSet options) {
        Integer maxNodes = (Integer) options.valueOf(MAX_NODES);
        Integer maxConcurrentSessions = (Integer) options.valueOf(MAX_CONCURRENT_SESSIONS);
        Integer maxDashboards = (Integer) options.valueOf(MAX_DASHBOARDS);
        Integer maxGraphNodes = (Integer) options.valueOf(MAX_GRAPH_NODES);
        Integer duration = (Integer) options.valueOf(DURATION);
        Integer maxCapacity = (Integer) options.valueOf(CAPACITY);

        String organization = (String) options.valueOf(ORGANIZATION);

        SirenLicenseV2 license = new SirenLicenseV2();
        license.setIssueDate(LocalDate.now());
        license.setDuration(duration);
        license.setFederateMaxNodes(maxNodes);
        license.setFederateMaxConcurrentSessions(maxConcurrentSessions);
        license.setInvestigateMaxDashboards(maxDashboards);
        license.setInvestigateMaxGraphNodes(maxGraphNodes);
        license.setInvestigateMaxCapacity(maxCapacity);
        license.setInvestigateOrganization(organization);

        // Without --session-timeout nothing is stored, so getFederateSessionTimeout later falls
        // back to its default of 90.
        if (options.has(SESSION_TIMEOUT)) {
            Integer sessionTimeout = (Integer) options.valueOf(SESSION_TIMEOUT);
            license.setFederateSessionTimeout(sessionTimeout);
        }
        // Metadata can be repeated, and each value is split at its first colon only, so
        // "region:eu:west" stores key region with value eu:west. A value needs at least one colon,
        // otherwise strings[1] does not exist.
        if (options.has(METADATA)) {
            options.valuesOf(METADATA)
                    .stream()
                    .map(s -> ((String) s).split(":", 2))
                    .forEach(strings -> license.setProperty(strings[0], strings[1]));
        }

        return license;

    }

    public static void main(String[] args) throws IOException {
        LicenseGeneratorCLI cli = new LicenseGeneratorCLI();

        OptionSet options = cli.parse(args);
        SirenLicenseV2 license = cli.run(options);

        // Prints the license through its toString; nothing is signed on this path.
        System.out.println(license);
    }
}
