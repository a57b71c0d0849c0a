/*
 * Supplies the version and build fields for the Studio component through
 * IInstallationComponentInfo. Each field sits in a three-entry array: entry 0 is the value, and
 * entries 1 and 2 join into a placeholder. nullIfNotReplaced returns null while entry 0 still
 * matches that placeholder, and filter shows such a null as "Unknown". getInfoString and
 * getAllInfo assemble labeled text through the static s_instance, and main prints one field, a
 * summary, everything or help, depending on the first character of its first argument.
 */
package com.garrarix.b3impl.studio.about;

import com.garrarix.b3impl.about.IInstallationComponentInfo;

/**
 * Concrete implementation of the IInstallationComponentInfo that provides information
 * for Studio. It provides a main entry point with user friendly output for the user
 * to see the current version. Other modules can call the getInfoString() and
 * getAllInfo() methods for detailed information.
 */
public class StudioComponentInfo
   implements IInstallationComponentInfo
{
    /**
     * Created before the arrays below are initialized, which is harmless only as long as the
     * constructor leaves them alone.
     */
    private static IInstallationComponentInfo s_instance = new StudioComponentInfo();

    /**
     * The value "6.2" does not equal "B3VeRsIoN" + "sTrInG", so nullIfNotReplaced returns it as
     * is.
     */
    private static final String[]   B3VERSIONSTRING = {"6.2", "B3VeRsIoN", "sTrInG"};
    private static final String[]   B3PATCHLEVEL = {"10", "B3PaTcH", "lEvEl"};
    private static final String[]   B3BUILDNUMBER = {"148", "B3BuIlD", "nUmBeR"};
    private static final String[]   BUILDGUID = {"20100105113054519011086072644803", "BuIlD", "gUiD"};
    private static final String[]   BUILDDATE = {"11:41:41 05-01-2010 UTC", "BuIlD", "dAtE"};
    /**
     * The first entry holds several newline-separated lines, so the 'c' option prints it across
     * multiple lines.
     */
    private static final String[]   CCCONFIGSPEC = {
"#Middleware-3_11.buildhost.example OW6_2_3 6.2.10.148\n"
+ "time 5-Jan-2010.12:26\n"
+ "element * ...\\Middleware-3_11\\LATEST -nocheckout\n"
+ "element * MW3_10 -nocheckout\n"
+ "element \\middleware\\... \\main\\0 -nocheckout\n"
+ "element * \\main\\0 -nocheckout\n"
+ "end time\n",
"CoNfIg", "SpEc"};
    private static final String[]   COPYRIGHT = {"Copyright (c) 2007 Example Vendor. All rights reserved. www.vendor.example.", "B3CoPyRiGhT", "sTrInG"};

    private static final String UNKNOWN_STRING = "Unknown";

    public StudioComponentInfo()
    {
    }

    public String getComponentName()
    {
        return "Studio";
    }

    /*
     * Returns null while the value still equals its placeholder, which is the
     * concatenation of the second and third entries.
     */
    private static String nullIfNotReplaced( final String[] stValue )
    {
        // Joins the two halves back into the full placeholder, for example "B3BuIlD" + "nUmBeR"
        // becomes "B3BuIlDnUmBeR".
        String stToMatch = stValue[1] + stValue[2];

        // The match must be exact and case-sensitive before null is returned; any other value is
        // passed back.
        if ( stValue[0].equals( stToMatch ) )
        {
            return null;
        }

        return stValue[0];
    }


    /**
     * Maps null to UNKNOWN_STRING and returns any other value unchanged.
     */
    private static String filter( final String stValue )
    {
        String stResult = stValue;

        if ( stResult == null )
        {
            stResult = UNKNOWN_STRING;
        }

        return stResult;
    }

    /**
     * Return the information as a single formatted string
     */
    public static String getInfoString()
    {
        return s_instance.getComponentName() + "\n\n"
               + s_instance.getCopyrightMessage() + "\n"
               + "\nVersion          : " + filter( s_instance.getVersion() )
               + "\nPatch level      : " + filter( s_instance.getPatchLevel() )
               + "\nBuild            : " + filter( s_instance.getBuildNumber() );
    }

    /**
     * Return all information as a single formatted string
     */
    public static String getAllInfo()
    {
        // The summary is followed by a blank line and then GUID, build date and the multi-line
        // config spec.
        return getInfoString() + "\n"
               + "\nBuild GUID       : " + filter( s_instance.getBuildGuid() )
               + "\nBuild date       : " + filter( s_instance.getBuildDateString() )
               + "\nConfig spec      : " + filter( s_instance.getSourceControlConfiguration() )
               ;
    }

    public static void main( final String[] args )
    {
        // With no arguments this NUL placeholder makes the switch pick the user-friendly '\0'
        // case.
        String stFlag = "\0";
        if ( args.length > 0 )
        {
            stFlag = args[0];
        }

        // Only the first character is examined, case-sensitively, so "All" means 'A' and "all"
        // shows help.
        switch ( stFlag.charAt( 0 ) )
        {
            case 'c': // config spec
            {
                System.out.println( filter( s_instance.getSourceControlConfiguration() ) );
                break;
            }

            case 'g': // guid
            {
                System.out.println( filter( s_instance.getBuildGuid() ) );
                break;
            }

            case 'V': // version string only
            {
                System.out.println( filter( s_instance.getVersion() ) );
                break;
            }

            case 'P': // patch level string only
            {
                System.out.println( filter( s_instance.getPatchLevel() ) );
                break;
            }

            case 'B': // build number string only
            {
                System.out.println( filter( s_instance.getBuildNumber() ) );
                break;
            }

            case 'd': // date string only
            {
                System.out.println( filter( s_instance.getBuildDateString() ) );
                break;
            }

            case '\0': // user friendly information
            {
                System.out.println( getInfoString() );
                // Prints the summary plus the build date only; GUID and config spec need 'A', 'g'
                // or 'c'.
                System.out.println( "Build date       : " + filter( s_instance.getBuildDateString() ) );
                break;
            }

            case 'A': // all version information
            {
                System.out.println( getAllInfo() );
                break;
            }

            // Reached for 'h' and for every character without its own case.
            default: // help
            {
                // Prints the runtime class's fully qualified name, so the usage line matches the
                // class being run.
                System.out.println( "Syntax: " + s_instance.getClass().getName() + " [A|B|c|d|g|h|P|V]" );
                System.out.println( "\t(no options) - User readable information" );
                System.out.println( "\t           A - print all version information" );
                System.out.println( "\t           B - print only the build nr" );
                System.out.println( "\t           c - print only the source control configuration" );
                System.out.println( "\t           d - print only the build date" );
                System.out.println( "\t           g - print only the build GUID" );
                System.out.println( "\t           h - print this help" );
                System.out.println( "\t           P - print only the patch level" );
                System.out.println( "\t           V - print only the version" );
                break;
            }
        }
    }

    public String getVersion()
    {
        return nullIfNotReplaced( B3VERSIONSTRING );
    }

    public String getPatchLevel()
    {
        return nullIfNotReplaced( B3PATCHLEVEL );
    }

    public String getBuildNumber()
    {
        return nullIfNotReplaced( B3BUILDNUMBER );
    }

    public String getBuildGuid()
    {
        return nullIfNotReplaced( BUILDGUID );
    }

    public String getBuildDateString()
    {
        return nullIfNotReplaced( BUILDDATE );
    }

    public String getSourceControlConfiguration()
    {
        return nullIfNotReplaced( CCCONFIGSPEC );
    }

    public String getCopyrightMessage()
    {
        return nullIfNotReplaced( COPYRIGHT );
    }
}
