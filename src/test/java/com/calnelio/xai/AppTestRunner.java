package com.calnelio.xai;

import android.widget.TabHost;

import com.calnelio.xai.stub.BackendServer;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Implements;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric with the backend replacement from stubs/: one server per JVM, shared by every
 * sandbox, and the "xai.baseUrl" setting pointed at it before the app's classes load. TabHost and
 * its TabSpec run their real code, so the tab indicators land in the TabWidget as on a device.
 */
public class AppTestRunner extends RobolectricTestRunner {

    static {
        backend();
    }

    /** The backend replacement that the app talks to in this JVM. */
    public static BackendServer backend() {
        try {
            return BackendServer.shared();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    /** Takes the place of Robolectric's TabHost shadow (robolectric.properties) and shadows nothing. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    /** Takes the place of Robolectric's TabSpec shadow and shadows nothing. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("com.calnelio.xai.stub")
                // One runner class, so the tests' backend() is the server the app's baseUrl names.
                .doNotAcquireClass(AppTestRunner.class.getName()).build();
    }
}
