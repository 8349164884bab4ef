/*
 * The app's start in its host: `mvn -B test -Dtest=AppRun -Dsurefire.failIfNoSpecifiedTests=false`.
 * Starts the stand-ins, creates the manifest's Application and launcher activity as Android would,
 * then lets the app go on: every activity it starts is created in turn, and what each screen shows
 * is saved as target/screens/NN-Name.png (drawn only with -Drobolectric.graphicsMode=NATIVE, where
 * Robolectric has its native graphics: Linux x86-64, macOS, Windows; blank elsewhere).
 */
package com.dalnotra.DalnotraSmart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.aliyun.alink.alirn.rnpackage.alinkcore.nativemodules.performance.PerformanceTrackerModule;
import com.aliyun.alink.bone.CdnEnv;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.cxxbridge.CatalystInstanceImpl;

import org.junit.BeforeClass;
import org.junit.Test;
import standin.cdn.CdnServer;
import standin.cloud.CloudServer;
import standin.rn.JsSide;
import standin.rn.ShadowArguments;
import standin.rn.ShadowCatalystInstanceImpl;
import standin.rn.ShadowSoLoader;
import standin.rn.ShadowYogaNode;
import standin.wsf.WsfServer;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi",
        shadows = {ShadowSoLoader.class, ShadowArguments.class, ShadowCatalystInstanceImpl.class, ShadowYogaNode.class, JsSide.class},
        instrumentedPackages = {"com.facebook.react.", "com.facebook.soloader.", "com.facebook.yoga.", "com.facebook.jni."})
public class AppRun {
    private final File screens = new File(System.getProperty("screens.dir", "target/screens"));
    private int shot;
    private boolean boneRendering;

    /** The CDN first: the Application's preload pool downloads the base bundle as it is created. */
    @BeforeClass
    public static void startCdn() throws Exception {
        new CdnServer(new File("stubs/data/cdn")).start(CdnEnv.host);
    }

    @Test
    public void run() throws Exception {
        screens.mkdirs();
        // React Native asks for a frame after every frame: frames come only as the clock moves
        ShadowChoreographer.setPaused(true);
        CloudServer.start();
        WsfServer.start();
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        int steps = Integer.getInteger("run.steps", 8);
        for (int i = 0; i < steps && intent != null; i++) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            intent = settle(controller.get());
        }
    }

    /** Lets the screen run for up to 10 s, saves it, and gives the next activity it starts. */
    private Intent settle(Activity activity) throws Exception {
        Intent next = null;
        for (int s = 0; s < 100 && next == null; s++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            boneWillRender();
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        save(activity);
        if (next != null && next.getComponent() == null) {
            next.setComponent(next.resolveActivity(activity.getPackageManager()));
        }
        return next;
    }

    /** No JS runs here: once "Bone" is started on the base bundle, tells the pool it will render, as the bundle would. */
    private void boneWillRender() {
        CatalystInstanceImpl base = ShadowCatalystInstanceImpl.instanceThatLoaded("base.android.js");
        if (!boneRendering && base != null && JsSide.lastArgs("AppRegistry.runApplication") != null) {
            base.getNativeModule(PerformanceTrackerModule.class).onBoneWillRender(new JavaOnlyMap());
            boneRendering = true;
        }
    }

    private void save(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 1280);
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(screens, String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("AppRun: saved " + file);
    }
}
