// Stand-in for the bridge's JS engine (test side): a script handed to the engine is recorded (path and
// the instance it was loaded into) and not run, since no JS engine loads on this JVM. The test then
// plays the bundle's part by calling the native modules it would call.
package standin.rn;

import com.facebook.jni.HybridData;
import com.facebook.react.bridge.ExecutorToken;
import com.facebook.react.cxxbridge.CatalystInstanceImpl;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(CatalystInstanceImpl.class)
public class ShadowCatalystInstanceImpl {

    public static final List<String> scripts = new ArrayList<>();
    public static final List<CatalystInstanceImpl> instances = new ArrayList<>();

    @RealObject
    CatalystInstanceImpl realObject;

    public static synchronized void reset() {
        scripts.clear();
        instances.clear();
    }

    public static synchronized CatalystInstanceImpl instanceThatLoaded(String pathPart) {
        for (int i = scripts.size() - 1; i >= 0; i--) {
            if (scripts.get(i).contains(pathPart)) {
                return instances.get(i);
            }
        }
        return null;
    }

    /** A handle of its own (fbjni instrumented: releasing it does nothing). */
    @Implementation
    protected static HybridData initHybrid() {
        return new HybridData();
    }

    @Implementation
    protected ExecutorToken getMainExecutorToken() {
        return ReflectionHelpers.callConstructor(ExecutorToken.class,
                ReflectionHelpers.ClassParameter.from(HybridData.class, new HybridData()));
    }

    @Implementation
    protected void loadScriptFromFile(String fileName, String sourceURL) {
        synchronized (ShadowCatalystInstanceImpl.class) {
            scripts.add(fileName);
            instances.add(realObject);
        }
    }
}
