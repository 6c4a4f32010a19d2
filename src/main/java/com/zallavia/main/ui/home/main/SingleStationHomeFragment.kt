package com.zallavia.main.ui.home.main

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.flyco.roundview.RoundLinearLayout
import com.hjq.bar.TitleBar
import com.hjq.base.FragmentPagerAdapter
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmFragment
import com.hjq.demo.ui.dialog.ImageListNoteBean
import com.hjq.demo.widget.LockableNestedScrollView
import com.hjq.widget.layout.NoScrollViewPager
import com.zallavia.main.ui.device.workmode.WorkModeVm
import com.zallavia.main.ui.device.workmode.bean.DeviceYkStatusItemBean
import com.zallavia.main.ui.home.mine.MineVm
import com.zallavia.main.ui.homeagent.main.module.HomeAgentVm
import com.zallavia.main.ui.station.StationOverviewBean
import com.zallavia.main.ui.station.StationVm
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.MagicIndicator

/**
 * Home screen for a single station. Its station id and type are passed as fragment arguments
 * through newInstance.
 */
class SingleStationHomeFragment : AppVmFragment<StationVm>() {

    private val CODE_EDIT_STATION = 17

    private var mStationId: Long? = null
    /**
     * Each lazy lookup below runs once, on first access, and its result is kept for the life of
     * this fragment instance. If it is first read before mView is set, the cached value stays
     * null. If the view is later rebuilt, the cached value is still the earlier view.
     */
    private val viewPager by lazy { mView?.findViewById<NoScrollViewPager>(R.id.rl_container) }
    internal val mFragments = ArrayList<Fragment>()
    private var mFragmentIndex = 0

    private var isBottomMove = false
    private var topoView: View? = null

    private var pagerAdapter: FragmentPagerAdapter<Fragment>? = null


    private val mFragContainer = FragmentContainerHelper()

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException, so every
     * reader must run after the overview has been stored.
     */
    lateinit var mStationOverview: StationOverviewBean

    private var mReload = false

    /**
     * Holds 1 until a type is assigned, so code that runs earlier sees that default rather than
     * the type passed to newInstance.
     */
    private var mStationType: Int = 1

    private val mlInforCard by lazy { mView?.findViewById<ConstraintLayout>(R.id.cl_station_detail_info) }
    private val mIndicator by lazy { mView?.findViewById<MagicIndicator>(R.id.mi_station_detail_bottom) }
    private val mlContainer by lazy { mView?.findViewById<MotionLayout>(R.id.ml_station_detail_container) }
    private val clMoreInfo by lazy { mView?.findViewById<ConstraintLayout>(R.id.cl_station_detail_more_info) }
    private val ivCardBg by lazy { mView?.findViewById<AppCompatImageView>(R.id.ifv_station_detail_bg) }
    private val ivWeather by lazy { mView?.findViewById<AppCompatImageView>(R.id.iv_station_detail_weather) }
    private val ivWeather2 by lazy { mView?.findViewById<AppCompatImageView>(R.id.iv_station_detail_weather2) }
    private val ivWeather3 by lazy { mView?.findViewById<AppCompatImageView>(R.id.iv_station_detail_weather3) }
    private val tvWeatherNote by lazy {
        mView?.findViewById<AppCompatTextView>(R.id.tv_station_detail_weather_note)
    }

    private val ivCardClose by lazy { mView?.findViewById<AppCompatImageView>(R.id.iv_station_detail_close) }
    private val ivCardOpen by lazy { mView?.findViewById<AppCompatImageView>(R.id.iv_station_detail_more) }
    private val clControl by lazy { mView?.findViewById<ConstraintLayout>(R.id.cl_station_detail_control) }

    private val tvStationName by lazy { mView?.findViewById<AppCompatTextView>(R.id.tv_station_detail_name) }
    private val tvStationType by lazy { mView?.findViewById<AppCompatTextView>(R.id.tv_station_detail_type) }
    private val tvStationdVolume by lazy { mView?.findViewById<AppCompatTextView>(R.id.tv_station_detail_volume) }
    private val tvStationEsVolume by lazy { mView?.findViewById<AppCompatTextView>(R.id.tv_station_detail_es_volume) }
    private val tvStationAddress by lazy { mView?.findViewById<AppCompatTextView>(R.id.tv_station_detail_address) }
    private val clTopoView by lazy { mView?.findViewById<LinearLayout>(R.id.cl_station_detail_topology) }
    private val tvStationStatus by lazy { mView?.findViewById<AppCompatTextView>(R.id.tv_station_detail_statue) }
    private val ivStationStatus by lazy { mView?.findViewById<AppCompatImageView>(R.id.iv_station_detail_statue) }
    private val clStationNote by lazy { mView?.findViewById<ConstraintLayout>(R.id.cl_station_detail_note) }
    private val clBottom by lazy { mView?.findViewById<ConstraintLayout>(R.id.cl_station_detail_bottom_view) }


    private val ivStationHistory by lazy { mView?.findViewById<AppCompatImageView>(R.id.iv_station_detail_history) }
    private val ivScan by lazy { mView?.findViewById<ImageView>(R.id.iv_station_detail_qrcode) }
    private val ivEditStation by lazy { mView?.findViewById<AppCompatImageView>(R.id.iv_station_detail_info) }
    private val ivStationRelate by lazy { mView?.findViewById<AppCompatImageView>(R.id.iv_station_detail_relate) }

