/*
 * Checks that NullChecks.checkNotNull lets a non-null value through and, for null, throws
 * IllegalArgumentException whose message names the calling method and the parameter.
 */
package app.mellafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class NullChecksTest {

    private void open(Object file) {
        NullChecks.checkNotNull(file, "file");
    }

    @Test
    public void nullNamesCallerAndParameterAndTraceStartsThere() {
        open("present");
        try {
            open(null);
            fail("null passed");
        } catch (IllegalArgumentException e) {
            assertEquals("Parameter specified as non-null is null: method app.mellafen.NullChecksTest.open, parameter file",
                    e.getMessage());
            // Frame 0 must be open itself, not a frame inside the check, so the trace starts at
            // the caller.
            assertEquals("open", e.getStackTrace()[0].getMethodName());
            assertEquals(NullChecksTest.class.getName(), e.getStackTrace()[0].getClassName());
        }
    }
}
