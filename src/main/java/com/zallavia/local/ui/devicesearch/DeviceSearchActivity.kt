/*
 * Runs a device search screen: the user picks a search type, and for type 2 a count from 1 to 200,
 * then starts a search through the view model and polls its status until a final code arrives.
 * Once that code arrives, the results are collected and the result screen is opened. Every
 * view-model reply comes in as a named action on one LiveData, and initObserver branches on that
 * action string. Two java.util.Timer pairs share the counters and flags below: one polls status,
 * the other counts down a timeout. Their tasks run off the main thread, reach views only through
 * runOnUiThread, and stopTimer ends both.
 */
package com.zallavia.local.ui.devicesearch

import com.hjq.demo.other.RouteMrg
import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Intent
import android.text.InputType
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.ToastUtils
import com.hjq.base.BaseDialog
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.ui.dialog.InputWithNoteDialog
import com.hjq.demo.ui.dialog.MenuDialog
import com.hjq.widget.layout.SettingBar
import com.zallavia.local.base.LocalVmActivity
import com.zallavia.local.ui.collectorconfig.BaseKVBean
import com.zallavia.local.ui.collectorconfig.DeviceResponseBean

import java.util.Timer
import java.util.TimerTask

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * Registered under this route constant, so other screens can open it by path rather than by class.
 */
@Route(path = RouteMrg.LOCAL_DEVICE_ADDRESS_CONFIGURATION)
class DeviceSearchActivity: LocalVmActivity<DeviceSearchVm>() {

    val sbSearchType by lazy {
        findViewById<SettingBar>(R.id.sb_search_type)
    }

    val sbSearchNumber by lazy {
        findViewById<SettingBar>(R.id.sb_search_number)
    }

    val tvSearch by lazy {
        findViewById<AppCompatTextView>(R.id.tv_search)
    }

    /**
     * The defaults are type 1 and count 10. initObserver replaces the type with the first loaded
     * entry, and the count is shown as the initial value in sbSearchNumber.
     */
    var mCurrentType = 1
    var mCurrentNumber = 10
    var startAction = true

    var mTimer: Timer? = null
    var mTimerTask: TimerTask? = null
    var mTimeOutTimer: Timer? = null
    var mTimeOutTimerTask: TimerTask? = null
    /**
     * Both countdowns start at Int.MAX_VALUE, which at one tick per second or two seconds is far
     * longer than any session. In practice they end only when the value is lowered or their timer
     * is cancelled.
     */
    var mCurrentTime = Int.MAX_VALUE
    var mTimeOutCurrentTime = Int.MAX_VALUE
    var mTimerRun = false

    var stopSearch = false

    /**
     * Both lists are filled only when ACTION_GET_SEARCH_TYPE delivers a non-empty list, and they
     * share the same order.
     */
    lateinit var mSearchStrList: ArrayList<String>
    lateinit var mSearchTypeList: ArrayList<BaseKVBean>

    override fun getLayoutId(): Int = R.layout.activity_device_search

    override fun initView() {
        mCurrentVM.getSearchTypeList(this,this)
        initListener()
    }

    override fun initData() {
        initObserver()
    }

    private fun initListener() {
        ClickUtils.applySingleDebouncing(sbSearchType){
            MenuDialog.Builder(mContext)
                .setList(mSearchStrList)
                .setListener(object : MenuDialog.OnListener<String> {
                    override fun onSelected(
                        dialog: BaseDialog?,
                        position: Int,
                        data: String
                    ) {
                        sbSearchType?.setRightText(data)
                        // Because mSearchStrList was built from mSearchTypeList in the same order,
                        // the menu position indexes both lists. The key must be an Int, and only
                        // key 2 reveals the count row.
                        mCurrentType = (mSearchTypeList)[position].key as Int
                        if (mCurrentType == 2){
                            sbSearchNumber?.visibility = View.VISIBLE
                        } else {
                            sbSearchNumber?.visibility = View.GONE
                        }
                    }
                })
                .show();
        }
        ClickUtils.applySingleDebouncing(sbSearchNumber){
            InputWithNoteDialog.Builder(mContext)
                .setTitle(getString(R.string.搜索数量))
                .setContent(sbSearchNumber?.rightText.toString())
                .setHint("")
                .setNoteText(getString(R.string.值范围xx1).replace("[xx1]","1 - 200"))
                .setConfirm(getString(R.string.弹窗_确定))
                .setCancel(getString(R.string.弹窗_取消))
                .setMaxLength(3)
                .setInputType(InputType.TYPE_CLASS_NUMBER)
                .setAutoDismiss(false)
                .setListener(object : InputWithNoteDialog.OnListener{
                    // The dialog is set not to auto-dismiss, so it stays open on invalid input and
                    // closes only here on success or in onCancel.
                    override fun onConfirm(dialog: BaseDialog?, content: String) {
                        if (content.isEmpty()) {
                            ToastUtils.showShort(getString(R.string.设置_值不能为空))
                        } else if (content.toInt() < 1 || content.toInt() > 200) {
                            ToastUtils.showShort(getString(R.string.请输入整数_数据范围) + "1 - 200")
                        } else {
                            mCurrentNumber = NumberUtil.parseInt(content)
                            sbSearchNumber?.setRightText(content)
                            dialog?.dismiss()
                        }
                    }

                    override fun onCancel(dialog: BaseDialog?) {
                        dialog?.dismiss()
                    }

                })
                .show()
        }
        // A search tap starts the timeout ticker first, then shows a non-cancellable loading
        // dialog. After that it asks the view model to start a search with the current type and
        // count.
        ClickUtils.applySingleDebouncing(tvSearch){
            startTimeOutTimer()
            showDialog(getString(R.string.加载中),false)
            startAction = true
            mCurrentVM.startSearch(lifecycleOwner,mContext,mCurrentType,mCurrentNumber)
        }
    }

