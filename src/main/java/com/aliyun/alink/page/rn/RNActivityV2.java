/*
 * Hosts a React Native page in an Android activity. The launching intent's data URI carries a
 * bundle URL, a code and a config id, and loadFromUrl turns them into an RNBundle for the
 * RNContainerV2 from the layout. onPostCreate first attaches three callbacks to the container
 * through a SimpleRNConfig. Loading status and native-module exceptions are moved to the main
 * thread. There a LoadViewHolder over the container's parent shows a loading view, hides it on
 * Done, or shows an error view whose click reloads the container. Lifecycle, key, memory and
 * result callbacks are forwarded to the container after the superclass call.
 */
package com.aliyun.alink.page.rn;

import alink.android_alinkapp_sdk_bonekit.R;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.aliyun.alink.alirn.RNBundle;
import com.aliyun.alink.alirn.RNContainerV2;
import com.aliyun.alink.alirn.launch.LoadingStatus;
import com.aliyun.alink.alirn.launch.OnLoadingStatusChangedListener;
import com.aliyun.alink.alirn.utils.SimpleRNConfig;
import com.aliyun.alink.sdk.bonekit.LoadViewHolder;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.cxxbridge.UiThreadUtil;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.lang.ref.WeakReference;

public class RNActivityV2 extends Activity {

    ProgressBar progressBar;
    RNContainerV2 rnContainer;
    /**
     * Assigned in onPostCreate before any bundle is loaded, so the loading callbacks that use it
     * find it set.
     */
    LoadViewHolder boneKit;

    /**
     * Set by loadFromUrl from the launch URI's query parameters; moduleName is always "Bone".
     */
    String pluginCode;
    String bizUrl;
    String configId;
    String moduleName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_rn_activity);
        progressBar = findViewById(R.id.progress_bar_rn);
        rnContainer = findViewById(R.id.rncontainer_rnv2);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The parent view, not the container itself, hosts the loading and error overlays;
        // onPostCreate runs after onCreate, so rnContainer is already found here.
        ViewGroup parentView = (ViewGroup) rnContainer.getParent();
        boneKit = new LoadViewHolder(new WeakReference<>(parentView));

        SimpleRNConfig rnConfig = new SimpleRNConfig();
        // The three handlers are field initializers, so they already exist when the config is
        // built here.
        rnConfig.setDefaultHardwareBackBtnHandler(backBtnHandler);
        rnConfig.setNativeModuleCallExceptionHandler(exceptionHandler);
        rnConfig.setOnLoadingStatusChangedListener(loadingListener);

        // Set before loadFromUrl below, so the container has the handlers when loading starts.
        rnContainer.setRNConfig(rnConfig);

        Intent intent = getIntent();
        // With no intent or no data URI nothing is loaded and the page keeps its empty layout; the
        // extras may be null and become the bundle's initial properties.
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null) {
                Bundle extras = intent.getExtras();
                loadFromUrl(data.toString(), extras);
            }
        }
    }

    private void loadFromUrl(String url, Bundle initialProperties) {
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(this, "url is empty", Toast.LENGTH_LONG).show();
        } else {
            Uri uri = null;
            try {
                uri = Uri.parse(url);
            } catch (Exception e) {
                Toast.makeText(this, "url is invalid:" + url, Toast.LENGTH_LONG).show();
                return;
            }
            // getQueryParameter returns null for an absent key, so code and configId may reach the
            // builder as null.
            String bizUrl = uri.getQueryParameter("url");
            String code = uri.getQueryParameter("code");
            String configId = uri.getQueryParameter("configId");

            if (TextUtils.isEmpty(bizUrl)) {
                Toast.makeText(this, "bizJs is empty", Toast.LENGTH_LONG).show();
            } else {
                int port = 80;
                try { // 解决Uri.parse(url).getPort()抛异常问题
                    Uri portUri = Uri.parse(bizUrl);
                    port = portUri.getPort();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                boolean devSupport = false;
                if (8081 == port) { //端口号为8081，认为是debug模式
                    devSupport = true;
                }
                // The local bizUrl shadows the field of the same name, so this.bizUrl is needed
                // here.
                this.pluginCode = code;
                this.configId = configId;
                this.bizUrl = bizUrl;
                this.moduleName = "Bone";
                RNBundle.Builder builder = new RNBundle.Builder();
                RNBundle rnBundle = builder.setPluginId(code)
                        .setBizUrl(bizUrl)
                        .setModuleName(moduleName)
                        .setExtras(initialProperties)
                        .setDevSupport(devSupport)
                        .setConfigId(configId)
                        .build();

                rnContainer.loadBundle(rnBundle);
            }
        }
    }

    /**
     * Runs when the React side hands a back press back to native code; closing the activity is the
     * default chosen here.
     */
    DefaultHardwareBackBtnHandler backBtnHandler = new DefaultHardwareBackBtnHandler() {
        @Override
        public void invokeDefaultOnBackPressed() {
            finish();
        }
    };

    /**
     * The error view is shown on the UI thread, as Android views require; its retry hides the
     * overlay and reloads the whole container.
     */
    NativeModuleCallExceptionHandler exceptionHandler = new NativeModuleCallExceptionHandler() {
        @Override
        public void handleException(Exception e) {
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boneKit.showError(RNActivityV2.this, "", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            boneKit.hide();
                            rnContainer.reload();
                        }
                    });
                }
            });
        }
    };

    /**
     * Each status change is posted to the main thread's handler before any view is touched.
     */
    OnLoadingStatusChangedListener loadingListener = new OnLoadingStatusChangedListener() {
        @Override
        public void onLoadingStatusChanged(final LoadingStatus status, final int process) {
            ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    handleStatus(status, process);
                }
            });
        }

        // The progress bar is updated for every status. Done hides the overlay and WaitingInstance
        // shows the loading view. The four error statuses show an error view with the same
        // hide-and-reload retry as exceptionHandler. Any other status only moves the progress bar.
        void handleStatus(LoadingStatus status, int process) {
            RNActivityV2.this.progressBar.setProgress(process);
            if (LoadingStatus.Done == status) {
                boneKit.hide();
            } else if (LoadingStatus.WaitingInstance == status) {
                boneKit.show(RNActivityV2.this);
            } else if (LoadingStatus.DownloadBundleError == status
                    || LoadingStatus.GetInstanceError == status
                    || LoadingStatus.GetPluginIdError == status
                    || LoadingStatus.GetPluginDetailError == status) {
                boneKit.showError(RNActivityV2.this, "", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boneKit.hide();
                        rnContainer.reload();
                    }
                });
            }
        }
    };

    /**
     * Each lifecycle callback below calls super first and then forwards the same event to the
     * container.
     */
    @Override
    protected void onStart() {
        super.onStart();
        rnContainer.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        rnContainer.onResume();
    }

    @Override
    public void onBackPressed() {
        // A true result means the container handled the press; otherwise the activity's default
        // back handling runs.
        if (rnContainer.onBackPressed()) {
            // do like as react native
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        rnContainer.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        rnContainer.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        rnContainer.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The container sees key events first and a true result consumes them; onKeyUp below
        // follows the same rule.
        if (rnContainer.onKeyDown(keyCode, event)) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (rnContainer.onKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        rnContainer.onTrimMemory(level);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        rnContainer.onActivityResult(requestCode, resultCode, data);
    }
}
