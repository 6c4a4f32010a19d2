package com.zallavia.local.ui.collectorconfig

import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmFragment

class AddDeviceFragment : AppVmFragment<EngineeringConfigVm>(){

    /**
     * save() tells saveDeviceConfig whether this is still -1.
     */
    private var mDeviceId = -1L
    private lateinit var mCurrentDeviceConfig: EngineerDeviceConfigInfoBean
    private val mMoreInfoLayout = ArrayList<LinearLayout>()

    private val mTitleLayout = ArrayList<TextView>()


    /**
     *@desc:清空设备更多参数信息布局
     */
    fun clearDeviceMoreInfoLayout(){
        mTitleLayout.forEach {
            getLlMoreContent()?.removeView(it)
        }

        mMoreInfoLayout.forEach {
            getLlMoreContent()?.removeView(it)
        }
    }

    /**
     *@desc:设置设备额外配置信息
     */
    fun setDeviceExtraInfo(configData: EngineerExtraConfigBean) {
        clearDeviceMoreInfoLayout()
        //每次都清空下，因为点击传递进来的是配置信息，不一定每次都有ip配置等等
        mCurrentDeviceConfig.comParam = null
        mCurrentDeviceConfig.gooseParam = null
        mCurrentDeviceConfig.iEC104Param = null
        mCurrentDeviceConfig.tcpIpParam = null
        mCurrentDeviceConfig.httpParam = null
        mCurrentDeviceConfig.comParamBak = null
        // A null list leaves the section's visibility as it was, while an empty list hides it;
        // both still re-render with every param cleared.
        if (configData.extra_chaninfo_conf != null) {
            if (configData.extra_chaninfo_conf?.size!! > 0) {
                // When several entries carry the same param type, the last non-null one wins; null
                // fields never overwrite a value set by an earlier entry.
                configData.extra_chaninfo_conf?.forEach {
                    if (it.tcpIpParam != null) {
                        mCurrentDeviceConfig.tcpIpParam = it.tcpIpParam
                    }
                    if (it.gooseParam != null) {
                        mCurrentDeviceConfig.gooseParam = it.gooseParam
                    }
                    if (it.iEC104Param != null) {
                        mCurrentDeviceConfig.iEC104Param = it.iEC104Param
                    }
                    if (it.comParam != null) {
                        mCurrentDeviceConfig.comParam = it.comParam
                    }
                    if (it.httpParam != null) {
                        mCurrentDeviceConfig.httpParam = it.httpParam
                    }
                    if(it.comParamBak != null){
                        mCurrentDeviceConfig.comParamBak = it.comParamBak
                    }
                }
            } else {
                getLlMoreContent()?.visibility = View.GONE
            }
        }
        setDeviceMoreInfo(mCurrentDeviceConfig)
    }


    fun createMoreInfoLayout(title: String): LinearLayout {
        getLlMoreContent()?.visibility = View.VISIBLE
        val tvTitle = TextView(mContext)
        val infoLayout = LinearLayout(mContext)
        tvTitle.text = title
        tvTitle.setTextColor(mContext.resources.getColor(R.color.kh_neutral_color_black_141e32))
        tvTitle.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            mContext.resources.getDimensionPixelSize(R.dimen.sp_18).toFloat()
        )
        tvTitle.setPadding(0, mContext.resources.getDimensionPixelSize(R.dimen.dp_14), 0, mContext.resources.getDimensionPixelSize(R.dimen.dp_14))
        tvTitle.paint.isFakeBoldText = true //加粗显示
        //竖状LinearLayout
        infoLayout.orientation = LinearLayout.VERTICAL
        infoLayout.setBackgroundResource(R.drawable.shape_white_corner_8)
        // The section keeps its title view in its tag, so code holding the section can reach its
        // title.
        infoLayout.tag = tvTitle
        // The title is added before its section so it renders directly above it.
        getLlMoreContent()?.addView(tvTitle)
        getLlMoreContent()?.addView(infoLayout)
        mTitleLayout.add(tvTitle)
        mMoreInfoLayout.add(infoLayout)
        return infoLayout
    }


    /*****************************************保存设置********************************************/
    /**
     *@desc:保存设置
     */
    fun save() {
        // A null bean aborts the save without calling the view model.
        val bean = getSaveBean()?:return

        mCurrentVM.saveDeviceConfig(getLifecycleOwner(), mContext, bean, mDeviceId == -1L)
    }


}
