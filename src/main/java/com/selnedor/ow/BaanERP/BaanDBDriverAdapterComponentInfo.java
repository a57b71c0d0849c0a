package com.selnedor.ow.BaanERP;

import com.garrarix.b3impl.about.IInstallationComponentInfo;

/**
 * Holds no instance state; every getter reads the static arrays, so one instance serves all
 * callers.
 */
public class BaanDBDriverAdapterComponentInfo implements IInstallationComponentInfo
{
    /**
     * The static helpers go through this single instance so they read values via the interface
     * methods.
     */
    private static IInstallationComponentInfo s_instance = new BaanDBDriverAdapterComponentInfo();

    
    //static Strings to enable generation of version info strings through replacement at build time
    //
    //The placeholder is not written in "one" piece. This is done to avoid 
    //that the placeholder itself gets replaced by the build system; only the
    //first element is meant to be replaced.
    private static final String[] B3VERSIONSTRING = { "6.2", "B3VeRsIoN", "sTrInG" };
    
    //More of the same "trick" to generate all the other build-time "constants" 
    private static final String[] B3PATCHLEVEL    =  { "10", "B3PaTcH", "lEvEl" };
    private static final String[] B3BUILDNUMBER   =  { "148", "B3BuIlD", "nUmBeR" }; //  Buildnumber, the Version-Patchlevel-Buildnumber identifies the Build
    /**
     * Same layout as the arrays above: element 0 is returned only when it differs from elements 1
     * and 2 joined.
     */
    private static final String[] BUILDGUID =        { "20100105113054519011086072644803", "BuIlD", "gUiD" };
    private static final String[] BUILDDATE =        { "11:49:16 05-01-2010 UTC", "BuIlD", "dAtE" };
    private static final String[] CCCONFIGSPEC =     { "#Middleware-3_11.buildhost1.example OW6_2_3 6.2.10.148\ntime 5-Jan-2010.12:26\nelement * ...\\Middleware-3_11\\LATEST -nocheckout\nelement * MW3_10 -nocheckout\nelement \\middleware\\... \\main\\0 -nocheckout\nelement * \\main\\0 -nocheckout\nend time\n", "CoNfIg", "SpEc" };
    private static final String[] COPYRIGHT =        { "Copyright (c) 2007 Example Vendor. All rights reserved. www.vendor.example.", "B3CoPyRiGhT", "sTrInG" };
    
    /**
     * Shown by filter for any value that still holds its unreplaced placeholder.
     */
    private static final String UNKNOWN_STRING = "Unknown";

    
    @Override
    public String getComponentName()
    {
        return "Adapter for BaanERP DB Driver";
    }

    /**
     * Example: {"abc", "ab", "c"} gives null because "ab" + "c" equals "abc", while {"xyz", "ab",
     * "c"} gives "xyz". The array needs at least three elements and a non-null first one.
     */
    private static String nullIfNotReplaced(final String[] p_data)
    {
        //no quotes, concatenation of everything results in the value that
        //we search for (the value we get if there is no replacement)
        if(p_data[0].equals(p_data[1]+p_data[2]))
        {
            return null;
        }
        return p_data[0];
    }
    
    private static String filter(String p_string)
    {
        // Null here means nullIfNotReplaced found the placeholder untouched.
        if(p_string == null)
        {
            return UNKNOWN_STRING;
        }
        return p_string;
    }
    
    public static String getInfoString()
    {
        StringBuilder result = new StringBuilder();
        result.append(s_instance.getComponentName()).append("\n\n");
        result.append(s_instance.getCopyrightMessage()).append("\n");
        result.append("\nVersion          : ").append(filter(s_instance.getVersion()));
        result.append("\nPatch level      : ").append(filter(s_instance.getPatchLevel()));
        result.append("\nBuild            : ").append(filter(s_instance.getBuildNumber()));
        return result.toString();
    }
    
    public static String getAllInfo()
    {
        StringBuilder result = new StringBuilder();
        // Extends the short summary with the GUID, build date and configuration spec; the last of
        // these may span several lines.
        result.append(getInfoString()).append("\n");
        result.append("\nBuild GUID       : ").append(filter(s_instance.getBuildGuid()));
        result.append("\nBuild date       : ").append(filter(s_instance.getBuildDateString()));
        result.append("\nConfig spec      : ").append(filter(s_instance.getSourceControlConfiguration()));
        return result.toString();
    }
    
    public static void main(String[] p_args)
    {
        // The char 0 stands for no arguments and selects the default summary. Only the first
        // character of the first argument counts, so "All" acts as 'A', and an empty first
        // argument makes charAt throw.
        char option = 0;
        if(p_args.length > 0)
        {
            option = p_args[0].charAt(0);
        }
        switch (option)
        {
            case 0:
            {
                System.out.println(getInfoString());
                // The default summary adds the build date, which getInfoString leaves out.
                System.out.println("Build date       : " + filter(s_instance.getBuildDateString()));
            }break;
            case 'A':
            {
                System.out.println(getAllInfo());
            }break;
            case 'g':
            {
                System.out.println(filter(s_instance.getBuildGuid()));
            }break;
            case 'd':
            {
                System.out.println(filter(s_instance.getBuildDateString()));
            }break;
            case 'V':
            {
                System.out.println(filter(s_instance.getVersion()));
            }break;
            case 'P':
            {
                System.out.println(filter(s_instance.getPatchLevel()));
            }break;
            case 'B':
            {
                System.out.println(filter(s_instance.getBuildNumber()));
            }break;
            case 'c':
            {
                System.out.println(filter(s_instance.getSourceControlConfiguration()));
            }break;
            // 'h' and any unrecognised letter both print this help text.
            case 'h':
            default:
            {
                System.out.println("Syntax: "+s_instance.getClass().getName()+" [A|B|c|d|g|h|P|V]");
                System.out.println("\t(no options) - User readable information");
                System.out.println("\t           A - print all version information");
                System.out.println("\t           B - print only the build nr");
                System.out.println("\t           c - print only the source control configuration");
                System.out.println("\t           d - print only the build date");
                System.out.println("\t           g - print only the build GUID");
                System.out.println("\t           h - print this help");
                System.out.println("\t           P - print only the patch level");
                System.out.println("\t           V - print only the version");
            }break;
        }
    }
    
    /**
     * A null from any of these getters means the build did not replace that value.
     */
    @Override
    public String getVersion() { return nullIfNotReplaced(B3VERSIONSTRING); }

    @Override
    public String getPatchLevel() { return nullIfNotReplaced(B3PATCHLEVEL); }

    @Override
    public String getBuildNumber() { return nullIfNotReplaced(B3BUILDNUMBER); }

    @Override
    public String getBuildGuid() { return nullIfNotReplaced(BUILDGUID); }
    
    @Override
    public String getBuildDateString() { return nullIfNotReplaced(BUILDDATE); }

    @Override
    public String getSourceControlConfiguration() { return nullIfNotReplaced(CCCONFIGSPEC); }

    @Override
    public String getCopyrightMessage() { return nullIfNotReplaced(COPYRIGHT); }

}
