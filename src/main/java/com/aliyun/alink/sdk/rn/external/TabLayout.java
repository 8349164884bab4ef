/*
 * Horizontal segmented tab bar. setItems rebuilds one equally weighted TextView per string, each
 * with a TabClickListener holding its index; clicks reach setSelected, which moves the selected
 * color and background from the old tab to the new one and then reports the index to the
 * OnItemClickListener. selectedIndex is the shared state: it may be set before any tabs exist and
 * is applied when setItems next runs. The background drawable depends on the tab's position:
 * first, last or middle.
 */
package com.aliyun.alink.sdk.rn.external;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.react.bridge.ReadableArray;

public class TabLayout extends LinearLayout {

    private int padding = 0;

    /**
     * -1 means no tab is selected; setItems keeps this value, so after fewer items are set it can
     * point past the last tab, and then no tab shows as selected.
     */
    private int selectedIndex = -1;
    private final int unselectedColor = getResources().getColor(R.color.color_00C7B2);
    private final int selectedColor = getResources().getColor(R.color.color_FFFFFF);
    /**
     * Called after a selection change in setSelected; when null, changes happen without
     * notification.
     */
    OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemSelected(int idx);
    }

    public TabLayout(Context context) {
        super(context);

        init();
    }

    public void setOnItemClick(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    private void init() {
        // Converting 0 dip always gives 0 pixels, so the horizontal padding is zero on every
        // screen.
        padding = (int) DimensionUtils.dipToPixels(getContext(), 0);
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.HORIZONTAL);
        setPadding(padding, 0, padding, 0);
    }

    public void setItems(ReadableArray items) {
        // Old tabs are removed first, so repeated calls replace the tabs rather than append to
        // them.
        this.removeAllViews();

        for (int i = 0; i < items.size(); i++) {
            TextView tabItem = new TextView(getContext());
            // MATCH_PARENT width with weight 1 shares the row equally among all tabs.
            tabItem.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f));
            tabItem.setText(items.getString(i));
            tabItem.setGravity(Gravity.CENTER);
            // With three items and selectedIndex 1, item 0 gets the first not-selected drawable,
            // item 1 the middle selected one and item 2 the last not-selected one. A single item
            // takes the first-position branch, since index 0 is tested before last.
            if (selectedIndex == i) {
                tabItem.setTextColor(selectedColor);
                if (selectedIndex == 0) {
                    tabItem.setBackgroundResource(R.drawable.rn_tab_first_selected);
                } else if (selectedIndex == items.size() - 1) {
                    tabItem.setBackgroundResource(R.drawable.rn_tab_last_selected);
                } else if (selectedIndex > 0 && selectedIndex < items.size() - 1) {
                    tabItem.setBackgroundResource(R.drawable.rn_tab_mid_selected);
                }
            } else {
                tabItem.setTextColor(unselectedColor);
                if (i == 0) {
                    tabItem.setBackgroundResource(R.drawable.rn_tab_first_not_selected);
                } else if (i == items.size() - 1) {
                    tabItem.setBackgroundResource(R.drawable.rn_tab_last_not_selected);
                } else if (i > 0 && i < items.size() - 1) {
                    tabItem.setBackgroundResource(R.drawable.rn_tab_mid_not_selected);
                }
            }
            // Each tab gets its own listener holding its index, so a click routes to
            // setSelected(i); setItems itself never notifies the item listener.
            tabItem.setOnClickListener(new TabClickListener(this, i));
            addView(tabItem);
        }
    }

    public void setSelected(int position) {
        // Position is not checked here; setItems later styles whichever child matches it, or none.
        if (getChildCount() == 0) {       // no tabs yet: remember the selection until items are set
            selectedIndex = position;
            return;
        }
        // Reselecting the current tab does nothing and does not notify. Once tabs exist, position
        // must lie within 0 to getChildCount() - 1, because that child is restyled directly.
        if (selectedIndex != position) {
            TextView tabItem = (TextView) this.getChildAt(position);
            tabItem.setTextColor(selectedColor);
            if (position == 0) {
                tabItem.setBackgroundResource(R.drawable.rn_tab_first_selected);
            } else if (position == this.getChildCount() - 1) {
                tabItem.setBackgroundResource(R.drawable.rn_tab_last_selected);
            } else if (position > 0 && position < this.getChildCount() - 1) {
                tabItem.setBackgroundResource(R.drawable.rn_tab_mid_selected);
            }

            // The previous tab is restyled only when it exists; -1, or an index beyond the current
            // children, is skipped.
            if (selectedIndex != -1 && selectedIndex < this.getChildCount()) {
                tabItem = (TextView) this.getChildAt(selectedIndex);
                tabItem.setTextColor(unselectedColor);

                if (selectedIndex == 0) {
                    tabItem.setBackgroundResource(R.drawable.rn_tab_first_not_selected);
                } else if (selectedIndex == this.getChildCount() - 1) {
                    tabItem.setBackgroundResource(R.drawable.rn_tab_last_not_selected);
                } else if (selectedIndex > 0 && selectedIndex < this.getChildCount() - 1) {
                    tabItem.setBackgroundResource(R.drawable.rn_tab_mid_not_selected);
                }
            }
            selectedIndex = position;
            // The listener fires for every change made here, whether it came from a tab click or a
            // direct call.
            if (itemClickListener != null) {
                itemClickListener.onItemSelected(position);
            }
        }
    }
}
