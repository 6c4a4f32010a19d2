/*
 * Binds the top-level inverter rows of an expandable node list. Each row shows its serial number,
 * name and model, with "-" in place of an empty value. It also picks a status icon from the node's
 * status code and picks a background by expansion state. The "more" icon is shown or hidden
 * according to the isUser flag fixed at construction, the status code and the write permission.
 * Tapping the icon asks the adapter to expand or collapse that row's children.
 */
package com.zallavia.main.ui.device.inverter.node;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.hjq.demo.R;
import com.zallavia.main.common.bean.LocalUserManager;

public class InverterRootNodeProvider extends BaseNodeProvider {

    /**
     * onChildClick is only called for view ids registered here, so the "more" icon must be added
     * before any row is bound.
     */
    public InverterRootNodeProvider(boolean isUser) {
        addChildClickViewIds(R.id.iv_inverter_more);
        this.isUser = isUser;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_inverter_root;
    }

    boolean isUser = true;

    @Override
    public void convert(BaseViewHolder helper, BaseNode item) {
        InverterRootNode mInverterRootNode = (InverterRootNode) item;
        if (mInverterRootNode != null) {
            helper.setText(R.id.tv_inverter_sn, TextUtils.isEmpty(mInverterRootNode.getSn()) ? "-" : mInverterRootNode.getSn());
            helper.setText(R.id.tv_inverter_device_name, TextUtils.isEmpty(mInverterRootNode.getDeviceName()) ? "-" : mInverterRootNode.getDeviceName());
            helper.setText(R.id.tv_inverter_device_type, TextUtils.isEmpty(mInverterRootNode.getDeviceModel()) ? "-" : mInverterRootNode.getDeviceModel());


            // Sets the code on the node itself, not just on the view. The change lasts after
            // binding, and the button check below then never treats such a row as offline (code
            // 1).
            if (LocalUserManager.isSimpleUser()) {
                mInverterRootNode.setStatueCode(2);
            }

            ImageView statusIv = helper.getView(R.id.iv_inverter_error);
            // Code 1 shows icon_q_lixian_s and code 3 shows icon_q_yichang_s. Code 2 and every
            // other value show icon_q_zhengchang_s, so an unknown code looks the same as 2.
            switch (mInverterRootNode.getStatueCode()) {
                case 1:
                    statusIv.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_q_lixian_s));
                    break;
                case 2:
                    statusIv.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_q_zhengchang_s));
                    break;
                case 3:
                    statusIv.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_q_yichang_s));
                    break;
                default:
                    statusIv.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_q_zhengchang_s));
                    break;
            }


            // Expanded rows get a background rounded only at the top, so the child rows drawn
            // below join onto it.
            if (mInverterRootNode.isExpanded()) {
                helper.setBackgroundResource(R.id.cl_inverter_top, R.drawable.shape_white_corner_8_half_top);
            } else {
                helper.setBackgroundResource(R.id.cl_inverter_top, R.drawable.shape_white_corner_8);
            }

            // 普通用户：离线或无写权限时隐藏更多按钮
            if (isUser && (mInverterRootNode.getStatueCode() == 1 || !mInverterRootNode.isWpermission())) {
                helper.setGone(R.id.iv_inverter_more, true);
            } else {
                helper.setGone(R.id.iv_inverter_more, false);
            }
        }
    }

    @Override
    public void onChildClick(BaseViewHolder helper, View view, BaseNode data, int position) {
        if (view.getId() == R.id.iv_inverter_more) {
            // Toggles this position: open children are collapsed and closed ones are expanded.
            getAdapter().expandOrCollapse(position);
        }
    }

    /**
     * The adapter sends a node to the provider whose type matches, so other providers in the same
     * adapter need a different value.
     */
    @Override
    public int getItemViewType() {
        return 0;
    }
}
