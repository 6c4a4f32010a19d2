/*
 * Shows a paged, pull-to-refresh list of "other" devices for one station, with all loading done
 * through DeviceVm. The filter state (status, device model and search keyword) is kept on the view
 * model. The status icons, the filter dialog and the search screen each write into that state,
 * turn load-more back on and request the list again. Results come back on the view model's action
 * LiveData. When otherPageIndex is 1 the adapter's data is replaced, and for any other page it is
 * appended. The first request in initData uses the stationId read in initView.
 */
package com.zallavia.main.ui.device.other

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.hjq.base.BaseActivity
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmFragment
import com.hjq.demo.app.vm.vm.DataObserver
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.common.ui.search.SearchHistoryActivity
import com.zallavia.main.ui.device.DeviceAction
import com.zallavia.main.ui.device.DeviceVm
import com.zallavia.main.ui.device.detail.DeviceDetailActivity
import com.zallavia.main.ui.device.detail.DEVICE_TYPE_OTHER
import com.zallavia.main.ui.device.other.bean.OtherDeviceBean
import com.zallavia.main.util.ClickUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

class OtherListFragment : AppVmFragment<DeviceVm>() {

    /**
     * Each view is looked up lazily from mView on first access. The !! throws if a view is used
     * before mView exists or if the id is not in the inflated layout.
     */
    val etSearch by lazy { mView?.findViewById<AppCompatEditText>(R.id.et_other_search)!! }
    val ivOnline by lazy { mView?.findViewById<AppCompatImageView>(R.id.iv_other_statue_online)!! }
    val ivOffline by lazy { mView?.findViewById<AppCompatImageView>(R.id.iv_other_statue_offline)!! }
    val ivNormal by lazy { mView?.findViewById<AppCompatImageView>(R.id.iv_other_statue_normal)!! }
    val ivAbnormal by lazy { mView?.findViewById<AppCompatImageView>(R.id.iv_other_statue_abnormal)!! }
    val ivFilter by lazy { mView?.findViewById<AppCompatTextView>(R.id.iv_other_filter)!! }
    val rlRefresh by lazy { mView?.findViewById<SmartRefreshLayout>(R.id.rl_other_list)!! }
    val rvList by lazy { mView?.findViewById<RecyclerView>(R.id.rv_other_list)!! }

    /**
     * Holds the four status icons in the order online, offline, normal, abnormal. The dialog
     * callback and setFilterIconSelect walk this list so that at most one icon stays selected.
     */
    val filterIconList = arrayListOf<AppCompatImageView>()
    val adapter by lazy { OtherDeviceAdapter() }

    /**
     * Built in initView before initListener runs, so the ivFilter click handler can rely on it
     * being set.
     */
    lateinit var filterDialog: OtherFilterDialog.Builder
    var stationId = 0L
    /**
     * Becomes true on the first successful response, after the skeleton placeholder has been
     * swapped for the empty/error layout. This stops the swap from happening again.
     */
    var hasEmptyView = false

    override fun getLayoutId(): Int {
       return R.layout.fragment_other_device_list
    }

    override fun initView() {
        // Falls back to 0 when no arguments are present. newInstance is what puts the id in.
        stationId = arguments?.getLong("stationId") ?: 0L

        // each tag is the status code used as the list filter
        ivOnline.tag = "4"
        filterIconList.add(ivOnline)
        ivOffline.tag = "1"
        filterIconList.add(ivOffline)
        ivNormal.tag = "2"
        filterIconList.add(ivNormal)
        ivAbnormal.tag = "3"
        filterIconList.add(ivAbnormal)

        rvList.adapter = adapter
        rvList.layoutManager = LinearLayoutManager(context)
        // This skeleton layout fills the list until the first successful load replaces it.
        adapter.setEmptyView(R.layout.item_logger_root_skeleton)

        // The dialog height is 80% of the screen height. For example, a 2000 px screen gives 1600.
        filterDialog = OtherFilterDialog.Builder(requireContext(), lifecycleOwner)
            .setHeight((ScreenUtils.getScreenHeight()*0.8f).toInt())
            .setVm(mCurrentVM)
            .setPlantId(stationId)
            .setListener(object : OtherFilterDialog.OnListener {
                override fun onSelected(
                    dialog: BaseDialog?,
                    deviceModel: String,
                    statue: String
                ) {
                    // The dialog's choice overwrites both status and model. The icons are then
                    // matched by tag, so a status other than "1" to "4" leaves every icon
                    // unselected.
                    mCurrentVM.otherStatue = statue
                    mCurrentVM.otherDeviceType = deviceModel

                    filterIconList.forEach {
                        it.isSelected = it.tag == statue
                    }

                    // Load-more is re-enabled because an earlier empty page may have turned it
                    // off. Every reload path here passes true, and only onLoadMore passes false.
                    rlRefresh.setEnableLoadMore(true)
                    mCurrentVM.getOtherDeviceList(lifecycleOwner, mContext, stationId, true)
                }
            })

        initListener()
    }

