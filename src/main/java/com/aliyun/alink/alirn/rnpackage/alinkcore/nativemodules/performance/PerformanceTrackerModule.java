/*
 * Exposes runtime performance figures to JavaScript and orders load-lifecycle events sent to the
 * JavaScript BoneBootStrap module. On initialize, an FPS frame callback starts, and a main-looper
 * handler resets its counters every second, so FPS figures cover at most the current one-second
 * window. The CPU, memory and disk queries each fill a fresh map and pass it to the JavaScript
 * callback. Load start and end notices that arrive before JavaScript calls onBoneWillRender are
 * parked in pending fields and replayed then; later notices are emitted at once. waitBoneReady
 * lets another thread block until that signal arrives.
 */
package com.aliyun.alink.alirn.rnpackage.alinkcore.nativemodules.performance;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Choreographer;

import com.aliyun.alink.alirn.rnpackage.alinkcore.javascriptmodules.bone.BoneBootStrap;
import com.aliyun.alink.alirn.utils.ConvertUtils;
import com.aliyun.alink.sdk.alirn.CpuUsageUtil;
import com.aliyun.alink.sdk.alirn.PerfTracker;
import com.aliyun.alink.sdk.alirn.RNLog;
import com.aliyun.alink.sdk.alirn.ErrorReporter;
import com.aliyun.alink.sdk.alirn.StorageUtil;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.OnBatchCompleteListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.futures.SimpleSettableFuture;
import com.facebook.react.modules.debug.FpsDebugFrameCallback;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

public class PerformanceTrackerModule extends ReactContextBaseJavaModule implements Handler.Callback, OnBatchCompleteListener {
    FpsDebugFrameCallback fpsCallback;
    Handler handler;
    /**
     * Becomes true once onBoneWillRender runs; onLoadStart, onLoadEnd and onReused branch on it.
     */
    AtomicBoolean boneReady = new AtomicBoolean(false);
    /**
     * Completed by onBoneWillRender; waitBoneReady blocks on it.
     */
    SimpleSettableFuture<Boolean> boneReadyFuture = new SimpleSettableFuture<>();

