/*
 * Rejects null arguments: checkNotNull throws an IllegalArgumentException that names the calling
 * method, read from the current thread's stack, and the parameter. Before the exception is thrown,
 * its trace is cut so that it begins at the caller.
 */
package app.mellafen;

import java.util.Arrays;

public class NullChecks {

    private NullChecks() {
    }

    public static void checkNotNull(Object reference, String parameterName) {
        if (reference == null) {
            throwNullParameter(parameterName);
        }
    }

    /**
     * The exception is built inside throwNullParameter, so its first frames belong to this class.
     * Trimming them makes the trace begin at the caller.
     */
    private static <T extends Throwable> T trimStackTrace(T throwable) {
        trimStackFrames(throwable, NullChecks.class.getName());
        return throwable;
    }

    // Drops all frames up to and including the last one belonging to the given class
    static <T extends Throwable> T trimStackFrames(T e, String clazz) {
        StackTraceElement[] stackTrace = e.getStackTrace();

        int lastVisibleIndex = -1;
        int length = stackTrace.length;
        for (int i = 0; i < length; i++) {
            StackTraceElement element = stackTrace[i];
            String className = element.getClassName();
            if (clazz.equals(className)) {
                lastVisibleIndex = i;
            }
        }
        // With frames [NullChecks, NullChecks, Caller], the last match is index 1, so the copy
        // keeps only [Caller]. With no match, the index stays -1 and the whole trace is kept.
        int firstVisibleIndex = lastVisibleIndex + 1;

        e.setStackTrace(Arrays.copyOfRange(stackTrace, firstVisibleIndex, length));
        return e;
    }

    private static void throwNullParameter(String parameterName) {
        // Index 3 is the method that called checkNotNull
        StackTraceElement caller = Thread.currentThread().getStackTrace()[3];
        String methodClassName = caller.getClassName();
        String methodName = caller.getMethodName();

        String message = "Parameter specified as non-null is null: method " +
                methodClassName + "." + methodName + ", parameter " + parameterName;

        throw trimStackTrace(new IllegalArgumentException(message));
    }
}