    private fun initListener() {
        rlRefresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                rlRefresh.setEnableLoadMore(true)
                mCurrentVM.getOtherDeviceList(lifecycleOwner, mContext, stationId, true)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                mCurrentVM.getOtherDeviceList(lifecycleOwner, mContext, stationId, false)
            }
        })

        // The four icon handlers differ only in their icon and status code. A simple user gets a
        // toast, and the filter and list are left unchanged.
        ClickUtil.applySingleDebouncing(ivOnline) {
            if (LocalUserManager.isSimpleUser()) {
                ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
                return@applySingleDebouncing
            }
            setFilterIconSelect(ivOnline, "4")
            rlRefresh.setEnableLoadMore(true)
            mCurrentVM.getOtherDeviceList(this, mContext, stationId, true)
        }
        ClickUtil.applySingleDebouncing(ivOffline) {
            if (LocalUserManager.isSimpleUser()) {
                ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
                return@applySingleDebouncing
            }
            setFilterIconSelect(ivOffline, "1")
            rlRefresh.setEnableLoadMore(true)
            mCurrentVM.getOtherDeviceList(this, mContext, stationId, true)
        }
        ClickUtil.applySingleDebouncing(ivNormal) {
            if (LocalUserManager.isSimpleUser()) {
                ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
                return@applySingleDebouncing
            }
            setFilterIconSelect(ivNormal, "2")
            rlRefresh.setEnableLoadMore(true)
            mCurrentVM.getOtherDeviceList(this, mContext, stationId, true)
        }
        ClickUtil.applySingleDebouncing(ivAbnormal) {
            if (LocalUserManager.isSimpleUser()) {
                ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
                return@applySingleDebouncing
            }
            setFilterIconSelect(ivAbnormal, "3")
            rlRefresh.setEnableLoadMore(true)
            mCurrentVM.getOtherDeviceList(this, mContext, stationId, true)
        }

        ClickUtil.applySingleDebouncing(ivFilter) {
            // The guard keeps the dialog from opening twice. The current status is pushed after
            // show so the dialog reflects any change made through the icons.
            if (!filterDialog.isShowing) {
                filterDialog.show()
                filterDialog.setCurrentSelectStatue(mCurrentVM.otherStatue)
            }
        }

        // Tapping the field opens the search history screen instead of editing in place. That
        // screen receives search type 3 and the current text.
        ClickUtil.applySingleDebouncing(etSearch) {
            val intent = Intent(mContext, SearchHistoryActivity::class.java)
            intent.putExtra("searchType",3)
            intent.putExtra("inputKey","${etSearch.text}")
            startActivityForResult(intent, object : BaseActivity.OnActivityCallback {
                override fun onActivityResult(resultCode: Int, data: Intent?) {
                    if (resultCode == Activity.RESULT_OK) {
                        val keyword = data?.getStringExtra("keyword")
                        // On RESULT_OK the returned keyword becomes the list filter, is shown in
                        // the field, and the list is reloaded. Any other result code leaves
                        // everything unchanged.
                        mCurrentVM.otherKeyword = "$keyword"
                        etSearch.setText(keyword)
                        rlRefresh.setEnableLoadMore(true)
                        mCurrentVM.getOtherDeviceList(lifecycleOwner, mContext, stationId, true)
                    }
                }
            })
        }

        // Opens the detail screen for the tapped device. The device id and type are sent as
        // strings and the station id as a Long.
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.getItem(position)
            val intent = Intent(context, DeviceDetailActivity::class.java)
            intent.putExtra("deviceId","${item.deviceId}")
            intent.putExtra("deviceType","${DEVICE_TYPE_OTHER}")
            intent.putExtra("deviceName",item.deviceName)
            intent.putExtra("stationId",stationId)
            context?.startActivity(intent)
        }
    }

    override fun initData() {
        mCurrentVM.getOtherDeviceList(lifecycleOwner, mContext, stationId, true)
        initObserver()
    }

    private fun initObserver() {
        // Only the two other-list actions are handled here. Any other action on the shared view
        // model is ignored.
        mCurrentVM.action.observe(this, DataObserver<DeviceAction> {
            when(it.action) {
                "ACTION_GET_OTHER_LIST_SUCCESS" -> {
                    val data = it.msg as? OtherDeviceBean
                    // "!= false" is true when the data, its result or the result list is null or
                    // empty. In any of these cases load-more is turned off. For example, a page
                    // returning [] stops further paging.
                    if (data?.result?.isEmpty() != false) {
                        rlRefresh.setEnableLoadMore(false)
                    }
                    if (!hasEmptyView) {
                        hasEmptyView = true
                        // This swap happens once, so an empty list from then on shows the
                        // empty/error layout rather than the skeleton.
                        adapter.setEmptyView(R.layout.view_empty_or_error)
                    }
                    // A null result leaves the adapter as it was, but the indicators below are
                    // still finished.
                    if (data?.result != null) {
                        if (mCurrentVM.otherPageIndex == 1) {
                            adapter.setNewInstance(data.result!!)
                        } else {
                            adapter.addData(data.result!!)
                        }
                    }
                    // Both finish calls run on success and on failure, so whichever of refresh or
                    // load-more is active stops spinning.
                    rlRefresh.finishRefresh()
                    rlRefresh.finishLoadMore()
                }
                "ACTION_GET_OTHER_LIST_FAIL" -> {
                    rlRefresh.finishRefresh()
                    rlRefresh.finishLoadMore()
                }
            }
        })
    }

    /**
     * Clears every other icon and flips the tapped one. For example, tapping online twice first
     * sets status "4" and then sets it to "". The caller reloads the list afterwards.
     */
    private fun setFilterIconSelect(icon: AppCompatImageView, type: String) {
        filterIconList.forEach {
            if (it.hashCode() != icon.hashCode()) it.isSelected = false
        }
        icon.isSelected = !icon.isSelected
        if (icon.isSelected) {
            mCurrentVM.otherStatue = type
        } else {
            mCurrentVM.otherStatue = ""
        }
    }

    companion object {
        /**
         * Packs stationId into the arguments, which initView then reads back.
         */
        fun newInstance(stationId: Long): OtherListFragment {
            val fragment = OtherListFragment()
            val bundle = Bundle()
            bundle.putLong("stationId",stationId)
            fragment.arguments = bundle
            return fragment
        }
    }

}
