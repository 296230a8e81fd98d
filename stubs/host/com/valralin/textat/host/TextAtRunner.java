// The app's host here is Robolectric (a phone is not rebuilt): this runner starts the backend
// stand-in on loopback once per JVM and points the app's server setting (textat.host) at it,
// before any app class is loaded, and installs the Play Store stand-in before each run. The tests
// and the README's start both run through it.
package com.valralin.textat.host;

import com.valralin.textat.backend.BackendServer;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.TestLifecycle;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.MethodRef;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;

public class TextAtRunner extends RobolectricTestRunner {
    private static BackendServer backend;

    public TextAtRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        backend();
    }

    /** The one backend stand-in of this JVM. */
    public static synchronized BackendServer backend() {
        if (backend == null) {
            try {
                backend = BackendServer.start(0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            System.setProperty("textat.host", backend.url());
        }
        return backend;
    }

    /** A phone here has the Play Store: its stand-in is installed once the app is set up. */
    public static class Lifecycle extends DefaultTestLifecycle {
        @Override
        public void beforeTest(Method method) {
            super.beforeTest(method);
            PlayStore.install();
        }
    }

    @Override
    protected Class<? extends TestLifecycle> getTestLifecycleClass() {
        return Lifecycle.class;
    }

    /**
     * The server and this runner stay outside Robolectric's sandbox, so tests see the same server.
     * ManageSpaceActivity ends the process with System.exit, which here would end the JVM: that
     * one call is intercepted (and does nothing).
     */
    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("com.valralin.textat.backend")
                .doNotAcquireClass(TextAtRunner.class.getName())
                .addInstrumentedClass("com.valralin.textat.controller.ManageSpaceActivity")
                .addInterceptedMethod(new MethodRef("java.lang.System", "exit"))
                .build();
    }
}
