/*
 * Waits up to 30 seconds for a lock to report that it has opened. On start it registers for
 * EventBus events and starts the timer. Each StatusChange for this lock's uuid is checked, and a
 * lock-state value of 2 ends the wait with a success message. If the timer runs out first, a
 * failure message is shown and the screen closes. Leaving early by back or the title's left button
 * asks for confirmation and cancels the timer.
 */
package com.dalnotra.DalnotraSmart.ui.home.lock;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.blankj.utilcode.util.ToastUtils;
import com.dalnotra.DalnotraSmart.R;
import com.dalnotra.DalnotraSmart.base.BaseActivity;
import com.dalnotra.DalnotraSmart.base.CommTitleBar;
import com.dalnotra.DalnotraSmart.bean.DeviceDetail;
import com.dalnotra.DalnotraSmart.bean.DeviceState;
import com.dalnotra.DalnotraSmart.bean.LockList;
import com.dalnotra.DalnotraSmart.bean.OnlineState;
import com.dalnotra.DalnotraSmart.bean.StatusChange;
import com.dalnotra.DalnotraSmart.utils.StringUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OpenLockActivity extends BaseActivity {
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_tip)
    TextView tvTip;

    LockList lockData;
    /**
     * True while waiting; it is cleared on success or on confirmed exit, so neither the event
     * handler nor the timer acts afterward.
     */
    private boolean isOpening = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_open_lock);
        ButterKnife.bind(this);
        // Registration happens before the lock check, so onDestroy can always unregister.
        EventBus.getDefault().register(this);

        lockData = (LockList) getIntent().getSerializableExtra("lock");
        if (lockData != null) {
            title = new CommTitleBar(this);
            title.getLeft().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitActivity();
                }
            });

            DeviceDetail deviceDetail = lockData.getDeviceDetail();
            if (deviceDetail!=null){
                tvName.setText(deviceDetail.getNickName());
            }

            // The wait starts only when a lock was passed in; otherwise the timer never runs.
            isOpening = true;
            timer.start();
        }
    }

    void exitActivity(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("正在操作，是否确认退出？");
        builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The timer is cancelled before finishing, so onFinish cannot report failure after
                // the user has already left.
                timer.cancel();
                isOpening = false;
                finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StatusChange event) {
        // Events for other devices are ignored.
        if (lockData == null || (event != null && !event.getUuid().equals(lockData.getUuid()))) {
            return;
        }

        if (isOpening) {
            if (event == null) return;
            if (event.getUuid().equals(lockData.getUuid())) {
                DeviceState state = event.getData();
                OnlineState lockState = state.getLockState();
                if(lockState!=null){
                    // Only the value 2 ends the wait; any other value keeps waiting until the
                    // timer expires.
                    if (StringUtil.parseInt(lockState.getValue()) == 2) {
                        ToastUtils.showShort("操作成功");
                        isOpening = false;
                        timer.cancel();
                        finish();
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        exitActivity();
    }

    /**
     * The interval equals the total duration, so the timer acts as a single 30 s timeout and
     * onTick does no work.
     */
    CountDownTimer timer = new CountDownTimer(30000, 30000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // After success or exit isOpening is false, so a late expiry does nothing.
            if (isOpening) {
                ToastUtils.showShort("操作失败，请退出后重试");
                finish();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        // Cancelling here stops onFinish from running once the screen is gone.
        timer.cancel();
    }


}
