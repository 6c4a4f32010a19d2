package com.zallavia.main.ui.home.main

import android.content.Intent
import android.graphics.RectF
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.listener.OnLayoutInflatedListener
import com.app.hubert.guide.model.GuidePage
import com.app.hubert.guide.model.HighLight
import com.app.hubert.guide.model.HighlightOptions
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmFragment
import com.zallavia.main.ui.device.DeviceListActivity
import com.zallavia.main.ui.home.HomeActivity
import com.zallavia.main.ui.station.SocDetailDialog
import com.zallavia.main.ui.station.StationOverviewBean
import com.zallavia.main.ui.station.StationVm
import com.zallavia.main.ui.station.view.topology.TopoMPSView
import com.zallavia.main.ui.station.view.topology.TopoPVLOADView
import com.zallavia.main.ui.station.view.topology.TopoPVView
import com.zallavia.main.util.AppUtils
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import java.util.Calendar

// Home screen of a single station.
class SingleStationHomeFragment : AppVmFragment<StationVm>() {

    /**
     * A null id is sent as 0 wherever it is passed on.
     */
    var mStationId: Long? = null
    private val CODE_EDIT_STATION: Int
    private var mReload = false

    internal lateinit var mFragments: ArrayList<Fragment>
    private lateinit var mFragContainer: FragmentContainerHelper
    private var mStationType = 0

    /**
     * Shows the note panel at full width and content height, sets the status icon's start margin
     * to 14 dp and shows the status text.
     */
    fun recoverNote() {
        clStationNote?.visibility = View.VISIBLE
        val lp = clStationNote?.layoutParams
        lp?.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        clStationNote?.layoutParams = lp
        clStationNote?.requestLayout()
        val params = ivStationStatus?.layoutParams as ConstraintLayout.LayoutParams
        params.marginStart = mContext.resources.getDimension(R.dimen.dp_14).toInt()
        ivStationStatus?.layoutParams = params
        ivStationStatus?.requestLayout()
        tvStationStatus?.visibility = View.VISIBLE
    }

    var topoView: View? = null

