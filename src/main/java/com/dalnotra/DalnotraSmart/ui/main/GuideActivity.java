/*
 * First-run guide. LoadingActivity opens it while the first-run flag is set; it clears the flag, so
 * later starts log in straight away, and goes on to log in, which opens MainActivity.
 */
package com.dalnotra.DalnotraSmart.ui.main;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.blankj.utilcode.util.SPUtils;
import com.dalnotra.DalnotraSmart.alibaba.OpenAccountAPI;
import com.dalnotra.DalnotraSmart.base.BaseActivity;
import com.dalnotra.DalnotraSmart.constants.AppConstant;

public class GuideActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SPUtils.getInstance().put(AppConstant.KEY_IS_FIRST, false);
        OpenAccountAPI.login(this);
    }
}
