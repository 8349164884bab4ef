/*
 * Turns each View request into one NetManager call. It converts the response's data field into a
 * bean by writing it to a JSON string and parsing that into the target type, then hands the bean
 * to the View. Only getLockList reports failures back; the other calls have empty failure
 * callbacks, so the View hears nothing when they fail. editNickName chains into getLockDetail, so
 * a renamed device comes back to the View through onDetailLoaded. The View and the disposable
 * container are held from construction until unsubscribe.
 */
package com.dalnotra.DalnotraSmart.ui.home.lock;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.aliyun.alink.business.mtop.MTopResponseData;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.dalnotra.DalnotraSmart.alibaba.NetManager;
import com.dalnotra.DalnotraSmart.bean.DeviceDetail;
import com.dalnotra.DalnotraSmart.bean.DeviceState;
import com.dalnotra.DalnotraSmart.bean.LockListObject;
import com.dalnotra.DalnotraSmart.utils.DateUtil;

import io.reactivex.disposables.CompositeDisposable;

import java.util.Date;
import java.util.HashMap;

public class LockListPresenter implements LockListContract.Presenter {
    private Context mContext;
    private LockListContract.View mView;
    private CompositeDisposable mDisposable;

    public LockListPresenter(Context context, LockListContract.View view) {
        mContext = context;
        mView = view;
        mDisposable = new CompositeDisposable();
        // Registers itself at once, so the View can call the presenter right after constructing
        // it.
        mView.setPresenter(this);
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        // Drops the context and View references and clears the disposable container.
        mContext = null;
        mView = null;
        mDisposable.clear();
    }

    @Override
    public void getLockDetail(final String uuid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uuid", uuid);
        NetManager.request("mtop.openalink.app.core.device.getdetail", params, new NetManager.NetCallback() {
            @Override
            public void onSuccess(MTopResponseData data) {
                // The JSON round trip maps the untyped response data onto DeviceDetail.
                DeviceDetail deviceDetail = JSON.parseObject(JSON.toJSONString(data.data), new TypeReference<DeviceDetail>() {});
                if (mView != null) {
                    mView.onDetailLoaded(deviceDetail);
                }
            }

            @Override
            public void onFailed(AError aError) {

            }
        });
    }

    @Override
    public void getLockList(String uuid, String pageNo) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uuid", uuid);
        params.put("pageNo", pageNo);
        // Fixed at 10, the same page size the View uses to detect the last page.
        params.put("pageSize", "10");
        NetManager.request("mtop.openalink.home.device.infolist", params, new NetManager.NetCallback() {
            @Override
            public void onSuccess(MTopResponseData data) {
                LockListObject lockList = JSON.parseObject(JSON.toJSONString(data.data), new TypeReference<LockListObject>() {});
                if (mView != null) {
                    mView.onListLoaded(true, lockList, null);
                }
            }

            @Override
            public void onFailed(AError aError) {
                if (mView != null) {
                    mView.onListLoaded(false, null, aError);
                }
            }
        });
    }

    @Override
    public void getStatus(final String uuid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uuid", uuid);
        NetManager.request("mtop.openalink.app.core.device.get.status", params, new NetManager.NetCallback() {
            @Override
            public void onSuccess(MTopResponseData data) {
                DeviceState deviceState = JSON.parseObject(JSON.toJSONString(data.data), new TypeReference<DeviceState>() {});
                // The requested uuid is passed back because the View compares it with the
                // gateway's uuid.
                if (mView != null) {
                    mView.onStatusLoaded(uuid, deviceState);
                }
            }

            @Override
            public void onFailed(AError aError) {

            }
        });
    }

    @Override
    public void editNickName(final DeviceDetail deviceDetail) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uuid", deviceDetail.getUuid());
        params.put("model", deviceDetail.getModel());
        // The new name is the display name, a dash, then today's date as yyyyMMdd, so a display
        // name X becomes X- followed by eight digits.
        params.put("nickName", deviceDetail.getDisplayName() + "-" + DateUtil.dateToStr(new Date(), "yyyyMMdd"));
        NetManager.request("mtop.openalink.app.core.device.update.info", params, new NetManager.NetCallback() {
            @Override
            public void onSuccess(MTopResponseData data) {
                // Refetching the detail delivers the new name to the View, which updates the row.
                getLockDetail(deviceDetail.getUuid());
            }

            @Override
            public void onFailed(AError aError) {
            }
        });
    }
}
