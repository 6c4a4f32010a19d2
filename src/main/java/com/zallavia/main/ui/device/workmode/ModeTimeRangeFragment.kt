/*
 * Edits one day's list of TimeRangeBean entries (zero-padded "HH:mm" start and end, a color and a
 * timeType of 0 or 1), showing them in a RecyclerView through TimeRangeAdapter with a footer for
 * adding ranges, and drawing the same list in a TimeRangeView. Callers pass the list in through
 * setData or setTimeRangeList, which sort it by start minute. Clicks on a row either open a time
 * picker, ask to delete, insert a range or switch timeType; each path checks the neighbouring
 * ranges before changing the adapter data. It then redraws the TimeRangeView and recomputes footer
 * visibility through checkIsMaxTimeRange. isChange records whether the user edited anything, and
 * getElectricityPriceConfig hands back the edited data.
 */
package com.zallavia.main.ui.device.workmode

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmFragment
import com.hjq.demo.ui.dialog.MessageDialog
import com.hjq.demo.ui.dialog.TimeDialog
import com.zallavia.main.ui.device.workmode.bean.TimeRangeBean
import com.zallavia.main.ui.device.workmode.widget.TimeRangeView
import kotlinx.coroutines.launch

class ModeTimeRangeFragment : AppVmFragment<WorkModeVm>() {

    /**
     * Resolved lazily from getMView(), so it is null if the view is not available yet; every use
     * goes through ?. or !!.
     */
    private val rvTimeRange by lazy { getMView()?.findViewById<RecyclerView>(R.id.rv_mode_time_range) }
    /**
     * Replaced by setData and setTimeRangeList and handed to the adapter in initView, initData and
     * setData.
     */
    private var mTimeRangeList = arrayListOf<TimeRangeBean>()

    private val tvrTime by lazy { getMView()?.findViewById<TimeRangeView>(R.id.tvr_time) }
    /**
     * Inflated without a parent; checkIsMaxTimeRange switches it between VISIBLE and GONE to allow
     * or block adding ranges.
     */
    private val footView by lazy { LayoutInflater.from(mContext).inflate(R.layout.item_mode_energy_scheduling_time_range_footer, null) }

    /**
     * Comes from the "type" argument written by newInstance, defaulting to 0. Type 2 caps the list
     * at timeRangePerMax ranges instead of twice that. In the append and middle-insert paths it
     * also skips switching a new range to timeType 1.
     */
    internal val modeType by lazy {
        arguments?.getInt("type") ?: 0
    }
    private val mAdapter by lazy {
        TimeRangeAdapter(
            modeType
        )
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_mode_time_range

    }

    override fun initView() {
        rvTimeRange?.layoutManager = LinearLayoutManager(context)
        rvTimeRange?.adapter = mAdapter
        mAdapter.setNewInstance(mutableListOf())


        mAdapter.addFooterView(footView)
        mAdapter.setNewInstance(mTimeRangeList)
        // Posted so the TimeRangeView receives the list after the view has been attached and laid
        // out.
        tvrTime?.post {
            tvrTime?.setTimeRangeList(mTimeRangeList)
        }
        checkIsMaxTimeRange()

        initListener()
    }