    private val ivArray by lazy { mView?.findViewById<AppCompatImageView>(R.id.iv_station_detail_more_array_up) }
    private val vArray by lazy { mView?.findViewById<View>(R.id.v_station_detail_swipe) }
    private val svContent by lazy { mView?.findViewById<LockableNestedScrollView>(R.id.sv_station_detail_container) }

    private val clOverView by lazy { mView?.findViewById<ConstraintLayout>(R.id.cl_overview) }
    private val ivElecIcon by lazy { mView?.findViewById<AppCompatImageView>(R.id.iv_station_detail_elec) }
    private val tvElecUnit by lazy { mView?.findViewById<AppCompatTextView>(R.id.tv_station_detail_elec_unit) }
    private val tvElec by lazy { mView?.findViewById<AppCompatTextView>(R.id.tv_station_detail_elec_value) }
    private val tvProfitUnit by lazy { mView?.findViewById<AppCompatTextView>(R.id.tv_station_detail_profit_unit) }
    private val tvProfit by lazy { mView?.findViewById<AppCompatTextView>(R.id.tv_station_detail_profit_value) }

    private val srlFresh by lazy { mView?.findViewById<SmartRefreshLayout>(R.id.srl_station_detail_refresh) }
    private val ivTopoQuest by lazy { mView?.findViewById<AppCompatImageView>(R.id.iv_topo_quest) }

    private val tvStationWorkMode by lazy { mView?.findViewById<AppCompatTextView>(R.id.tv_station_work_mode) }

    private val tvHomeEnergyCo2 by lazy { mView?.findViewById<AppCompatTextView>(R.id.tv_home_energy_co2) }
    private val tvHomeEnergyCo2Unit by lazy { mView?.findViewById<AppCompatTextView>(R.id.tv_home_energy_co2_unit) }
    private val tvHomeEnergyCoal by lazy { mView?.findViewById<AppCompatTextView>(R.id.tv_home_energy_coal) }
    private val tvHomeEnergyCoalUnit by lazy { mView?.findViewById<AppCompatTextView>(R.id.tv_home_energy_coal_unit) }
    private val tvHomeEnergyTree by lazy { mView?.findViewById<AppCompatTextView>(R.id.tv_home_energy_tree) }
    private val tvHomeEnergyTreeUnit by lazy { mView?.findViewById<AppCompatTextView>(R.id.tv_home_energy_tree_unit) }

    private val llAnnouncement by lazy { mView?.findViewById<RoundLinearLayout>(R.id.llAnnouncement) }
    private val tvAnnouncementTitle by lazy { mView?.findViewById<TextView>(R.id.tvAnnouncementTitle) }
    private val tvAnnouncement by lazy { mView?.findViewById<TextView>(R.id.tvAnnouncement) }
    private val ivQuestion by lazy { mView?.findViewById<AppCompatImageView>(R.id.iv_question) }
    private val tbTitle by lazy { mView?.findViewById<TitleBar>(R.id.tb_title_for_immersion) }
    private val clHomeEnergy by lazy { mView?.findViewById<ConstraintLayout>(R.id.cl_home_energy) }
    private val clTopologyQuest by lazy { mView?.findViewById<ConstraintLayout>(R.id.cl_station_detail_topology_quest) }
    private val layoutWeather by lazy { findViewById<View>(R.id.layout_weather) }

    private var clStatueHeight = 0
    private var clStatueWidth = 0
    private var statueShort = false

    private var mSelectWorkMode: StationOverviewBean.WorkModesBean? = null
    private var mWorkNameList = ArrayList<DeviceYkStatusItemBean>()

    /**
     * Like the other lateinit view models here, this must be assigned before first use or the read
     * throws.
     */
    lateinit var mHomeInfoVm: HomeVm
    lateinit var mMineVm: MineVm
    private var mWorkModeVm: WorkModeVm? = null
    private var mMsgDotShow = false

    private var topoQuestionList = ArrayList<ImageListNoteBean>()

    lateinit var mAgentHomeVm: HomeAgentVm

    private var mWeatherGone: Boolean = false
    private var mOpenCard: Boolean = false

    private val ivCopyInfo by lazy { findViewById<View>(R.id.tv_station_copy) }

    private var wpermission = true

    private var currentStatue = "0"

    private var isFirstShortStatue = true

    private var workModebatchSet = false

    private val workModeList = ArrayList<StationOverviewBean.WorkModesBean>()

    companion object {

        private const val INTENT_KEY_IN_FRAGMENT_CLASS = "fragmentClass"
        private const val INTENT_KEY_IN_FRAGMENT_INDEX = "fragmentIndex"

        // Use this instead of passing values to a constructor. The framework recreates fragments
        // through the no-argument constructor and restores only the arguments bundle, so values
        // passed any other way would be lost.
        fun newInstance(stationId: Long, stationType: Int): SingleStationHomeFragment {
            val homeFragment = SingleStationHomeFragment()
            val bundle = Bundle()
            // The keys are plain literals, so any code that reads them back from arguments must
            // use exactly "stationId" and "stationType".
            bundle.putLong("stationId", stationId)
            bundle.putInt("stationType", stationType)
            // Arguments must be set before the fragment is attached. Here they are set right after
            // construction, before the instance is returned.
            homeFragment.arguments = bundle
            return homeFragment
        }
    }

}
