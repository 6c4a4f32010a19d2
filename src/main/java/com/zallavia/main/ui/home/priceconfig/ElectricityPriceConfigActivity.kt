/*
 * Hosts the electricity price configuration screen. It picks its mode from the launching intent's
 * "type" extra and embeds an ElectricityPriceConfigFragment in the container, which does the
 * editing. For station pricing (type 2), a debounced mode row opens StationModeDialog. The chosen
 * mode updates the header labels, switches between the price container and the suggestion text,
 * and is passed on to the fragment. The fragment reports a mode title through ModeTitleListener,
 * which writes to the header only until the user picks a mode. Saving is requested by posting an
 * event on the default EventBus rather than done here.
 */
package com.zallavia.main.ui.home.priceconfig

import com.alibaba.android.arouter.facade.annotation.Route
import com.hjq.demo.other.RouteMrg
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.blankj.utilcode.util.ToastUtils
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.ui.dialog.MessageDialog
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.ui.home.priceconfig.dialog.StationModeDialog
import com.zallavia.main.ui.home.priceconfig.listener.ModeTitleListener
import com.zallavia.main.util.ClickUtil
import org.greenrobot.eventbus.EventBus

@Route(path = RouteMrg.ELECTRICITY_PRICE_CONFIG)
class ElectricityPriceConfigActivity : AppVmActivity<ElectricityPriceConfigVm>() {

    /**
     * Each view is looked up once on first access, so none may be touched before the layout from
     * getLayoutId is set; the !! throws if the id is missing from that layout.
     */
    val clElecSelectMode: ConstraintLayout by lazy {
        findViewById<ConstraintLayout>(R.id.cl_elec_mode)!!
    }
    val tvElecModeNote: AppCompatTextView by lazy {
        findViewById<AppCompatTextView>(R.id.tv_elec_mode_note)!!
    }
    val tvElecMode: AppCompatTextView by lazy {
        findViewById<AppCompatTextView>(R.id.tv_elec_mode)!!
    }
    val rlContainer: FrameLayout by lazy {
        findViewById<FrameLayout>(R.id.rl_elec_container)!!
    }
    val tvSuggest: AppCompatTextView by lazy {
        findViewById<AppCompatTextView>(R.id.tv_elec_mode_suggest)!!
    }

    /**
     * Set to false once a mode is chosen in the dialog, so later onModeTitle callbacks from the
     * fragment no longer overwrite tvElecModeNote.
     */
    var changeModeTitle = true

    override fun getLayoutId(): Int = R.layout.activity_electricity_price_config
    override fun initView() {
    }

    /**
     * The title bar's back button asks for confirmation first: only Confirm finishes the activity,
     * while Cancel leaves it open.
     */
    override fun onLeftClick(view: View) {
        //电价设置提示
        with(MessageDialog.Builder(mContext)) {
            setTitle(getString(R.string.公共_温馨提示))
            setMessage(getString(R.string.电价配置_确认退出电价配置))
            setConfirm(getString(R.string.弹窗_确定))
            setCancel(getString(R.string.弹窗_取消))
            setListener(object : MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    finish()
                }

                override fun onCancel(dialog: BaseDialog?) {
                }

            })
            show()
        }
    }

    var priceConfigFragment: ElectricityPriceConfigFragment? = null

    override fun initData() {
        // type defaults to 0 when the extra is absent. 0, or any value other than 1 to 3, matches
        // no branch, and the fragment is still created with the raw values.
        val type: Int = intent.getIntExtra("type", 0)
        val id: String? = intent.getStringExtra("stationId")
        val companyId: String? = intent.getStringExtra("companyId")
        when (type) {
            1 -> {
                tvElecMode.text = getString(R.string.电价配置_用户电价)
            }
            2 -> {
                // Station pricing needs a stationId; dealStationMode also reveals the mode
                // selector row.
                dealStationMode(type, id)
            }
            3 -> {
                tvElecMode.text = getString(R.string.电价配置_代理商电价)
                // Agent pricing requires a companyId. If it is null or empty, the activity shows a
                // toast, finishes and returns before any fragment is created.
                if (companyId.isNullOrEmpty()) {
                    ToastUtils.showShort(R.string.公共_未知错误)
                    finish()
                    return
                }
            }
        }
        // The fragment is kept in a field so that the mode dialog can later call hasUserId and
        // setStationMode on it.
        priceConfigFragment = ElectricityPriceConfigFragment.newInstance(type, id, companyId)
        priceConfigFragment?.modeTitleListener = object : ModeTitleListener {
            override fun onModeTitle(title: String?) {
                // Station pricing shows the fragment's mode title until the user picks a mode
                if (type == 2 && changeModeTitle) {
                    tvElecModeNote.text = title
                }
            }
        }
        replaceFragment(
            R.id.rl_elec_container,
            priceConfigFragment
        )
    }

    private fun dealStationMode(type: Int, id: String?) {
        //电站电价设置
        if (id.isNullOrEmpty()) {
            ToastUtils.showShort(R.string.公共_未知错误)
            finish()
            return
        }
        clElecSelectMode.visibility = View.VISIBLE
        // Debounced so that rapid repeated taps open only one dialog.
        ClickUtil.applySingleDebouncing(clElecSelectMode) {
            showModeDialog()
        }
    }

    private fun showModeDialog() {
        with(StationModeDialog.Builder(this)) {
            // The user-mode option is offered only when the fragment reports a user id; it is
            // false if no fragment exists.
            showUserMode(priceConfigFragment?.hasUserId() ?: false)
            setListener(object : StationModeDialog.OnListener {
                override fun onSelected(dialog: BaseDialog, type: Int) {
                    changeModeTitle = false
                    // Choosing 3 hides the price container with INVISIBLE, which keeps its space,
                    // and shows the suggestion text; choosing 2 reverses this. Any other value
                    // only clears the flag and is still forwarded to the fragment.
                    when (type) {
                        2 -> {
                            tvElecModeNote.text = getString(R.string.电价配置_自定义电价)
                            tvElecMode.text = getString(R.string.电价配置_使用自定义电价描述)
                            rlContainer.visibility = View.VISIBLE
                            tvSuggest.visibility = View.GONE
                        }
                        3 -> {
                            tvElecModeNote.text = getString(R.string.电价配置_跟随代理商电价)
                            tvElecMode.text = getString(R.string.电价配置_使用代理商电价描述)
                            rlContainer.visibility = View.INVISIBLE
                            tvSuggest.visibility = View.VISIBLE
                        }
                    }
                    priceConfigFragment?.setStationMode(type)
                }
            })
        }.show()
    }


    override fun onRightClick(view: View) {
        // A simple user gets a toast and no save event is posted.
        if (LocalUserManager.isSimpleUser()) {
            ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
        } else {
            // The save itself is carried out by whatever subscribes to this ACTION_SAVE_START
            // event on the default bus.
            EventBus.getDefault().post(
                ElectricityPriceConfigAction("ACTION_SAVE_START")
            )
        }
    }
}
