/*
 * Binds the top-level data-logger rows of an expandable node list. Each row shows its serial
 * number and device type, with "-" in place of an empty value. It also shows a status icon from
 * the status code and a background that follows the expansion state. Tapping the "more" icon
 * expands or collapses that row through the adapter. Unlike the inverter provider, it never hides
 * that icon itself.
 */
package com.zallavia.main.ui.device.logger.node;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.hjq.demo.R;

public class LoggerRootNodeProvider extends BaseNodeProvider {
    @Override
    public int getLayoutId() {
        return R.layout.item_logger_root;
    }

    /**
     * The icon id has to be registered here, or onChildClick never gets clicks from it.
     */
    public LoggerRootNodeProvider() {
        addChildClickViewIds(R.id.iv_logger_more);
    }

    @Override
    public void convert(BaseViewHolder helper, BaseNode data) {
        LoggerRootNode mLoggerRootNode = (LoggerRootNode) data;
        if (mLoggerRootNode != null) {

            helper.setText(R.id.tv_logger_sn, TextUtils.isEmpty(mLoggerRootNode.getSn()) ? "-" : mLoggerRootNode.getSn());
            // The view named for the device name is filled with the device type.
            helper.setText(R.id.tv_logger_device_name, TextUtils.isEmpty(mLoggerRootNode.getDeviceType()) ? "-" : mLoggerRootNode.getDeviceType());

            ImageView statusIv = helper.getView(R.id.iv_logger_statue);
            // Code 1 shows icon_q_zaixian_n. Code 2 and any other value show icon_q_lixian_s, so
            // an unknown code looks like 2.
            switch (mLoggerRootNode.getStatueCode()) {
                case 1:
                    statusIv.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_q_zaixian_n));
                    break;
                case 2:
                    statusIv.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_q_lixian_s));
                    break;
                default:
                    statusIv.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_q_lixian_s));
                    break;
            }


            // Expanded rows round only their top corners so the children join onto them. Collapsed
            // rows are rounded all round.
            if (mLoggerRootNode.isExpanded()) {
                helper.setBackgroundResource(R.id.cl_logger_top, R.drawable.shape_white_corner_8_half_top);
            } else {
                helper.setBackgroundResource(R.id.cl_logger_top, R.drawable.shape_white_corner_8);
            }
        }

    }

    @Override
    public void onChildClick(BaseViewHolder helper, View view, BaseNode data, int position) {
        if (view.getId() == R.id.iv_logger_more) {
            getAdapter().expandOrCollapse(position);
        }
    }

    /**
     * Item type 0 routes root nodes here. Other providers in the same adapter must use other
     * values.
     */
    @Override
    public int getItemViewType() {
        return 0;
    }
}
