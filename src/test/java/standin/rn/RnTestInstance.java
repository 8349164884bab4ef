// Test helper: a React Native instance built the way the project's builders do (its packages, a bundle
// file), started on the JVM stand-in of RN's native half; the tests call its modules as JS would.
package standin.rn;

import android.app.Application;
import android.os.Looper;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.react.uimanager.ReactChoreographer;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RnTestInstance {

    public static ReactInstanceManager start(Application app, ReactPackage... packages) throws Exception {
        ShadowChoreographer.setPaused(true);
        // RN keeps the Choreographer of the first test in a static; each test has its own
        ReflectionHelpers.setStaticField(ReactChoreographer.class, "sInstance", null);
        File bundle = new File(app.getCacheDir(), "index.android.js");
        try (FileWriter writer = new FileWriter(bundle)) {
            writer.write("/* sdk */");
        }
        ReactInstanceManager.Builder builder = ReactInstanceManager.builder()
                .setApplication(app)
                .setUseDeveloperSupport(false)
                .setJSBundleFile(bundle.getPath())
                .setJSMainModuleName("index.android")
                .setInitialLifecycleState(LifecycleState.BEFORE_RESUME)
                .addPackage(new MainReactPackage());
        for (ReactPackage reactPackage : packages) {
            builder.addPackage(reactPackage);
        }
        final ReactInstanceManager manager = builder.build();
        manager.createReactContextInBackground();
        waitFor(() -> manager.getCurrentReactContext() != null);
        return manager;
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static ReactContext context(ReactInstanceManager manager) {
        return manager.getCurrentReactContext();
    }
}
