/*
 * Shows the live state of one security sensor (smoke, gas, magnet, infrared or water) given by the
 * "device" and "lock" intent extras. The lock's model string picks the icon in onCreate and the
 * alarm field that updateState renders. State comes from two sources: getState fetches it once,
 * and EventBus StatusChange events for the same uuid replace it; both feed updateState. The
 * title's edit icon opens EditNameActivity with request code 111, and the returned name updates
 * the title and the nickname. The EventBus registration in onCreate is paired with unregistration
 * in onDestroy.
 */
package com.dalnotra.DalnotraSmart.ui.home.lock;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.aliyun.alink.business.mtop.MTopResponseData;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.dalnotra.DalnotraSmart.R;
import com.dalnotra.DalnotraSmart.alibaba.AliConfig;
import com.dalnotra.DalnotraSmart.alibaba.NetManager;
import com.dalnotra.DalnotraSmart.base.BaseActivity;
import com.dalnotra.DalnotraSmart.base.CommTitleBar;
import com.dalnotra.DalnotraSmart.bean.DeviceData;
import com.dalnotra.DalnotraSmart.bean.DeviceDetail;
import com.dalnotra.DalnotraSmart.bean.DeviceState;
import com.dalnotra.DalnotraSmart.bean.LockList;
import com.dalnotra.DalnotraSmart.bean.StatusChange;
import com.dalnotra.DalnotraSmart.ui.home.EditNameActivity;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SensorDetailActivity extends BaseActivity {
    /**
     * Only checked for null before the screen is set up.
     */
    DeviceData deviceData;
    LockList lockData;
    @BindView(R.id.tv_status)
    TextView tvStatus;
    @BindView(R.id.tv_warn)
    TextView tvWarn;
    @BindView(R.id.tv_tamper)
    TextView tvTamper;
    @BindView(R.id.tv_power)
    TextView tvPower;
    @BindView(R.id.tv_signal)
    TextView tvSignal;
    @BindView(R.id.iv_icon)
    ImageView ivIcon;
    @BindView(R.id.ll_power)
    LinearLayout llPower;
    @BindView(R.id.ll_rssi)
    LinearLayout llRssi;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_sensor_detail);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        deviceData = (DeviceData) getIntent().getSerializableExtra("device");
        lockData = (LockList) getIntent().getSerializableExtra("lock");
        // Both extras must be present; otherwise the title, icon and state are never set.
        if (deviceData != null && lockData != null) {
            updateTitle();
            String model = lockData.getModel();
            // Matching uses contains, so any model string that includes these markers matches. The
            // first match in this order wins.
            if (model.contains("DALNOTRA_SECURITY_SMOKE")) {
                ivIcon.setImageResource(R.drawable.ic_smoke);
            } else if (model.contains("DALNOTRA_SECURITY_GASDETECTOR")) {
                ivIcon.setImageResource(R.drawable.ic_gas);
                // Gas detectors hide the power and signal rows. INVISIBLE keeps their space in the
                // layout.
                llPower.setVisibility(View.INVISIBLE);
                llRssi.setVisibility(View.INVISIBLE);
            } else if (model.contains("DALNOTRA_SECURITY_MAGNET")) {
                ivIcon.setImageResource(R.drawable.ic_magnet);
            } else if (model.contains("DALNOTRA_SECURITY_IRDETECTOR")) {
                ivIcon.setImageResource(R.drawable.ic_pr);
            } else if (model.contains("DALNOTRA_SECURITY_WATERDETECTOR")) {
                ivIcon.setImageResource(R.drawable.ic_water);
            }
            getState();
        }
    }

    /**
     * The title bar is kept in the field title so onActivityResult can rename it later. The
     * request code 111 must match the check there.
     */
    void updateTitle() {
        title = new CommTitleBar(SensorDetailActivity.this);
        title.setRightIcon(R.drawable.ic_titlebar_edit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SensorDetailActivity.this, EditNameActivity.class);
                intent.putExtra("lock", lockData);
                startActivityForResult(intent, 111);
            }
        });
        DeviceDetail deviceDetail = lockData.getDeviceDetail();
        if (deviceDetail != null) {
            title.setTitle(deviceDetail.getNickName());
        }
    }

    /**
     * Latest state snapshot, replaced whole by either the fetch or a push event.
     */
    DeviceState deviceState;

    /**
     * Each field is null-checked on its own, so a partial state updates only those views and the
     * others keep their previous text.
     */
    void updateState() {
        if (deviceState != null) {
            if (deviceState.getOnlineState() != null) {//在线状态
                if ("on".equals(deviceState.getOnlineState().getValue())) {
                    tvStatus.setText("在线");
                } else {
                    tvStatus.setText("不在线");
                }
            }
            String model = lockData.getModel();
            // Same model order as in onCreate, so the alarm text shown matches the icon chosen.
            if (model.contains("DALNOTRA_SECURITY_SMOKE")) {//烟感报警
                if (deviceState.getSmokeAlarm() != null) {
                    AliConfig.getSmokeAlarm(tvWarn, deviceState.getSmokeAlarm().getValue());
                }
            } else if (model.contains("DALNOTRA_SECURITY_GASDETECTOR")) {//可燃气体报警
                if (deviceState.getGasAlarm() != null) {
                    AliConfig.getGasAlarm(tvWarn, deviceState.getGasAlarm().getValue());
                }
            } else if (model.contains("DALNOTRA_SECURITY_MAGNET")) {//门磁报警
                if (deviceState.getContactAlarm() != null) {
                    AliConfig.getContactAlarm(tvWarn, deviceState.getContactAlarm().getValue());
                }
            } else if (model.contains("DALNOTRA_SECURITY_IRDETECTOR")) {//人体报警
                if (deviceState.getMotionAlarm() != null) {
                    AliConfig.getMotionAlarm(tvWarn, deviceState.getMotionAlarm().getValue());
                }
            } else if (model.contains("DALNOTRA_SECURITY_WATERDETECTOR")) {//水浸报警
                if (deviceState.getWaterAlarm() != null) {
                    AliConfig.getWaterAlarm(tvWarn, deviceState.getWaterAlarm().getValue());
                }
            }
            if (deviceState.getTamperAlarm() != null) {//防拆
                AliConfig.getTamperAlarm(tvTamper, deviceState.getTamperAlarm().getValue());
            }
            if (deviceState.getRssi() != null) {//信号强度
                AliConfig.getRssi(tvSignal, deviceState.getRssi().getValue());
            }
            if (deviceState.getBatteryPercentage() != null) {//电池电量
                // The battery value is shown as-is with a "%" suffix.
                tvPower.setText(deviceState.getBatteryPercentage().getValue() + "%");
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StatusChange event) {
        // Events for other devices are ignored by comparing the event uuid with this lock's uuid.
        if (event != null && event.getData() != null && lockData != null && lockData.getUuid().equals(event.getUuid())) {
            deviceState = event.getData();
            updateState();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 111) {
            // A cancelled edit or a missing result leaves the title and nickname unchanged.
            if (resultCode == RESULT_OK && data != null) {
                String newName = data.getStringExtra("data");
                title.setTitle(newName);
                if (lockData.getDeviceDetail() != null) {
                    lockData.getDeviceDetail().setNickName(newName);
                }
                // Signals to the calling screen that the device name changed.
                setResult(RESULT_OK);
            }
        }
    }

    void getState() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uuid", lockData.getUuid());
        NetManager.request("mtop.openalink.app.core.device.get.status", params, new NetManager.NetCallback() {
            @Override
            public void onSuccess(MTopResponseData data) {
                // The response payload is re-serialised and parsed into DeviceState, then
                // rendered.
                deviceState = com.alibaba.fastjson.JSON.parseObject(JSON.toJSONString(data.data), new TypeReference<DeviceState>() {
                });
                updateState();
            }

            @Override
            public void onFailed(AError aError) {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops events from being delivered to this destroyed activity.
        EventBus.getDefault().unregister(this);
    }


}
