/*
 * Walks the user through connecting a new gateway in three on-screen steps. On creation it fixes
 * the device model and starts the SDK's add-device flow with a listener. That listener's callbacks
 * fill in the current Wi-Fi name, move the step UI forward, and return it to step one on any
 * failure. The user enters the Wi-Fi password and presses next, which shows step two and starts
 * provisioning with the current Wi-Fi's name and the password. Once the device has joined it is renamed
 * through a network request, and the screen closes with RESULT_OK only if that rename succeeds.
 */
package com.dalnotra.DalnotraSmart.ui.home;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.aliyun.alink.business.devicecenter.DeviceCenterBiz;
import com.aliyun.alink.business.devicecenter.api.add.AddDeviceBiz;
import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.api.add.IAddDeviceListener;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.mtop.MTopResponseData;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.blankj.utilcode.util.ToastUtils;
import com.dalnotra.DalnotraSmart.R;
import com.dalnotra.DalnotraSmart.alibaba.NetManager;
import com.dalnotra.DalnotraSmart.base.BaseActivity;
import com.dalnotra.DalnotraSmart.utils.DateUtil;

import java.util.Date;
import java.util.HashMap;

public class AddDeviceActivity extends BaseActivity {

    @BindView(R.id.tv_first)
    TextView tvFirst;
    @BindView(R.id.im_line1)
    ImageView imLine1;
    @BindView(R.id.tv_second)
    TextView tvSecond;
    @BindView(R.id.im_line2)
    ImageView imLine2;
    @BindView(R.id.im_line3)
    ImageView imLine3;
    @BindView(R.id.tv_third)
    TextView tvThird;
    @BindView(R.id.tv_wifi)
    TextView tvWifi;
    @BindView(R.id.et_pswd)
    EditText etPswd;
    @BindView(R.id.iv_eye)
    ImageView ivEye;
    @BindView(R.id.btn_next)
    TextView btnNext;
    @BindView(R.id.ll_step1)
    LinearLayout llStep1;
    @BindView(R.id.ll_step2)
    LinearLayout llStep2;
    @BindView(R.id.ll_step3)
    LinearLayout llStep3;
    /**
     * Tracks whether the password is shown as plain text; it starts false to match the masked
     * field set in onCreate.
     */
    private boolean isVisible = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_add_device);
        ButterKnife.bind(this);
        etPswd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // Keeps the cursor at the end of any prefilled text after the transformation is applied.
        etPswd.setSelection(etPswd.getText().length());
        initTitle("连接新网关");
        // Must follow ButterKnife.bind, because the listener callbacks write to bound views such
        // as tvWifi and the step layouts.
        initSDK();
    }

    void initSDK() {
        //选择设备的model，用于配网
        DeviceInfo deviceInfo= new DeviceInfo();
        // The same model string is reused in the rename request after joining, so the two must
        // match.
        deviceInfo.model= "BEIJINGJUNGONG_SECURITY_GATEWAY_JUNGONG_AW1";
        AddDeviceBiz.getInstance().setDevice(deviceInfo);
        //开始配网
        AddDeviceBiz.getInstance().startAddDevice(this, new IAddDeviceListener() {
            @Override
            public void onPreCheck(boolean b, DCErrorCode dcErrorCode) {

            }

            @Override
            public void onProvisionPrepare() {
            	Log.e("wifi","wifi");
            	WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                // Shows the SSID reported by WifiManager as the default label.
                WifiInfo info = wifi.getConnectionInfo();
                tvWifi.setText("当前WIFI：" + info.getSSID());
                // On API 26 and above, the label is overwritten with the active network's extra
                // info.
                if (Build.VERSION.SDK_INT >= 26){
                	ConnectivityManager mg = (ConnectivityManager) getApplicationContext().getSystemService(
                            Context.CONNECTIVITY_SERVICE);
                	NetworkInfo activeNetwork = mg.getActiveNetworkInfo();
                	if (activeNetwork != null) {
                		String ssid = activeNetwork.getExtraInfo();
                		tvWifi.setText("当前WIFI：" + ssid);
                	}
                }
            }

            @Override
            public void onProvisioning() {
            	Log.e("test","onProvisioning");
            }

            @Override
            public void onProvisionedResult(boolean b, DCErrorCode dcErrorCode) {
            	Log.e("test","onProvisionedResult");
            	// Any provisioning failure returns the UI to step one so the user can retry with
            	// new credentials.
            	if (!b){
            		Toast.makeText(AddDeviceActivity.this, "配网失败，请重试", Toast.LENGTH_SHORT).show();
            		setStep1();
            	}
            }

            @Override
            public void onJoining(DeviceInfo.JoinStep joinStep) {
            	Log.e("test","onJoining");
                // The onlining stage leaves the UI unchanged; only activation advances to step
                // three, and activation failure goes back to step one.
                if (joinStep == DeviceInfo.JoinStep.EnrolleeProtocol_ONLINING){

                } else if (joinStep == DeviceInfo.JoinStep.EnrolleeProtocol_ACTVING){
                	setStep3();
                } else if (joinStep == DeviceInfo.JoinStep.EnrolleeProtocol_ACTIVEFAILURE){
                	Toast.makeText(AddDeviceActivity.this, "激活失败，请重试", Toast.LENGTH_SHORT).show();
                	setStep1();
                }
            }

            @Override
            public void onJoinedResult(boolean b, String uuid, DCErrorCode dcErrorCode) {
            	Log.e("test","onJoinedResult");
                if (b){
                    // Names the new gateway with a fixed prefix plus the current day as yyyyMMdd,
                    // so two gateways added on the same day get the same nickname.
                    editDeviceName(uuid,"BEIJINGJUNGONG_SECURITY_GATEWAY_JUNGONG_AW1","网关-"+ DateUtil.dateToStr(new Date(),"yyyyMMdd"));

                } else {
                    Toast.makeText(AddDeviceActivity.this, "入网失败，请重试", Toast.LENGTH_SHORT).show();
                    setStep1();
                }
            }
        });
    }

    @OnClick(R.id.btn_next)
    void goNextStep() {
        // Step two is shown before provisioning begins; the SDK listener then decides whether to
        // advance or fall back.
        setStep2();
        AddDeviceBiz.getInstance().toggleProvision(DeviceCenterBiz.getInstance().getCurrentSsid(this), etPswd.getText().toString(),60);
    }

    @OnClick(R.id.iv_eye)
    void setPswdVisible() {
        // Each branch swaps the icon and the transformation method, then puts the cursor back at
        // the end of the text.
        if (isVisible) {
            isVisible = false;
            ivEye.setImageResource(R.drawable.signup_bxs_pressed);
            etPswd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            etPswd.setSelection(etPswd.getText().length());
        } else {
            isVisible = true;
            ivEye.setImageResource(R.drawable.signup_bxs_normal);
            etPswd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            etPswd.setSelection(etPswd.getText().length());
        }
    }

    /**
     * Each setStep method shows exactly one of the three step layouts and sets selection on the
     * connector lines and step labels so the indicator reflects progress. Step one clears all of
     * them, step two marks line one and the second label, and step three marks everything.
     */
    void setStep1(){
        llStep1.setVisibility(View.VISIBLE);
        llStep2.setVisibility(View.GONE);
        llStep3.setVisibility(View.GONE);
        imLine1.setSelected(false);
        imLine2.setSelected(false);
        imLine3.setSelected(false);
        tvSecond.setSelected(false);
        tvThird.setSelected(false);
    }

    void setStep2(){
        llStep1.setVisibility(View.GONE);
        llStep2.setVisibility(View.VISIBLE);
        llStep3.setVisibility(View.GONE);
        imLine1.setSelected(true);
        imLine2.setSelected(false);
        imLine3.setSelected(false);
        tvSecond.setSelected(true);
        tvThird.setSelected(false);
    }

    void setStep3(){
        llStep1.setVisibility(View.GONE);
        llStep2.setVisibility(View.GONE);
        llStep3.setVisibility(View.VISIBLE);
        imLine1.setSelected(true);
        imLine2.setSelected(true);
        imLine3.setSelected(true);
        tvSecond.setSelected(true);
        tvThird.setSelected(true);
    }

    /**
     * Sends the uuid, model and nickname to the device update endpoint; on success it reports
     * RESULT_OK and closes, while a failure leaves the screen as it is.
     */
    public void editDeviceName(String uuid, String model, String nickName) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uuid", uuid);
        params.put("model", model);
        params.put("nickName", nickName);
        NetManager.request("mtop.openalink.app.core.device.update.info", params, new NetManager.NetCallback() {
            @Override
            public void onSuccess(MTopResponseData mTopResponseData) {
                ToastUtils.showShort("添加成功");
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailed(AError aError) {

            }
        });
    }
}
