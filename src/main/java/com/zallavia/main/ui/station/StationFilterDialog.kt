/*
 * Shows a filter dialog where the user picks a station type from a list loaded through StationVm,
 * one of four statuses and one of four volume options, and reports all three choices after each
 * change. A Builder is made first, then setVm and setListener, then create(); create() binds the
 * views and starts the type request, so a view model set after that never loads the list. The
 * three current* strings hold the only selection state, and "" means no filter on that field. Each
 * status or volume tap toggles one view within its group. Each tap, list pick or reset sends all
 * three values to OnListener.onSelected at once, and confirm only closes the dialog.
 */
package com.zallavia.main.ui.station

import android.content.Context
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.hjq.base.BaseDialog
import com.hjq.base.action.AnimAction
import com.hjq.demo.R
import com.hjq.demo.aop.SingleClick
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.widget.view.SmartTextView
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.ui.device.DeviceTypeListAdapter
import com.zallavia.main.ui.device.bean.BaseDeviceType
import com.zallavia.main.util.ClickUtil

/**
 * Holds only the Builder and the callback interface and keeps no state of its own.
 */
class StationFilterDialog {

    /**
     * lifecycleOwner scopes both the station-type request and the observer registered on the view
     * model's action.
     */
    class Builder(context: Context, val lifecycleOwner: LifecycleOwner) :
            BaseDialog.Builder<Builder>(context),
            View.OnClickListener,
            View.OnLayoutChangeListener,
            Runnable {
        /**
         * These lazy lookups run on first access, which comes after init has set the content view;
         * the !! throws if the layout lacks the id.
         */
        private val etStation: AppCompatTextView by lazy { findViewById(R.id.et_station_filter_model)!! }
        private val rvStation: RecyclerView by lazy { findViewById(R.id.rv_station_filter_list)!! }
        private val tvNormal: AppCompatTextView by lazy {
            findViewById(R.id.tv_station_filter_statue_normal)!!
        }
        private val tvAbnormal: AppCompatTextView by lazy {
            findViewById(R.id.tv_station_filter_statue_abnormal)!!
        }
        private val tvOffline: AppCompatTextView by lazy {
            findViewById(R.id.tv_station_filter_statue_onffline)!!
        }
        private val tvIdle: AppCompatTextView by lazy {
            findViewById(R.id.tv_station_filter_statue_idle)!!
        }
        private val tvV1: AppCompatTextView by lazy { findViewById(R.id.tv_station_filter_v1)!! }
        private val tvV2: AppCompatTextView by lazy { findViewById(R.id.tv_station_filter_v2)!! }
        private val tvV3: AppCompatTextView by lazy { findViewById(R.id.tv_station_filter_v3)!! }
        private val tvV4: AppCompatTextView by lazy { findViewById(R.id.tv_station_filter_v4)!! }
        private val tvReset: SmartTextView by lazy { findViewById(R.id.tv_station_filter_reset)!! }
        private val tvConfirm: SmartTextView by lazy {
            findViewById(R.id.tv_station_filter_confirm)!!
        }
        /**
         * Once types are loaded, position 0 is the "all" entry added in initObserver, and reset()
         * relies on that.
         */
        val adapter: DeviceTypeListAdapter by lazy {
            DeviceTypeListAdapter()
        }

        /**
         * Filled by initView in the order normal, abnormal, offline, idle, and each view is tagged
         * with its status code; it stays empty until create() runs.
         */
        val filterIconList = ArrayList<AppCompatTextView>()
        val filterVolumeList = ArrayList<AppCompatTextView>()

        // 当前选中的电站类型和状态
        var currentStationType=""
        /**
         * Status code "1" to "4", or "" for no status filter.
         */
        var currentStatue=""
        var currentStationVolume=""

        private var listener: OnListener? = null

        /** 是否自动关闭  */
        private var autoDismiss = true
        /**
         * If this is still null when create() runs, no types are requested and the list stays
         * empty.
         */
        private var mVm: StationVm? = null

        init {
            setContentView(R.layout.station_filter_dialog)
            // ANIM_DEFAULT lets create() pick the animation from the gravity. setGravity switches
            // to a scale animation for centered dialogs.
            setAnimStyle(AnimAction.ANIM_DEFAULT)
        }

        override fun create(): BaseDialog {
            // initView and initObserver run only when a content view is present; both must run
            // before super.create() builds the dialog.
            if (contentView != null) {

                initView()
                initObserver()
            }
            return super.create()
        }

        private fun initView() {
            filterIconList.apply {
                // These tags match the codes the click handlers assign: idle "1", normal "2",
                // abnormal "3", offline "4", so setCurrentSelectStatue can find views by tag.
                tvNormal.tag = "2"
                add(tvNormal)
                tvAbnormal.tag = "3"
                add(tvAbnormal)
                tvOffline.tag = "4"
                add(tvOffline)
                tvIdle.tag = "1"
                add(tvIdle)
            }
            filterVolumeList.apply {
                add(tvV1)
                add(tvV2)
                add(tvV3)
                add(tvV4)
            }
            // The type list stays hidden until the type field is tapped.
            rvStation.isVisible=false
            rvStation.adapter = adapter
            rvStation.layoutManager = LinearLayoutManager(context)
            initListener()
        }

        private fun initListener() {
            ClickUtil.applySingleDebouncing(etStation) {
                if (rvStation.isVisible) {
                    rvStation.isVisible = false
                } else {
                    rvStation.isVisible = true
                }
            }
            // The "all" entry is recognised by its display text and maps to "", so no type filter
            // applies; any other item sends its typeCode as a string, so typeCode 5 becomes "5".
            // The choice is reported before the highlight moves and the list closes.
            adapter.setOnItemClickListener { adapter, view, position ->
                val clickedItem = adapter.getItem(position) as BaseDeviceType
                etStation.text = clickedItem.typeName
                if (clickedItem.typeName ==  context.resources.getString(R.string.公共_全部)){
                    currentStationType=""
                }else{
                    currentStationType = clickedItem.typeCode.toString()
                }
                listener?.onSelected(dialog, currentStationType,currentStatue,currentStationVolume)
                this.adapter.setSelect(position)
                hideTypeList()
            }

            ClickUtil.applySingleDebouncing(tvIdle) {

                // For a simple user each filter handler shows a toast and returns, so no state
                // changes and no callback fires.
                if (LocalUserManager.isSimpleUser()) {
                    ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
                    return@applySingleDebouncing
                }
                // 空闲中
                currentStatue = "1"
                setFilterIconSelect(tvIdle, currentStatue)
                listener?.onSelected(dialog, currentStationType,currentStatue,currentStationVolume)
            }
            ClickUtil.applySingleDebouncing(tvNormal) {

                if (LocalUserManager.isSimpleUser()) {
                    ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
                    return@applySingleDebouncing
                }
                currentStatue = "2"
                setFilterIconSelect(tvNormal, currentStatue)
                listener?.onSelected(dialog, currentStationType,currentStatue,currentStationVolume)
            }
            ClickUtil.applySingleDebouncing(tvAbnormal) {
                if (LocalUserManager.isSimpleUser()) {
                    ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
                    return@applySingleDebouncing
                }
                currentStatue = "3"
                setFilterIconSelect(tvAbnormal, currentStatue)
                listener?.onSelected(dialog, currentStationType,currentStatue,currentStationVolume)
            }
            ClickUtil.applySingleDebouncing(tvOffline) {
                if (LocalUserManager.isSimpleUser()) {
                    ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
                    return@applySingleDebouncing
                }
                currentStatue = "4"
                setFilterIconSelect(tvOffline, currentStatue)
                listener?.onSelected(dialog, currentStationType, currentStatue, currentStationVolume)
            }
            // Volume taps work like status taps but use the volume group and currentStationVolume.
            ClickUtil.applySingleDebouncing(tvV1) {
                if (LocalUserManager.isSimpleUser()) {
                    ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
                    return@applySingleDebouncing
                }
                currentStationVolume = "1"
                setFilterVolumeSelect(tvV1, currentStationVolume)
                listener?.onSelected(dialog, currentStationType,currentStatue,currentStationVolume)
            }
            ClickUtil.applySingleDebouncing(tvV2) {
                if (LocalUserManager.isSimpleUser()) {
                    ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
                    return@applySingleDebouncing
                }
                currentStationVolume = "2"
                setFilterVolumeSelect(tvV2, currentStationVolume)
                listener?.onSelected(dialog, currentStationType,currentStatue,currentStationVolume)
            }
            ClickUtil.applySingleDebouncing(tvV3) {
                if (LocalUserManager.isSimpleUser()) {
                    ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
                    return@applySingleDebouncing
                }
                currentStationVolume = "3"
                setFilterVolumeSelect(tvV3, currentStationVolume)
                listener?.onSelected(dialog, currentStationType,currentStatue,currentStationVolume)
            }
            ClickUtil.applySingleDebouncing(tvV4) {
                if (LocalUserManager.isSimpleUser()) {
                    ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
                    return@applySingleDebouncing
                }
                currentStationVolume = "4"
                setFilterVolumeSelect(tvV4, currentStationVolume)
                listener?.onSelected(dialog, currentStationType,currentStatue,currentStationVolume)
            }
            ClickUtil.applySingleDebouncing(tvReset) {
                if (LocalUserManager.isSimpleUser()) {
                    ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
                    return@applySingleDebouncing
                }
                reset()
            }
            // Confirm only dismisses, because every change has already been reported through the
            // listener.
            ClickUtil.applySingleDebouncing(tvConfirm) {
                dialog?.dismiss()
            }
        }

        private fun initObserver() {
            // The request is sent first, and its result comes back through the action LiveData
            // observed just below.
            mVm?.getStationType(lifecycleOwner, context)
            mVm?.run {
                action?.observe(
                        lifecycleOwner,
                        DataObserver {
                            // Only the success action is handled; any other action leaves the list
                            // unchanged.
                            when (it.action) {
                                "ACTION_GET_STATION_TYPE_SUCCESS" -> {
                                    // The safe cast yields null if msg is not an ArrayList; add is
                                    // then skipped and setList receives null.
                                    val list =
                                            (it.msg as? ArrayList<BaseDeviceType>)
                                    // A synthetic "all" entry with code -1 is put at index 0 and
                                    // starts selected, matching the empty currentStationType.
                                    val baseDeviceType =
                                            BaseDeviceType(
                                                    -1, context.resources.getString(R.string.公共_全部)
                                            )
                                    baseDeviceType.isSelected = true
                                    list?.add(0, baseDeviceType)
                                    adapter.setList(list)
                                }
                            }
                        }
                )
            }
        }

        override fun setGravity(gravity: Int): Builder {
            // Centered gravities switch to the scale animation; other gravities keep the
            // ANIM_DEFAULT set in init.
            if (gravity == Gravity.CENTER_VERTICAL || gravity == Gravity.CENTER) {
                setAnimStyle(AnimAction.ANIM_SCALE)
            }
            super.setGravity(gravity)
            return this
        }

        fun setAutoDismiss(dismiss: Boolean): Builder {
            this.autoDismiss = dismiss
            return this
        }

        fun setVm(vm: StationVm): Builder {
            this.mVm = vm
            return this
        }

        /**
         * Only changes which status view looks selected; currentStatue is left as it is. Before
         * create() the list is empty, so the call does nothing.
         */
        fun setCurrentSelectStatue(statue: String) {
            filterIconList.forEach { it.isSelected = it.tag == statue }
        }

        fun setListener(listener: OnListener): Builder {
            this.listener = listener
            return this
        }

        override fun onLayoutChange(
                v: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
        ) {
            post(this)
        }

        override fun run() {
        }

        /**
         * Get the device screen height
         */
        @Suppress("DEPRECATION")
        private val screenHeight: Int
            private get() = resources.displayMetrics.heightPixels

        @SingleClick
        override fun onClick(view: View) {
            // After setAutoDismiss(false), clicks routed here leave the dialog open.
            if (autoDismiss) {
                dismiss()
            }
        }

        /**
         * Deselects every other view in the group, matched by hashCode, then toggles the tapped
         * view. Example: normal is selected and abnormal is tapped, so normal clears, abnormal
         * becomes selected and currentStatue is "3". With isUse true, the tapped view is left
         * unchanged and the status is cleared.
         */
        private fun setFilterIconSelect(icon: View, type: String, isUse: Boolean = false) {
            filterIconList.forEach {
                if (it.hashCode() != icon.hashCode()) it.isSelected = false
            }

            if (isUse) {
                currentStatue = ""
            } else {
                icon.isSelected = !icon.isSelected
                if (icon.isSelected) {
                    currentStatue = type
                } else {
                    currentStatue = ""
                }
            }

            // Picking a status also closes the type list if it is open.
            hideTypeList()
        }
        /**
         * Same toggle rule as setFilterIconSelect, applied to the volume views and
         * currentStationVolume.
         */
        private fun setFilterVolumeSelect(icon: View, type: String, isUse: Boolean = false) {
            filterVolumeList.forEach {
                if (it.hashCode() != icon.hashCode()) it.isSelected = false
            }

            if (isUse) {
                currentStationVolume = ""
            } else {
                icon.isSelected = !icon.isSelected
                if (icon.isSelected) {
                    currentStationVolume = type
                } else {
                    currentStationVolume = ""
                }
            }

            hideTypeList()
        }
        fun hideTypeList() {
            rvStation.isVisible = false
        }

        /**
         * Clears both groups, puts the "all" label back and clears the three values, then reports
         * the empty filter at once. The "all" highlight is restored only when types have loaded,
         * because index 0 exists only then.
         */
        fun reset() {
            filterIconList.forEach {
                it.isSelected = false
            }
            filterVolumeList.forEach {
                it.isSelected = false
            }
            etStation.text=getString(R.string.公共_全部)
            if (adapter.data.size>0){
                adapter.setUnSetlect()
                adapter.setSelect(0)
            }
            currentStationType = ""
            currentStationVolume = ""
            currentStatue = ""
            rvStation.isVisible = false
            listener?.onSelected(dialog, currentStationType, currentStatue, currentStationVolume)
        }
    }

    /**
     * Fires after every change, not only on confirm; an empty string in any argument means that
     * field is not filtered.
     */
    interface OnListener {
        /** 点击回调
         *      deviceType
         *      stationStatus
         *      stationVolume */
        fun onSelected(dialog: BaseDialog?, deviceType: String, stationStatus: String, stationVolume: String)
    }
}
