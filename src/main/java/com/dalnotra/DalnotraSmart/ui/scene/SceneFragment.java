/*
 * Shows whether the user is at home or away and switches between the two states. getScene reads
 * the stored "SceneModel" value and updateView draws it. A tap on the switch button goes through
 * switchScene. That gathers the uuids of magnet and infrared sensors from the device list of the
 * fragment tagged "home". setPush then updates those sensors one at a time, each request started
 * from the previous one's success, and saveScene stores the opposite scene after the last one. The
 * local sceneState flips only after the save succeeds.
 */
package com.dalnotra.DalnotraSmart.ui.scene;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.aliyun.alink.business.mtop.MTopResponseData;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.blankj.utilcode.util.ToastUtils;
import com.dalnotra.DalnotraSmart.R;
import com.dalnotra.DalnotraSmart.alibaba.NetManager;
import com.dalnotra.DalnotraSmart.base.BaseFragment;
import com.dalnotra.DalnotraSmart.bean.DeviceData;
import com.dalnotra.DalnotraSmart.bean.LockList;
import com.dalnotra.DalnotraSmart.bean.LockListObject;
import com.dalnotra.DalnotraSmart.bean.SceneState;
import com.dalnotra.DalnotraSmart.ui.home.HomeFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SceneFragment extends BaseFragment {

    @BindView(R.id.iv_image)
    ImageView ivImage;
    @BindView(R.id.tv_status)
    TextView tvStatus;
    @BindView(R.id.bt_switch)
    TextView btSwitch;
    @BindView(R.id.iv_background)
    ImageView ivBackground;
    /**
     * Null until getScene answers; updateView fills it with a default object if it is still null.
     */
    SceneState sceneState;

    /**
     * Rebuilt on each tap and read by setPush by index.
     */
    ArrayList<String> listUuid;

    public SceneFragment() {
        super(R.layout.frag_scene);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getScene();
    }

    void updateView() {
        if (sceneState == null) {
            sceneState = new SceneState();
        }
        if (sceneState.isHome()) {
            tvStatus.setText("当前状态：在家");
            btSwitch.setText(R.string.outhome);
            ivImage.setBackgroundResource(R.drawable.im_scene_in);
            ivBackground.setBackgroundResource(R.drawable.bg_scene_in);
        } else {
            tvStatus.setText("当前状态：不在家");
            btSwitch.setText(R.string.inhome);
            ivImage.setBackgroundResource(R.drawable.im_scene_out);
            ivBackground.setBackgroundResource(R.drawable.bg_scene_out);
        }
    }

    @OnClick({R.id.bt_switch})
    void switchScene() {
        // Taps are ignored until getScene has answered, because only then is sceneState set.
        if (sceneState == null) {
            return;
        }
        listUuid = new ArrayList<>();
        // Relies on a HomeFragment being registered under the tag "home" in the activity's
        // fragment manager.
        HomeFragment fragment = ((HomeFragment) getActivity().getSupportFragmentManager().findFragmentByTag("home"));

        List<DeviceData> mList = fragment.getmListDeviceTotal();
        if (mList != null && mList.size() > 0) {
            for (int i = 0; i < mList.size(); i++) {
                LockListObject lockList = mList.get(i).getLockList();
                if (lockList != null && lockList.getDeviceList() != null) {
                    for (int j = 0; j < lockList.getDeviceList().size(); j++) {
                        LockList lock = lockList.getDeviceList().get(j);
                        // Only models whose name contains one of these two strings get their push
                        // setting changed.
                        if (lock.getModel().contains("DALNOTRA_SECURITY_MAGNET") || lock.getModel().contains("DALNOTRA_SECURITY_IRDETECTOR")) {
                            listUuid.add(lock.getUuid());
                        }
                    }
                }
            }
        }
        // When sensors exist, push settings are changed first and the scene is saved only after
        // every device succeeds. Leaving home sends "0" and going home sends "1" as push_disabled.
        if (listUuid.size() > 0) {
            if (sceneState.isHome()) {
                setPush(0, "0");
            } else {
                setPush(0, "1");
            }
        } else {
            if (sceneState.isHome()) {
                saveScene(false);
            } else {
                saveScene(true);
            }
        }
    }

    /**
     * position walks through listUuid. With two uuids, calls 0 and 1 send requests, and call 2
     * falls into the else branch and saves the scene.
     */
    void setPush(final int position, final String isOpen) {
        if (position >= 0 && position < listUuid.size()) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("uuid", listUuid.get(position));
            params.put("push_disabled", isOpen);
            NetManager.request("mtop.openalink.message.config.set", params,
                    new NetManager.NetCallback() {
                        @Override
                        public void onSuccess(MTopResponseData data) {
                            // The next device is only requested after this one succeeds, so the
                            // requests never overlap.
                            setPush(position + 1, isOpen);
                        }

                        @Override
                        public void onFailed(AError aError) {
                            // A failure ends the chain without saving the scene, and devices
                            // already updated keep the new setting.
                            ToastUtils.showShort("切换场景失败，请重试");
                        }
                    });
        } else {
            // push_disabled "0" corresponds to the leave-home scene, so the saved state mirrors the
            // push setting just applied.
            if ("0".equals(isOpen)) {
                saveScene(false);
            } else {
                saveScene(true);
            }
        }
    }

    public void getScene() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("dataKey", "SceneModel");
        NetManager.request("mtop.openalink.uc.privatedata.get", params, new NetManager.NetCallback() {
            @Override
            public void onSuccess(MTopResponseData data) {
                // The returned data is converted to JSON text and parsed back into a SceneState,
                // replacing the previous object.
                sceneState = JSON.parseObject(JSON.toJSONString(data.data), new TypeReference<SceneState>() {
                });
                updateView();
            }

            @Override
            public void onFailed(AError aError) {
                // On failure the view is still drawn, from the previous or a default state.
                updateView();
            }
        });
    }

    void saveScene(final boolean setHome) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("dataKey", "SceneModel");
        // The stored string is one of these two names; the next getScene reads whatever the
        // service returns for this key.
        if (setHome)
            params.put("dataString", "AtHomeScene");
        else
            params.put("dataString", "LeaveHomeScene");

        NetManager.request("mtop.openalink.uc.privatedata.save", params, new NetManager.NetCallback() {
            @Override
            public void onSuccess(MTopResponseData data) {
                // sceneState is non-null here because switchScene returns early when it is null.
                sceneState.setIsHome(setHome);
                updateView();
            }

            @Override
            public void onFailed(AError aError) {
                ToastUtils.showShort("切换场景失败，请重试");
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Each time the fragment is shown again it reloads the stored scene.
        if (hidden == false) {
            getScene();
        }
    }
}
