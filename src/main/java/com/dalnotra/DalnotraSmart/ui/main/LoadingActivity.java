/*
 * Serves as the start-up screen, deciding between the first-run guide and logging in. When
 * launched with the "logout" extra, it starts the login flow at once. Otherwise, after a 2.5
 * second delay it reads the first-run flag and opens GuideActivity or logs in. A successful login
 * opens MainActivity and finishes this screen; Back must be pressed twice to leave.
 */
package com.dalnotra.DalnotraSmart.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.aliyun.alink.business.login.IAlinkLoginCallback;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.dalnotra.DalnotraSmart.R;
import com.dalnotra.DalnotraSmart.base.BaseActivity;

public class LoadingActivity extends BaseActivity {
    @BindView(R.id.rl_laoding)
    RelativeLayout rlLaoding;
    String from;
    /**
     * Time of the last Back press that only showed the hint. It starts at zero, so the first press
     * always shows the hint.
     */
    private long lastEventTime;
    private static int TIME_TO_WAIT = 3000;
    private Runnable loadingTask;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_loading);
        ButterKnife.bind(this);
        from = getIntent().getStringExtra("data");
        if ("logout".equals(from)) {
            login();
        } else {
            loadingTask = new Runnable() {
                @Override
                public void run() {
                    // The flag defaults to true when nothing is stored, so a fresh install goes to
                    // the guide. It is only read here, never written.
                    boolean isFirst = SPUtils.getInstance().getBoolean("key_is_first", true);
                    if (isFirst) {
                        startActivity(new Intent(LoadingActivity.this, GuideActivity.class));
                        finish();
                    } else {
                        login();
                    }
                }
            };
            rlLaoding.postDelayed(loadingTask, 2500);
        }
    }

    public void login() {
        AlinkLoginBusiness.getInstance().login(this, new IAlinkLoginCallback() {
            @Override
            public void onSuccess() {
                KeyboardUtils.hideSoftInput(LoadingActivity.this);
                ToastUtils.showShort("登录成功");
                startActivity(new Intent(LoadingActivity.this, MainActivity.class));
                finish();
            }

            @Override
            public void onFailure(int i, String s) {
                // Every failure shows the message it returns. Only code 10003 also ends the
                // activity and its process; other failures leave this screen open.
                ToastUtils.showShort(s + "");
                if (i == 10003) {
                    LoadingActivity.this.finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                    Runtime.getRuntime().gc();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (loadingTask != null) {
            rlLaoding.removeCallbacks(loadingTask);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        long currentEventTime = System.currentTimeMillis();
        // A second press within TIME_TO_WAIT (3000 ms) of the last hint exits. A later press just
        // shows the hint again and resets the timer.
        if (currentEventTime - lastEventTime > TIME_TO_WAIT) {
            ToastUtils.showShort("请再按一次Back键退出!");
            lastEventTime = currentEventTime;
        } else {
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
            Runtime.getRuntime().gc();
        }
    }
}
