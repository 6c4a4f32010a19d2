/*
 * Shows a device's run-data blocks in a pull-to-refresh list and can scroll to a chosen property
 * and highlight it. A JSON array passed in the arguments is parsed in initView. dealWithListData
 * then converts each block's dataPoint to a concrete type and wraps the block as item type 8
 * (list) or 9 (table) for RunDataAdapter. Refresh requests go to the hosting RunDataActivity,
 * which returns results through setNewData or ends the spinner through stopRefresh. searchData
 * turns a property into an adapter position, which jumpToDataItem scrolls to, using delays so the
 * rows are laid out before they are measured.
 */
package com.zallavia.main.ui.device.rundata

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.GsonUtils
import com.flyco.roundview.RoundTextView
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmFragment
import com.zallavia.local.util.highlight.HighlightColorListener
import com.zallavia.local.util.highlight.HighlightViewUtil
import com.zallavia.main.ui.device.bean.DeviceSetEntity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 运行信息种类展示
 */
class RunDataFragment : AppVmFragment<RunDataVm>() {
    companion object {
        /**
         * Puts the device id, the raw run-data JSON and the type into the arguments, so they
         * survive when the fragment is re-created.
         */
        fun newInstance(deviceId: Long, runDataString: String, type: Int): RunDataFragment {
            return RunDataFragment().apply {
                arguments = Bundle().apply {
                    putLong("deviceId", deviceId)
                    putString("runDataString", runDataString)
                    putInt("type", type)
                }
            }
        }
    }

    //设备id
    val deviceId by lazy { arguments?.getLong("deviceId") ?: 0L }

    /**
     * Stays lateinit until initView or setNewData assigns it, and dealWithListData reads it, so
     * one of those must run first.
     */
    lateinit var runDataList: ArrayList<DeviceRunDataBlock>
    /**
     * Looks the view up from mView, and lazy keeps the result, so a first read before the view
     * exists stays null for good.
     */
    val rvList by lazy { mView?.findViewById<RecyclerView>(R.id.tv_run_data) }
    val runDataString by lazy { arguments?.getString("runDataString") ?: "" }

    //type为0表示普通设备运行数据，为1表示采集器设备运行数据
    val type by lazy { arguments?.getInt("type") ?: 0 }

    val srlLayout by lazy { mView?.findViewById<SmartRefreshLayout>(R.id.srl_layout) }

    /**
     * The cast runs on first access, so a host other than RunDataActivity throws
     * ClassCastException there.
     */
    val mActivity by lazy { activity as RunDataActivity }

    override fun getLayoutId(): Int = R.layout.fragment_run_data

    override fun initView() {
        // dataPoint is turned into a typed value later, in dealWithListData, once showType and
        // type are known.
        runDataList = GsonUtils.fromJson<ArrayList<DeviceRunDataBlock>>(
            runDataString, object : TypeToken<ArrayList<DeviceRunDataBlock>>() {}.type
        )
        rvList?.adapter = mAdapter
        rvList?.layoutManager = LinearLayoutManager(context)
        srlLayout?.setEnableLoadMore(false)
        // The adapter shows this layout whenever the list given to setNewInstance is empty.
        mAdapter.setEmptyView(R.layout.view_empty_or_error)
        initListener()
    }

    private fun initListener() {
        // A pull only asks the activity to reload; the spinner stops later in setNewData or
        // stopRefresh.
        srlLayout?.setOnRefreshListener {
            mActivity.refreshData()
        }
    }

    /**
     * Takes fresh blocks from the activity, stops the refresh animation and rebuilds every adapter
     * row.
     */
    fun setNewData(list: java.util.ArrayList<DeviceRunDataBlock>) {
        runDataList = list
        srlLayout?.finishRefresh()
        dealWithListData()
    }

    override fun initData() {
        dealWithListData()
        //初始化Observer
        initObserver()
    }

