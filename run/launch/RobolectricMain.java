/*
 * Runs one Robolectric-hosted class from the command line (the README's start and example commands):
 * java launch.RobolectricMain some.Class  -- runs its @Test methods under Robolectric and prints what failed.
 */
package launch;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class RobolectricMain {
    public static void main(String[] args) throws Exception {
        Result result = JUnitCore.runClasses(Class.forName(args[0]));
        for (Failure failure : result.getFailures()) {
            System.out.println("FAILED: " + failure.getTestHeader() + "\n" + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
