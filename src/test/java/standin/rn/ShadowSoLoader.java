// Stand-in for React Native's native half on the JVM (test side): the phone-only .so libraries (JS
// engine, bridge, yoga) can't load here, so loading them does nothing. With com.facebook.react
// instrumented, the native methods of the bridge classes return empty values: the Java side of the
// bridge (modules, view managers, instance manager, root view) runs, and no JavaScript runs.
package standin.rn;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SoLoader.class)
public class ShadowSoLoader {

    @Implementation
    protected static void init(Context context, boolean nativeExopackage) {
    }

    @Implementation
    protected static void loadLibrary(String shortName) {
    }
}
