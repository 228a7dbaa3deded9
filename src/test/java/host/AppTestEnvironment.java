/*
 * Resets the static state of androidx.startup and the process lifecycle before Robolectric sets up
 * each test's application. Providers installed from the manifest then start them as if in a fresh
 * process. The constructor turns on content-provider installation. setUpApplicationState clears
 * the singletons by reflection through field and set, then hands over to the superclass. Spec is
 * what lets the sandbox build this environment.
 */
package host;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;
import javax.inject.Named;

import androidx.lifecycle.LifecycleDispatcher;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.AppInitializer;

import org.robolectric.android.internal.AndroidTestEnvironment;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.ShadowProvider;
import org.robolectric.manifest.AndroidManifest;
import org.robolectric.pluginapi.Sdk;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.pluginapi.config.ConfigurationStrategy;

/**
 * Robolectric's host for the app, as Android starts it: the manifest's content providers (androidx.startup's
 * InitializationProvider, which starts ProcessLifecycleOwner) are installed before the application's onCreate,
 * and every test is a new process, so androidx.startup and the process lifecycle begin again each time.
 * The build names this class in META-INF/services (pom.xml, app-resources).
 */
public class AppTestEnvironment extends AndroidTestEnvironment {

    /**
     * Robolectric supplies these by name; they pass unchanged to the superclass.
     */
    @Inject
    public AppTestEnvironment(@Named("runtimeSdk") Sdk runtimeSdk, @Named("compileSdk") Sdk compileSdk,
                              ShadowProvider[] shadowProviders, TestEnvironmentLifecyclePlugin[] plugins) {
        super(runtimeSdk, compileSdk, shadowProviders, plugins);
        // Turns on installing the manifest's content providers as part of application setup.
        setInstallContentProviders(true);
    }

    @Override
    public void setUpApplicationState(String tmpDirName, ConfigurationStrategy.Configuration configuration,
                                      AndroidManifest appManifest) {
        // Every reset must come before super.setUpApplicationState, since that call installs the
        // providers that start these singletons again.
        try {
            set(AppInitializer.class, null, "sInstance", null);
            ((AtomicBoolean) field(LifecycleDispatcher.class, "initialized").get(null)).set(false);
            // The process-wide owner is kept, but its counters, sent flags, handler and registry
            // are put back to their starting values.
            Object owner = ProcessLifecycleOwner.get();
            set(ProcessLifecycleOwner.class, owner, "startedCounter", 0);
            set(ProcessLifecycleOwner.class, owner, "resumedCounter", 0);
            set(ProcessLifecycleOwner.class, owner, "pauseSent", true);
            set(ProcessLifecycleOwner.class, owner, "stopSent", true);
            set(ProcessLifecycleOwner.class, owner, "handler", null);
            set(ProcessLifecycleOwner.class, owner, "registry", new LifecycleRegistry(ProcessLifecycleOwner.get()));
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible field fails test setup instead of letting it run on stale
            // state.
            throw new IllegalStateException(e);
        }
        super.setUpApplicationState(tmpDirName, configuration, appManifest);
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        // getDeclaredField finds only fields declared on type itself, not inherited ones.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void set(Class<?> type, Object target, String name, Object value) throws ReflectiveOperationException {
        field(type, name).set(target, value);
    }

    /**
     * Lets the sandbox build AppTestEnvironment in place of the default environment.
     */
    public static class Spec extends AndroidSandbox.TestEnvironmentSpec {
        public Spec() {
            super(AppTestEnvironment.class);
        }
    }
}
