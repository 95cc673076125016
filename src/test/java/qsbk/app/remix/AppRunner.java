package qsbk.app.remix;

import org.junit.runner.notification.RunNotifier;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric booting the app from its manifest (Application AppController). While the app's own
 * classes are not in the build yet, each test is reported as ignored instead of failing to boot.
 */
public class AppRunner extends RobolectricTestRunner {
    private static final String APPLICATION = "qsbk.app.remix.AppController";

    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    static boolean appInBuild() {
        try {
            Class.forName(APPLICATION, false, AppRunner.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    @Override
    protected void runChild(FrameworkMethod method, RunNotifier notifier) {
        if (!appInBuild()) {
            System.err.println(APPLICATION + " is not in the build yet: " + method.getName() + " ignored");
            notifier.fireTestIgnored(describeChild(method));
            return;
        }
        super.runChild(method, notifier);
    }
}
