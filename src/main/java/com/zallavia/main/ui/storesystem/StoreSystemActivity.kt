/*
 * Hosts the main screen: a bottom tab bar and a pager of two or three fragments. The device list
 * tab and page are added only when RoleUtil.isUser() is false. Tabs and pages are built under the
 * same role check, so a tab's index always equals its page's index. Every page change goes through
 * switchFragment or a tab click, and each moves both the pager and the FragmentContainerHelper
 * that drives the tab bar. Back asks for confirmation and then posts a logout event and returns to
 * the login screen, while every resume starts the view model heartbeat.
 */
package com.zallavia.main.ui.storesystem

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.blankj.utilcode.util.ActivityUtils
import com.hjq.base.BaseDialog
import com.hjq.base.FragmentPagerAdapter
import com.hjq.demo.R
import com.hjq.demo.ui.dialog.MessageDialog
import com.hjq.widget.layout.NoScrollViewPager
import com.zallavia.local.base.LocalVmActivity
import com.zallavia.local.base.keyevent.bean.ServiceEventBean
import com.zallavia.local.ui.loginkc541.LocalLoginKC541Activity
import com.zallavia.local.util.ModelUtil
import com.zallavia.local.util.role.RoleUtil
import com.zallavia.local.util.wifi.bean.WifiDeviceBean
import com.zallavia.local.util.wifi.listener.WifiDeviceListener

import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView

import org.greenrobot.eventbus.EventBus

/**
 *    desc   : 首页管理界面
 */

class StoreSystemActivity : LocalVmActivity<StoreSystemVm>() {


    /** Activity 所对应的 UI 布局 */
    override fun getLayoutId(): Int {
        // The layout must contain rl_container and mi_bottom, because the lazy lookups below find
        // views by those ids.
        return R.layout.activity_store_system
    }


    /**
     * 自定义属性赋值 页面视图
     */
    override fun initView() {
        loadInterface()
    }

    /** ViewPager */
    val viewPager : NoScrollViewPager? by lazy { findViewById(R.id.rl_container) }

    /** FragmentPager 适配器对象 */
    private var pagerAdapter : FragmentPagerAdapter<Fragment>? = null

    /**
     * 加载UI数据
     */
    private fun loadInterface() {

        // The tab bar is built and attached to fragContainer first, so the switchFragment call
        // reached through onNewIntent at the end of this method already updates visible tabs.
        initIndicator()

        // 创建适配器
        var adapter = FragmentPagerAdapter<Fragment>(this)

        adapter.addFragment(StoreSystemFragment.newInstance())
        // This must use the same condition as initIndicator. For a user, pages are
        // [StoreSystemFragment, StoreSystemSettingFragment] and tabs are [监控, 应用_应用], so index 1
        // is the settings page in both; for other roles it is the device list in both.
        if(!RoleUtil.isUser()){
            adapter.addFragment(StoreSystemSubDeviceListFragment.newInstance())
        }
        adapter.addFragment(StoreSystemSettingFragment.newInstance())

        viewPager?.setAdapter(adapter)

        // The adapter is stored before the call below, because onNewIntent does nothing while
        // pagerAdapter is null.
        pagerAdapter = adapter
        // The launching intent takes the same path as later intents, so a fragmentClass extra also
        // picks the starting tab.
        onNewIntent(getIntent())
    }

