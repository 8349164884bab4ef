/*
 * Runs ReactInstanceWrapper.Builder.build on one worker thread and hands the result to the
 * listener on the main thread. triggerBuild queues a task only when the building flag was clear.
 * The task sets up the builder from RNGlobalConfig and the preload configuration, then posts a
 * success message carrying the wrapper or an error message carrying the code and details. If the
 * constructor got a null argument, nothing is set up and triggerBuild does nothing.
 */
package com.aliyun.alink.sdk.alirn;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.aliyun.alink.alirn.RNGlobalConfig;
import com.aliyun.alink.alirn.preload.PreloadConfiguration;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 在单独线程里创建主框架
 */
public class ReactInstanceWrapperFactory {
    Application application;
    ReactInstanceWrapperListener listener;
    PreloadConfiguration preloadConfig;
    ThreadPoolExecutor executor;
    /**
     * Set from the moment a build is queued until Builder.build() returns, so a trigger meanwhile
     * is dropped and does not queue a second one.
     */
    AtomicBoolean building = new AtomicBoolean(false);
    Handler mainHandler;

    /**
     * Field initializers run before this body, so messageCallback is already non-null when the
     * handler is created below.
     */
    public ReactInstanceWrapperFactory(Application application, PreloadConfiguration preloadConfig) {
        if (application == null || preloadConfig == null) {
            return;
        }
        this.application = application;
        this.preloadConfig = preloadConfig;

        // 只创建一个线程
        executor = new ThreadPoolExecutor(1, 1, 5, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(10));

        mainHandler = new Handler(Looper.getMainLooper(), messageCallback);
    }

    /**
     * A null argument is ignored, so a listener cannot be cleared once set. If none is ever set,
     * the result callback throws inside its try block and is only logged.
     */
    public void setListener(ReactInstanceWrapperListener listener) {
        if (listener != null) {
            this.listener = listener;
        }
    }

    public boolean isBuilding() {
        return building.get();
    }

    public void triggerBuild() {
        if (application == null || preloadConfig == null) {
            return;
        }

        // The check and the set are atomic, so at most one task is queued or running at a time.
        if (!building.compareAndSet(false, true)) {
            return;
        }

        RNLog.info("ReactInstanceWrapperFactory", "trigger build");
        try {
            // If the executor rejects the task, the flag is cleared so a later trigger can try
            // again.
            executor.execute(new BuildTask());
        } catch (RuntimeException e) {
            building.set(false);
            throw e;
        }
    }

    class BuildTask implements Runnable {
        @Override
        public void run() {
            ReactInstanceWrapper.Builder builder = ReactInstanceWrapper.builder();
            ReactInstanceWrapper wrapper;
            try {
                builder.setApplication(application)
                        .setBizPackageHolder(RNGlobalConfig.getBizPackageHolder())
                        .setCacheHolder(RNGlobalConfig.getCacheHolder())
                        .setBundleName(preloadConfig.getBundleUrl())
                        .setMainModuleName(preloadConfig.getModuleName())
                        .setPreRenderEnabled(preloadConfig.isPreRenderEnable())
                        .setLaunchOptionsFactory(RNGlobalConfig.getLaunchOptionsFactoryHolder().getLaunchOptionsFactory());

                // 开始创建
                wrapper = builder.build();
            } finally {
                // The flag is cleared even if build throws; a throw then skips the messages below.
                // Because the flag clears before the message is posted, a new build can start
                // before the listener sees this result.
                building.set(false);
            }

            // 如果创建失败，通知错误
            if (wrapper == null) {
                // Can be 0 when build returned null without recording a code, for example after an
                // interrupted wait.
                int errCode = builder.errorCode;
                String errMsg = builder.errorMessage;
                Exception errEx = builder.error;

                Map<String, Object> errMap = new HashMap<>(2);
                errMap.put("message", errMsg);
                errMap.put("exception", errEx);

                // The code travels in arg1, and the message and exception travel in a map in obj.
                mainHandler.obtainMessage(RESULT_ERROR, errCode, 0, errMap).sendToTarget();
            } else {
                mainHandler.obtainMessage(RESULT_SUCCESS, wrapper).sendToTarget();
            }
        }
    }

    private static final int RESULT_ERROR = 0;
    private static final int RESULT_SUCCESS = 1;

    Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            RNLog.info("ReactInstanceWrapperFactory", "handleMessage:" + msg.what);
            if (RESULT_SUCCESS == msg.what) {
                ReactInstanceWrapper wrapper = (ReactInstanceWrapper) msg.obj;
                try {
                    listener.onReady(wrapper);
                } catch (Exception e) {
                    RNLog.error("ReactInstanceWrapperFactory", "exception happen when call reactInstanceReadyListener.onReady");
                    e.printStackTrace();
                }
            } else if (RESULT_ERROR == msg.what) {
                int errCode = msg.arg1;
                Map<String, Object> errMap = (Map<String, Object>) msg.obj;
                String errMsg = (String) errMap.get("message");
                Exception errEx = (Exception) errMap.get("exception");

                try {
                    listener.onFailed(errCode, errMsg, errEx);
                } catch (Exception e) {
                    RNLog.error("ReactInstanceWrapperFactory", "exception happen when call reactInstanceReadyListener.onFailed");
                    e.printStackTrace();
                }
            }
            // Returning true marks each message as handled by this callback.
            return true;
        }
    };
}