    private fun initObserver() {
        mCurrentVM.action.observe(lifecycleOwner,DataObserver {
            when(it.action){
                "ACTION_GET_SEARCH_TYPE" -> {
                    val searchTypeList = it.msg as? ArrayList<BaseKVBean>
                    if (!searchTypeList.isNullOrEmpty()){
                        mSearchTypeList = searchTypeList
                        mSearchStrList = arrayListOf()
                        mSearchTypeList.forEach {
                            mSearchStrList.add(it.value as String)
                        }
                        // The first entry becomes the default selection, and the count row is
                        // shown only if its key is 2.
                        val initSearchInfo = mSearchTypeList[0]
                        if (initSearchInfo.key == 2){
                            sbSearchNumber?.visibility = View.VISIBLE
                        } else {
                            sbSearchNumber?.visibility = View.GONE
                        }
                        // A null key falls back to type 1.
                        mCurrentType = initSearchInfo.key ?: 1
                        sbSearchType?.setRightText((initSearchInfo.value as? String) ?: "")
                        sbSearchNumber?.setRightText(mCurrentNumber.toString())
                    } else {
                        ToastUtils.showShort(getString(R.string.无寻址类型))
                        // With no search types there is nothing to choose, so the screen closes.
                        finish()
                    }
                }
                "startWaiting" -> showDialog()
                "stopWaiting" -> hideDialog()
                "ACTION_SEARCH_START" -> {
                    val bean = it.msg as? DeviceResponseBean
                    // A missing or wrongly typed reply is treated as a failed start; stopTimer
                    // hides the dialog, toasts, and stops the timeout.
                    if (bean == null){
                        stopTimer(getString(R.string.开启寻址失败))
                        return@DataObserver
                    }
                    when(bean.code){
                        0 -> {
                            // While mTimerRun is false, a code 0 swaps the loading dialog for a
                            // waiting dialog with a cancel button and starts polling.
                            if (!mTimerRun){
                                showDialog(bean.name ?: getString(R.string.查询中),false,true, getString(R.string.弹窗_取消)){
                                    // Cancel asks the view model to stop, then hides the cancel
                                    // button and changes the message. The dialog stays up until a
                                    // later reply or timer closes it.
                                    mCurrentVM.stopSearch(lifecycleOwner,mContext)
                                    dialog?.contentView?.findViewById<View>(R.id.tv_wait_dialog_cancel)?.visibility = View.GONE
                                    dialog?.contentView?.findViewById<TextView>(R.id.tv_wait_message)?.text = getString(R.string.停止查询中)
                                }
                                startTimer()
                            }
                        }
                        1 -> {
                            stopTimer(getString(R.string.其他设备寻址中))
                        }
                        else -> {
                            stopTimer(getString(R.string.开启寻址失败))
                        }
                    }

                }
                "ACTION_SEARCH_STATUS" -> {
                    val bean = it.msg as? DeviceResponseBean
                    if (bean == null){
                        stopTimer(getString(R.string.网络提示_请稍后重试))
                        return@DataObserver
                    }
                    when(bean.code){
                        // Each code-0 poll, about every 2 s, resets the timeout to 200 one-second
                        // ticks. The timeout therefore fires only if roughly 200 s pass without
                        // another code 0.
                        0 -> {
                            // still searching: extend the timeout
                            mTimeOutCurrentTime = 200
                        }
                        1 -> {
                            stopTimer(getString(R.string.搜索失败))
                        }
                        2 -> {
                            stopTimer(getString(R.string.没有搜索到设备))
                        }
                        3 -> {
                            stopTimer(getString(R.string.搜索成功))
                            // Results are collected in lifecycleScope and re-posted as
                            // ACTION_SEARCH_RESULT on the same action LiveData, so this observer
                            // handles them below. With collectLatest, a newer emission cancels the
                            // handling of the previous one.
                            lifecycleScope.launch {
                                startAction = false
                                mCurrentVM.getSearchResult(mCurrentType).collectLatest {
                                    mCurrentVM.action.value = DeviceSearchAction("ACTION_SEARCH_RESULT",it)
                                } }
                        }
                        else -> {
                            stopTimer(getString(R.string.搜索失败))
                        }
                    }
                }
                "ACTION_SEARCH_RESULT" -> {
                    val bean = it.msg as? DeviceSearchResultListBean
                    val list = bean?.list
                    if (list != null) {
                        if (list.isEmpty()){
                            ToastUtils.showShort(getString(R.string.没有搜索到设备))
                        } else if (!ActivityUtils.isActivityExistsInStack(DeviceSearchResultActivity::class.java)) {
                            startActivity(Intent(mContext,DeviceSearchResultActivity::class.java).apply {
                                putExtra("type",mCurrentType)
                            })
                            // The empty message means no toast; this only tears down the timers
                            // and the dialog.
                            stopTimer()
                        }
                    }
                }
                "ACTION_SEARCH_STOP" -> {
                    //停止查询状态
                    if (it.msg !is DeviceResponseBean) {
                        // Only a reply that is not a DeviceResponseBean closes the dialog here.
                        // With a bean, polling keeps running, and a later ACTION_SEARCH_STATUS
                        // code decides how the search ends.
                        ToastUtils.showShort(getString(R.string.网络提示_请稍后重试))
                        hideDialog()
                        dialog?.dismiss()
                    }

                }
                "showToast" -> {
                    ToastUtils.showShort(it.msg as? String)
                }
            }
        })
    }