    /**
     * Set by every edit path; read and reset by callers through getIsChange and setIsChange.
     */
    private var isChange = false
    private fun initListener() {
        // Dispatches on the clicked child view. Branches that do not return early fall through to
        // the posted redraw and the footer recheck at the end.
        mAdapter.setOnItemChildClickListener { _, view, position ->

            if (view.id == R.id.iv_time_range_delete) {
                showRemoveDialog(position)

            } else if (view.id == R.id.iv_time_range_add) {
                addTimeRange(position)
            } else if (view.id == R.id.tv_time_range_start) {
                TimeDialog.Builder(mContext)
                    .setTitle(getString(R.string.公共_开始时间))
                    // 确定按钮文本
                    .setConfirm(getString(R.string.弹窗_确定))
                    // 设置取消按钮文本
                    .setCancel(getString(R.string.弹窗_取消)) // 设置默认时间
                    .setTime(mAdapter.getItem(position).startTime + ":" + "00").setIgnoreSecond()
                    .setListener(object : TimeDialog.OnListener {
                        override fun onCancel(dialog: BaseDialog?) {

                        }

                        // Pads hour and minute to two digits, e.g. hour 7 and minute 5 give
                        // "07:05", so the string comparison in checkTimeLegal orders times
                        // correctly.
                        override fun onSelected(dialog: BaseDialog?, hour: Int, minute: Int, second: Int) {
                            var startTime = "" + hour
                            startTime = if (startTime.length == 1) "0$startTime" else startTime
                            val sdMin = "" + minute
                            startTime += ":" + if (sdMin.length == 1) "0$sdMin" else sdMin

                            // A new start must be strictly after the previous range's end. For
                            // example, if that range ends at 08:00 (480), picking 08:00 is
                            // rejected. The message number is position, which is the 1-based
                            // number of the previous range.
                            if (position != 0) {
                                val value = transTimeToInt(startTime)
                                val endTime = mAdapter.data[position - 1].endTime
                                if (value <= transTimeToInt(endTime)) {
                                    ToastUtils.showShort(getString(R.string.工作模式_开始时间不得小于或者等于) + getString(R.string.工作模式_时段) + position + getString(R.string.公共_结束时间))
                                    return
                                }
                            }
                            // Set before checkTimeLegal runs, so a pick that checkTimeLegal then
                            // rejects still counts as a change.
                            isChange = true

                            val endTime = mAdapter.getItem(position).endTime
                            if (checkTimeLegal(true, startTime, endTime)) {
                                mAdapter.getItem(position).startTime = startTime
                                mAdapter.notifyItemChanged(position)
                                tvrTime!!.setTimeRangeList(mAdapter.data as ArrayList<TimeRangeBean>)
                            }
                            checkIsMaxTimeRange()
                        }
                    }).show()
            } else if (view.id == R.id.tv_time_range_end) {
                TimeDialog.Builder(mContext)
                    .setTitle(getString(R.string.公共_结束时间))
                    // 确定按钮文本
                    .setConfirm(getString(R.string.弹窗_确定))
                    // 设置取消按钮文本
                    .setCancel(getString(R.string.弹窗_取消)) // 设置默认时间
                    .setTime(mAdapter.getItem(position).endTime + ":" + "00").setIgnoreSecond()
                    .setListener(object : TimeDialog.OnListener {
                        override fun onCancel(dialog: BaseDialog?) {

                        }

                        override fun onSelected(dialog: BaseDialog?, hour: Int, minute: Int, second: Int) {
                            var endTime = "" + hour
                            endTime = if (endTime.length == 1) "0$endTime" else endTime
                            val sdMin = "" + minute
                            endTime += ":" + if (sdMin.length == 1) "0$sdMin" else sdMin
                            // A new end must be strictly before the next range's start. The
                            // message uses position + 2, the 1-based number of that next range.
                            // The last row has no next range, so it skips this check.
                            if (position != mAdapter.data.size - 1) {
                                val value = transTimeToInt(endTime)
                                val startTime = mAdapter.data[position + 1].startTime
                                if (value >= transTimeToInt(startTime)) {
                                    ToastUtils.showShort(getString(R.string.工作模式_结束时间不得大于或者等于) + getString(R.string.工作模式_时段) + (position + 2) + getString(R.string.公共_开始时间))
                                    return
                                }
                            }

                            isChange = true


                            val startTime = mAdapter.getItem(position).startTime
                            val isLegal = checkTimeLegal(false, startTime, endTime)
                            if (isLegal) {
                                mAdapter.getItem(position).endTime = endTime
                                mAdapter.notifyItemChanged(position)
                                tvrTime!!.setTimeRangeList(mAdapter.data as ArrayList<TimeRangeBean>)
                            }
                            checkIsMaxTimeRange()
                            // Runs in lifecycleScope, so the call is tied to this fragment's
                            // lifecycle.
                            lifecycleScope.launch {
                                notifyTimeRangeEndChanged(this@ModeTimeRangeFragment, position)
                            }
                        }
                    }).show()
            } else if (view.id == R.id.tv_time_range_peek) {
                // Refuses the switch once the number of timeType 0 ranges already equals
                // timeRangePerMax. For example, with a limit of 5 and five ranges of type 0, the
                // switch is refused.
                if (getPeekOrVallyCount(true) >= timeRangePerMax) {
                    ToastUtils.showShort(getString(R.string.工作模式_不可更改时段类型))
                    return@setOnItemChildClickListener
                }
                val item = view as AppCompatTextView
                // Tapping the option that is already selected changes nothing.
                if (item.isSelected) {

                    return@setOnItemChildClickListener
                }
                item.isSelected = true
                // Type 0 is paired with defaultColors[0], and the sibling valley option is
                // deselected so only one of the two stays selected.
                mAdapter.data[position].timeType = 0
                mAdapter.data[position].color = TimeRangeView.defaultColors.get(0)
                mAdapter.getViewByPosition(position, R.id.tv_time_range_valley)!!.isSelected =
                    false
                mAdapter.notifyItemChanged(position)
                isChange = true

            } else if (view.id == R.id.tv_time_range_valley) {
                if (getPeekOrVallyCount(false) >= timeRangePerMax) {
                    ToastUtils.showShort(getString(R.string.工作模式_不可更改时段类型))
                    return@setOnItemChildClickListener
                }
                val item = view as AppCompatTextView
                if (item.isSelected) {

                    return@setOnItemChildClickListener
                }
                item.isSelected = true
                // Mirror of the peek branch: type 1 with defaultColors[1], and the peek option is
                // deselected.
                mAdapter.data[position].timeType = 1
                mAdapter.data[position].color = TimeRangeView.defaultColors.get(1)
                mAdapter.getViewByPosition(position, R.id.tv_time_range_peek)!!.isSelected =
                    false
                mAdapter.notifyItemChanged(position)
                isChange = true
            }
            // Redraws the bar after the click has been handled, whichever branch ran.
            tvrTime!!.post {
                tvrTime!!.setTimeRangeList(mAdapter.data as ArrayList<TimeRangeBean>)
            }
            checkIsMaxTimeRange()
        }

        // With timeRangePerMax 5, the limit is 10 ranges, or 5 when modeType is 2. The test is
        // strictly greater-than, and checkIsMaxTimeRange hides the footer once the count reaches
        // the limit.
        footView.setOnClickListener {
            val maxTimeRange = timeRangePerMax * 2
            val tempMax = if (modeType == 2) timeRangePerMax else maxTimeRange
            if (mAdapter.data.size > tempMax) {
                ToastUtils.showShort(getString(R.string.工作模式_达最大时段))
                return@setOnClickListener
            }

            // An empty list gets a single full-day range, 00:00 to 23:59, of type 0.
            if (mAdapter.data.size == 0) {
                mAdapter.addData(
                    TimeRangeBean(
                        "00:00",
                        "23:59",
                        TimeRangeView.defaultColors.get(0),
                        0
                    )
                )
                mAdapter.notifyDataSetChanged()
            } else {
                // Otherwise the first gap found by checkTimeRangeIsContinuous is filled. -1 means
                // the day is fully covered.
                val index = checkTimeRangeIsContinuous()
                if (index == -1) {
                    ToastUtils.showShort(getString(R.string.工作模式_不可插入更多时段编辑))
                    return@setOnClickListener
                }
                addTimeRange(index)
            }
            tvrTime!!.setTimeRangeList(mAdapter.data as ArrayList<TimeRangeBean>)
            checkIsMaxTimeRange()
            isChange = true
        }
    }

