/*
 * Defines the contract between the home device list view and its presenter. The presenter methods
 * start loads and actions, and each finished load comes back through the matching View callback.
 * onFailed covers errors in general.
 */
package com.dalnotra.DalnotraSmart.ui.home;

import com.dalnotra.DalnotraSmart.base.BasePresenter;
import com.dalnotra.DalnotraSmart.base.BaseView;
import com.dalnotra.DalnotraSmart.bean.DeviceData;
import com.dalnotra.DalnotraSmart.bean.DeviceDetail;
import com.dalnotra.DalnotraSmart.bean.LockListObject;

import java.util.List;

public interface HomeContract {

    interface View extends BaseView<Presenter> {

        void onListLoaded(List<DeviceData> list);

        /**
         * type echoes the value passed to getDeviceDetail, so the view can tell a list refresh
         * ("1") from a fresh bind ("2").
         */
        void onDetailLoaded(DeviceDetail detail, String type);

        /**
         * uuid identifies which gateway the lock list belongs to.
         */
        void onLockListLoaded(String uuid, LockListObject listObject);

        void onEditNameSuccess();

        void onUnbindSuccess(String uuid);

        void onBindSuccess(DeviceData deviceData);

        void onFailed();
    }

    interface Presenter extends BasePresenter {

        void getDeviceList();

        void getDeviceDetail(String uuid, String type);

        void searchDeviceList(String searchName, List<DeviceData> deviceData);

        /**
         * Page number and page size are passed as strings.
         */
        void getLockList(String uuid, String currentPageNum, String pageSize);

        void editDeviceName(String uuid, String model, String deviceName);

        void unbindDevice(String uuid);

        void bindDevice(String codeContent);
    }
}
