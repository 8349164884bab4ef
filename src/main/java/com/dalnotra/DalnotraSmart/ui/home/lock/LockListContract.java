/*
 * Links the lock list screen with its presenter. The presenter makes the network calls, and the
 * View gets their results back: onListLoaded on success or failure, and onDetailLoaded and
 * onStatusLoaded only on success.
 */
package com.dalnotra.DalnotraSmart.ui.home.lock;

import com.aliyun.alink.sdk.net.anet.api.AError;
import com.dalnotra.DalnotraSmart.base.BasePresenter;
import com.dalnotra.DalnotraSmart.base.BaseView;
import com.dalnotra.DalnotraSmart.bean.DeviceDetail;
import com.dalnotra.DalnotraSmart.bean.DeviceState;
import com.dalnotra.DalnotraSmart.bean.LockListObject;

public interface LockListContract {

    interface View extends BaseView<Presenter> {
        void onListLoaded(boolean isSuccess, LockListObject lockList, AError aError);

        void onDetailLoaded(DeviceDetail deviceDetail);

        void onStatusLoaded(String uuid, DeviceState deviceState);
    }

    interface Presenter extends BasePresenter {
        /**
         * pageNo is sent as a string and starts at 1.
         */
        void getLockList(String uuid, String pageNo);

        void getLockDetail(String uuid);

        void getStatus(String uuid);

        void editNickName(DeviceDetail detail);
    }
}
