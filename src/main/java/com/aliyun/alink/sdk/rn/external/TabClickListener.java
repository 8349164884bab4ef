/*
 * Bound to one tab and its index, a click calls TabLayout.setSelected with that index, which
 * restyles and notifies only when the index differs from the current selection.
 */
package com.aliyun.alink.sdk.rn.external;

import android.view.View;

class TabClickListener implements View.OnClickListener {

    final TabLayout tabLayout;
    final int position;

    TabClickListener(TabLayout pickerView, int position) {
        this.tabLayout = pickerView;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        tabLayout.setSelected(position);
    }
}
