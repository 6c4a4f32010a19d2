/*
 * Lets the user view and change a device's work mode, choosing among up to six modes described by
 * a JSON list of DeviceYkStatusItemBean entries (key, name, code) passed in the intent. initView
 * parses that list, shows only the rows whose keys appear, reads the current mode code and the
 * device id or batch ids, and builds one fragment per mode. Tapping a row opens a confirm dialog.
 * On confirm, workModeSelect highlights the row, records the code in modeTypeCode and the activity
 * result, and shows the matching fragment; savePointValue then sends the code, except for simple
 * users. Leaving from the peak or energy page first asks whether to drop unsaved time-slot edits.
 */
package com.zallavia.main.ui.device.workmode

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.reflect.TypeToken
import com.hjq.bar.OnTitleBarListener
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.ui.dialog.MessageDialog
import com.zallavia.base.widget.MyTitleBar
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.ui.device.workmode.bean.DeviceYkStatusItemBean
import com.zallavia.main.util.ClickUtil

class WorkModeActivity : AppVmActivity<WorkModeVm>() {


    /**
     * Holds the mode code as used in DeviceYkStatusItemBean.code; it is 0 when no "modeType" extra
     * is given, -1 marks batch mode, and after each selection it holds the chosen code, which
     * findKeyByCode turns back into a key.
     */
    var modeTypeCode = 0
    /**
     * Both fragments are assigned in initView; onBackPressed and resetChangeConfig call into them,
     * so those must not run before initView.
     */
    lateinit var modePeekFragment: ModePeakFragment
    lateinit var modeEnergySchedulingFragment: ModeEnergySchedulingFragment
    /**
     * Set only when the "modeType" extra parses to -1; in that case no row is preselected and
     * mDeviceId takes the "deviceIds" extra instead of a single id.
     */
    private var mBatchMode = false
    // 标题区域
    private val tbTitle: MyTitleBar? by lazy {
        findViewById(R.id.tb_device_work_mode_menu_more_title)
    }

    /**
     * 自发自用
     */
    private val clSelfUse: ConstraintLayout? by lazy {
        findViewById(R.id.cl_work_mode_self_use)
    }
    private val ivSelfUse: AppCompatImageView? by lazy {
        findViewById(R.id.iv_work_mode_self_use)
    }
    private val tvSelfUse: AppCompatTextView? by lazy {
        findViewById(R.id.tv_work_mode_self_use)
    }
    private val ivSelfUseQues: AppCompatImageView? by lazy {
        findViewById(R.id.iv_work_mode_self_use_selected)
    }
    /**
     * Filled in initView with the row's container, icon, label and help icon, so workModeSelect
     * flips isSelected on all four views of a row together; the other group lists below work the
     * same way.
     */
    private val groupSelf: MutableList<View> = ArrayList()

    /**
     * 后备电源模式
     */
    private val clBackup: ConstraintLayout? by lazy {
        findViewById(R.id.cl_work_mode_backup)
    }
    private val ivBackup: AppCompatImageView? by lazy {
        findViewById(R.id.iv_work_mode_backup)
    }
    private val tvBackup: AppCompatTextView? by lazy {
        findViewById(R.id.tv_work_mode_backup)
    }
    private val ivBackupQues: AppCompatImageView? by lazy {
        findViewById(R.id.iv_work_mode_backup_selected)
    }
    private val groupBackup: MutableList<View> = ArrayList()

    /**
     * 削峰填谷
     */
    private val clPeak: ConstraintLayout? by lazy {
        findViewById(R.id.cl_work_mode_peak)
    }
    private val ivPeak: AppCompatImageView? by lazy {
        findViewById(R.id.iv_work_mode_peak)
    }
    private val tvPeak: AppCompatTextView? by lazy {
        findViewById(R.id.tv_work_mode_peak)
    }
    private val ivPeakQues: AppCompatImageView? by lazy {
        findViewById(R.id.iv_work_mode_peak_selected)
    }
    private val groupPeak: MutableList<View> = ArrayList()

    /**
     * 能量调度
     */
    private val clEnergy: ConstraintLayout? by lazy {
        findViewById(R.id.cl_work_mode_energy)
    }
    private val ivEnergy: AppCompatImageView? by lazy {
        findViewById(R.id.iv_work_mode_energy)
    }
    private val tvEnergy: AppCompatTextView? by lazy {
        findViewById(R.id.tv_work_mode_energy)
    }
    private val ivEnergyQues: AppCompatImageView? by lazy {
        findViewById(R.id.iv_work_mode_energy_selected)
    }
    private val groupEnergy: MutableList<View> = ArrayList()
    /**
     * 滚动区域
     */
    private val nsvWorkMode: NestedScrollView? by lazy {
        findViewById(R.id.nsv_work_mode)
    }

