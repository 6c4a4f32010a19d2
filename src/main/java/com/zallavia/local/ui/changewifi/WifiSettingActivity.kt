/*
 * Manages the device's Wi-Fi from one screen, showing the current connection in a header and the
 * scanned access points in a list. Pull-to-refresh and the two refresh icons ask the view model
 * for the header info, the scan list or both. The observers in initData draw the results and stop
 * the icon spins one second later. Choosing an access point or the "other" entry opens a dialog
 * whose confirm calls setWifiPassword. Its result either shows a success tip and reloads the data
 * twice, or shows a failure tip.
 */
package com.zallavia.local.ui.changewifi

import com.hjq.demo.other.RouteMrg
import com.alibaba.android.arouter.facade.annotation.Route
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ThreadUtils
import com.daimajia.androidanimations.library.YoYo
import com.hjq.base.BaseAdapter
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.ui.dialog.PasswordInputDialog
import com.hjq.demo.ui.dialog.TipsDialog
import com.hjq.demo.widget.anim.AlphaAnimator
import com.hjq.demo.widget.anim.RotaionAnimator
import com.zallavia.local.base.LocalVmActivity
import com.zallavia.local.ui.changewifi.adapter.WifiInfoAdapter
import com.zallavia.local.ui.changewifi.bean.WifiScanBean
import com.zallavia.local.ui.changewifi.dialog.CustomWifiDialog
import com.zallavia.local.ui.changewifi.module.WifiSettingVm
import com.zallavia.local.util.wifi.WifiDeviceUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout

@Route(path = RouteMrg.WIFI_SETTING)
class WifiSettingActivity : LocalVmActivity<WifiSettingVm>() {

    val tvWifiName: TextView? by lazy { findViewById(R.id.tvWifiName) }
    val tvWifiStatus: TextView? by lazy { findViewById(R.id.tvWifiStatus) }
    val recycleView: RecyclerView? by lazy { findViewById(R.id.recycleView) }
    val refreshLayout: SmartRefreshLayout? by lazy { findViewById(R.id.refreshLayout) }
    val ncvContent: NestedScrollView? by lazy { findViewById(R.id.ncvContent) }
    val llContent: LinearLayout? by lazy { findViewById(R.id.llContent) }
    val ivCurrentRefresh: ImageView? by lazy { findViewById(R.id.ivCurrentRefresh) }
    val ivCurrentAvailable: ImageView? by lazy { findViewById(R.id.ivCurrentAvailable) }
    /**
     * Each dialog is kept so that opening it again first dismisses the old one, and so onDestroy
     * can dismiss it.
     */
    var otherDialog: BaseDialog? = null
    var passwordDialog: BaseDialog? = null
    lateinit var adapter: WifiInfoAdapter

