package com.zallavia.local.ui.collectorconfig

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ClickUtils
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmFragment
import com.hjq.widget.layout.SettingBar

// This file shows part 9 of the AddDeviceFragment class. It covers building a configured
// SettingBar row, enabling or disabling the parameter rows under a group, and the companion
// factory that packs device settings into fragment arguments.
// Used here, declared in other parts:
//   constructor()
//   val sbEnable: SwitchButton
class AddDeviceFragment : AppVmFragment<EngineeringConfigVm>() {

    companion object {

        fun newInstance(
            deviceType: Int,
            deviceIndex: Int,
            deviceId: Long?,
            deviceTitle: String,
            configType: Int,
            ipOrAddr: String = "",
            index: Int = -1,
            offset: Int = 0,
            fromItem: Boolean = false,
            comPort: String = "",

            ): AddDeviceFragment {
            val fragment = AddDeviceFragment()
            val bundle = Bundle()
            bundle.putInt("deviceType", deviceType)
            bundle.putInt("deviceIndex", deviceIndex)
            // A null deviceId is stored as 0, so readers cannot tell null from an actual 0.
            bundle.putLong("deviceId", deviceId ?: 0)
            bundle.putString("deviceTitle", deviceTitle)
            bundle.putInt("configType", configType)
            bundle.putString("ipOrAddr", ipOrAddr)
            bundle.putInt("index", index)
            bundle.putInt(
                "offset",
                offset
            )
            bundle.putBoolean("fromItem", fromItem)
            bundle.putString("comPort", comPort)
            fragment.arguments = bundle
            return fragment
        }
    }

    fun createSettingBar(
        mContext: Context,
        title: String,
        value: String,
        rightDrawable: Int = 0,
        star: Boolean,
        listener: View.OnClickListener
    ): SettingBar {
        return SettingBar(mContext).apply {
            setLeftText(title, false)
            setLeftTextColor(
                ContextCompat.getColor(
                    mContext,
                    R.color.kh_neutral_color_black_3c445e
                )
            )
            // COMPLEX_UNIT_PX is required because getDimensionPixelSize already converts sp to
            // pixels; passing SP would scale the size twice.
            setLeftTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                mContext.resources.getDimensionPixelSize(R.dimen.sp_14)
            )
            leftDrawablePadding = mContext.resources.getDimensionPixelSize(R.dimen.dp_14)
            setLeftTextLines(10)
            setBackgroundColor(mContext.resources.getColor(R.color.transparent))
            // 0 means "no right drawable", since Android resource ids are never 0.
            if (rightDrawable != 0) {
                setRightDrawable(rightDrawable)
            }
            setRightText(value, true)
            setRightTextColor(mContext.resources.getColor(R.color.kh_neutral_color_black_909cbe))
            setRightTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                mContext.resources.getDimensionPixelSize(R.dimen.sp_14)
            )
            rightDrawablePadding = mContext.resources.getDimensionPixelSize(R.dimen.dp_14)
            setRightTextLines(10)
            asteriskVisible = star
            // Debounced so that rapid repeated taps call the listener only once.
            ClickUtils.applySingleDebouncing(this, listener)
        }
    }

    /**
     * 功    能：更新所有设置项的状态（递归处理子布局，跳过使能开关）
     */
    private fun refreshParamViewsStatus(
        view: ViewGroup?,
        enabled: Boolean,
    ) {
        // Non-ViewGroup children are passed in as null and stop the recursion here.
        view ?: return
        // An empty group gives an empty range (0..-1), so nothing runs.
        for (i in 0..view.childCount - 1) {
            val v: View = view.getChildAt(i)
            val group = v as? ViewGroup
            (v as? SettingBar)?.let {
                if (v != sbEnable) {
                    // Enabled rows show the arrow drawable; disabled rows have it removed.
                    if (enabled) {
                        it.setRightDrawable(R.drawable.icon_bdq_jinru)
                    } else {
                        it.setRightDrawable(null)
                    }
                    it.isEnabled = enabled
                }
            }
            // Recursion also skips sbEnable's own subtree, and sbEnable itself is never disabled,
            // so the switch stays usable to re-enable the rows.
            if (v != sbEnable) {
                refreshParamViewsStatus(group, enabled)
            }
        }
    }

    override fun initData() {
    }

}
