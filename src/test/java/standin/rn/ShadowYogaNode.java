// Stand-in for the yoga layout library's native node (test side): each node gets its own non-zero
// handle; the layout calls themselves do nothing here, so views keep the size they are given.
package standin.rn;

import com.facebook.yoga.YogaNode;

import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(YogaNode.class)
public class ShadowYogaNode {
    static final AtomicLong handles = new AtomicLong();

    @Implementation
    protected long jni_YGNodeNew() {
        return handles.incrementAndGet();
    }
}
