/*
 * Binds alarm history rows with an icon, the event time, the alarm description that alaType
 * derives from the value code, and the lock name given at construction.
 */
package com.dalnotra.DalnotraSmart.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.aliyun.alink.utils.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalnotra.DalnotraSmart.R;
import com.dalnotra.DalnotraSmart.bean.StateDetail2;

import java.util.List;

public class WarnStateListAdapter extends BaseQuickAdapter<StateDetail2, BaseViewHolder> {
    private String lockName;

    /**
     * This constructor leaves lockName null, so the name view receives no lock name.
     */
    public WarnStateListAdapter(@LayoutRes int layoutResId, @Nullable List<StateDetail2> data) {
        super(layoutResId, data);
    }


    public WarnStateListAdapter(@LayoutRes int layoutResId, @Nullable List<StateDetail2> data, String lockName) {
        super(layoutResId, data);
        this.lockName = lockName;
    }

    @Override
    protected void convert(BaseViewHolder helper, StateDetail2 item) {
        helper.setImageResource(R.id.iv_icon, R.drawable.ic_warn_state_blue);
        // getWhen holds seconds, so multiplying by 1000 gives the milliseconds the formatter
        // expects.
        helper.setText(R.id.tv_time, TimeUtils.format("yyyy-MM-dd HH:mm:ss", Long.parseLong(item.getWhen()) * 1000));
        String value = item.getValue();
        String alar = "";
        alar = alaType(value);  //告警类型
        helper.setText(R.id.tv_content, alar);
        helper.setText(R.id.tv_name, lockName);
    }

    /**
     * Maps an alarm code string to its description with a switch on string values; for example "6"
     * yields 门锁被撬 (lock pried). Codes not listed, such as "3" or "16", fall to default and return
     * an empty string, so the row shows blank content. The switch needs a non-null code.
     */
    protected String alaType(String type) {
        String alam = "";
        switch (type) {
            case "5":
                alam = "尝试开锁次数过多,门锁冻结";
                break;
            case "7":
                alam = "强行开门锁";
                break;
            case "6":
                alam = "门锁被撬";
                break;
            case "12":
                alam = "门口有人敲门";
                break;
            case "13":
                alam = "门常开一分钟";
                break;
            case "14":
                alam = "门内开报警";
                break;
            case "9":
                alam = "门锁内部温度过高";
                break;
            case "15":
                alam = "门锁布防报警";
                break;
            case "1":
                alam = "门栓阻塞";
                break;
            case "8":
                alam = "暴力撞击门锁";
                break;
            case "10":
                alam = "劫持用户";
                break;
            case "2":
                alam = "恢复出厂设置";
                break;
            case "11":
                alam = "钥匙忘记拔";
                break;
            case "4":
                alam = "电源重启/换电池";
                break;
            default:
                break;
        }
        return alam;
    }
}