    override fun initData() {
        mAdapter.setNewInstance(mTimeRangeList)
        checkIsMaxTimeRange()
    }

    /**
     * Cap on ranges of each timeType, and the base for the total cap; setData and setTimeRangeList
     * overwrite it.
     */
    internal var timeRangePerMax = 5
    fun setTimeRangePerMax(timeRangePerMax: Int) {
        this.timeRangePerMax = timeRangePerMax
    }

    /**
     * Bubble-sorts the given list in place, ascending by start minute, and keeps that same list as
     * mTimeRangeList. A time that transTimeToInt cannot parse throws; the exception is printed and
     * the list stays partly sorted. The list is then pushed to the adapter and the bar, and the
     * footer is rechecked.
     */
    fun setData(timeRangeList: ArrayList<TimeRangeBean>, maxPeriod: Int) {
        this.timeRangePerMax = maxPeriod
        this.mTimeRangeList = timeRangeList
        try {
            if (timeRangeList.size > 0) {
                for (i in 0 until mTimeRangeList.size) {
                    var temp: TimeRangeBean
                    for (j in 0 until mTimeRangeList.size - i - 1) {
                        if (transTimeToInt(mTimeRangeList[j].startTime) > transTimeToInt(
                                mTimeRangeList[j + 1].startTime
                            )
                        ) {
                            temp = mTimeRangeList[j]
                            mTimeRangeList[j] = mTimeRangeList[j + 1]
                            mTimeRangeList[j + 1] = temp
                        }
                    }
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        mAdapter.setNewInstance(mTimeRangeList)
        tvrTime?.post {
            tvrTime?.setTimeRangeList(mTimeRangeList)
        }
        checkIsMaxTimeRange()
    }

    /**
     * 是否禁用添加
     */
    fun checkIsMaxTimeRange() {
        // Posted to the footer, so the check runs after pending adapter changes. The footer is
        // hidden when the last range ends at 23:58 or 23:59, or when the count reaches the cap.
        // For example, with timeRangePerMax 5 the cap is 10 ranges, or 5 in mode 2.
        val max = timeRangePerMax * 2
        val maxTimeRange = if (modeType == 2) timeRangePerMax else max
        footView.post {
            val isLast = if (mAdapter.data.size > 0) {
                val lastTimeRangeBean = mAdapter.data[mAdapter.data.size - 1]
                lastTimeRangeBean.endTime == "23:59" || lastTimeRangeBean.endTime == "23:58"
            } else {
                false
            }
            if (isLast || mAdapter.data.size >= maxTimeRange) {
                footView.visibility = View.GONE
            } else {
                footView.visibility = View.VISIBLE
            }
            // Launched after the visibility update, within lifecycleScope.
            lifecycleScope.launch {

                refreshMaxTimeRangeState(this@ModeTimeRangeFragment)

            }
        }
    }

    /*
    * -2:需要在队首插入
    * -1:无需插入
    * 0:队列为空
    * 其他:在该下标的时段之后插入
     */
    private fun checkTimeRangeIsContinuous(): Int {
        // Checks three things in turn. First, the first range must start at minute 0 or 1,
        // otherwise the result is -2. Second, the last range must end at 1439, otherwise the last
        // index is returned. Third, each adjacent pair must be 1 or 2 minutes apart; the first
        // pair that is not gives its lower index. For example, an end of 08:00 followed by a start
        // of 08:03 differs by 3, so the lower index is returned.
        val data = mAdapter.data
        if (data.isEmpty()) {
            return 0
        }
        val transTimeToInt = transTimeToInt(data[0].startTime)
        if (transTimeToInt != 0 && transTimeToInt != 1) {  // 校验首段的开始时间是否在队首
            return -2  // 需要往队首插入
        }
        val endTime = data[data.size - 1].endTime
        // 1439 即 23:59
        if (transTimeToInt(endTime) != 1439) {
            return data.size - 1
        }

        for (i in 0 until data.size - 1) {
            val curTime = transTimeToInt(data[i].endTime)
            val nextTime = transTimeToInt(data[i + 1].startTime)
            val minus = nextTime - curTime
            if (minus != 1 && minus != 2) {
                return i
            }
        }
        // data is already known to be non-empty here, so this always yields -1.
        return if (data.isEmpty()) 0 else -1
    }

    /**
     * 添加时段
     */
    private fun addTimeRange(index: Int) {
        val maxTimeRange = timeRangePerMax * 2
        val tempMax = if (modeType == 2) timeRangePerMax else maxTimeRange
        if (mAdapter.itemCount > tempMax) {
            ToastUtils.showShort(getString(R.string.工作模式_达最大时段))
            return
        }
        // Fills from 00:00 to one minute before the first start. For example, a first start of
        // 06:00 (360) gives 00:00 to 05:59. A first start below minute 2 leaves no room and is
        // refused. The new range uses color 0 and falls back to type 1 when type 0 is at its cap.
        if (index == -2) {
            val startTime = transIntTimeToString(0)
            val endTime = transIntTimeToString(transTimeToInt(mAdapter.data[0].startTime) - 1)
            if (transTimeToInt(mAdapter.data[0].startTime) < 2) {
                ToastUtils.showShort(getString(R.string.工作模式_不可插入更多时段))
                return
            }
            var timeType = 0
            if (getPeekOrVallyCount(true) >= timeRangePerMax) {
                timeType = 1
            }
            mAdapter.addData(0, TimeRangeBean(startTime, endTime, 0, timeType))
            mAdapter.notifyDataSetChanged()
            isChange = true

        } else if (index == mAdapter.data.size - 1) {
            val endTime = mAdapter.data[index]
            if (endTime.endTime == "23:59" ) {
                ToastUtils.showShort(getString(R.string.工作模式_达最大时段))
                return
            }       // 最后一个时段补满为23:59 的处理
            val startTime = transIntTimeToString(transTimeToInt(endTime.endTime) + 1)
            val endTimeNew = "23:59"
            if (transTimeToInt(endTimeNew) - transTimeToInt(endTime.endTime) + 1 < 3) {
                ToastUtils.showShort(getString(R.string.工作模式_达最大时段))
                return

            }
            var timeType = 0
            if (modeType != 2 && getPeekOrVallyCount(true) >= timeRangePerMax) {
                timeType = 1
            }
            mAdapter.addData(index + 1, TimeRangeBean(startTime, endTimeNew, 0, timeType))
            mAdapter.notifyDataSetChanged()
            isChange = true
        } else {    // 兼容三分钟间隔的时段编辑

            // Fills the gap between two ranges, leaving one minute on each side. The gap must be
            // at least 3 minutes. For example, an end of 08:00 (480) and a next start of 08:03
            // (483) add 08:01 to 08:02.
            val startTimeBean = mAdapter.data[index]
            val endTimeBean = mAdapter.data[index + 1]
            if (transTimeToInt(endTimeBean.startTime) - transTimeToInt(startTimeBean.endTime) < 3) {
                ToastUtils.showShort(getString(R.string.工作模式_不可插入更多时段))
                return
            }
            if (transTimeToInt(endTimeBean.startTime) - 1 - (transTimeToInt(startTimeBean.endTime) + 1) < 0) {
                LogUtils.d("时段异常. 无法添加")
                return
            }
            val startTime = transIntTimeToString(transTimeToInt(startTimeBean.endTime) + 1)
            val endTime = transIntTimeToString(transTimeToInt(endTimeBean.startTime) - 1)
            var timeType = 0
            if (modeType != 2 && getPeekOrVallyCount(true) >= timeRangePerMax) {
                timeType = 1
            }
            mAdapter.addData(index + 1, TimeRangeBean(startTime, endTime, 0, timeType))
            mAdapter.notifyDataSetChanged()
            isChange = true
        }
        checkIsMaxTimeRange()

    }

    /**
     * Counts ranges whose timeType is 0 when isPeek is true, or 1 otherwise.
     */
    private fun getPeekOrVallyCount(isPeek: Boolean): Int {
        val targetType = if (isPeek) 0 else 1
        var count = 0
        for (i in mAdapter.data.indices) {
            if (mAdapter.data[i].timeType == targetType) {
                count++
            }
        }
        return count
    }

    /**
     * 显示删除提示
     */
    private fun showRemoveDialog(position: Int) {
        MessageDialog.Builder(mContext)
            .setTitle(getString(R.string.公共_温馨提示))
            .setMessage(getString(R.string.工作模式_删除时段提示))
            // 确定按钮文本
            .setConfirm(getString(R.string.弹窗_确定))
            // 设置取消按钮文本
            .setCancel(getString(R.string.弹窗_取消))
            .setListener(object : MessageDialog.OnListener {

                override fun onConfirm(dialog: BaseDialog?) {
                    // Removes the row index captured when the dialog was opened, then redraws the
                    // bar and rechecks the footer.
                    mAdapter.removeAt(position)
                    isChange = true
                    tvrTime!!.setTimeRangeList(mAdapter.data as ArrayList<TimeRangeBean>)
                    checkIsMaxTimeRange()
                }

            })
            .show()
    }

    /**
     * 校验时间
     */
    private fun checkTimeLegal(
        isStart: Boolean,
        startTime: String,
        endTime: String
    ): Boolean {
        // Both branches use the same comparison and differ only in the message. Equal times fail.
        // Comparing strings orders times correctly only because both are zero-padded "HH:mm".
        if (isStart) {
            if (startTime.compareTo(endTime) >= 0) {
                ToastUtils.showShort(getString(R.string.时间比较_开始时间不应晚于结束时间))
                return false
            }
        } else {
            if (startTime.compareTo(endTime) >= 0) {
                ToastUtils.showShort(getString(R.string.时间比较_结束时间不应早于开始时间))
                return false
            }
        }
        return true
    }

    /**
     * Sorts the same way as setData, but neither touches the adapter nor redraws. The list reaches
     * the adapter later, when initView or initData runs.
     */
    fun setTimeRangeList(timeRangeList: ArrayList<TimeRangeBean>, maxPeriod: Int) {
        timeRangePerMax = maxPeriod
        mTimeRangeList = timeRangeList
        try {
            if (timeRangeList != null && timeRangeList.size > 0) {
                for (i in 0 until mTimeRangeList.size) {
                    var temp: TimeRangeBean
                    for (j in 0 until mTimeRangeList.size - i - 1) {
                        if (transTimeToInt(mTimeRangeList[j].startTime) > transTimeToInt(
                                mTimeRangeList[j + 1].startTime
                            )
                        ) {
                            temp = mTimeRangeList[j]
                            mTimeRangeList[j] = mTimeRangeList[j + 1]
                            mTimeRangeList[j + 1] = temp
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 获取电价配置数据
     */
    fun getElectricityPriceConfig(): List<TimeRangeBean> {
        // Returns the adapter's own list, including all edits made in this fragment.
        return mAdapter.data
    }

    fun getIsChange(): Boolean {
        return isChange
    }

    /**
     * Converts "HH:mm" to minutes since midnight, e.g. "23:59" gives 1439. split always yields at
     * least one element. A string without a colon throws on split[1], and non-digits make toInt
     * throw.
     */
    fun transTimeToInt(time: String): Int {
        val split = time.split(":").toTypedArray()
        return if (split.isNotEmpty()) {
            split[0].toInt() * 60 + split[1].toInt()
        } else {
            0
        }
    }


    /**
     * Inverse of transTimeToInt with two-digit padding, e.g. 65 gives "01:05" and 1439 gives
     * "23:59".
     */
    fun transIntTimeToString(time: Int): String {
        val hour = time / 60
        val minute = time % 60
        var startTime = "" + hour
        startTime = if (startTime.length == 1) "0$startTime" else startTime
        val sdMin = "" + minute
        startTime += ":" + if (sdMin.length == 1) "0$sdMin" else sdMin
        return startTime
    }

    fun setIsChange(isChange: Boolean) {
        this.isChange = isChange
    }

    companion object {

        /**
         * Stores type under the "type" key that modeType reads.
         */
        fun newInstance(type: Int): ModeTimeRangeFragment {
            val fragment = ModeTimeRangeFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            fragment.arguments = bundle
            return fragment
        }

    }
}
