/*
 * Presenter for the home screen in a view–presenter pair. Each request method builds a parameter
 * map, sends a named request through NetManager.request, and reports the outcome to the view
 * through a callback. On success, the untyped response payload is turned into a typed bean and
 * passed to the matching view method. Every failure goes to the same mView.onFailed() and the
 * AError detail is dropped. The constructor registers the presenter with its view, subscribe
 * starts the first device-list load, and unsubscribe releases the view and context.
 */
package com.dalnotra.DalnotraSmart.ui.home;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.aliyun.alink.business.mtop.MTopResponseData;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.dalnotra.DalnotraSmart.alibaba.NetManager;
import com.dalnotra.DalnotraSmart.bean.DeviceData;
import com.dalnotra.DalnotraSmart.bean.DeviceDetail;
import com.dalnotra.DalnotraSmart.bean.LockListObject;

import io.reactivex.disposables.CompositeDisposable;

import java.util.HashMap;
import java.util.List;

public class HomePresenter implements HomeContract.Presenter{

    private Context mContext;
    private HomeContract.View mView;
    private CompositeDisposable mDisposable;

    /**
     * Calls view.setPresenter(this), so the view already exists and holds this presenter once
     * construction ends. No network request is made until subscribe is called.
     */
    public HomePresenter(Context context, HomeContract.View view) {
        mContext = context;
        mView = view;
        mDisposable = new CompositeDisposable();
        view.setPresenter(this);
    }

    @Override
    public void subscribe() {
        getDeviceList();
    }

    @Override
    public void unsubscribe() {
        mContext = null;
        mView = null;
        mDisposable.clear();
    }

    @Override
    public void getDeviceList() {
        NetManager.request("mtop.openalink.app.core.devices.getbyuser", null, new NetManager.NetCallback() {
            @Override
            public void onSuccess(final MTopResponseData data) {
                // data.data is untyped, so it is written back to JSON text and parsed again with a
                // TypeReference. This binds it to a List of DeviceData, and the other callbacks
                // convert their payloads the same way.
                List<DeviceData> temp = JSON.parseObject(JSON.toJSONString(data.data), new TypeReference<List<DeviceData>>(){});
                if (mView != null) mView.onListLoaded(temp);
            }

            @Override
            public void onFailed(AError aError) {
                if (mView != null) mView.onFailed();
            }
        });
    }

    @Override
    public void getDeviceDetail(final String uuid, final String type) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uuid", uuid);
        NetManager.request("mtop.openalink.app.core.device.getdetail", params, new NetManager.NetCallback() {
            @Override
            public void onSuccess(final MTopResponseData data) {
                DeviceDetail deviceDetail = JSON.parseObject(JSON.toJSONString(data.data), new TypeReference<DeviceDetail>(){});
                if (mView != null) mView.onDetailLoaded(deviceDetail, type);
            }

            @Override
            public void onFailed(AError aError) {
                if (mView != null) mView.onFailed();
            }
        });
    }

    @Override
    public void getLockList(final String uuid, String pageNo, String pageSize) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uuid", uuid);
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        NetManager.request("mtop.openalink.home.device.infolist", params, new NetManager.NetCallback() {
            @Override
            public void onSuccess(final MTopResponseData data) {
                LockListObject lockList = JSON.parseObject(JSON.toJSONString(data.data), new TypeReference<LockListObject>(){});
                if (mView != null) mView.onLockListLoaded(uuid, lockList);
            }

            @Override
            public void onFailed(AError aError) {
                if (mView != null) mView.onFailed();
            }
        });
    }

    @Override
    public void searchDeviceList(String key, List<DeviceData> dataList) {

    }

    @Override
    public void unbindDevice(final String uuid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uuid", uuid);
        NetManager.request("mtop.openalink.app.core.user.unbinddevice", params, new NetManager.NetCallback() {
            @Override
            public void onSuccess(final MTopResponseData data) {
                if (mView != null) mView.onUnbindSuccess(uuid);
            }

            @Override
            public void onFailed(AError aError) {
                if (mView != null) mView.onFailed();
            }
        });
    }

    @Override
    public void bindDevice(String qrKey) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("qrKey", qrKey);
        NetManager.request("mtop.openalink.app.core.user.scanqr", params, new NetManager.NetCallback() {
            @Override
            public void onSuccess(final MTopResponseData data) {
                DeviceData temp = JSON.parseObject(JSON.toJSONString(data.data), new TypeReference<DeviceData>(){});
                if (mView != null) mView.onBindSuccess(temp);
            }

            @Override
            public void onFailed(AError aError) {
                if (mView != null) mView.onFailed();
            }
        });
    }

    @Override
    public void editDeviceName(String uuid, String model, String nickName) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uuid", uuid);
        params.put("model", model);
        params.put("nickName", nickName);
        NetManager.request("mtop.openalink.app.core.device.update.info", params, new NetManager.NetCallback() {
            @Override
            public void onSuccess(MTopResponseData data) {
                if (mView != null) mView.onEditNameSuccess();
            }

            @Override
            public void onFailed(AError aError) {
                if (mView != null) mView.onFailed();
            }
        });
    }

}
