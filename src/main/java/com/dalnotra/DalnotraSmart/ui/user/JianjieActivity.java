/*
 * Product introduction page opened from the user tab: a page under its title.
 */
package com.dalnotra.DalnotraSmart.ui.user;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.dalnotra.DalnotraSmart.R;
import com.dalnotra.DalnotraSmart.base.BaseActivity;

public class JianjieActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_info_page);
        initTitle(R.string.jianjie);
    }
}