    /**
     * 需量控制
     */
    private val clDemand: ConstraintLayout? by lazy {
        findViewById(R.id.cl_work_mode_demand)
    }
    private val ivDemand: AppCompatImageView? by lazy {
        findViewById(R.id.iv_work_mode_demand)
    }
    private val tvDemand: AppCompatTextView? by lazy {
        findViewById(R.id.tv_work_mode_demand)
    }
    private val ivDemandQues: AppCompatImageView? by lazy {
        findViewById(R.id.iv_work_mode_demand_selected)
    }
    private val groupDemand: MutableList<View> = ArrayList()

    /**
     * 并离网模式
     */
    private val clGridTie: ConstraintLayout? by lazy {
        findViewById(R.id.cl_work_mode_grid_tie)
    }
    private val ivGridTie: AppCompatImageView? by lazy {
        findViewById(R.id.iv_work_mode_grid_tie)
    }
    private val tvGridTie: AppCompatTextView? by lazy {
        findViewById(R.id.tv_work_mode_grid_tie)
    }
    private val ivGridTieQues: AppCompatImageView? by lazy {
        findViewById(R.id.iv_work_mode_grid_tie_selected)
    }
    private val groupGridTie: MutableList<View> = ArrayList()

    /**
     * 设备id，批量设置时为多个设备id
     */
    private var mDeviceId = "0"

    private val modeSelfUseFragment by lazy { ModeSelfUseFragment() }

    /**
     * Demand and grid-tie use separate ModeSelfUseFragment instances, so each one can be added to
     * the container and shown or hidden on its own.
     */
    private val modeDemandFragment by lazy { ModeSelfUseFragment() }

    private val modeGridTieFragment by lazy { ModeSelfUseFragment() }

    private val modeBackUpFragment by lazy { ModeBackUpFragment() }
    /**
     * The position of each fragment here is the index switchPages receives: 0 self-use, 1 backup,
     * 2 peak, 3 energy, 4 demand, 5 grid-tie.
     */
    private val mFragments = ArrayList<Fragment>()

    /**
     * item的code key
     */
    var mWorkNameList: ArrayList<DeviceYkStatusItemBean> = arrayListOf()

    override fun getLayoutId(): Int {
        return R.layout.activity_work_mode
    }

