/*
 * Tests RootHelper in two ways. One way runs it as a separate Java process with the compiled
 * classes and the telephony stubs on the classpath; the stub keeps masks in a file in the
 * temporary folder, so one run can read back what an earlier run wrote. The other way calls its
 * private static apply and read methods by reflection, passing a Radio object whose setters record
 * each call and fail on purpose.
 */
package app.netmode.root;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RootHelperTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Runs RootHelper in its own java process on the stand-in telephony service; gives "line exit". */
    private String run(String... args) throws Exception {
        // Uses the same JDK that runs the tests. The system property points the stub's mask file
        // into this test's temporary folder, so every test starts with no masks written.
        List<String> cmd = new ArrayList<>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", "target/classes" + File.pathSeparator + "target/stubs",
                "-Dtelephony.stub.file=" + new File(tmp.getRoot(), "masks.properties"),
                "app.netmode.root.RootHelper"));
        cmd.addAll(Arrays.asList(args));
        // Merging stderr into stdout captures failure messages too; reading all output before
        // waitFor keeps the child from blocking on a full pipe.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        // For example, "OK" printed with exit code 0 becomes "OK 0".
        return out + " " + p.waitFor();
    }

    @Test
    public void writeIsReadBackByTheNextRun() throws Exception {
        assertEquals("OK 0", run("3", "5"));
        // A separate process reads back mask 5 for subscription 3 from the file the first run
        // wrote.
        assertEquals("MASK 5 0", run("get", "3"));
    }

    @Test
    public void failuresPrintFailWithTheirExitCode() throws Exception {
        String missing = run("get");
        // Omitting the subscription ends in an exception report and exit code 1.
        assertTrue(missing, missing.startsWith("FAIL: java.lang.ArrayIndexOutOfBoundsException"));
        assertTrue(missing, missing.endsWith(" 1"));
        // Subscription 4 was never written, so the stub reads 0, which read skips; the message
        // comes with exit code 2.
        assertEquals("FAIL: no readable ITelephony method 2", run("get", "4"));
    }

    /** A telephony object whose setters fail, but for the last family when preferredWorks is set. */
    public static class Radio {
        /**
         * Records every setter attempt in call order.
         */
        public final List<String> calls = new ArrayList<>();
        public boolean preferredWorks;

        public boolean setAllowedNetworkTypesForReason(int subId, int reason, long mask) {
            calls.add("forReason " + subId + " " + reason + " " + mask);
            // Models a radio that rejects the request.
            return false;
        }

        public void setAllowedNetworkTypes(int subId, long mask) {
            calls.add("allowedTypes " + subId + " " + mask);
            throw new IllegalStateException("busy");
        }

        public void setPreferredNetworkTypeBitmask(int subId, long mask) {
            calls.add("preferredBitmask " + subId + " " + mask);
            if (!preferredWorks) throw new SecurityException("denied");
        }

        public long getAllowedNetworkTypesForReason(int subId, int reason) {
            return -1;
        }

        public long getAllowedNetworkTypes(int subId) {
            return 0;
        }

        /**
         * The only getter giving a positive value: subscription 3 yields 12.
         */
        public long getAllowedNetworkTypesBitmask(int subId) {
            return subId * 4L;
        }
    }

    /**
     * Invokes the first declared method with this name as static; setAccessible lets it reach
     * private methods.
     */
    private static Object call(String name, Object... args) throws Exception {
        for (Method m : RootHelper.class.getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                return m.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    @Test
    public void settersAreTriedInFixedOrderUntilOneSucceeds() throws Exception {
        Radio radio = new Radio();
        // Every setter fails, so the result joins each family's "name: reason; " entry in the
        // order tried.
        assertEquals("forReason: radio rejected the request (returned false); "
                + "allowedTypes: java.lang.IllegalStateException: busy; "
                + "preferredBitmask: java.lang.SecurityException: denied; ", call("apply", radio, 3, 5L));

        radio.calls.clear();
        radio.preferredWorks = true;
        // A null result means success; the recorded calls show that the two failing setters are
        // still tried first, with reason 0 passed to forReason.
        assertNull(call("apply", radio, 3, 5L));
        assertEquals(Arrays.asList("forReason 3 0 5", "allowedTypes 3 5", "preferredBitmask 3 5"), radio.calls);

        // A plain Object has none of the setter methods.
        assertEquals("no compatible ITelephony method on this Android version", call("apply", new Object(), 3, 5L));
    }

    @Test
    public void getterResultsOfZeroOrBelowAreSkipped() throws Exception {
        // The -1 and 0 results are skipped, leaving 3 * 4 = 12.
        assertEquals("MASK 12", call("read", new Radio(), 3));
    }
}