    /**
     * Each handle belongs to one icon's endless spin, which the matching observer or onDestroy
     * stops.
     */
    var currentRefreshAnim: YoYo.YoYoString? = null
    var currentAvailableAnim: YoYo.YoYoString? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_wifi_setting
    }

    override fun initView() {
        statusBarConfig.statusBarDarkFont(false).init()

        setOnClickListener(R.id.tvOther, R.id.ivCurrentRefresh, R.id.ivCurrentAvailable)

        adapter = WifiInfoAdapter(this)
        adapter.setOnItemClickListener(object : BaseAdapter.OnItemClickListener {
            override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
                val wifiAp = adapter.getItem(position)
                if (wifiAp != null) {
                    showPassowordDialog(wifiAp)
                }
            }
        })
        recycleView?.adapter = adapter


        refreshLayout?.setEnableLoadMore(false)
        // The spinner stays until the wifiScan observer calls finishRefresh, so it follows the
        // list load and not the header load.
        refreshLayout?.setOnRefreshListener {
            mCurrentVM.refreshHeadInfo()
            mCurrentVM.refreshWifiList()
        }


    }

    override fun onClick(view: View) {
        val id = view.id
        // The other icon branches mirror this one: each restarts one icon's spin and requests only
        // its own data.
        if (id == R.id.tvOther) {
            showOtherDialog()
        }else if(id == R.id.ivCurrentRefresh){
            ivCurrentRefresh?.let {
                // repeat(YoYo.INFINITE) spins without end; the currentWifiInfo observer is what stops it.
                currentRefreshAnim?.stop()
                currentRefreshAnim = YoYo.with(RotaionAnimator(it.measuredWidth.toFloat()))
                    .duration(2000)
                    .repeat(YoYo.INFINITE)
                    .playOn(it)
            }
            mCurrentVM.refreshHeadInfo()

        }else if(id == R.id.ivCurrentAvailable){
            ivCurrentAvailable?.let {
                // Stopping any earlier spin first keeps repeated taps from stacking animations on
                // the icon.
                currentAvailableAnim?.stop()
                currentAvailableAnim = YoYo.with(RotaionAnimator(it.measuredWidth.toFloat()))
                    .duration(2000)
                    .repeat(YoYo.INFINITE)
                    .playOn(it)
            }
            mCurrentVM.refreshWifiList()

        }
    }

    private fun showOtherDialog() {
        otherDialog?.dismiss()
        otherDialog = CustomWifiDialog.Builder(this)
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            .setAutoDismiss(false)
            .setListener(object : CustomWifiDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog, name: String, password: String) {
                    // autoDismiss is off, so an empty name leaves the dialog open with a toast;
                    // the password may be empty.
                    if (TextUtils.isEmpty(name)) {
                        toast(R.string.网络配置_请输入WiFi名称)
                        return
                    }
                    // The dialog is closed only after the name has passed the check.
                    dialog?.dismiss()
                    mCurrentVM.setWifiPassword(name, password)

                }

                override fun onCancel(dialog: BaseDialog) {
                    dialog?.dismiss()
                }

            })
            .create()
        otherDialog?.show()
    }

    private fun showPassowordDialog(item: WifiScanBean.WifiAp) {
        passwordDialog?.dismiss()
        passwordDialog = PasswordInputDialog.Builder(this)
            .setTitle(item.ssid)
            .setHint(R.string.网络配置_请输入密码)
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
            .setListener(object : PasswordInputDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?, content: String) {
                    // A null SSID is sent as an empty name; the typed password is passed on
                    // unchecked.
                    mCurrentVM.setWifiPassword(item.ssid.orEmpty(), content)
                }

                override fun onCancel(dialog: BaseDialog?) {
                }
            })
            .create()
        passwordDialog?.show()
    }

    override fun initData() {
        // Only these two action strings are handled; any other action is ignored.
        mCurrentVM.mAction.observe(this, Observer {
            when (it?.action) {
                "showWaitingDialog" -> showDialog()
                "dismissWaitingDialog" -> hideDialog()
            }
        })
        mCurrentVM.currentWifiInfo.observe(this) {
            // The stop is scheduled before the null check, so a null result still ends the spin,
            // one second after it arrives.
            ThreadUtils.runOnUiThreadDelayed({
                currentRefreshAnim?.stop()
                ivCurrentRefresh?.clearAnimation()
            }, 1000)
            if (it == null) {
                return@observe
            }
            // The concatenation makes a null SSID show as the text "null".
            tvWifiName?.text="" + it.ssid
            // Only the exact state "connected" gets the blue colour; any other state, null
            // included, is grey.
            val color =
                if ("connected" == it.state) R.color.kh_primary_color_blue_1478b0 else R.color.kh_neutral_color_black_909cbe
            tvWifiStatus?.setTextColor(ContextCompat.getColor(mContext, color))
            tvWifiStatus?.text = WifiDeviceUtil.getWIfiStatusDesc(it.state)
        }
        mCurrentVM.wifiScan.observe(this) {
            ThreadUtils.runOnUiThreadDelayed({
                currentAvailableAnim?.stop()
                ivCurrentAvailable?.clearAnimation()
            }, 1000)
            refreshLayout?.finishRefresh()
            // Only the first scan result fades the content in; later results just replace the
            // adapter data.
            if (llContent?.visibility == View.GONE) {
                YoYo.with(AlphaAnimator())
                    .duration(500)
                    .playOn(llContent)
                llContent?.visibility = View.VISIBLE
            }
            // The adapter's data is replaced with the scan's ap list, which may be null.
            adapter.setData(it?.ap)
        }
        mCurrentVM.wifiResult.observe(this) {
            // False shows the failure tip and does no reload.
            if (it) {
                // Scrolling to the top brings the header into view, where the new connection will
                // appear.
                ncvContent?.smoothScrollTo(0,0)
                //设置wifi成功，弹窗
                TipsDialog.Builder(this)
                    .setIcon(TipsDialog.ICON_FINISH)
                    .setMessage(R.string.网络配置_WiFi设置成功)
                    .show()
                //刷新两次当前连接信息和wifi列表
                ThreadUtils.runOnUiThreadDelayed({
                    // The first reload comes 2 s after success and the second 8 s after, each
                    // fetching both header and list.
                    mCurrentVM.refreshHeadInfo()
                    mCurrentVM.refreshWifiList()
                }, 2 * 1000)
                ThreadUtils.runOnUiThreadDelayed({
                    mCurrentVM.refreshHeadInfo()
                    mCurrentVM.refreshWifiList()
                }, 8 * 1000)

            } else {
                //设置wifi失败，弹窗
                showTipDialog(
                    getString(R.string.配置网络_WiFi连接失败),
                    getString(R.string.我知道了)
                )
            }

        }

        // This starts the first load: after 500 ms the refresh listener fetches both the header
        // and the list.
        refreshLayout?.autoRefresh(500)
    }


    override fun onDestroy() {
        // The spins repeat without end, so they are stopped and cleared here along with any open
        // dialogs before the activity is destroyed.
        currentRefreshAnim?.stop()
        currentAvailableAnim?.stop()
        ivCurrentRefresh?.clearAnimation()
        ivCurrentAvailable?.clearAnimation()
        otherDialog?.dismiss()
        passwordDialog?.dismiss()
        super.onDestroy()
    }
}