    override fun initView() {
        val workList = intent.getStringExtra("workNameList")
        val deviceIds = intent.getStringExtra("deviceIds") ?: ""
        mWorkNameList =
            GsonUtils.fromJson(workList, object : TypeToken<ArrayList<DeviceYkStatusItemBean>>() {}.type)
        // Rows are made visible only for keys found in the list; items with a null key are
        // skipped, and rows not listed keep the visibility set in the layout.
        for (nameItem in mWorkNameList) {
            if (nameItem.key != null) {

                if (nameItem.key == "selfuse") {
                    clSelfUse?.visibility = View.VISIBLE
                    tvSelfUse?.text = nameItem.name
                }
                if (nameItem.key == "backup") {
                    clBackup?.visibility = View.VISIBLE
                    tvBackup?.text = nameItem.name
                }
                if (nameItem.key == "peakcut") {
                    clPeak?.visibility = View.VISIBLE
                    tvPeak?.text = nameItem.name
                }
                if (nameItem.key == "energy") {
                    clEnergy?.visibility = View.VISIBLE
                    tvEnergy?.text = nameItem.name
                }
                if (nameItem.key == "demand") {
                    clDemand?.visibility = View.VISIBLE
                    tvDemand?.text = nameItem.name
                }
                if (nameItem.key == "gridTie") {
                    clGridTie?.visibility = View.VISIBLE
                    tvGridTie?.text = nameItem.name
                }
            }
        }
        if (intent.getStringExtra("modeType") != null) {
            // A value that is not a whole number makes toInt throw a NumberFormatException here.
            modeTypeCode = intent.getStringExtra("modeType")!!.toInt()
        }
        if (modeTypeCode == -1) {
            mBatchMode = true
        }
        if (mBatchMode) {
            tbTitle?.setTitle(getString(R.string.批量设置))
            mDeviceId = deviceIds
        } else {
            mDeviceId = intent.getLongExtra("deviceId", 0).toString()
        }
        // Both fragments receive mDeviceId, so in batch mode they get the "deviceIds" string
        // rather than a single id.
        modePeekFragment = ModePeakFragment.newInstance(mDeviceId)
        modeEnergySchedulingFragment = ModeEnergySchedulingFragment.newInstance(mDeviceId)

        // Each let skips views that findViewById did not find, so a group may hold fewer than four
        // views.
        clSelfUse?.let { groupSelf.add(it) }
        ivSelfUse?.let { groupSelf.add(it) }
        tvSelfUse?.let { groupSelf.add(it) }
        ivSelfUseQues?.let { groupSelf.add(it) }

        clBackup?.let { groupBackup.add(it) }
        ivBackup?.let { groupBackup.add(it) }
        tvBackup?.let { groupBackup.add(it) }
        ivBackupQues?.let { groupBackup.add(it) }

        clPeak?.let { groupPeak.add(it) }
        ivPeak?.let { groupPeak.add(it) }
        tvPeak?.let { groupPeak.add(it) }
        ivPeakQues?.let { groupPeak.add(it) }

        clEnergy?.let { groupEnergy.add(it) }
        ivEnergy?.let { groupEnergy.add(it) }
        tvEnergy?.let { groupEnergy.add(it) }
        ivEnergyQues?.let { groupEnergy.add(it) }

        clDemand?.let { groupDemand.add(it) }
        ivDemand?.let { groupDemand.add(it) }
        tvDemand?.let { groupDemand.add(it) }
        ivDemandQues?.let { groupDemand.add(it) }

        clGridTie?.let { groupGridTie.add(it) }
        ivGridTie?.let { groupGridTie.add(it) }
        tvGridTie?.let { groupGridTie.add(it) }
        ivGridTieQues?.let { groupGridTie.add(it) }

        // Insertion order must match the indices used by switchPages in workModeSelect.
        mFragments.add(modeSelfUseFragment)
        mFragments.add(modeBackUpFragment)
        mFragments.add(modePeekFragment)
        mFragments.add(modeEnergySchedulingFragment)
        mFragments.add(modeDemandFragment)
        mFragments.add(modeGridTieFragment)
        if (!mBatchMode) {
            // fromMenu is still true here, so the early return in workModeSelect does not fire and
            // the current row is highlighted and its page shown. A code with no matching item
            // gives a key that matches no branch: no row is highlighted, modeTypeCode becomes -1
            // from findCodeByKey, and page 0 is shown.
            workModeSelect(findKeyByCode(modeTypeCode))
        }
        initListener()
        // From now on, selecting the mode already recorded in modeTypeCode returns early in
        // workModeSelect without touching the views or the result.
        fromMenu = false
    }

    /**
     * Initialised to true when the activity is constructed, before initView runs; only initView
     * clears it.
     */
    private var fromMenu = true
    override fun onBackPressed() {
        // Only the peak and energy pages hold unsaved time slots. They ask
        // before leaving, and every other mode closes at once.
        if (findKeyByCode(modeTypeCode) == "peakcut") {
            if (modePeekFragment.isChange()) {
                // Passing false makes the dialog finish the activity once the user confirms
                // discarding the edits.
                showDataChangeDialog(false)
            } else {
                finish()
            }
        } else if (findKeyByCode(modeTypeCode) == "energy") {
            if (modeEnergySchedulingFragment.isChange()) {
                showDataChangeDialog(false)
            } else {
                finish()
            }
        } else {
            finish()
        }
    }

