package standin;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Method;

/**
 * Robolectric runner for the app's tests: starts the cloud stand-in once per JVM, puts its seed
 * state back before each test, and starts the manifest's content providers before
 * Application.onCreate as a device does (Firebase needs its FirebaseInitProvider).
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        CloudStandIn.get();
    }

    /**
     * The stand-in's classes stay with the JVM's class loader, so every sandbox sees one server.
     * Each test gets a sandbox of its own (the name below only makes its configuration distinct), so
     * the app's static singletons start fresh, as in a new process.
     */
    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("standin.Cloud")
                .doNotAcquireClass("standin.LanPanelStandIn")
                .doNotAcquireClass("standin.Sandbox$" + method.getDeclaringClass().getName() + "#" + method.getName())
                .build();
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        CloudStandIn.reset();
        // Robolectric 4.18.1 keeps this switch internal (AndroidTestEnvironment, default false).
        Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