    /**
     * Polls search status on a background Timer thread and hands each request to the UI thread.
     */
    private fun startTimer() {
        mCurrentTime = Int.MAX_VALUE
        mTimer = Timer()
        mTimerTask = object : TimerTask(){
            override fun run() {
                // Starting from Int.MAX_VALUE, this branch runs on practically every tick, so
                // polling continues until stopTimer or the timeout cancels it.
                if (mCurrentTime > 0){
                    mCurrentTime--
                    runOnUiThread {
                        mCurrentVM.getSearchStatue(lifecycleOwner,mContext)
                    }
                    return
                }
                // This is the self-cleanup path, reached only if the counter drains to 0. It
                // cancels and clears its own timer, then closes the dialog on the UI thread.
                mTimer?.cancel()
                mTimerTask?.cancel()
                mTimer = null
                mTimerTask = null
                mTimerRun = false
                runOnUiThread {
                    hideDialog()
                    dialog?.dismiss()
                }
            }
        }
        // The first poll runs 3 s after start, then one poll every 2 s.
        mTimer?.schedule(mTimerTask,3 * 1000,2 * 1000)
    }

    /**
     * Safe to call from any thread, since view work is posted to the UI thread. An empty str
     * closes everything silently, while any other text is also shown as a toast.
     */
    fun stopTimer(str: String = "") {
        mTimer?.cancel()
        mTimerTask?.cancel()
        mTimer = null
        mTimerTask = null
        mTimerRun = false
        runOnUiThread {
            hideDialog()
            dialog?.dismiss()
            if (str.isNotEmpty()) ToastUtils.showShort(str)
            // The timeout ticker is stopped last, inside the same UI-thread block after the dialog
            // is hidden.
            stopTimeOutTimer()
        }
    }

    /**
     * Counts down once per second. When the counter reaches 0, it cancels both the polling timer
     * and itself, then closes the dialog.
     */
    private fun startTimeOutTimer(){
        mTimeOutCurrentTime = Int.MAX_VALUE
        mTimeOutTimer = Timer()
        mTimeOutTimerTask = object : TimerTask(){
            override fun run() {
                if (mTimeOutCurrentTime > 0){
                    // Without an ACTION_SEARCH_STATUS code 0 to lower the counter, this branch
                    // effectively never reaches 0.
                    mTimeOutCurrentTime--
                    return
                }
                mTimer?.cancel()
                mTimerTask?.cancel()
                mTimer = null
                mTimerTask = null
                mTimeOutTimer?.cancel()
                mTimeOutTimerTask?.cancel()
                mTimeOutTimer = null
                mTimeOutTimerTask = null
                mTimerRun = false
                runOnUiThread {
                    hideDialog()
                    dialog?.dismiss()
                }
            }
        }
        // The first tick runs immediately, then one tick every second.
        mTimeOutTimer?.schedule(mTimeOutTimerTask,0,1 * 1000)
    }

    /**
     * Cancelling both timers here stops background tasks from polling or posting dialog work after
     * the activity is destroyed.
     */
    override fun onDestroy() {
        mTimer?.cancel()
        mTimerTask?.cancel()
        mTimeOutTimer?.cancel()
        mTimeOutTimerTask?.cancel()
        super.onDestroy()
    }

    /**
     * Stops only the timeout ticker, but also resets mTimerRun and hides the dialog, which
     * duplicates the work stopTimer has just done.
     */
    private fun stopTimeOutTimer(){
        mTimeOutTimer?.cancel()
        mTimeOutTimerTask?.cancel()
        mTimeOutTimer = null
        mTimeOutTimerTask = null
        mTimerRun = false
        runOnUiThread {
            hideDialog()
            dialog?.dismiss()
        }
    }

}
