/*
 * Shows the user's gateways in a list that supports search, pull-to-refresh, binding by QR code,
 * unbinding, and live online-state updates. Two lists share the data. mListDeviceTotal holds
 * everything loaded, and mListDevice is the filtered copy the adapter draws; both are changed in
 * place so the adapter keeps its reference. A load starts with the presenter's device list. For
 * each device the fragment then asks for details and lock lists and merges the replies into both
 * lists by uuid. Binding chains several steps: scan result, then bind, then detail, then an
 * optional default rename, then a reload.
 */
package com.dalnotra.DalnotraSmart.ui.home;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalnotra.DalnotraSmart.R;
import com.dalnotra.DalnotraSmart.adapter.HomeDeviceAdapter;
import com.dalnotra.DalnotraSmart.base.BaseFragment;
import com.dalnotra.DalnotraSmart.base.CommTitleBar;
import com.dalnotra.DalnotraSmart.bean.DeviceData;
import com.dalnotra.DalnotraSmart.bean.DeviceDetail;
import com.dalnotra.DalnotraSmart.bean.LockListObject;
import com.dalnotra.DalnotraSmart.bean.StatusChange;
import com.dalnotra.DalnotraSmart.utils.DateUtil;
import com.dalnotra.DalnotraSmart.utils.SPUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends BaseFragment implements HomeContract.View,
        View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Only assigned in setPresenter. It must be set before refresh, clicks or callbacks use it.
     */
    HomeContract.Presenter mPresenter;
    CommTitleBar titleBar;
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.ll_search)
    LinearLayout llSearch;
    @BindView(R.id.rv_list_device)
    RecyclerView rvListDevice;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;

    HomeDeviceAdapter adapter;
    /**
     * The adapter holds this exact instance. Replacing the list object instead of using
     * clear/addAll would detach it from the RecyclerView.
     */
    List<DeviceData> mListDevice;
    /**
     * The full result of the last onListLoaded. Search filters from it, and it is what gets saved
     * under "key_list_device".
     */
    List<DeviceData> mListDeviceTotal;

    public HomeFragment() {
        super(R.layout.frag_home);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Paired with the unregister in onDestroyView. onMessageEvent receives status changes only
        // while the view exists.
        EventBus.getDefault().register(this);

        // 标题栏
        initTitleBar();

        // 搜索
        initSearch();

        // 列表
        initList();

        // initList runs first, so the lists and adapter already exist when presenter callbacks
        // start writing into them.
        new HomePresenter(getActivity(), this).subscribe();

        // 刷新
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    void initSearch() {
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    /*隐藏软键盘*/
                    if (TextUtils.isEmpty(etSearch.getText().toString())) {
                        initSearchState();
                    } else {
                        KeyboardUtils.hideSoftInput(etSearch);
                        mListDevice.clear();
                        for (int i=0; i<mListDeviceTotal.size(); i++) {
                            // Matching is a plain case-sensitive substring test on the nickname
                            // the row shows. For example, "Gate" matches "Gateway 1" but not
                            // "gateway 1".
                            if (mListDeviceTotal.get(i).getNickName().contains(etSearch.getText().toString())) {
                                mListDevice.add(mListDeviceTotal.get(i));
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Puts the search UI back to its idle state and shows every device again. It is called before
     * leaving for another screen and when the fragment is hidden, so the list is never left
     * filtered.
     */
    void initSearchState() {
        etSearch.setText("");
        llSearch.setVisibility(View.VISIBLE);
        etSearch.setVisibility(View.GONE);
        KeyboardUtils.hideSoftInput(etSearch);
        mListDevice.clear();
        mListDevice.addAll(mListDeviceTotal);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        initSearchState();
        mPresenter.getDeviceList();
        // The spinner is turned off straight away. A list that is still loading is shown later by
        // onListLoaded.
        swipeRefreshLayout.setRefreshing(false);
    }

    private void initList() {
        mListDevice = new ArrayList<>();
        mListDeviceTotal = new ArrayList<>();

        rvListDevice.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getContext())
                .color(getResources().getColor(R.color.cf0f0f0))
                .sizeResId(R.dimen.dim3)
                .showLastDivider()
                .build());
        adapter = new HomeDeviceAdapter(R.layout.item_list_device, mListDevice);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.ll_content:
                        Intent intent = new Intent(getActivity(), DeviceDetailActivity.class);
                        // The position indexes mListDevice, the list that is currently shown. It
                        // may be a filtered subset.
                        intent.putExtra("data", mListDevice.get(position));
                        // Request 110 is handled in onActivityResult, which reloads the list on
                        // RESULT_OK.
                        startActivityForResult(intent, 110);
                        initSearchState();
                        break;
                    case R.id.im_share:
                        Intent qrcode = new Intent(getActivity(), QrCodeActivity.class);
                        qrcode.putExtra("data", mListDevice.get(position));
                        startActivity(qrcode);
                        initSearchState();
                        break;
                    case R.id.im_delete:
                        // 解绑
                        mPresenter.unbindDevice(mListDevice.get(position).getUuid());
                        break;
                }
            }
        });
        rvListDevice.setAdapter(adapter);
    }

    private void initTitleBar() {
        // The left icon opens the scanner and the right icon adds a device. Both clicks arrive in
        // onClick as ll_left and ll_right.
        titleBar = new CommTitleBar(rootView, getActivity());
        titleBar.getCenterText().setBackgroundResource(R.drawable.ic_login_icon);
        titleBar.setLeftIcon(R.drawable.ic_titlebar_qrcode_icon, this);
        titleBar.setRightIcon(R.drawable.ic_titlebar_add, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_left:
                RxPermissions rxPermissions = new RxPermissions(getActivity());
                rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.VIBRATE)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                if (aBoolean) {
                                    Intent intent = new Intent(getActivity(), CaptureActivity.class);
                                    // Request code 0x1000 marks a scanner result. onActivityResult
                                    // reads it to decide whether to bind.
                                    startActivityForResult(intent, 0x1000);
                                    initSearchState();
                                } else {
                                    Toast.makeText(getActivity(), "请在设置-应用中打开权限后操作", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                break;
            case R.id.ll_right:
                // 先判断是否链接wifi
                if (!NetworkUtils.isWifiConnected()) {
                    ToastUtils.showShort("请先连接WiFi");
                    return;
                }

                // 设备数量限制
                if (mListDeviceTotal.size() >= 1) {
                    ToastUtils.showShort("网关限制1个");
                    return;
                }

                rxPermissions = new RxPermissions(getActivity());
                rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                if (aBoolean) {
                                    Intent intent = new Intent(getActivity(), AddDeviceActivity.class);
                                    // Request 111 shares the reload path with 110 in
                                    // onActivityResult.
                                    startActivityForResult(intent, 111);
                                    initSearchState();
                                } else {
                                    Toast.makeText(getActivity(), "请在设置-应用中打开权限后操作", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                break;
        }
    }

    @OnClick(R.id.iv_x)
    void swithSearch() {
        // Switches from the search placeholder to the editable field and opens the keyboard.
        // initSearchState undoes it.
        etSearch.setText("");
        llSearch.setVisibility(View.GONE);
        etSearch.setVisibility(View.VISIBLE);
        KeyboardUtils.showSoftInput(etSearch);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Leaving this tab clears any filter, so the list is complete when the tab is shown again.
        if (hidden) {
            initSearchState();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 添加设备成功
        if (111 == requestCode || 110 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                swipeRefreshLayout.setRefreshing(true);
                mPresenter.getDeviceList();
            }
        }

        if (Activity.RESULT_OK == resultCode && 0x1000 == requestCode) {
            Bundle bundle = data.getExtras();
            if (null != bundle) {
                // result_type 2 means the scan could not be parsed, and 1 means it carries
                // result_string. Any other value, or a missing bundle, is ignored.
                if (bundle.getInt("result_type") == CaptureActivity.RESULT_FAILED) {
                    ToastUtils.showShort("解析二维码失败");
                } else if (bundle.getInt("result_type") == CaptureActivity.RESULT_SUCCESS) {
                    // 绑定
                    swipeRefreshLayout.setRefreshing(true);
                    String result = bundle.getString("result_string");
                    mPresenter.bindDevice(result);
                }
            }
        }
    }

    @Override
    public void onListLoaded(List<DeviceData> list) {
        // A null list still clears everything, so a failed or empty load shows an empty list.
        mListDeviceTotal.clear();
        if (null != list) {
            mListDeviceTotal.addAll(list);
            // The cache is saved before details arrive. onLockListLoaded saves it again once lock
            // lists are attached.
            SPUtil.saveObjectToShare(getActivity(), "key_list_device", mListDeviceTotal);

            // Each device triggers two requests: detail with type "1", and lock page "1" with size
            // "1000". With 3 devices that makes 6 calls, whose replies arrive separately.
            for (int i=0; i<mListDeviceTotal.size(); i++) {
                mPresenter.getDeviceDetail(mListDeviceTotal.get(i).getUuid(), "1");
                mPresenter.getLockList(mListDeviceTotal.get(i).getUuid(), "1", "1000");
            }
        }
        // Reloading always resets any search filter to the full list.
        mListDevice.clear();
        mListDevice.addAll(mListDeviceTotal);
        adapter.notifyDataSetChanged();

        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onDetailLoaded(DeviceDetail detail, String type) {
        if (null != detail) {
            if ("1".equals(type)) {
                for (int i=0; i<mListDeviceTotal.size(); i++) {
                    if (mListDeviceTotal.get(i).getUuid().equals(detail.getUuid())) {
                        // Both lists hold the same objects, so a filtered list shows the change too.
                        mListDeviceTotal.get(i).setDeviceDetail(detail);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            } else {
                // 设备绑定成功
                if (TextUtils.isEmpty(detail.getNickName())) {
                    String name = "网关-" + DateUtil.getStringDate("yyyy-MM-dd");
                    mPresenter.editDeviceName(detail.getUuid(), detail.getModel(), name);
                } else {
                    mPresenter.getDeviceList();
                }
            }
        }
    }

    @Override
    public void onLockListLoaded(String uuid, LockListObject listObject) {
        // A null lock list is ignored and the cache is left untouched.
        if (null != listObject) {
            for (int i=0; i<mListDeviceTotal.size(); i++) {
                if (mListDeviceTotal.get(i).getUuid().equals(uuid)) {
                    mListDeviceTotal.get(i).setLockList(listObject);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
            SPUtil.saveObjectToShare(getActivity(), "key_list_device", mListDeviceTotal);
        }
    }

    @Override
    public void onEditNameSuccess() {
        mPresenter.getDeviceList();
    }

    @Override
    public void onUnbindSuccess(String uuid) {
        ToastUtils.showShort("网关已解绑");
        // Each list is searched by uuid on its own, because a filtered mListDevice may hold the
        // device at a different index, or not at all.
        for (int i=0; i<mListDevice.size(); i++) {
            if (mListDevice.get(i).getUuid().equals(uuid)) {
                mListDevice.remove(i);
                break;
            }
        }
        for (int i=0; i<mListDeviceTotal.size(); i++) {
            if (mListDeviceTotal.get(i).getUuid().equals(uuid)) {
                mListDeviceTotal.remove(i);
                break;
            }
        }
        SPUtil.saveObjectToShare(getActivity(), "key_list_device", mListDeviceTotal);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBindSuccess(DeviceData deviceData) {
        // Type "2" sends the detail reply into the bind branch of onDetailLoaded instead of the
        // list-merge branch.
        mPresenter.getDeviceDetail(deviceData.getUuid(), "2");
    }

    @Override
    public void onFailed() {
        // Only the spinner is reset, and the list keeps whatever it showed before.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void setPresenter(HomeContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StatusChange bean) {
        // Events missing their data or their gatewayActivate value are dropped before any uuid
        // compare.
        if (null == bean || null == bean.getData() || null == bean.getData().getGatewayActivate()) {
            return;
        }
        // Only the online state is copied. The MAIN thread mode lets the adapter be notified here
        // directly.
        for (int i=0; i<mListDevice.size(); i++) {
            if (bean.getUuid().equals(mListDevice.get(i).getUuid())) {
                mListDevice.get(i).setOnlineState(bean.getData().getOnlineState());
                break;
            }
        }
        for (int i=0; i<mListDeviceTotal.size(); i++) {
            if (bean.getUuid().equals(mListDeviceTotal.get(i).getUuid())) {
                mListDeviceTotal.get(i).setOnlineState(bean.getData().getOnlineState());
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy, so changes made by a caller are seen by this fragment.
     */
    public List<DeviceData> getmListDeviceTotal() {
        return mListDeviceTotal;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Without this, EventBus would keep delivering to a fragment whose views are gone.
        EventBus.getDefault().unregister(this);
    }
}