    /**
     * Resets the period tabs and pager to the first page without animation, then builds the
     * topology view for the station type. Only types 1, 2 and 5 have a view; any other type hides
     * the container.
     */
    fun loadTopo() {
        initIndication()
        mFragContainer.handlePageSelected(0, false)
        switchFragment(0)
        when (mStationType) {
            1 -> {
                topoView = TopoPVView(mContext, null)
                topoView?.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                // Clearing the container first ensures it holds only one topology view after
                // repeated loads.
                clTopoView?.removeAllViews()
                clTopoView?.addView(topoView)
                (topoView!! as TopoPVView).setOnCenterClickListener(object : TopoPVView.OnCenterClickListener {
                    override fun onCenterClick() {
                        startActivity(Intent(activity, DeviceListActivity::class.java).apply {
                            // A station with no id is opened with id 0.
                            putExtra("stationId", mStationId ?: 0L)
                            putExtra("wpermission", wpermission)
                        })
                    }
                })
            }
            2 -> {
                topoView = TopoMPSView(mContext, null)
                topoView?.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                clTopoView?.removeAllViews()
                clTopoView?.addView(topoView)
                (topoView!! as TopoMPSView).setOnCenterClickListener(object : TopoMPSView.OnCenterClickListener {
                    override fun onCenterClick() {
                        startActivity(Intent(activity, DeviceListActivity::class.java).apply {
                            putExtra("stationId", mStationId ?: 0L)
                            putExtra("wpermission", wpermission)
                        })
                    }
                })

                (topoView!! as TopoMPSView).setOnBatteryClickListener {
                    val listBean = mStationOverview.plantRealTimeData?.soclist as ArrayList<StationOverviewBean.PlantRealTimeDataBean.SocBean>
                    // With no SOC entries, a toast is shown and no dialog opens.
                    if (listBean.isEmpty()) {
                        ToastUtils.showShort(getString(R.string.代理商首页_无设备))
                        return@setOnBatteryClickListener
                    }
                    // The dialog shows "0" when no SOC value was reported.
                    SocDetailDialog.Builder(mContext).setSocValue((mStationOverview.plantRealTimeData?.soc
                        ?: "0")).setList(listBean).show()
                }
            }
            5 -> {
                topoView = TopoPVLOADView(mContext, null)
                topoView?.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                clTopoView?.removeAllViews()
                clTopoView?.addView(topoView)
                (topoView!! as TopoPVLOADView).setOnCenterClickListener(object : TopoPVLOADView.OnCenterClickListener {
                    override fun onCenterClick() {
                        startActivity(Intent(activity, DeviceListActivity::class.java).apply {
                            putExtra("stationId", mStationId ?: 0L)
                            putExtra("wpermission", wpermission)
                        })
                    }
                })
            }
            else -> {
                clTopoView?.visibility = View.GONE
            }
        }
        // Wait 200 ms so the newly added topology view has been measured, then size the container
        // to that height plus 24 dp; at density 3, a 600 px view gives 600 + 72 = 672 px. Any
        // failure here, such as topoView still being null, is logged and the container keeps its
        // previous height.
        lifecycleScope.launch {
            delay(200)
            try {
                clTopoView?.layoutParams = clTopoView?.layoutParams?.apply {
                    height = topoView!!.measuredHeight + SizeUtils.dp2px(24f)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Builds one tab per title, five in all. Adjust mode spreads them evenly across the indicator,
     * with 15 dp dividers between them.
     */
    private fun initIndication() {
        val titles = arrayListOf<String>(
            resources.getString(R.string.菜单_日),
            resources.getString(R.string.菜单_周),
            resources.getString(R.string.菜单_月),
            resources.getString(R.string.菜单_年),
            resources.getString(R.string.菜单_总)
        )
        val commonNavigator = CommonNavigator(mContext)
        commonNavigator.isAdjustMode = true
        val adapter = IndicationNavigatorAdapter(titles, this)
        commonNavigator.adapter = adapter

        mIndicator?.navigator = commonNavigator

        val titleContainer = commonNavigator.titleContainer
        titleContainer.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        titleContainer.dividerPadding = SizeUtils.dp2px(15f.toFloat())
        // Attaching to mFragContainer lets handlePageSelected move the tab highlight when
        // switchFragment changes the page.
        mFragContainer.attachMagicIndicator(mIndicator)
    }

    private fun dealExampleData(stationOverview: StationOverviewBean?) {
        stationOverview?.stationInfo?.setStationStatus("2")
    }

    override fun onSaveInstanceState(
        outState: Bundle
    ) {
        super.onSaveInstanceState(outState)
        // Saves the visible pager page under "fragmentIndex"; nothing is saved when there is no
        // pager.
        viewPager?.let { outState.putInt("fragmentIndex", it.currentItem) }
    }

    internal fun switchFragment(fragmentIndex: Int) {
        if (fragmentIndex < 0 && fragmentIndex < mFragments.size) {
            return
        }
        viewPager?.currentItem = fragmentIndex
        mFragContainer.handlePageSelected(fragmentIndex)
    }

    fun onActivityResultFromHome(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == CODE_EDIT_STATION) {
            when (resultCode) {
                123 -> {
                    // Result code 123 must carry "stationType" as a numeric string; a missing
                    // extra or a non-numeric value throws here.
                    val newStationType = data?.getStringExtra("stationType")!!.toInt()
                    val judgeStationType = AppUtils.judgeStationType(newStationType)
                    // A mapped type of 7 restarts the home screen by finishing the attached
                    // activity and opening HomeActivity; any other type reloads this station's
                    // overview in place.
                    if (judgeStationType == 7) {
                        val activity = getAttachActivity()
                        activity?.let {
                            ActivityUtils.finishActivity(it)
                            ActivityUtils.startActivity(it, HomeActivity::class.java)
                        }
                    } else {
                        mReload = true
                        mCurrentVM?.getStationOverview(lifecycleOwner, mContext, mStationId ?: 0)
                        // The new type is kept so the next loadTopo builds the matching topology
                        // view.
                        mStationType = judgeStationType
                    }
                }
                else -> {
                    data?.getBooleanExtra("isDelete", false)
                }
            }
        }
    }

    /**
     * Highlights the view with a rounded rectangle and shows the next-and-complete layout.
     * alwaysShow makes it appear on every call despite the show count of 1.
     */
    internal fun showNextPage(label: String, view: View, options: HighlightOptions, listener: OnLayoutInflatedListener) {
        NewbieGuide.with(this)
            .setLabel(label)
            .alwaysShow(true)
            .setShowCounts(1)
            .addGuidePage(
                GuidePage.newInstance()
                    .addHighLightWithOptions(
                        view,
                        HighLight.Shape.ROUND_RECTANGLE,
                        12 + 20,
                        12,
                        options
                    )
                    .setLayoutRes(R.layout.view_guide_next_and_complete)
                    .setOnLayoutInflatedListener(listener)
                    .setEverywhereCancelable(false)
            )
            .build()
            .show()
    }

    /**
     * Same guide as showNextPage, but it highlights a fixed rectangle instead of a view.
     */
    internal fun showRectGuide(label: String, rectF: RectF, options: HighlightOptions, listener: OnLayoutInflatedListener) {
        NewbieGuide.with(this)
            .setShowCounts(1)
            .alwaysShow(true)
            .setLabel(label)
            .addGuidePage(
                GuidePage.newInstance()
                    .addHighLightWithOptions(
                        rectF,
                        HighLight.Shape.ROUND_RECTANGLE,
                        12 + 20,
                        options
                    )
                    .setLayoutRes(R.layout.view_guide_next_and_complete)
                    .setOnLayoutInflatedListener(listener)
                    .setEverywhereCancelable(false)
            )
            .build()
            .show()
    }

    private fun isSameDay(cal1: Calendar, cal2: Calendar): Boolean {
        //从两个日 历中分别取出年、月、日，只有同时满足相等这三个条件，才返回TRUE
        return (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) && cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH))
    }
}