    val mAdapter: RunDataAdapter by lazy { RunDataAdapter() }

    // 8：列表样式，9：表格样式
    private fun dealWithListData() {
        // With type 0, blocks whose showType is 1 become list rows (8) and all others become table
        // rows (9). With type 1 every block is a list row. Any other type leaves the list empty,
        // so the empty view appears.
        val list = arrayListOf<DeviceSetEntity<*>>()
        if (type == 0) {
            runDataList.forEach {
                if (it.showType == 1) {
                    //需要手动转换dataPoint
                    val dataPoint: ArrayList<DeviceRunDataItem> = GsonUtils.fromJson(
                        GsonUtils.toJson(it.dataPoint),
                        object : TypeToken<ArrayList<DeviceRunDataItem>>() {}.type
                    )
                    // Converting through JSON yields a typed ArrayList, which is stored back so
                    // that the casts in searchData and jumpToDataItem find a list.
                    it.dataPoint = dataPoint

                    list.add(
                        DeviceSetEntity(
                            8,
                            it
                        )
                    )
                } else {
                    // Table blocks keep dataPoint as a JsonObject instead of a list.
                    val dataPoint = GsonUtils.fromJson(
                        GsonUtils.toJson(it.dataPoint),
                        JsonObject::class.java
                    )
                    it.dataPoint = dataPoint

                    list.add(
                        DeviceSetEntity(
                            9,
                            it
                        )
                    )
                }
            }
        } else if (type == 1) {
            // Collector blocks are all list rows, but their points convert to
            // DeviceRunDataBlockItem instead of DeviceRunDataItem.
            runDataList.forEach {
                //需要手动转换dataPoint
                val dataPoint: ArrayList<DeviceRunDataBlockItem> = GsonUtils.fromJson(
                    GsonUtils.toJson(it.dataPoint),
                    object : TypeToken<ArrayList<DeviceRunDataBlockItem>>() {}.type
                )
                it.dataPoint = dataPoint

                list.add(
                    DeviceSetEntity(
                        8,
                        it
                    )
                )

            }
        }


        // Replaces the adapter data as a whole, so positions from an earlier list no longer apply.
        mAdapter.setNewInstance(list)


    }

    private fun initObserver() {

    }

    /**
     * Ends both the refresh and the load-more animation; with no layout view it does nothing.
     */
    fun stopRefresh() {
        if(srlLayout!=null){
            srlLayout?.finishRefresh()
            srlLayout?.finishLoadMore()
        }
    }

    //查找属性所在的列表位置，未找到返回-1
    fun searchData(property: String): Int {
        // Scans every row without stopping, so when several rows match the last index wins. List
        // rows match on a point's property and table rows on groupName. For example, rows [8 with
        // points a,b; 9 with group "a"] and property "a" return 1.
        var position = -1
        mAdapter.data.forEachIndexed { index, data ->
            data as DeviceSetEntity<*>

            if (data.itemType == 8) {
                val runDataBlock = data.data as DeviceRunDataBlock
                (runDataBlock.dataPoint as ArrayList<DeviceRunDataItem>).forEach {
                    if (it.property == property)
                        position = index
                }
            } else if (data.itemType == 9) {
                val runDataBlock = data.data as DeviceRunDataBlock
                if (runDataBlock.groupName == property)
                    position = index
            }
        }
        return position
    }

    /**
     * Written by jumpToDataItem with the most recent target row.
     */
    var lastPosition = -1

