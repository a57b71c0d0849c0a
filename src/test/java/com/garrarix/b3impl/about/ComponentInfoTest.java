package com.garrarix.b3impl.about;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

class ComponentInfoTest
{
    /**
     * Swaps in an autoflushing UTF-8 stream over a byte buffer, calls main, and decodes the buffer
     * with the same charset. The finally restores the real stream even when main throws, so later
     * tests never print into a dead buffer.
     */
    private static String run(String className, String... args) throws Exception
    {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try
        {
            // The cast to Object passes args as the single String[] parameter; without it, invoke
            // would take the array as its own varargs and call main with its elements as separate
            // arguments.
            Class.forName(className).getMethod("main", String[].class).invoke(null, (Object) args);
        }
        finally
        {
            System.setOut(out);
        }
        return printed.toString("UTF-8");
    }

    @ParameterizedTest
    @CsvSource({
        "com.garrarix.b3impl.about.AdapterComponentInfo, Connector for Java, 11:31:19 05-01-2010 UTC",
        "com.garrarix.b3impl.studio.about.StudioComponentInfo, Studio, 11:41:41 05-01-2010 UTC",
        "com.garrarix.jdbc.JDBCConnectorComponentInfo, Connector for JDBC, 11:49:47 05-01-2010 UTC",
        "com.garrarix.owimpl.b3.dotnet.DotNetServerComponentInfo, Connector for .Net, 11:52:44 05-01-2010 UTC",
        "com.garrarix.owimpl.xmlconnector.about.XmlConnectorComponentInfo, Connector for XML, 11:59:44 05-01-2010 UTC",
        "com.selnedor.ow.BaanERP.BaanDBDriverAdapterComponentInfo, Adapter for BaanERP DB Driver, 11:49:16 05-01-2010 UTC"
    })
    void printsTheComponentsBuildInformation(String className, String componentName, String buildDate) throws Exception
    {
        String printed = run(className);
        // The expected text uses bare \n line breaks, so it only matches output whose lines end in
        // \n.
        assertTrue(printed.startsWith(componentName + "\n\nCopyright (c) 2007 Example Vendor."), printed);
        // The four fields must appear together, in this order, with no other line between them.
        assertTrue(printed.contains("\nVersion          : 6.2\nPatch level      : 10\nBuild            : 148\n"
                                    + "Build date       : " + buildDate + "\n"), printed);
    }

    @ParameterizedTest
    @ValueSource(strings = {
        "com.garrarix.b3impl.about.AdapterComponentInfo",
        "com.garrarix.b3impl.studio.about.StudioComponentInfo",
        "com.garrarix.jdbc.JDBCConnectorComponentInfo",
        "com.garrarix.owimpl.b3.dotnet.DotNetServerComponentInfo",
        "com.garrarix.owimpl.xmlconnector.about.XmlConnectorComponentInfo",
        "com.selnedor.ow.BaanERP.BaanDBDriverAdapterComponentInfo"
    })
    void eachFlagPrintsItsValueAndOtherLettersTheHelp(String className) throws Exception
    {
        String all = run(className, "A");
        // For A the listing puts a blank line between build and build GUID, and it must end with
        // the end-time line followed by an empty line.
        assertTrue(all.contains("\nBuild            : 148\n\nBuild GUID       : 20100105113054519011086072644803\n"), all);
        assertTrue(all.contains("\nConfig spec      : #Middleware-3_11.buildhost"), all);
        assertTrue(all.endsWith("end time\n\n"), all);
        assertEquals("6.2\n", run(className, "V"));
        assertEquals("10\n", run(className, "P"));
        assertEquals("148\n", run(className, "B"));
        assertEquals("20100105113054519011086072644803\n", run(className, "g"));
        // Only the hour and the date are fixed here; minutes and seconds differ per class, as the
        // first test's build dates show.
        assertTrue(run(className, "d").matches("11:\\d\\d:\\d\\d 05-01-2010 UTC\n"));
        assertTrue(run(className, "c").startsWith("#Middleware-3_11.buildhost"));
        // The letters are case-sensitive (c, d, g and h lower case, the rest upper), and both h
        // and the unknown x must lead with this syntax line.
        String help = "Syntax: " + className + " [A|B|c|d|g|h|P|V]\n";
        assertTrue(run(className, "h").startsWith(help));
        assertTrue(run(className, "x").startsWith(help));
    }
}
