/*
 * Base for the app's screens. In onCreate it registers a broadcast receiver for the action
 * "com.dalnotra.DalnotraSmart", and in onDestroy it unregisters it. It gathers RxJava disposables
 * into one CompositeDisposable that onDestroy clears, builds a CommTitleBar lazily when a title is
 * set, and forwards resume and pause to MobclickAgent. On an intent that carries a uuid, the
 * receiver chains two NetManager requests: it fetches the stored scene, and only when that scene
 * is not home does it fetch the device status and, depending on the lock state, open
 * DialogActivity.
 */
package com.dalnotra.DalnotraSmart.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.aliyun.alink.business.mtop.MTopResponseData;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.dalnotra.DalnotraSmart.alibaba.NetManager;
import com.dalnotra.DalnotraSmart.bean.DeviceState;
import com.dalnotra.DalnotraSmart.bean.SceneState;
import com.dalnotra.DalnotraSmart.ui.DialogActivity;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;

public abstract class BaseActivity extends AppCompatActivity {
    protected CompositeDisposable mCompositeDisposable;
    /**
     * Assigned in onCreate before registration, and the same instance is unregistered in
     * onDestroy.
     */
    SceneReceiver sceneReceiver;
    /**
     * Null until initTitle runs the first time; later calls reuse the same bar.
     */
    public CommTitleBar title;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sceneReceiver = new SceneReceiver();
        IntentFilter filter = new IntentFilter("com.dalnotra.DalnotraSmart");
        registerReceiver(sceneReceiver, filter);
    }

    /**
     * Call this after setContentView. CommTitleBar looks up its ids in the window's decor view
     * when it is created and sets a click listener right away.
     */
    public void initTitle(int hid) {
        if (title == null) {
            title = new CommTitleBar(this);
        }
        title.setTitle(hid);
    }

    public void initTitle(String title) {
        if (this.title == null) {
            this.title = new CommTitleBar(this);
        }
        this.title.setTitle(title);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Null only if onCreate never got as far as creating the receiver.
        if (sceneReceiver != null) {
            unregisterReceiver(sceneReceiver);
        }
        if (mCompositeDisposable != null) {
            //解除所有订阅
            mCompositeDisposable.clear();
        }
    }

    /**
     * Null disposables are ignored. The container is created on the first real add, so screens
     * that never add one keep mCompositeDisposable null.
     */
    protected void addDisposable(Disposable disposable) {
        if (disposable != null) {
            if (mCompositeDisposable == null) {
                mCompositeDisposable = new CompositeDisposable();
            }
            mCompositeDisposable.add(disposable);
        }
    }

    /**
     * Shows the lock dialog when a lock reports state "2" while the away-from-home scene is active.
     */
    class SceneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String uuid = intent.getStringExtra("uuid");
            // Intents with a missing or empty uuid end here and make no network call.
            if (!TextUtils.isEmpty(uuid)) {
                HashMap<String, Object> attr = new HashMap<>();
                // Asks for the private data stored under the key "SceneModel".
                attr.put("dataKey", "SceneModel");
                NetManager.request("mtop.openalink.uc.privatedata.get", attr, new NetManager.NetCallback() {
                    @Override
                    public void onSuccess(MTopResponseData data) {
                        // Turns the untyped response data back into a JSON string and parses it
                        // into SceneState. The device status below goes through the same round
                        // trip.
                        SceneState sceneState = JSON.parseObject(JSON.toJSONString(data.data), new TypeReference<SceneState>() {
                        });
                        // isHome is false only for "LeaveHomeScene", so the status lookup runs
                        // only in that scene, using the uuid taken from the intent.
                        if (!sceneState.isHome()) {
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("uuid", uuid);
                            NetManager.request("mtop.openalink.app.core.device.get.status", map, new NetManager.NetCallback() {
                                @Override
                                public void onSuccess(MTopResponseData data) {
                                    DeviceState deviceState = JSON.parseObject(JSON.toJSONString(data.data), new TypeReference<DeviceState>() {
                                    });
                                    // Calling equals on the literal means a null value is simply
                                    // treated as no match.
                                    if ("2".equals(deviceState.getLockState().getValue())) {
                                        startActivity(new Intent(BaseActivity.this, DialogActivity.class));
                                    }

                                }

                                // Both failure callbacks are empty, so a failed request ends the
                                // chain with no visible result.
                                @Override
                                public void onFailed(AError aError) {

                                }
                            });
                        }
                    }

                    @Override
                    public void onFailed(AError aError) {

                    }
                });
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause, so each resume of an activity is matched
        // by a pause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
