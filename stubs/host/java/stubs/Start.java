package stubs;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** The start's entry point (stubs/start.sh): runs Session under Robolectric in this JVM, so it reads this process's standard input. */
public final class Start {
    private Start() {
    }

    public static void main(final String[] args) {
        final Result result = JUnitCore.runClasses(Session.class);
        for (final Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
