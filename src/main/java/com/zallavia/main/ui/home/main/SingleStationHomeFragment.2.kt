package com.zallavia.main.ui.home.main

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.flyco.roundview.RoundLinearLayout
import com.hjq.bar.TitleBar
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

// Home screen for a single station: view lookups, view-model references and display state.
class SingleStationHomeFragment : AppVmFragment<StationVm>() {

    var wpermission = false

    val viewPager: NoScrollViewPager by binding(R.id.viewpage)
    val mlInforCard: ConstraintLayout by binding(R.id.cl_infor_card)
    val mIndicator: MagicIndicator by binding(R.id.magic_indicator)
    val mlContainer: MotionLayout by binding(R.id.ml_container)
    val clMoreInfo: ConstraintLayout by binding(R.id.cl_more_info)
    val ivCardBg: AppCompatImageView by binding(R.id.iv_card_bg)
    val ivWeather: AppCompatImageView by binding(R.id.iv_weather)
    val ivWeather2: AppCompatImageView by binding(R.id.iv_weather_2)
    val ivWeather3: AppCompatImageView by binding(R.id.iv_weather_3)
    val tvWeatherNote: AppCompatTextView by binding(R.id.tv_weather_note)
    val ivCardClose: AppCompatImageView by binding(R.id.iv_card_close)
    val ivCardOpen: AppCompatImageView by binding(R.id.iv_card_open)
    val clControl: ConstraintLayout by binding(R.id.cl_control)
    val tvStationName: AppCompatTextView by binding(R.id.tv_station_name)
    val tvStationType: AppCompatTextView by binding(R.id.tv_station_type)
    val tvStationdVolume: AppCompatTextView by binding(R.id.tv_station_volume)
    val tvStationEsVolume: AppCompatTextView by binding(R.id.tv_station_es_volume)
    val tvStationAddress: AppCompatTextView by binding(R.id.tv_station_address)
    val clTopoView: LinearLayout by binding(R.id.ll_topo_view)
    val tvStationStatus: AppCompatTextView by binding(R.id.tv_station_status)
    val ivStationStatus: AppCompatImageView by binding(R.id.iv_station_status)
    val clStationNote: ConstraintLayout by binding(R.id.cl_statue_note)
    val clBottom: ConstraintLayout by binding(R.id.cl_bottom)
    val ivStationHistory: AppCompatImageView by binding(R.id.iv_station_history)
    val ivScan: ImageView by binding(R.id.iv_scan)
    val ivEditStation: AppCompatImageView by binding(R.id.iv_edit_station)
    val ivStationRelate: AppCompatImageView by binding(R.id.iv_station_relate)
    val ivArray: AppCompatImageView by binding(R.id.iv_array_pic)
    val vArray: View by binding(R.id.v_clicker)
    val svContent: LockableNestedScrollView by binding(R.id.sv_content)
    val clOverView: ConstraintLayout by binding(R.id.cl_scroll_content)
    val ivElecIcon: AppCompatImageView by binding(R.id.iv_elec_icon)
    val tvElecUnit: AppCompatTextView by binding(R.id.tv_elec_unit)
    val tvElec: AppCompatTextView by binding(R.id.tv_elec)
    val tvProfitUnit: AppCompatTextView by binding(R.id.tv_profit_unit)
    val tvProfit: AppCompatTextView by binding(R.id.tv_profit)
    val srlFresh: SmartRefreshLayout by binding(R.id.srl_fresh)
    val ivTopoQuest: AppCompatImageView by binding(R.id.iv_topology_quest)
    val tvStationWorkMode: AppCompatTextView by binding(R.id.tv_work_mode)
    /**
     * These energy and announcement views are private; the views bound above are public, so other
     * code can reach those directly.
     */
    private val tvHomeEnergyCo2: AppCompatTextView by binding(R.id.tv_home_page_energy_co_2)
    private val tvHomeEnergyCo2Unit: AppCompatTextView by binding(R.id.tv_home_page_energy_2unit)
    private val tvHomeEnergyCoal: AppCompatTextView by binding(R.id.tv_home_page_energy_coal)
    private val tvHomeEnergyCoalUnit: AppCompatTextView by binding(R.id.tv_home_page_energy_coal_unit)
    private val tvHomeEnergyTree: AppCompatTextView by binding(R.id.tv_home_page_energy_tree)
    private val tvHomeEnergyTreeUnit: AppCompatTextView by binding(R.id.tv_home_page_energy_tree_unit)
    private val llAnnouncement: RoundLinearLayout by binding(R.id.ll_home_announce)
    private val tvAnnouncementTitle: TextView by binding(R.id.tv_home_announce_title)
    private val tvAnnouncement: TextView by binding(R.id.tv_home_announcement)
    private val ivQuestion: AppCompatImageView by binding(R.id.iv_home_quest)
    val tbTitle: TitleBar by binding(R.id.tb_title)
    val clHomeEnergy: ConstraintLayout by binding(R.id.rl_home_energy)
    val clTopologyQuest: ConstraintLayout by binding(R.id.cl_topology_quest)
    val layoutWeather: View by binding(R.id.layout_weather)
    val ivCopyInfo: View by binding(R.id.iv_copy_info)
    var mMsgDotShow = false

    /**
     * Null until a station id is set.
     */
    var mStationId: Long? = null
    val CODE_EDIT_STATION = 0
    var mOpenCard = false

    //当前状态
    var statueShort = false
    /**
     * Both sizes start at 0 until something assigns them.
     */
    var clStatueWidth = 0
    var clStatueHeight = 0

    /**
     * One helper is created with each fragment instance and lives as long as that instance.
     */
    val mFragContainer = FragmentContainerHelper()
    var mReload = false

    //底部是否滑动到顶部
    var isBottomMove = false

    var workModebatchSet = false

    /**
     * lateinit: reading this before it is assigned throws UninitializedPropertyAccessException, so
     * assign it before any code reads it. mHomeInfoVm, mMineVm and mAgentHomeVm below follow the
     * same rule.
     */
    lateinit var mStationOverview: StationOverviewBean

    var currentStatue: String = ""

    var isFirstShortStatue: Boolean = false
    var topoView: View? = null

    /**
     * Nullable, unlike the lateinit view models below, so callers must handle null.
     */
    var mWorkModeVm: WorkModeVm? = null
    lateinit var mHomeInfoVm: HomeVm
    lateinit var mMineVm: MineVm
    lateinit var mAgentHomeVm: HomeAgentVm

    var mStationType = 0

    /**
     * Declared var, so this list, unlike workModeList, can be swapped for a new instance. Code
     * holding the old reference then keeps the old contents.
     */
    var mWorkNameList = ArrayList<DeviceYkStatusItemBean>()
    var topoQuestionList = ArrayList<ImageListNoteBean>()

    var mSelectWorkMode: StationOverviewBean.WorkModesBean? = null
    /**
     * Declared val, so the list reference never changes and any holder of it sees updates. Change
     * the contents in place rather than replacing the list.
     */
    val workModeList = ArrayList<StationOverviewBean.WorkModesBean>()

    /**
     * Starts at 1, not 0.
     */
    var mFragmentIndex: Int = 1

    /**
     * Every view id bound through binding(...) above is looked up in this layout, so each id must
     * exist in it.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_single_station_home
    }


}