    private fun initListener() {
        tbTitle?.setOnTitleBarListener(object : OnTitleBarListener {
            override fun onLeftClick(view: View) {
                // The title's back arrow leaves the same way as the back key.
                onBackPressed()
            }

            override fun onTitleClick(view: View) {}

            override fun onRightClick(view: View) {}
        })
        // Each row looks up its code by key; if the key is missing from mWorkNameList the tap does
        // nothing, and otherwise nothing changes until the user confirms the dialog.
        ClickUtil.applySingleDebouncing(clSelfUse) { view: View? ->
            val keys = mWorkNameList.find { it.key == "selfuse"}?.code ?: return@applySingleDebouncing
            showChangeSettingDialog(keys)
        }
        ClickUtil.applySingleDebouncing(clBackup) { view: View? ->
            val keys = mWorkNameList.find { it.key == "backup"}?.code ?: return@applySingleDebouncing
            showChangeSettingDialog(keys)
        }
        ClickUtil.applySingleDebouncing(clPeak) { view: View? ->
            val keys = mWorkNameList.find { it.key == "peakcut"}?.code ?: return@applySingleDebouncing
            showChangeSettingDialog(keys)
        }
        ClickUtil.applySingleDebouncing(clEnergy) { view: View? ->
            val keys = mWorkNameList.find { it.key == "energy"}?.code ?: return@applySingleDebouncing
            showChangeSettingDialog(keys)
        }
        ClickUtil.applySingleDebouncing(clDemand) { view: View? ->
            val keys = mWorkNameList.find { it.key == "demand"}?.code ?: return@applySingleDebouncing
            showChangeSettingDialog(keys)
        }
        ClickUtil.applySingleDebouncing(clGridTie) { view: View? ->
            val keys = mWorkNameList.find { it.key == "gridTie"}?.code ?: return@applySingleDebouncing
            showChangeSettingDialog(keys)
        }
        // All six help icons open the same explanation screen and pass it the current list
        // serialized back to JSON.
        ClickUtil.applySingleDebouncingArray(
            arrayOf(
                ivSelfUseQues,
                ivBackupQues,
                ivPeakQues, ivEnergyQues, ivDemandQues, ivGridTieQues
            )
        ) { v ->
            startActivity(
                Intent(this@WorkModeActivity, WorkModeQuesActivity::class.java).apply {
                    putExtra("workNameList", GsonUtils.toJson(mWorkNameList))
                })

        }
    }

    override fun initData() {
        initObserver()
    }

    /**
     * Highlights the chosen row's group, stores its code in modeTypeCode and the activity result,
     * then shows its page. Example: if the "peakcut" item has code 3, modeTypeCode becomes 3, the
     * result carries mode=3, and switchPages(2) shows the peak fragment.
     */
    private fun workModeSelect(key: String) {
        when (key) {
            "backup" -> {
                // Returns before any state change when modeTypeCode already maps to this key
                // and the call is not the first one from initView.
                if (findKeyByCode(modeTypeCode) == "backup" && !fromMenu) return
                groupSelf.forEach { it.isSelected = false }
                groupBackup.forEach { it.isSelected = true }
                groupPeak.forEach { it.isSelected = false }
                groupEnergy.forEach { it.isSelected = false }
                groupDemand.forEach { it.isSelected = false }
                groupGridTie.forEach { it.isSelected = false }
            }

            "demand" -> {
                if (findKeyByCode(modeTypeCode) == "demand" && !fromMenu) return
                groupSelf.forEach { it.isSelected = false }
                groupBackup.forEach { it.isSelected = false }
                groupPeak.forEach { it.isSelected = false }
                groupEnergy.forEach { it.isSelected = false }
                groupDemand.forEach { it.isSelected = true }
                groupGridTie.forEach { it.isSelected = false }
            }

            "energy" -> {
                if (findKeyByCode(modeTypeCode) == "energy" && !fromMenu) return
                groupSelf.forEach { it.isSelected = false }
                groupBackup.forEach { it.isSelected = false }
                groupPeak.forEach { it.isSelected = false }
                groupEnergy.forEach { it.isSelected = true }
                groupDemand.forEach { it.isSelected = false }
                groupGridTie.forEach { it.isSelected = false }
            }

            "peakcut" -> {
                if (findKeyByCode(modeTypeCode) == "peakcut" && !fromMenu) return
                groupSelf.forEach { it.isSelected = false }
                groupBackup.forEach { it.isSelected = false }
                groupPeak.forEach { it.isSelected = true }
                groupEnergy.forEach { it.isSelected = false }
                groupDemand.forEach { it.isSelected = false }
                groupGridTie.forEach { it.isSelected = false }
            }

            "gridTie" -> {
                if (findKeyByCode(modeTypeCode) == "gridTie" && !fromMenu) return
                groupSelf.forEach { it.isSelected = false }
                groupBackup.forEach { it.isSelected = false }
                groupPeak.forEach { it.isSelected = false }
                groupEnergy.forEach { it.isSelected = false }
                groupDemand.forEach { it.isSelected = false }
                groupGridTie.forEach { it.isSelected = true }
            }

            "selfuse" -> {
                if (findKeyByCode(modeTypeCode) == "selfuse" && !fromMenu) return
                groupSelf.forEach { it.isSelected = true }
                groupBackup.forEach { it.isSelected = false }
                groupPeak.forEach { it.isSelected = false }
                groupEnergy.forEach { it.isSelected = false }
                groupDemand.forEach { it.isSelected = false }
                groupGridTie.forEach { it.isSelected = false }
            }
        }
        // findCodeByKey returns -1 for a key with no matching item, which then also goes into the
        // result.
        modeTypeCode = findCodeByKey(key)
        val intent = Intent()
        intent.putExtra("mode", modeTypeCode)
        // The result is overwritten on each selection, so the caller receives the last chosen
        // code; the initial call from initView sets it too.
        setResult(Activity.RESULT_OK, intent)
        // An unknown key falls through to page 0, the self-use fragment.
        when (key) {
            "backup" -> switchPages(1)
            "demand" -> switchPages(4)
            "energy" -> switchPages(3)
            "peakcut" -> switchPages(2)
            "gridTie" -> switchPages(5)
            "selfuse" -> switchPages(0)
            else -> switchPages(0)
        }
    }

