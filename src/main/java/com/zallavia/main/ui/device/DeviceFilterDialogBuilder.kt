/*
 * Holds the current type and status choice in currentType and currentStatue; each tap on a type
 * row, a status view or reset updates them and calls report with both. setVm and setPlantId must
 * be called before create, because create subscribes to the view model's action stream and calls
 * loadTypes with the stored plantId. When the types arrive, an "all" row with code 0 is put first
 * and selected; confirm only dismisses.
 */
package com.zallavia.main.ui.device

import android.content.Context
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hjq.base.BaseDialog
import com.hjq.base.action.AnimAction
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.DataObserver
import com.zallavia.main.ui.device.bean.BaseDeviceType
import com.zallavia.main.util.ClickUtil

/**
 * Builder body shared by the device list filters on layout device_filter_dialog: a device type list the view
 * model loads ([loadTypes], answered by action [typesAction]) and status choices ([statues], text and tag
 * each, on the status views in order; the views left over are hidden). Each choice is reported at once
 * through [report].
 */
abstract class DeviceFilterDialogBuilder<B : DeviceFilterDialogBuilder<B>>(
    context: Context,
    private val lifecycleOwner: LifecycleOwner,
    statueChoices: List<Pair<Int, String>>,
    private val typesAction: String,
    private val loadTypes: DeviceVm.(Context, LifecycleOwner, Long) -> Unit
) : BaseDialog.Builder<B>(context) {
    /**
     * statueChoices may hold at most four entries, since each index picks one of these views.
     */
    private val statueViews = listOf(R.id.tv_device_filter_statue_1, R.id.tv_device_filter_statue_2,
        R.id.tv_device_filter_statue_3, R.id.tv_device_filter_statue_4)
    private val rvType by lazy { findViewById<RecyclerView>(R.id.rv_device_filter_type)!! }
    private val statues by lazy {
        // Built on first use; each (text resource, tag) pair styles the view at the same index, so
        // the second pair goes to tv_device_filter_statue_2.
        statueChoices.mapIndexed { i, (text, tag) ->
            findViewById<AppCompatTextView>(statueViews[i])!!.apply { this.tag = tag; setText(text) }
        }
    }
    private val adapter by lazy { DeviceTypeListAdapter() }
    private var mVm: DeviceVm? = null
    private var plantId = 0L
    private var currentStatue = ""
    private var currentType = ""

    init {
        setContentView(R.layout.device_filter_dialog)
        setAnimStyle(AnimAction.ANIM_DEFAULT)
    }

    /** Tells the listener the chosen device type and status ("" for all). */
    protected abstract fun report(type: String, statue: String)

    @Suppress("UNCHECKED_CAST")
    fun setVm(vm: DeviceVm) = apply { mVm = vm } as B

    @Suppress("UNCHECKED_CAST")
    fun setPlantId(id: Long) = apply { plantId = id } as B

    @Suppress("UNCHECKED_CAST")
    fun setCurrentSelectStatue(statue: String?) = apply {
        currentStatue = statue ?: ""
        // Only the view whose tag equals the status is marked, so "" or an unknown tag clears
        // every mark.
        statues.forEach { it.isSelected = it.tag == currentStatue }
    } as B

    override fun create(): BaseDialog {
        // With three choices, statue_4 is hidden.
        statueViews.drop(statues.size).forEach { findViewById<View>(it)?.visibility = View.GONE }
        rvType.layoutManager = LinearLayoutManager(context)
        rvType.adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            adapter.setSelect(position)
            // Row 0 is the inserted "all" row, reported as "" rather than as its code 0.
            currentType = if (position == 0) "" else adapter.getItem(position).typeCode.toString()
            report(currentType, currentStatue)
        }
        statues.forEach { tv ->
            ClickUtil.applySingleDebouncing(tv) {
                // Tapping the selected status again clears it to "".
                setCurrentSelectStatue(if (tv.isSelected) "" else tv.tag as String)
                report(currentType, currentStatue)
            }
        }
        ClickUtil.applySingleDebouncing(findViewById<View>(R.id.tv_device_filter_reset)) {
            currentType = ""
            setCurrentSelectStatue("")
            adapter.setSelect(0)
            report(currentType, currentStatue)
        }
        ClickUtil.applySingleDebouncing(findViewById<View>(R.id.tv_device_filter_confirm)) { dismiss() }
        mVm?.action?.observe(lifecycleOwner, DataObserver<DeviceAction> {
            if (it.action == typesAction) {
                @Suppress("UNCHECKED_CAST")
                val list = ArrayList(it.msg as ArrayList<BaseDeviceType>)
                list.add(0, BaseDeviceType(0, getString(R.string.公共_全部)))
                adapter.setNewInstance(list)
                adapter.setSelect(0)
            }
        })
        mVm?.loadTypes(context, lifecycleOwner, plantId)
        return super.create()
    }
}
