/*
 * Builds a bottom sheet that collects alarm filter values and hands them to an OnListener. The
 * station and device choices come from the AlarmVm's action stream; setVm subscribes to it and
 * caches the results in stations and devices. create requests the station list when none is
 * cached, and each station pick clears the device and requests that station's devices. The scan
 * button only asks the listener to start a scan, and the caller passes the result back through
 * setScanResult. Confirm and reset both end in send, which reports the current values and
 * dismisses; reset first restores the defaults and a seven-day range.
 */
package com.hjq.demo.ui.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import com.hjq.base.BaseDialog
import com.hjq.base.action.AnimAction
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.DataObserver
import com.zallavia.main.ui.home.alarm.AlarmVm
import com.zallavia.main.ui.home.alarm.PlantBean
import com.zallavia.main.ui.home.alarm.bean.AlarmDeviceBean
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * The owner's alarm filter: station, device of the station, device SN (typed or scanned) and,
 * for the history, a date range. The station and device lists come through the alarm VM.
 */
class AlarmFilterDialog {

    /**
     * onToScan is called from the scan button. onSelected receives the dialog and the ids, where
     * -1 means no choice. It also gets the trimmed SN, the station name or the 公共_全部 text, both
     * date texts as displayed, and whether reset produced the call.
     */
    interface OnListener {
        fun onToScan()

        fun onSelected(
            dialog: BaseDialog?, stationId: Long, deviceId: Long, sn: String, stationName: String?,
            startDate: String?, endDate: String?, isReset: Boolean?
        )
    }