    /**
     * destMode is a mode code, not a key or page index; on confirm it is turned into a key for
     * workModeSelect.
     */
    fun showChangeSettingDialog(destMode: Int = 0) {
        MessageDialog.Builder(this)
            .setTitle(resources.getString(R.string.公共_温馨提示))
            .setMessage(R.string.工作模式_是否更改设置)
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            .setListener(object : MessageDialog.OnListener {
                override fun onCancel(dialog: BaseDialog?) {
                    super.onCancel(dialog)
                }

                override fun onConfirm(dialog: BaseDialog?) {
                    // The page and highlight change before the save request and happen for every
                    // user; simple users stop after this step.
                    workModeSelect(findKeyByCode(destMode))
                    if (LocalUserManager.isSimpleUser()) {
                        return
                    }
                    // Sends the "WorkMode" point with the code as text to mDeviceId, which in
                    // batch mode is the whole "deviceIds" string.
                    mCurrentVM.savePointValue(
                        this@WorkModeActivity,
                        mContext,
                        mDeviceId,
                        "WorkMode",
                        destMode.toString()
                    )
                }
            }).show()
    }

    /**
     * On confirm, clears the change flags of the peak and energy fragments, then opens
     * ModeTimeSelectActivity with the current code if goSelector is true, or finishes the activity
     * if it is false; cancel leaves everything as it was.
     */
    fun showDataChangeDialog(goSelector: Boolean) {
        MessageDialog.Builder(this)
            .setTitle(resources.getString(R.string.公共_温馨提示))
            .setMessage(R.string.工作模式_是否放弃编辑的时段)
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            .setListener(object : MessageDialog.OnListener {
                override fun onCancel(dialog: BaseDialog?) {

                }

                override fun onConfirm(dialog: BaseDialog?) {
                    // Clearing the flags first means a later back press from this activity will
                    // not ask again.
                    resetChangeConfig()
                    if (goSelector) {
                        startActivity(Intent(
                            this@WorkModeActivity,
                            ModeTimeSelectActivity::class.java
                        ).apply {
                            putExtra("modeType", modeTypeCode.toString())
                        })
                    } else {
                        finish()
                    }
                }
            }).show()
    }

    /**
     * Fragments are added the first time they are shown and only hidden afterwards, so each page
     * keeps its views and edits while another mode is on screen.
     */
    private fun switchPages(index: Int) {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        mFragments.forEachIndexed { i, fragment ->
            if (i == index) {
                if (!fragment.isAdded) {
                    fragmentTransaction.add(R.id.rl_container, fragment)
                }
                fragmentTransaction.show(fragment)
            } else if (fragment.isAdded) {
                fragmentTransaction.hide(fragment)
            }
        }
        // commitAllowingStateLoss avoids the exception a plain commit throws once the activity
        // state has been saved, at the cost that this change may be lost if the state is restored.
        fragmentTransaction.commitAllowingStateLoss()
    }

    /**
     * Called before leaving so that isChange on both fragments reports no pending edits.
     */
    fun resetChangeConfig() {
        modePeekFragment.resetIsChange()
        modeEnergySchedulingFragment.resetIsChange()
    }

    /**
     * 根据code查询key
     */
    private fun findKeyByCode(code: Int): String {
        // Returns the key of the first item with this code, or an empty string when no item
        // matches or the match has a null key; onBackPressed and workModeSelect then fall through
        // to their default behaviour.
        return mWorkNameList.find { it.code == code}?.key?: return  ""
    }

    /**
     * 根据key查询code
     */
    private fun findCodeByKey(key: String): Int {
        // Returns the code of the first item with this key, or -1 when none matches, which is the
        // same value that marks batch mode in modeTypeCode.
        return mWorkNameList.find { it.key == key}?.code?: return  -1
    }



    private fun initObserver() {

    }
}
