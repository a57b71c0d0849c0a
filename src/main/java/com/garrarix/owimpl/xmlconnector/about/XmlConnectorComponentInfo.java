package com.garrarix.owimpl.xmlconnector.about;

import com.garrarix.b3impl.about.IInstallationComponentInfo;

/**
 * Keeps no per-instance fields, since every getter reads the static arrays, so any instance
 * behaves the same as s_instance.
 */
public class XmlConnectorComponentInfo implements IInstallationComponentInfo {
    /**
     * Initialised ahead of the arrays, which is fine because construction touches none of them and
     * the static helpers only run once class initialisation is complete.
     */
    private static IInstallationComponentInfo		s_instance = new XmlConnectorComponentInfo();
    // Each entry contains:
    // data, part1 of the unreplaced placeholder, part2 of the unreplaced placeholder
    private static final String[] B3VERSIONSTRING	= {"6.2", "B3Ve" + "RsIo" + "N", "sTr" + "InG"};
    private static final String[] B3PATCHLEVEL 		= {"10", "B3Pa" + "TcH" + "", "l" + "Ev" + "El"};
    private static final String[] B3BUILDNUMBER		= {"148", "B3B" + "uIl" + "D", "nU" + "mB" + "eR"};
    private static final String[] BUILDGUID 		= {"20100105113054519011086072644803", "Bu" + "IlD", "g" + "UiD"};
    private static final String[] BUILDDATE			= {"11:59:44 05-01-2010 UTC", "BuI" + "lD", "d" + "At" + "E"};
    /**
     * The embedded \n separators make the Config spec entry of getAllInfo continue over several
     * lines.
     */
    private static final String[] CCCONFIGSPEC		= {"#Middleware-3_11.buildhost1.example OW6_2_3 6.2.10.148\n" +
                                                       "time 5-Jan-2010.12:26\n" +
                                                       "element * ...\\Middleware-3_11\\LATEST -nocheckout\n" +
                                                       "element * MW3_10 -nocheckout\n" +
                                                       "element \\middleware\\... \\main\\0 -nocheckout\n" +
                                                       "element * \\main\\0 -nocheckout\n" +
                                                       "end time\n", "C" + "o" + "N" + "f" + "I" + "g", "SpE" + "c"};
    private static final String[] COPYRIGHT			= {"Copyright (c) 2007 Example Vendor. All rights reserved. www.vendor.example.", "B3CoPyRiG" + "h" + "T", "sT" + "r" + "In" + "G"};
    /**
     * Substituted by filter for null, so printed fields show this word instead of the text null.
     */
    private static final String   UNKNOWN_STRING    = "Unknown";

    /**
     * {@inheritDoc}
     */
    public String getComponentName() {
        // A plain literal, so unlike the other getters this one cannot yield null.
        return "Connector for XML";
    }

    /**
     * {@inheritDoc}
     */
	public String getVersion() {
		// Yields null while the stored version still matches its placeholder; each getter below
		// follows the same rule for its own array.
		return nullIfNotReplaced(B3VERSIONSTRING);
	}

    /**
     * {@inheritDoc}
     */
    public String getPatchLevel() {
        return nullIfNotReplaced(B3PATCHLEVEL);
    }

    /**
     * {@inheritDoc}
     */
	public String getBuildNumber() {
		return nullIfNotReplaced(B3BUILDNUMBER);
	}

    /**
     * {@inheritDoc}
     */
    public String getBuildGuid() {
        return nullIfNotReplaced(BUILDGUID);
    }

	/**
     * {@inheritDoc}
     */
	public String getBuildDateString() {
		return nullIfNotReplaced(BUILDDATE);
	}

	/**
     * {@inheritDoc}
     */
	public String getSourceControlConfiguration() {
		return nullIfNotReplaced(CCCONFIGSPEC);
	}

	/**
     * {@inheritDoc}
     */
	public String getCopyrightMessage() {
		return  nullIfNotReplaced(COPYRIGHT);
	}

	private static final String nullIfNotReplaced(String[] installationInfo) {
        // Requires at least three elements and a non-null first one. With {"xy", "x", "y"} the
        // join "xy" matches, so null comes back; with the build-number array, "148" differs from
        // its joined placeholder and is returned.
        return installationInfo[0].equals(installationInfo[1] + installationInfo[2]) ? null : installationInfo[0];
    }

	private static String filter(String info) {
        return (info == null) ? UNKNOWN_STRING : info;
    }

    /**
     * Get a string with the version info.
     * @return version info
     */
	public static String getInfoString() {
		return 
            s_instance.getComponentName() + "\n" +
            "\n" + s_instance.getCopyrightMessage() +
            "\n"             +
            "\nVersion          : " + filter(s_instance.getVersion()) +
            "\nPatch level      : " + filter(s_instance.getPatchLevel()) +
            "\nBuild            : " + filter(s_instance.getBuildNumber());
    }

    /**
     * Get a string with all version info.
     * @return all version info
     */
	public static String getAllInfo() {
		// Follows the short summary with an empty line and the GUID, date and configuration lines;
		// the configuration text carries its own line breaks, including a final one.
		return 
            getInfoString()
            + "\n"
            + "\nBuild GUID       : " + filter(s_instance.getBuildGuid())
            + "\nBuild date       : " + filter(s_instance.getBuildDateString())
            + "\nConfig spec      : " + filter(s_instance.getSourceControlConfiguration());
    }

	/**
	 * @param args command line arguments (only first argument is used) 
	 */
    public static void main(String[] args) {
        // Only the first character of the first argument is read, so "Build" behaves like 'B'.
        // With no arguments the option is '\0', and an empty first argument makes charAt throw
        // StringIndexOutOfBoundsException.
        char option = (args.length > 0) ? args[0].charAt(0) : '\0';
        switch(option) {
            case '\0':
                System.out.println(getInfoString());
                // getInfoString has no date line, so the no-argument output appends one here.
                System.out.println("Build date       : " + filter(s_instance.getBuildDateString()));
                break;
            case 'A':
                System.out.println(getAllInfo());
                break;
            case 'V':
                System.out.println(filter(s_instance.getVersion()));
                break;
            case 'P':
                System.out.println(filter(s_instance.getPatchLevel()));
                break;
            case 'B':
                System.out.println(filter(s_instance.getBuildNumber()));
                break;
            case 'g':
                System.out.println(filter(s_instance.getBuildGuid()));
                break;
            case 'd':
                System.out.println(filter(s_instance.getBuildDateString()));
                break;
            case 'c':
                System.out.println(filter(s_instance.getSourceControlConfiguration()));
                break;
            // There is no case for 'h'; it reaches this help text like any unknown character. Case
            // matters, so lowercase 'v' also ends up here.
            default:
                System.out.println("Syntax: " + s_instance.getClass().getName() + " [A|B|c|d|g|h|P|V]");
                System.out.println("\t(no options) - User readable information");
                System.out.println("\t           A - print all version information");
                System.out.println("\t           B - print only the build nr");
                System.out.println("\t           c - print only the source control configuration");
                System.out.println("\t           d - print only the build date");
                System.out.println("\t           g - print only the build GUID");
                System.out.println("\t           h - print this help");
                System.out.println("\t           P - print only the patch level");
                System.out.println("\t           V - print only the version");
                break;
        }       
	}
}
