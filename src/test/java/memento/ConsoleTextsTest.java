/*
 * Checks that running with no command, with "legal", or with just a command name prints exactly
 * the matching UTF-8 text resource from the classpath.
 */
package memento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

public class ConsoleTextsTest extends CommandTestSupport {

    private String resource(String name) throws IOException {
        InputStream stream = ClassLoader.getSystemResourceAsStream(name);
        try {
            return IOUtils.toString(stream, "utf-8");
        } finally {
            stream.close();
        }
    }

    @Test
    public void helpLegalAndUsageTextsArePrinted() throws Exception {
        assertEquals(resource("main.txt"), run());
        assertEquals(resource("legal.txt"), run("legal"));
        for (String command : new String[] {"import", "remove", "retain", "export"}) {
            String usage = resource(command + ".txt");
            // The usage text itself is the failure message, so a wrong resource shows up in the
            // report.
            assertTrue(usage, usage.startsWith("Usage: java -jar <jar> " + command));
            assertEquals(usage, run(command));
        }
    }
}
