/*
 * Runs SIAStatusQuery, which compares one property of this host's first server of a given kind
 * with a value. The operator and the type of the comparison are given as arguments. A comparison
 * that holds exits 0 and one that fails exits -1, while each kind of invalid input has its own
 * negative code. JUnit builds a new instance, and so a new StubCms, for each test.
 */
package com.torvevia.setup;

import static com.torvevia.setup.StubCms.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class SIAStatusQueryTest {
    private final StubCms cms;

    public SIAStatusQueryTest() throws Exception {
        cms = new StubCms();
    }

    /** compares a property of this host's first server of that kind */
    private StubCms.Run query(String kind, String property, String operator, String value, String type) throws Exception {
        // The argument order is: logon, server kind, property, operator, value, type, trace.
        return cms.run(SIAStatusQuery.class, CMS, USER, PASSWORD, AUTH, kind, property, operator, value, type, "trace");
    }

    @Test
    public void comparesEachPropertyType() throws Exception {
        // Each type gets one comparison that holds and one that does not: string, boolean,
        // integer, double and date.
        assertEquals(0, query("pjs", "SI_DESCRIPTION", "eq", "adaptive processing server", "string").exit);
        assertEquals(-1, query("pjs", "SI_DESCRIPTION", "lt", "Adaptive", "string").exit);
        assertEquals(0, query("webiserver", "SI_DISABLED", "eq", "true", "boolean").exit);
        assertEquals(-1, query("pjs", "SI_DISABLED", "ne", "false", "boolean").exit);
        assertEquals(0, query("pjs", "SI_PID", "ge", "4711", "integer").exit);
        assertEquals(-1, query("pjs", "SI_PID", "lt", "4000", "integer").exit);
        assertEquals(0, query("pjs", "SI_CPU_LOAD", "lt", "0.5", "double").exit);
        assertEquals(-1, query("pjs", "SI_CPU_LOAD", "gt", "0.25", "double").exit);
        // Dates are given as year-month-day.
        assertEquals(0, query("pjs", "SI_START_DATE", "eq", "2026-12-01", "date").exit);
        assertEquals(-1, query("pjs", "SI_START_DATE", "gt", "2026-12-01", "date").exit);
    }

    @Test
    public void propertyBagPrintsItsTree() throws Exception {
        // A propertybag is printed rather than compared and exits -11.
        StubCms.Run run = query("pjs", "SI_METRICS", "eq", "", "propertybag");
        assertEquals(-11, run.exit);
        // Each nesting level adds a '-' after the '+', and a trailing '*' marks a bag whose
        // children follow. Every line after the first carries the [INFO] prefix.
        assertTrue(run.out, run.out.contains("+SI_STATUS=ok\n[INFO] +SI_THREADS*\n[INFO] +-SI_ACTIVE=3\n"));
    }

    @Test
    public void unsupportedInputsGiveTheirCodes() throws Exception {
        // Kind server gives -5, type float gives -6 and operator like gives -7. An ordering
        // operator on a boolean gives -8, and an unknown property gives -4.
        assertEquals(-5, query("server", "SI_PID", "eq", "1", "integer").exit);
        assertEquals(-6, query("pjs", "SI_PID", "eq", "1", "float").exit);
        assertEquals(-7, query("pjs", "SI_PID", "like", "1", "integer").exit);
        assertEquals(-8, query("pjs", "SI_DISABLED", "gt", "true", "boolean").exit);
        assertEquals(-4, query("pjs", "SI_NO_SUCH", "eq", "1", "integer").exit);
        // A value that does not parse as the given type gives -9 for integer and -10 for double.
        assertEquals(-9, query("pjs", "SI_PID", "eq", "many", "integer").exit);
        assertEquals(-10, query("pjs", "SI_CPU_LOAD", "eq", "low", "double").exit);
        // Kind jobserver gives -3, and the property name undefined gives -12.
        assertEquals(-3, query("jobserver", "SI_PID", "eq", "1", "integer").exit);
        assertEquals(-12, query("pjs", "undefined", "eq", "1", "integer").exit);
    }
}
