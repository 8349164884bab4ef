/*
 * Converts a TabLayout selection into a ValueChangeEvent carrying the tab's label, dispatched
 * through the UIManagerModule event dispatcher so JavaScript receives "onValueChange" with the tab
 * layout's id as target.
 */
package com.aliyun.alink.sdk.rn.external;

import android.os.SystemClock;
import android.widget.TextView;

import com.aliyun.alink.sdk.rn.external.viewmanagers.tab.TabAndroidViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.events.EventDispatcher;

public class TabItemClickListener implements TabLayout.OnItemClickListener {
        final TabAndroidViewManager manager;
        final TabLayout tabLayout;
        final ThemedReactContext context;

        public TabItemClickListener(TabAndroidViewManager manager, TabLayout tabLayout, ThemedReactContext context) {
            this.manager = manager;
            this.tabLayout = tabLayout;
            this.context = context;
        }

        @Override
        public void onItemSelected(int idx) {
            // Children are the TextViews built by TabLayout.setItems, so the index maps straight
            // to a label; with items ["Day", "Week"] and idx 1, "Week" is sent.
            TextView tabItem = (TextView) tabLayout.getChildAt(idx);
            String text = tabItem.getText().toString();
            EventDispatcher eventDispatcher =
                    context.getNativeModule(UIManagerModule.class).getEventDispatcher();

            eventDispatcher.dispatchEvent(
                    new ValueChangeEvent(
                            tabLayout.getId(),
                            SystemClock.uptimeMillis(),
                            text));
        }
}
