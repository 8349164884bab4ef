// Stand-in for the JavaScript side of the bridge (test side): calls that Java makes on JS modules
// (RCTDeviceEventEmitter.emit, AppRegistry.runApplication, BoneBootStrap.emit, ...) are recorded here
// instead of going to a JS engine, with their Java arguments.
package standin.rn;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.facebook.react.bridge.JavaScriptModuleRegistry$JavaScriptModuleInvocationHandler")
public class JsSide {

    public static final List<String> calls = new ArrayList<>();
    public static final List<Object[]> args = new ArrayList<>();

    public static synchronized void reset() {
        calls.clear();
        args.clear();
    }

    public static synchronized Object[] lastArgs(String call) {
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i).equals(call)) {
                return args.get(i);
            }
        }
        return null;
    }

    @Implementation
    protected Object invoke(Object proxy, Method method, Object[] arguments) {
        synchronized (JsSide.class) {
            calls.add(method.getDeclaringClass().getSimpleName() + "." + method.getName());
            args.add(arguments == null ? new Object[0] : Arrays.copyOf(arguments, arguments.length));
        }
        return null;
    }
}