    /**
     * 请求WiFi设备信息
     */
    override fun initData() {
        // The listener object overrides nothing, so only the listener's own default methods run
        // when the request reports back.
        WifiDeviceBean().requestWifiDevice(object : WifiDeviceListener {})
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // 跳转到指定的 Fragment
        pagerAdapter?.let {
            // Turns the value stored under fragmentClass into an adapter position; if that lookup
            // yields -1, switchFragment returns without moving.
            switchFragment(it.getFragmentIndex(getSerializable(INTENT_KEY_IN_FRAGMENT_CLASS)))
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        viewPager?.let {
            // 保存当前 Fragment 索引位置
            outState.putInt(INTENT_KEY_IN_FRAGMENT_INDEX, it.currentItem)
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // 恢复上次的 Fragment 索引位置
        switchFragment(savedInstanceState.getInt(INTENT_KEY_IN_FRAGMENT_INDEX))
    }

    /**
     * 切换 Fragment
     */
    fun switchFragment(fragmentIndex: Int) {
        // Only -1 is rejected; other values go to the pager and helper unchecked, so callers must
        // pass an index below the page count.
        if (fragmentIndex == -1) {
            return
        }
        viewPager?.currentItem = fragmentIndex
        // The indicator is attached only to fragContainer, not to the pager, so skipping this call
        // would leave the old tab highlighted after the page changes.
        fragContainer.handlePageSelected(fragmentIndex)
    }

    /** 悬浮角标控件 */
    val miBottom: MagicIndicator? by lazy { findViewById(R.id.mi_bottom) }

    /**
     * Created eagerly with the activity, so switchFragment can use it even before initIndicator
     * attaches the tab bar.
     */
    val fragContainer = FragmentContainerHelper()

    /**
     * 同步 ViewPager 和悬浮角标的状态
     */
    private fun initIndicator() {

        // These three lists run in parallel by tab position, holding the title, the unselected
        // icon and the selected icon, and they must grow together.
        val titleList = ArrayList<String>()
        val normalList = ArrayList<Int>()
        val selectList = ArrayList<Int>()

        titleList.add(getString(R.string.监控))
        normalList.add(R.drawable.icon_tyq_control_s)
        selectList.add(R.drawable.icon_tyq_control_n)

        // Must match the role check in loadInterface, or tab indices would no longer line up with
        // page indices.
        if(!RoleUtil.isUser()){
            titleList.add(getString(R.string.设备))
            normalList.add(R.drawable.icon_tyq_shblb_s)
            selectList.add(R.drawable.icon_tyq_shblb_n)
        }

        titleList.add(getString(R.string.应用_应用))
        normalList.add(R.drawable.icon_tyq_apply_s)
        selectList.add(R.drawable.icon_tyq_apply_n)

        // 创建一个指示器
        val navigator: CommonNavigator = CommonNavigator(this)
        // Adjust mode spreads the titles across the bar's width; with getTitleWeight returning 1.0
        // for each, every tab gets an equal share.
        navigator.setAdjustMode(true)
        navigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return titleList.size
            }

            override fun getTitleView(context: Context, index:Int): IPagerTitleView {

                val commonPagerTitleView = CommonPagerTitleView(context)

                // load custom layout
                commonPagerTitleView.setContentView(R.layout.layout_bottom_head_item)
                val iv_title = commonPagerTitleView.findViewById<ImageView>(R.id.iv_title)
                val tv_title = commonPagerTitleView.findViewById<TextView>(R.id.tv_title)

                // A new title starts in its unselected look; onSelected and onDeselected then swap
                // the icon and text color as the selection moves.
                iv_title.setImageResource(normalList.get(index))
                tv_title.text = titleList.get(index)

                commonPagerTitleView.setOnPagerTitleChangeListener(object :CommonPagerTitleView.OnPagerTitleChangeListener{

                    // 选中时的显示
                    override fun onSelected(index:Int, totalCount:Int):Unit {
                        iv_title.setImageResource(selectList.get(index))
                        tv_title.setTextColor(ContextCompat.getColor(mContext, R.color.blue))
                    }

                    // 取消选中的显示
                    override fun onDeselected(index:Int, totalCount:Int):Unit {
                        iv_title.setImageResource(normalList.get(index))
                        tv_title.setTextColor(ContextCompat.getColor(mContext, R.color.kh_neutral_color_black_3c445e))
                    }

                    // onLeave and onEnter are left empty, so titles change look only on full
                    // selection, not part way through a scroll.
                    override fun onLeave(index:Int, totalCount:Int, leavePercent:Float, leftToRight:Boolean):Unit {}

                    override fun onEnter(index:Int, totalCount:Int, enterPercent:Float, leftToRight:Boolean):Unit {}

                })

                // A tap updates the helper first and then the pager, the same pair of steps
                // switchFragment takes.
                commonPagerTitleView.setOnClickListener(View.OnClickListener {
                    // 跳转页面指定位置
                    fragContainer.handlePageSelected(index)
                    viewPager?.setCurrentItem(index)
                })
                return commonPagerTitleView
            }


            override fun getIndicator(context: Context?):IPagerIndicator  {
                // 角标指示器
                val indicator: LinePagerIndicator = LinePagerIndicator(context)
                val lineHeight: Float = UIUtil.dip2px(context, 1.0).toFloat()
                // With a line height of zero the indicator line draws no visible bar, so only the
                // icon and color changes mark the selected tab.
                indicator.setLineHeight(0f)
                indicator.setRoundRadius(-lineHeight)
                indicator.setColors(ContextCompat.getColor(mContext, R.color.bg_blue))
                return indicator
            }


            override fun getTitleWeight(context: Context?, index:Int):Float {
                return 1.0f
            }
        }


        // The navigator must be set on the view before fragContainer attaches it, so the helper
        // drives a bar that already has its titles.
        miBottom?.setNavigator(navigator)
        fragContainer.attachMagicIndicator(miBottom)
    }


    /**
     * 监听窗口关闭，申请Dialog
     */
    override fun onBackPressed() {

        // super.onBackPressed is never called, so Back never closes the screen directly; the only
        // way out through Back is the dialog's confirm path.
        MessageDialog.Builder(mContext)
            .setTitle(getString(R.string.公共_温馨提示))
            .setMessage(getString(R.string.确认退出)+"?")
            .setListener(object : MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    // The logout event is posted first, and then every activity above
                    // LocalLoginKC541Activity is finished, while false keeps the login activity
                    // itself open.
                    exitLoginKC541()
                    ActivityUtils.finishToActivity(LocalLoginKC541Activity::class.java, false)
                }
            }).show()


    }

    /**
     * 发送退出BUS
     */
    private fun exitLoginKC541() {
        // The logout event wraps an inner ServiceEventBean carrying "login_exit" inside an outer
        // one tagged with the current model from ModelUtil.
        EventBus.getDefault().post(ServiceEventBean(ModelUtil.getModel(), ServiceEventBean("login_exit")))
    }

    companion object {
        // Fragment 容器意图参数
        private const val INTENT_KEY_IN_FRAGMENT_CLASS = "fragmentClass"
        /**
         * Bundle key under which the current pager index is saved and restored.
         */
        private const val INTENT_KEY_IN_FRAGMENT_INDEX = "fragmentIndex"
    }


    override fun onResume() {
        super.onResume()
        // This runs on every resume, including each return from another screen, so startHeartbeat
        // is called many times over the activity's life.
        mCurrentVM.startHeartbeat()
    }
}
