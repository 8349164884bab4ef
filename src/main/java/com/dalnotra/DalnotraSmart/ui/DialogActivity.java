/*
 * Confirms a switch to the at-home scene from a full-screen, centred dialog. Confirming scans the
 * cached device list for bound door-magnet and infrared-detector devices. It then walks their
 * uuids one request at a time, sending a push_disabled setting for each. Only after the last one
 * succeeds does it save the scene choice to the account's private data. Any failed request shows a
 * toast and closes the dialog, and the caller gets RESULT_OK only when the scene save succeeds.
 */
package com.dalnotra.DalnotraSmart.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.aliyun.alink.business.mtop.MTopResponseData;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.blankj.utilcode.util.ToastUtils;
import com.dalnotra.DalnotraSmart.R;
import com.dalnotra.DalnotraSmart.alibaba.NetManager;
import com.dalnotra.DalnotraSmart.base.BaseActivity;
import com.dalnotra.DalnotraSmart.bean.DeviceData;
import com.dalnotra.DalnotraSmart.bean.LockList;
import com.dalnotra.DalnotraSmart.bean.LockListObject;
import com.dalnotra.DalnotraSmart.constants.AppConstant;
import com.dalnotra.DalnotraSmart.utils.SPUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DialogActivity extends BaseActivity {

    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.tv_confirm)
    TextView tvConfirm;
    /**
     * Rebuilt on every confirm and read by index in setPush, so it must be filled before the chain
     * starts.
     */
    ArrayList<String> listUuid;    //绑定系列设备uuid集合

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since a window feature cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.act_scene_dialog);
        ButterKnife.bind(this);
        // Forces the dialog window to be fully opaque.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1f;
        getWindow().setAttributes(lp);
        getWindow().setGravity(Gravity.CENTER);
    }

    @OnClick(R.id.tv_cancel)
    void cancelDialog() {
        finish();
    }

    @OnClick(R.id.tv_confirm)
    void confirmDialog() {
        //在家
        switchSceneAtHome();
    }

    void switchSceneAtHome(){
        listUuid = new ArrayList<>();

        // Device list cached in shared preferences; a null or empty list leaves listUuid empty, so
        // the scene is saved straight away.
        List<DeviceData> mList = (List<DeviceData>) SPUtil.getObjectFromShare(this,AppConstant.KEY_LIST_DEVICE);
        if (mList != null && mList.size() > 0){
            for (int i=0;i<mList.size();i++){
                LockListObject lockListObject = mList.get(i).getLockList();
                if (lockListObject != null && lockListObject.getDeviceList() != null){
                    for (int j=0;j<lockListObject.getDeviceList().size();j++){
                        LockList lockList = lockListObject.getDeviceList().get(j);
                        // Matches by substring, so any model name containing either marker counts.
                        if (lockList.getModel().contains("DALNOTRA_SECURITY_MAGNET") || lockList.getModel().contains("DALNOTRA_SECURITY_IRDETECTOR")){
                            //绑定的门磁或人体
                            listUuid.add(lockList.getUuid());
                        }
                    }
                }
            }
        }
        if (listUuid.size() > 0){
            setPush(0,"1");
        } else {
            saveScene(true);
        }
    }

    //逐个设置绑定设备的push状态，全部完成后保存场景
    void setPush(final int position, final String isOpen){
        // Recursing through the success callback keeps requests strictly one after another. With
        // two uuids, position 0 succeeds and calls position 1, which succeeds and calls position
        // 2, which falls to the else branch and saves the scene.
        if (position >= 0 && position < listUuid.size()){
            HashMap<String,Object> params = new HashMap<>();
            params.put("uuid",listUuid.get(position));
            params.put("push_disabled",isOpen);
            NetManager.request("mtop.openalink.message.config.set", params, new NetManager.NetCallback() {
                @Override
                public void onSuccess(MTopResponseData mTopResponseData) {
                    setPush(position + 1, isOpen);
                }

                @Override
                public void onFailed(AError aError) {
                    // A failure stops the chain: devices after this position are not sent the
                    // setting, and the scene is not saved.
                    ToastUtils.showShort("切换场景失败");
                    finish();
                }
            });
        } else {
            saveScene(true);
        }
    }

    /**
     * Stores the scene under dataKey SceneModel; true selects the at-home value and false the
     * leave-home value, though this screen only ever passes true.
     */
    void saveScene(final boolean setHome) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("dataKey", "SceneModel");
        if (setHome){
            params.put("dataString", "AtHomeScene");
        } else {
            params.put("dataString", "LeaveHomeScene");
        }
        NetManager.request("mtop.openalink.uc.privatedata.save", params, new NetManager.NetCallback() {
            @Override
            public void onSuccess(MTopResponseData mTopResponseData) {
                ToastUtils.showShort("设置成功");
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailed(AError aError) {
                ToastUtils.showShort("切换场景失败");
                finish();
            }
        });
    }
}