    public PerformanceTrackerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public void initialize() {
        super.initialize();

        fpsCallback = new FpsDebugFrameCallback(Choreographer.getInstance(), getReactApplicationContext());
        fpsCallback.start();

        handler = new Handler(Looper.getMainLooper(), this);
        // Message 0 starts a one-second loop: handleMessage resets the counters and posts the next
        // message. The loop runs until onCatalystInstanceDestroy removes pending messages.
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    public String getName() {
        return "PerformanceTracker";
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();

        handler.removeMessages(0);
        handler = null;

        if (fpsCallback != null) {
            fpsCallback.stop();
            fpsCallback = null;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The loop stops rescheduling once fpsCallback has been cleared on destroy.
        if (msg.what == 0) {
            if (fpsCallback != null) {
                fpsCallback.reset();
                handler.sendEmptyMessageDelayed(0, 1000);
            }
        }

        // Returning true marks every message as consumed.
        return true;
    }

    @ReactMethod
    public void getFpsInfo(Callback callback) {
        WritableMap result = Arguments.createMap();

        if (fpsCallback != null) {
            result.putDouble("fps", fpsCallback.getFPS());
            // Dropped frames are expected minus drawn frames; for example, 60 expected and 52
            // drawn gives 8.
            result.putInt("droppedFrames", (fpsCallback.getExpectedNumFrames() - fpsCallback.getNumFrames()));
            result.putDouble("jsFps", fpsCallback.getJSFPS());
        }

        callback.invoke(result);
    }

    @ReactMethod
    public void getCPUInfo(Callback callback) {
        WritableMap result = Arguments.createMap();

        CpuUsageUtil.CpuUsage cpuUsage = CpuUsageUtil.getCpuUsage();
        result.putInt("CPUNumber", CpuUsageUtil.getCpuCount());
        // CPURate is 100 minus the system usage figure, truncated to an int; a systemUsage of 37.5
        // gives 62.5, reported as 62.
        result.putInt("CPURate", (int) (100.f - cpuUsage.systemUsage));
        result.putInt("appCPURate", (int)(cpuUsage.processUsage));

        callback.invoke(result);
    }

    @ReactMethod
    public void getMemoryInfo(Callback callback) {
        WritableMap result = Arguments.createMap();

        Runtime runtime = Runtime.getRuntime();
        // Integer division turns bytes into whole mebibytes; for example, 3,500,000 bytes gives 3.
        result.putInt("free", (int) (runtime.freeMemory() / (1024 * 1024)));
        result.putInt("total", (int) (runtime.totalMemory() / (1024 * 1024)));
        result.putInt("max", (int) (runtime.maxMemory() / (1024 * 1024)));

        callback.invoke(result);
    }

    @ReactMethod
    public void getDiskInfo(Callback callback) {
        WritableMap result = Arguments.createMap();

        result.putInt("sdcardSize", (int) (StorageUtil.getExternalTotalMb()));
        result.putInt("sdcardAvailableSize", (int) (StorageUtil.getExternalFreeMb()));
        // The internal total comes back in bytes, so it is scaled here, unlike the other three
        // values, which come back already in megabytes.
        result.putInt("dataSize", (int) (StorageUtil.getInternalTotalBytes() / 1024 / 1024));
        result.putInt("dataAvailableSize", (int) (StorageUtil.getInternalFreeMb()));

        callback.invoke(result);
    }

    @Override
    public void onBatchComplete() {
        RNLog.info("PerformanceTrackerModule", "onBatchComplete");
    }

    @ReactMethod
    public void onBoneWillRender(ReadableMap args) {
        RNLog.info("PerformanceTrackerModule", "onBoneWillRender");

        // Null-checked because waitBoneReady sets the future to null after a successful wait.
        if (boneReadyFuture != null) {
            boneReadyFuture.set(true);
        }
        boneReady.set(true);

        BoneBootStrap boneBootStrap = getBoneBootStrap();
        if (boneBootStrap != null) {
            // Replays the buffered notices, loadStart before loadEnd, so JavaScript sees them in
            // lifecycle order.
            if (pendingLoadStart != null) {
                boneBootStrap.emit("loadStart", ConvertUtils.Bundle2WritableMap(pendingLoadStart));
            }

            if (pendingLoadEnd != null) {
                boneBootStrap.emit("loadEnd", ConvertUtils.Bundle2WritableMap(pendingLoadEnd));
            }
        }
    }

    /**
     * Blocks the caller up to 10 seconds for onBoneWillRender; a timeout is thrown as a
     * TimeoutException.
     */
    public  void  waitBoneReady() throws InterruptedException, ExecutionException, TimeoutException {
        try {
            // Once the flag is set, the method returns immediately without touching the future.
            if (boneReady.get() == false) {
                boneReadyFuture.get(10, TimeUnit.SECONDS);
                boneReadyFuture = null;
            }
        } catch (Throwable e) {
            // Rethrows the original exception unwrapped; sneakyThrow never returns, and the throw
            // keyword only ends the statement.
            throw sneakyThrow(e);
        }
    }

    @ReactMethod
    public void onBoneRenderCompleted(ReadableMap args) {
        RNLog.info("PerformanceTrackerModule", "onBoneRenderCompleted");

        // Records on PerfTracker's shared instance, whereas onBizRenderCompleted records on
        // getInstance().
        PerfTracker.getSharedInstance().recordTime("end");
        ErrorReporter.sendLoadPerformance();
    }

    @ReactMethod
    public void onBizRenderCompleted(ReadableMap args) {
        RNLog.info("PerformanceTrackerModule", "onBizRenderCompleted");

        PerfTracker.getInstance().recordTime("end");
        ErrorReporter.sendPreloadPerformance();
    }

    /**
     * Only the latest bundle is kept: a second onLoadStart or onLoadEnd before readiness
     * overwrites the first.
     */
    Bundle pendingLoadStart;
    Bundle pendingLoadEnd;

    public void onLoadStart(Bundle bundle) {
        if (boneReady.get() == false) {
            pendingLoadStart = bundle;
        } else {
            BoneBootStrap boneBootStrap = getBoneBootStrap();
            if (boneBootStrap != null) {
                boneBootStrap.emit("loadStart", ConvertUtils.Bundle2WritableMap(bundle));
            }
        }
    }

    public void onLoadEnd(Bundle bundle) {
        if (boneReady.get() == false) {
            pendingLoadEnd = bundle;
        } else {
            BoneBootStrap boneBootStrap = getBoneBootStrap();
            if (boneBootStrap != null) {
                boneBootStrap.emit("loadEnd", ConvertUtils.Bundle2WritableMap(bundle));
            }
        }
    }

    /**
     * Reuse notices are not buffered, so one that arrives before onBoneWillRender is dropped.
     */
    public void onReused(Bundle bundle) {
        if (boneReady.get() == true) {
            BoneBootStrap boneBootStrap = getBoneBootStrap();
            if (boneBootStrap != null) {
                boneBootStrap.emit("loadReused", ConvertUtils.Bundle2WritableMap(bundle));
            }
        }
    }

    /**
     * Returns null when either the React context or its catalyst instance is missing; callers then
     * skip the emit.
     */
    BoneBootStrap getBoneBootStrap() {
        BoneBootStrap boneBootStrap = null;

        ReactContext reactContext = getReactApplicationContext();
        if (reactContext != null) {
            CatalystInstance catalystInstance = reactContext.getCatalystInstance();
            if (catalystInstance != null) {
                boneBootStrap = catalystInstance.getJSModule(BoneBootStrap.class);
            }
        }

        return boneBootStrap;
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because generics are erased, the cast does nothing at run time and the throwable
        // propagates with its own type.
        throw (T) thrown;
    }
}