    /**
     * A position of -1, which searchData returns on no match, does nothing. Otherwise two delayed
     * passes run: at 200 ms a list row's offset is measured, and at 350 ms a table row's title is
     * highlighted.
     */
    fun jumpToDataItem(position: Int, property: String) {
        //寻找positon的RunDataBlock
        if (position == -1)
            return
        var scrollHeight = 0

        //最后都是寻找这个item，进行定位并高亮
        var targetView: View? = null

        val linearLayoutManager = rvList?.layoutManager as? LinearLayoutManager
        // Brings the row's top to the top of the list, so its views are laid out before the
        // delayed lookups run.
        linearLayoutManager?.scrollToPositionWithOffset(position, 0)

        lastPosition = position
        lifecycleScope.launch {
            // If the title view isn't found or isn't a RoundTextView, the is-check fails and
            // nothing is highlighted.
            delay(350)
            //标题控件
            val titleHeight = mAdapter.getViewByPosition(position, R.id.tv_title)
            //处于第一组，直接高亮处理
            if ((mAdapter.data[position] as DeviceSetEntity<*>).itemType == 9) {
                if (titleHeight is RoundTextView) {
                    val text = titleHeight.text

                    HighlightViewUtil.hightLightPoint(
                        listener = object : HighlightColorListener {
                            override fun onHighlightStart() {
                                //动画在下面实现
                            }

                            // When the highlight ends, the saved title text is put back and the
                            // background shows primary for 500 ms, then white.
                            override fun onHighlightEnd() {
                                titleHeight.updateView {
                                    this.text = text
                                }

                                titleHeight.updateBackGroundColor(R.color.primary)

                                titleHeight.postDelayed({
                                    titleHeight.updateBackGroundColor(R.color.white)
                                }, 500)
                            }

                        })

                }
            }
        }


        rvList?.postDelayed({
            val curItem = mAdapter.getItem(position) as DeviceSetEntity<*>
            if (curItem.itemType == 8) {
                val dataList = curItem.data as DeviceRunDataBlock
                val itemIndex = (dataList.dataPoint as ArrayList<DeviceRunDataItem>).indexOfFirst {
                    it.property == property
                }

                //取出item的滚动高度
                val v = mAdapter.getViewByPosition(position, R.id.ll_run_data_content)

                if (v !is LinearLayout) {
                    return@postDelayed
                }
                //寻找第itemIndex个view，然后获取第index个view的Top（这里定位到上方一个view）
                for (i in 0 until itemIndex) {

                    // Adds up the heights of the children above the matching point and keeps the
                    // matching child as targetView. For example, itemIndex 2 with children of 40
                    // and 60 px gives 100. With itemIndex -1 the loop never runs and targetView
                    // stays null.
                    val itemHeight = v.getChildAt(i)?.height ?: 0
                    scrollHeight += itemHeight
                    //如果是第itemIndex个，获取itemIndex的top

                    if (i == itemIndex - 1) {
                        targetView = v.getChildAt(itemIndex)
                    }

                }

                // The loop doesn't run for index 0, so the first child is taken here.
                if (itemIndex == 0) {
                    targetView = v.getChildAt(itemIndex)
                }

                //上面的偏移量+titleHeight的偏移量
                val dimensionPixelSize =
                    context?.resources?.getDimension(R.dimen.dp_19)?.toInt() ?: 0
                // Adds twice the dp_19 dimension in pixels to the offset.
                scrollHeight += (dimensionPixelSize * 2)

                //取出动态的title高度
                val dynamicTitle =
                    mAdapter.getViewByPosition(position, R.id.tv_title)

                val titleString =
                    if (dynamicTitle is TextView) {
                        dynamicTitle.text.toString()
                    } else {
                        ""
                    }

                //取出标题的偏移量
                if (dynamicTitle != null) {
                    // Adds the title's height as well: with dp_19 at 38 px and a 50 px title, 100
                    // becomes 100 + 76 + 50 = 226.
                    scrollHeight += dynamicTitle.height
                }

                //这里需要等待动画结束才可以执行


                lifecycleScope.launch {
                    // Launched in lifecycleScope, so this work is cancelled when the fragment's
                    // lifecycle is destroyed.
                    scrollToDataItem(
                        linearLayoutManager,
                        position,
                        scrollHeight,
                        targetView,
                        this@RunDataFragment
                    )
                }

            }
        }, 200)

    }

}
