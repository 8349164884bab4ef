/*
 * Runs ReactInstanceWrapper2 builds on a shared thread pool, one at a time, and delivers each
 * outcome to the caller's LoadListener on the main thread. build guards against duplicate starts
 * with the building flag and submits a BuildTask. The task runs the blocking builder, clears the
 * flag and posts a message. That message has what 1 with the wrapper or what 0 with a
 * BuildFailure, and messageCallback turns it into onReady or onFailed.
 */
package com.aliyun.alink.sdk.alirn;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.aliyun.alink.alirn.RNGlobalConfig;
import com.aliyun.alink.alirn.preloadV2.PreloadConfiguration;
import com.aliyun.alink.alirn.preloadV2.sdk.SDKProvider;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;

import java.util.concurrent.atomic.AtomicBoolean;

public class ReactInstanceWrapperFactory2 {


  PreloadConfiguration preloadConfiguration;
  Application application;
  /**
   * True from the moment a build is accepted until its task finishes building; while it is true,
   * further build calls return without effect.
   */
  AtomicBoolean building = new AtomicBoolean(false);
  Handler handler;
  // what: 1 构建成功, 0 构建失败
  Handler.Callback messageCallback = new Handler.Callback() {
    @Override
    public boolean handleMessage(Message msg) {
      RNLog.info("ReactInstanceWrapperFactoryV2", "handleMessage:" + msg.what);
      int callType = msg.what;
      if (1 == callType) {
        if (msg.obj instanceof ReactInstanceWrapper2) {
          ReactInstanceWrapper2 reactInstanceWarpper = (ReactInstanceWrapper2) msg.obj;
          try {
            reactInstanceWarpper.listener.onReady(reactInstanceWarpper);
          } catch (Exception e) {
            RNLog.error("ReactInstanceWrapperFactoryV2", "exception happen when call reactInstanceReadyListener.onReady");
            e.printStackTrace();
          }
        }
      } else if (0 == callType) {
        if (msg.obj instanceof BuildFailure) {
          BuildFailure buildFailure = (BuildFailure) msg.obj;
          int errorCode = buildFailure.errorCode;
          String errorMessage = buildFailure.errorMessage;
          Exception error = buildFailure.error;
          LoadListener callback = buildFailure.listener;
          try {
            callback.onFailed(errorCode, errorMessage, error);
          } catch (Exception e) {
            RNLog.error("ReactInstanceWrapperFactoryV2", "exception happen when call reactInstanceReadyListener.onFailed");
            e.printStackTrace();
          }
        }
      }
      return true;
    }
  };

  /**
   * With a null argument the object is left unusable: the handler is never created and
   * build becomes a no-op.
   */
  public ReactInstanceWrapperFactory2(Application application, PreloadConfiguration preloadConfiguration) {
    if (application == null || preloadConfiguration == null) {
      return;
    }
    this.application = application;
    this.preloadConfiguration = preloadConfiguration;
    this.handler = new Handler(Looper.getMainLooper(), messageCallback);
  }

  public boolean isBuilding() {
    return building.get();
  }

  /**
   * A call with a null listener, or one made while a build is running, is dropped silently; the
   * listener is the only way to learn the outcome.
   */
  public void build(String sdkVersion, SDKProvider sdkProvider, LoadListener listener) {
    if (application == null || preloadConfiguration == null) {
      return;
    }
    if (listener == null) {
      return;
    }
    // Check and set happen in one atomic step, so of two calls close together only one
    // proceeds to start a build.
    if (!building.compareAndSet(false, true)) {
      return;
    }
    RNLog.info("ReactInstanceWrapperFactoryV2", "trigger build:sdkVersion@" + sdkVersion);
    BuildTask buildTask = new BuildTask();
    buildTask.sdkVersion = sdkVersion;
    buildTask.sdkProvider = sdkProvider;
    buildTask.listener = listener;
    // The builder blocks on several waits, so it runs here, off the main thread.
    ThreadPool.DefaultThreadPool.getInstance().submit(buildTask);
  }


  /**
   * Carries the builder's failure fields and the listener to the main thread in one message
   * object.
   */
  class BuildFailure {
    int errorCode;
    String errorMessage;
    Exception error;
    LoadListener listener;
  }

  class BuildTask implements Runnable {

    String sdkVersion;
    SDKProvider sdkProvider;
    LoadListener listener;

    @Override
    public void run() {
      // All three holders are read from RNGlobalConfig when the task runs, not when build was
      // called.
      ReactInstanceWrapper2.ReactInstanceWrapperBuilder builder = ReactInstanceWrapper2.builder();
      builder.setApplication(application)
              .setSdkVersion(sdkVersion)
              .setSdkProvider(sdkProvider)
              .setListener(listener)
              .setBizPackageHolder(RNGlobalConfig.getBizPackageHolder())
              .setCacheHolder(RNGlobalConfig.getCacheHolder())
              .setLaunchOptionsFactoryHolder(RNGlobalConfig.getLaunchOptionsFactoryHolder());
      ReactInstanceWrapper2 instanceWrapper = builder.build();
      // If build() throws, this line is skipped, the flag stays true, and every later build
      // is ignored.
      building.set(false);
      // Null covers every failure. The listener gets the builder's fields, for example errorCode 2
      // when the bundle file could not be obtained.
      if (instanceWrapper == null) {
        int errorCode = builder.errorCode;
        String errorMessage = builder.errorMessage;
        Exception error = builder.error;
        BuildFailure buildFailure = new BuildFailure();
        buildFailure.errorCode = errorCode;
        buildFailure.errorMessage = errorMessage;
        buildFailure.error = error;
        buildFailure.listener = listener;
        handler.obtainMessage(0, buildFailure).sendToTarget();
      } else {
        handler.obtainMessage(1, instanceWrapper).sendToTarget();
      }
    }

  }
}