    class Builder(context: Context, val lifecycleOwner: LifecycleOwner) :
        BaseDialog.Builder<Builder>(context) {

        /**
         * This block must stay above the view properties, because Kotlin runs initializers in
         * declaration order and findViewById needs the content view to be set first.
         */
        init {
            setContentView(R.layout.alarm_filter_dialog)
        }

        private val stationView: TextView = findViewById(R.id.tv_alarm_filter_station)
        private val deviceView: TextView = findViewById(R.id.tv_alarm_filter_device)
        private val snView: EditText = findViewById(R.id.et_alarm_filter_sn)
        private val dateLayout: View = findViewById(R.id.ll_alarm_filter_date)
        private val startDateView: TextView = findViewById(R.id.tv_alarm_filter_start_date)
        private val endDateView: TextView = findViewById(R.id.tv_alarm_filter_end_date)
        /**
         * Uses the same yyyy-MM-dd shape that pickDate writes, so reset dates and picked dates
         * look alike.
         */
        private val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

        private var mVm: AlarmVm? = null
        private var listener: OnListener? = null
        /**
         * Null until the first station list arrives. Station clicks are ignored while it is null,
         * and create uses it to decide whether to request.
         */
        private var stations: List<PlantBean>? = null
        /**
         * Replaced whole by each device list result, and emptied on every station change. Until
         * the new list arrives, the device menu holds only the 公共_全部 entry.
         */
        private var devices: List<AlarmDeviceBean> = emptyList()
        /**
         * -1 stands for every station, both in the initial state and after the first menu entry is
         * picked.
         */
        private var stationId = -1L
        private var stationName: String? = null
        /**
         * -1 stands for every device, in the same way as stationId.
         */
        private var deviceId = -1L

        init {
            setAnimStyle(AnimAction.ANIM_BOTTOM)
            setGravity(Gravity.BOTTOM)
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
            setOnClickListener(
                stationView, deviceView, findViewById(R.id.iv_alarm_filter_scan), startDateView, endDateView,
                findViewById(R.id.tv_alarm_filter_reset), findViewById(R.id.tv_alarm_filter_confirm)
            )
        }

        fun setVm(vm: AlarmVm): Builder {
            mVm = vm
            // Observes through lifecycleOwner, so updates stop when it is destroyed; actions other
            // than the two below are ignored.
            vm.action.observe(lifecycleOwner, DataObserver {
                when (it.action) {
                    "ACTION_GET_STATION_LIST_SUCCESS" -> @Suppress("UNCHECKED_CAST") {
                        stations = it.msg as List<PlantBean>
                    }
                    "ACTION_GET_STATION_DEVICE_SUCCESS" -> @Suppress("UNCHECKED_CAST") {
                        devices = it.msg as List<AlarmDeviceBean>
                    }
                }
            })
            return this
        }

        fun setListener(listener: OnListener): Builder {
            this.listener = listener
            return this
        }

        fun setDateViewShow(show: Boolean): Builder {
            dateLayout.visibility = if (show) View.VISIBLE else View.GONE
            return this
        }

        fun setStartDateAndEndDate(startDate: String?, endDate: String?): Builder {
            startDateView.text = startDate
            endDateView.text = endDate
            return this
        }

        fun setScanResult(sn: String) {
            snView.setText(sn)
        }

        override fun create(): BaseDialog {
            // The owner's alarm page asks for the stations only when its filter is first opened.
            if (stations == null) {
                // Without a VM from setVm nothing is requested, and the station menu stays closed.
                mVm?.getStationList(lifecycleOwner, context)
            }
            return super.create()
        }

        override fun onClick(view: View) {
            when (view.id) {
                R.id.tv_alarm_filter_station -> {
                    // Nothing opens until the station list has arrived.
                    val list = stations ?: return
                    MenuDialog.Builder(context)
                        .setList(listOf(getString(R.string.公共_全部)) + list.map { it.stationName ?: "" })
                        .setListener(object : MenuDialog.OnListener<String> {
                            override fun onSelected(dialog: BaseDialog?, position: Int, data: String) {
                                // Menu position 0 is the added 公共_全部 entry, so position n maps to
                                // list[n - 1]; for example, position 2 picks the second station.
                                stationId = if (position == 0) -1L else list[position - 1].stationId
                                stationName = if (position == 0) null else data
                                stationView.text = data
                                // A device belongs to the station it was chosen under.
                                deviceId = -1L
                                devices = emptyList()
                                deviceView.setText(R.string.公共_全部)
                                // Requests even for -1L, the all-stations choice. The result
                                // reaches devices through the observer set in setVm.
                                mVm?.getDeviceList(lifecycleOwner, context, stationId)
                            }
                        })
                        .show()
                }
                R.id.tv_alarm_filter_device -> {
                    // Taken when the menu opens, so a device result that arrives while the menu is
                    // open does not shift the positions used below.
                    val list = devices
                    MenuDialog.Builder(context)
                        .setList(listOf(getString(R.string.公共_全部)) + list.map { it.sn ?: "" })
                        .setListener(object : MenuDialog.OnListener<String> {
                            override fun onSelected(dialog: BaseDialog?, position: Int, data: String) {
                                // A device without an id counts as no device filter, the same as
                                // the 公共_全部 entry.
                                deviceId = if (position == 0) -1L else (list[position - 1].deviceId ?: -1L)
                                deviceView.text = data
                            }
                        })
                        .show()
                }
                // The dialog stays open, and the scanned SN comes back through setScanResult.
                R.id.iv_alarm_filter_scan -> listener?.onToScan()
                R.id.tv_alarm_filter_start_date -> pickDate(startDateView)
                R.id.tv_alarm_filter_end_date -> pickDate(endDateView)
                R.id.tv_alarm_filter_reset -> {
                    stationId = -1L
                    stationName = null
                    deviceId = -1L
                    stationView.setText(R.string.公共_全部)
                    deviceView.setText(R.string.公共_全部)
                    snView.setText("")
                    // The history's default range: the last seven days, today included.
                    val calendar = Calendar.getInstance()
                    // With today the 10th, the end is the 10th, and after subtracting six days the
                    // start is the 4th, giving seven days counted inclusively.
                    endDateView.text = sdf.format(calendar.time)
                    calendar.add(Calendar.DATE, -6)
                    startDateView.text = sdf.format(calendar.time)
                    // Unlike confirm, reset reports at once, so the caller gets the defaults
                    // without a second tap.
                    send(true)
                }
                R.id.tv_alarm_filter_confirm -> send(false)
            }
        }

        /**
         * stationName is null for all stations, and in that case the 公共_全部 text is sent. The
         * dialog is dismissed after the listener returns.
         */
        private fun send(isReset: Boolean) {
            listener?.onSelected(
                getDialog(), stationId, deviceId, snView.text.toString().trim(),
                stationName ?: getString(R.string.公共_全部),
                startDateView.text.toString(), endDateView.text.toString(), isReset
            )
            dismiss()
        }

        /**
         * Opens DateDialog at the target's current text; empty or unparsable text leaves it on
         * today. The result is written back zero-padded, so month 2 and day 5 give -02-05,
         * matching sdf.
         */
        private fun pickDate(target: TextView) {
            DateDialog.Builder(context)
                .setDate(target.text.toString())
                .setListener(object : DateDialog.OnListener {
                    override fun onSelected(dialog: BaseDialog?, year: Int, month: Int, day: Int) {
                        target.text = String.format(Locale.getDefault(), "%04d-%02d-%02d", year, month, day)
                    }
                })
                .show()
        }
    }
}
