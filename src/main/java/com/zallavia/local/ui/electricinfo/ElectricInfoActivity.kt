/*
 * Shows a device's energy statistics by month, year or total, as a bar chart and a list, and
 * exports the same statistics to a spreadsheet. Every query is built from three values: the date
 * text in tvDate, the selected DateType and currentElectricityIndex. Tab taps, the chevrons, the
 * date picker and the type menu each change one of these and then call requestData, which passes
 * them to the view model. Results come back through the records observer. That observer feeds the
 * adapter and the chart through dealPoints and setChartData, or, while pendingExport is set,
 * diverts a single result to exportRecords. Export runs in this order: config dialog, permission
 * check, doStartExport, then the records observer. It therefore reuses the same query path as the
 * chart.
 */
package com.zallavia.local.ui.electricinfo

import com.hjq.demo.other.RouteMrg
import com.alibaba.android.arouter.facade.annotation.Route
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.TimeUtils
import com.flyco.roundview.RoundTextView
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.LargeValueFormatter
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.github.mikephil.charting.utils.MPPointF
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.ui.dialog.DateDialog
import com.hjq.demo.ui.dialog.ElectricInfoExportDialog
import com.hjq.demo.ui.dialog.MenuDialog
import com.hjq.demo.ui.dialog.MessageDialog
import com.hjq.demo.ui.dialog.TipsDialog
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.zallavia.local.base.LocalVmActivity
import com.zallavia.local.base.keyevent.bean.LocalEventBean
import com.zallavia.local.ui.changewifi.module.ElectricInfoVm
import com.zallavia.local.ui.electricinfo.adapter.EletricInfoAdapter
import com.zallavia.local.ui.electricinfo.bean.DateType
import com.zallavia.local.ui.electricinfo.view.RoundBarChartRenderer
import com.zallavia.local.util.internation.TranslationUtil
import com.zallavia.local.util.protocol.ProtocolUtil
import com.zallavia.local.util.protocol.analysis.bean.PointBean
import com.zallavia.local.util.protocol.analysis.bean.PointUIType
import com.zallavia.local.util.security.LogExportUtil
import com.zallavia.main.ui.station.chart.ChartMarkerView
import com.zallavia.main.util.ClickUtil.applySingleDebouncing
import timber.log.Timber
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

@Route(path = RouteMrg.ELECTRIC_INFO)
class ElectricInfoActivity : LocalVmActivity<ElectricInfoVm>(), OnChartValueSelectedListener {
    override fun getLayoutId(): Int {
        return R.layout.activity_local_electric_info
    }

    /**
     * The right-hand action opens the export configuration dialog instead of exporting directly.
     */
    override fun onRightClick(v: View) {
        showExportConfigDialog()
    }

    /**
     * Views are looked up lazily on first access. A lookup made before the content view is set
     * would cache null for the life of the activity, which makes every ?. use a silent no-op.
     */
    val tvSn: TextView? by lazy { findViewById<TextView>(R.id.tvSn) }
    val tvModel: TextView? by lazy { findViewById<TextView>(R.id.tvModel) }
    val ivDevice: ImageView? by lazy { findViewById<ImageView>(R.id.ivDevice) }

    /**
     * The three period tabs and their dividers are hidden in initData for modules the device does
     * not have.
     */
    val tvMonth: RoundTextView? by lazy { findViewById<RoundTextView>(R.id.tvMonth) }
    val vLineYear: View? by lazy { findViewById<View>(R.id.vLineYear) }
    val tvYear: RoundTextView? by lazy { findViewById<RoundTextView>(R.id.tvYear) }
    val vLineTotal: View? by lazy { findViewById<View>(R.id.vLineTotal) }
    val tvTotal: RoundTextView? by lazy { findViewById<RoundTextView>(R.id.tvTotal) }

    val tvUnit: TextView? by lazy { findViewById<TextView>(R.id.tvUnit) }
    val tvElectricityType: TextView? by lazy { findViewById<TextView>(R.id.tvElectricityType) }
    val ivChevronLeft: ImageView? by lazy { findViewById<ImageView>(R.id.ivChevronLeft) }
    val ivChevronRight: ImageView? by lazy { findViewById<ImageView>(R.id.ivChevronRight) }
    /**
     * initLineBar dereferences this with !!, so the layout must contain R.id.chart or that setup
     * throws.
     */
    val chart: BarChart? by lazy { findViewById<BarChart>(R.id.chart) }
    val ivChartEmpty: ImageView? by lazy { findViewById<ImageView>(R.id.iv_chart_empty) }
    val llDateContent: LinearLayout? by lazy { findViewById(R.id.llDateContent) }
    val vLineDateContent: View? by lazy { findViewById(R.id.vLineDateContent) }
    val tvDate: TextView? by lazy { findViewById<TextView>(R.id.tvDate) }
    val llDate: LinearLayout? by lazy { findViewById<LinearLayout>(R.id.llDate) }
    val rvDate: RecyclerView? by lazy { findViewById(R.id.rvDate) }

    /**
     * Current period type. refreshType is the only place shown that changes it, and it also copies
     * the value to the adapter.
     */
    var type: DateType = DateType.MONTH
    /**
     * Shown in the unit label, passed to the marker and adapter, and appended to every exported
     * value. dealUnit replaces it when a point title carries a different unit.
     */
    var unit: String = "kWh"
    /**
     * Maps the key sent with each request to the text shown in the selector. When it is empty,
     * tapping the selector does nothing.
     */
    var electricityTypes: HashMap<String, String> = hashMapOf()
    /**
     * Stays an empty string until initElectricityType or the selector menu picks a key, and is
     * sent as-is with every request.
     */
    var currentElectricityIndex = ""

    /** 导出配置对话框与异步导出的标志位。 */
    private var isExportDialogShowing = false
    /**
     * Set by doStartExport and cleared by the next records emission. That emission goes to
     * exportRecords instead of the chart.
     */
    private var pendingExport = false
    /**
     * Read lazily through the cancel lambda given to exportData, so setting it in onDestroy can
     * stop an export already in progress.
     */
    private var exportCancelled = false

    var adapter: EletricInfoAdapter? = null

    override fun initView() {
        // The status bar is configured for light text over the screen's header.
        getStatusBarConfig()
            .statusBarDarkFont(false)
            .init()


        //选择时间框
        llDate.applySingleDebouncing {
            // Opens the date picker for the current period type.
            showDateDialog()
        }

        // Steps one period back from the date shown. The format is inferred from whether the text
        // contains a dash, so both "yyyy-MM" and "yyyy" parse. TOTAL leaves the date unchanged but
        // still re-requests.
        ivChevronLeft.applySingleDebouncing {
            //默认值刷新数据
            val dateStr = tvDate?.text?.toString() ?: TimeUtils.getNowString(
                TimeUtils.getSafeDateFormat("yyyy-MM")
            )
            //根据dateStr的内容，选择合适的日期格式
            val dateFormat = if (dateStr.contains("-")) "yyyy-MM" else "yyyy"
            val date = TimeUtils.string2Date(dateStr, dateFormat)
            val calendar = Calendar.getInstance()
            calendar.time = date
            when (type) {
                DateType.MONTH -> {
                    calendar.add(Calendar.MONTH, -1)
                }

                DateType.YEAR -> {
                    calendar.add(Calendar.YEAR, -1)
                }

                else -> {

                }
            }
            // 限制最小年份
            if (calendar.get(Calendar.YEAR) < 2000) return@applySingleDebouncing

            // Reached only when the new year is 2000 or later, which matches the picker's lower
            // bound. Below that the tap is ignored and the text stays as it was.
            tvDate?.text = TimeUtils.date2String(calendar.time, dateFormat)
            requestData()
        }


        // Steps one period forward, using the same format inference as the left chevron.
        ivChevronRight.applySingleDebouncing {
            //默认值刷新数据
            val dateStr = tvDate?.text?.toString() ?: TimeUtils.getNowString(
                TimeUtils.getSafeDateFormat("yyyy-MM")
            )
            //根据dateStr的内容，选择合适的日期格式
            val dateFormat = if (dateStr.contains("-")) "yyyy-MM" else "yyyy"
            val date = TimeUtils.string2Date(dateStr, dateFormat)
            val calendar = Calendar.getInstance()
            calendar.time = date
            when (type) {
                DateType.MONTH -> {
                    calendar.add(Calendar.MONTH, +1)
                }

                DateType.YEAR -> {
                    calendar.add(Calendar.YEAR, +1)
                }

                else -> {

                }
            }
            // 限制最大年份
            val maxYear = 2099
            val calendarMaxYear = calendar.get(Calendar.YEAR)
            val calendarMaxMonth = calendar.get(Calendar.MONTH) + 1
            when (type) {
                DateType.MONTH -> {
                    // Counts how many months the new date lies past month 12 of maxYear. Year 2100
                    // month 1 gives 1*12+1-12 = 1 and is refused, while year 2099 month 12 gives 0
                    // and is allowed.
                    if ((calendarMaxYear - maxYear) * 12 + calendarMaxMonth - 12 >= 1) return@applySingleDebouncing

                }

                DateType.YEAR -> {
                    // For YEAR, any year beyond 2099 is refused and the displayed date is kept.
                    if ((calendarMaxYear - maxYear) >= 1) return@applySingleDebouncing
                }

                else -> {

                }
            }

            tvDate?.text = TimeUtils.date2String(calendar.time, dateFormat)
            requestData()
        }


        //选择时间类型,刷新数据
        tvMonth.applySingleDebouncing {
            // Each tab switches the period type. refreshType also rewrites tvDate to suit that
            // type and requests data.
            refreshType(DateType.MONTH)
        }

        tvYear.applySingleDebouncing {
            refreshType(DateType.YEAR)
        }

        tvTotal.applySingleDebouncing {
            refreshType(DateType.TOTAL)
        }

        tvElectricityType.applySingleDebouncing {
            // With no types parsed, the tap is ignored and the label set in initElectricityType
            // stays fixed.
            if (electricityTypes.isNotEmpty()) {
                showListDialog(electricityTypes)
            }
        }
        // Starts with the default unit. dealUnit may later rewrite this label.
        tvUnit?.text = getString(R.string.图表_单位) + ":" + unit

        //初始化rv
        adapter = EletricInfoAdapter(this)
        // The adapter is created once here and fed through setData from the records observer.
        rvDate?.adapter = adapter


    }

    /**
     * Keys and values are copied in the same loop, so a menu position from the display list maps
     * back to the key at the same index. The dialog shows only the display texts.
     */
    private fun showListDialog(electricityTypes: HashMap<String, String>) {
        //转为list
        val list = mutableListOf<String>()
        val list2=mutableListOf<String>()
        for ((key, value) in electricityTypes) {
            list.add(key)
            list2.add(value)
        }
        //弹窗列表
        MenuDialog.Builder(mContext)
            .setList(list2)
            .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
            .addOnDismissListener(object : BaseDialog.OnDismissListener {
                override fun onDismiss(dialog: BaseDialog?) {
                }
            })
            .setListener(object : MenuDialog.OnListener<String> {
                override fun onSelected(dialog: BaseDialog?, position: Int, data: String) {
                    // Guards against a position outside the key list before changing the query.
                    if (position < list.size) {
                        // A selection changes only the electricity key and label, then re-queries
                        // with the current type and date.
                        currentElectricityIndex = list[position]
                        tvElectricityType?.text = data
                        requestData()
                    }

                }

                override fun onCancel(dialog: BaseDialog?) {
                }
            })
            .show()
    }


    /**
     * 打开导出配置对话框：用户选择 类型/日期/电量类型 后再确认导出。
     */
    private fun showExportConfigDialog() {
        // Prevents stacking a second config dialog. The flag is reset on confirm, cancel and
        // dismiss, so whichever fires first releases it.
        if (isExportDialogShowing) return
        isExportDialogShowing = true

        // Copies the types into an insertion-ordered map, which fixes the dialog's order to this
        // HashMap iteration.
        val electricityTypeMap = LinkedHashMap<String, String>()
        for ((key, value) in electricityTypes) {
            electricityTypeMap[key] = value
        }

        // Seeds the dialog with the on-screen type, module availability, electricity key and date,
        // so the default export repeats the visible query.
        ElectricInfoExportDialog.Builder(this)
            .setDefaultDateType(type)
            .setPeriodVisibility(
                mCurrentVM.hasMonthModule(),
                mCurrentVM.hasYearModule(),
                mCurrentVM.hasTotalModule()
            )
            .setElectricityTypes(electricityTypeMap, currentElectricityIndex)
            .setDefaultDate(tvDate?.text?.toString())
            .setListener(object : ElectricInfoExportDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?, dateType: DateType, date: String, electricityIndex: String) {
                    isExportDialogShowing = false
                    // The flag is cleared before starting, so a dismiss that follows confirm
                    // changes nothing further.
                    startExport(dateType, date, electricityIndex)
                }

                override fun onCancel(dialog: BaseDialog?) {
                    isExportDialogShowing = false
                }
            })
            .addOnDismissListener(object : BaseDialog.OnDismissListener {
                override fun onDismiss(dialog: BaseDialog?) {
                    isExportDialogShowing = false
                }
            })
            .show()
    }

    private var exportType: DateType = DateType.MONTH
    private var exportDate: String = ""

    /**
     * 校验存储权限后开始异步导出。
     */
    private fun startExport(dateType: DateType, date: String, electricityIndex: String) {
        // Without storage permission the export waits for the permission result. A grant continues
        // with the same arguments, and a denial only shows a toast and exports nothing.
        if (!LogExportUtil.hasStoragePermission(this)) {
            // 无权限时申请
            XXPermissions.with(this)
                .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                .request(object : OnPermissionCallback {
                    override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                        doStartExport(dateType, date, electricityIndex)
                    }

                    override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                        toast(R.string.缺少读写外部存储权限)
                    }
                })
            return
        }
        doStartExport(dateType, date, electricityIndex)
    }

    /**
     * Stores the export parameters before requesting, because the file name and titles are built
     * later from exportType and exportDate rather than from the on-screen type. The request is the
     * normal view model query, and its result is routed by the records observer.
     */
    private fun doStartExport(dateType: DateType, date: String, electricityIndex: String) {
        // Clears any earlier cancellation so this export can run.
        exportCancelled = false
        pendingExport = true
        exportType = dateType
        exportDate = date
        mCurrentVM.requestData(dateType, date, electricityIndex)
    }

    /**
     * 数据返回后执行导出。由 observe records 回调触发。[records] 为空时提示暂无数据。
     */
    private fun exportRecords(records: List<PointBean>) {
        // An empty result writes no file and shows only a message dialog with a confirm button.
        if (records.isEmpty()) {
            // 无数据：提示暂无数据
            MessageDialog.Builder(this)
                .setMessage(R.string.暂无数据)
                .setConfirm(R.string.弹窗_确定)
                .setCancel(null)
                .setListener(object : MessageDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?) {

                    }
                })
                .show()
            return
        }

        // 构造文件名
       val fileName = when (exportType) {
            // MONTH strips the dashes from the date, so "yyyy-MM" becomes "yyyyMM". YEAR uses the
            // year text unchanged, and TOTAL uses the current calendar year.
            DateType.MONTH -> "电量信息_月${exportDate.replace("-", "")}.xlsx"
            DateType.YEAR -> "电量信息_年${exportDate}.xlsx"
            DateType.TOTAL -> "电量信息_总电量_${Calendar.getInstance().get(Calendar.YEAR)}.xlsx"
        }
        // 头部
        val typeName = when (exportType) {
            DateType.MONTH -> getString(R.string.菜单_月)
            DateType.YEAR -> getString(R.string.菜单_年)
            DateType.TOTAL -> getString(R.string.菜单_总)
        }

        // A total export has no date, so the date header row repeats the total label.
        val dateStr = if (exportType == DateType.TOTAL) getString(R.string.菜单_总) else exportDate

        // Each inner list is one label/value header line: log type, export time, statistics
        // period, date and record count.
        val headers = listOf(listOf(getString(R.string.日志类型), getString(R.string.历史记录_电量信息)),
        listOf(getString(R.string.日志导出_导出时间), SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
            Locale.getDefault()).format(Date())),
        listOf(getString(R.string.日志导出_统计时段),typeName),
        listOf(getString(R.string.日期),dateStr),
        listOf(getString(R.string.日志导出_条数), records.size.toString()))

        val titleColumn = listOf( getString(R.string.标题),getString(R.string.导出表头_数值))

        // Each row is the title, a tab, the value text and the unit. Index 0 in MONTH with value
        // "12.5" and unit kWh gives "1" plus the day label, a tab, then "12.5kWh". A value that is
        // not a String leaves only the unit after the tab.
        val rows = records.mapIndexed { index, point ->
            // 标题与数值以制表符分隔
            "${titleForExport(index)}\t${(point.value as? String) ?: ""}${unit}"
        }

        // The cancel check is passed as a lambda, so exportData reads exportCancelled each time it
        // asks rather than once.
        LogExportUtil.exportData(
            this,
            fileName,
            titleColumn,
            headers,
            rows,
            { exportCancelled }
        ) { success, outputFile ->
            if (isFinishing || isDestroyed) return@exportData
            // Results are ignored once the activity is finishing. Otherwise a file with success
            // opens the success dialog, a file without success counts as user cancellation, and no
            // file counts as failure.
            if (success && outputFile != null) {
                LogExportUtil.showSuccessDialog(this, outputFile) {
                }
            } else if (outputFile != null) {
                // 用户取消
                toast(R.string.日志导出_取消)
            } else {
                toast(R.string.日志导出_失败)
            }
        }
    }

    /**
     * Builds the row title from list position alone. MONTH gives index+1 followed by the day
     * label, YEAR translates the key formed from index+1 and the month suffix, and TOTAL gives an
     * empty title. Titles therefore follow record order, not any field of the point.
     */
    private fun titleForExport(index: Int):String{
       return when(exportType){
           DateType.MONTH->{
               "${index+1}${getString(R.string.菜单_日)}"
           }
           DateType.YEAR->{
               TranslationUtil.getTranslationkey("${index+1}月")
           }
           DateType.TOTAL->{
               ""
           }
       }
    }

    /**
     * Opens a year-month picker, or a year-only picker when the type is not MONTH, bounded to
     * 2000–2099 and preset from the text in tvDate.
     */
    private fun showDateDialog() {

        val calendar = Calendar.getInstance()
        when (type) {
            DateType.MONTH -> {
                calendar.add(Calendar.MONTH, +1)
            }

            DateType.YEAR -> {
                calendar.add(Calendar.YEAR, +1)
            }

            else -> {

            }
        }

        var year = TimeUtils.getNowString(TimeUtils.getSafeDateFormat("yyyy"))
            .toInt()
        var month = TimeUtils.getNowString(TimeUtils.getSafeDateFormat("MM"))
            .toInt()

        // Serves first as the picker's preset source and then holds the picked value written back
        // to tvDate.
        var nowStr = tvDate?.text?.toString() ?: TimeUtils.getNowString(
            TimeUtils.getSafeDateFormat("yyyy-MM")
        )

        //根据nowStr的内容，选择合适的日期格式
        val dateFormat = if (nowStr.contains("-")) "yyyy-MM" else "yyyy"
        DateDialog.Builder(this, 2000, 2099)
            .setTitle(getString(R.string.弹窗_选择日期))
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            .setDate(TimeUtils.string2Millis(nowStr, dateFormat))
            .setIgnoreDay()
            .setIgnoreMonth(type != DateType.MONTH)
            .setAutoDismiss(false)
            .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
            .setListener(object : DateDialog.OnListener {
                // Auto-dismiss is off, so the dialog stays open after a rejected year and is
                // closed here only after a valid pick.
                override fun onSelected(dialog: BaseDialog?, year: Int, month: Int, day: Int) {
                    var yyyy = year
                    if (yyyy < 2000) {
                        toast(R.string.不能往后查看时间)
                        return
                    }

                    when (type) {
                        DateType.MONTH -> {
                            // Pads the month to two digits, for example 5 becomes "05", so the
                            // text matches the "yyyy-MM" format parsed elsewhere.
                            val format = DecimalFormat("00")
                             nowStr = "${yyyy}-${format.format(month)}"
                        }

                        DateType.YEAR -> {
                             nowStr = "$yyyy"
                        }

                        else -> {

                        }
                    }

                    // For TOTAL, nowStr keeps its preset value, so the date text is unchanged and
                    // the data is still re-requested.
                    dialog?.dismiss()
                    tvDate?.text = nowStr
                    requestData()
                }


                override fun onCancel(dialog: BaseDialog?) {
                    // Cancel closes the dialog explicitly because auto-dismiss is disabled.
                    dialog?.dismiss()
                }
            })
            .show()
    }

    /**
     * Switches the period type. It stores the type on the activity and adapter, resets all three
     * tabs to the unselected look, highlights the chosen tab, adjusts the date row and marker
     * label, then requests data. TOTAL hides the date row but keeps its text, which is still sent
     * with the request.
     */
    private fun refreshType(dateType: DateType) {
        type = dateType
        adapter?.type = type
        tvMonth?.delegate?.backgroundColor = ContextCompat.getColor(this, R.color.transparent)
        tvMonth?.setTextColor(ContextCompat.getColor(this, R.color.text_black))
        tvYear?.delegate?.backgroundColor = ContextCompat.getColor(this, R.color.transparent)
        tvYear?.setTextColor(ContextCompat.getColor(this, R.color.text_black))
        tvTotal?.delegate?.backgroundColor = ContextCompat.getColor(this, R.color.transparent)
        tvTotal?.setTextColor(ContextCompat.getColor(this, R.color.text_black))
        when (type) {
            DateType.MONTH -> {
                llDateContent?.visibility = View.VISIBLE
                vLineDateContent?.visibility = View.VISIBLE
                mv?.setxUnit(getString(R.string.日电量))
                tvMonth?.delegate?.backgroundColor =
                    ContextCompat.getColor(this, R.color.kh_primary_color_blue_40a4d6)
                tvMonth?.setTextColor(ContextCompat.getColor(this, R.color.white))
                // Rebuilds a year-month text from the view model's split of the current text. When
                // getMonth returns an empty string, the current month is used, so the text keeps a
                // year-month shape for the chevrons and picker.
                var nowStr = tvDate?.text?.toString() ?: TimeUtils.getNowString(
                    TimeUtils.getSafeDateFormat("yyyy-MM")
                )
                var month = TimeUtils.getNowString(TimeUtils.getSafeDateFormat("MM"))
                val selectedYear = mCurrentVM.getYear(nowStr)
                val selectedMonth = mCurrentVM.getMonth(nowStr)
                if (!TextUtils.isEmpty(selectedMonth))
                    tvDate?.text = "${selectedYear}-${selectedMonth}"
                else
                    tvDate?.text = "${selectedYear}-${month}"
            }

            DateType.YEAR -> {
                llDateContent?.visibility = View.VISIBLE
                vLineDateContent?.visibility = View.VISIBLE
                mv?.setxUnit(getString(R.string.月电量))
                tvYear?.delegate?.backgroundColor =
                    ContextCompat.getColor(this, R.color.kh_primary_color_blue_40a4d6)
                tvYear?.setTextColor(ContextCompat.getColor(this, R.color.white))
                var nowStr = tvDate?.text?.toString() ?: TimeUtils.getNowString(
                    TimeUtils.getSafeDateFormat("yyyy-MM")
                )
                // YEAR keeps only the year, so the format inference elsewhere switches to "yyyy".
                tvDate?.text = mCurrentVM.getYear(nowStr)
            }

            DateType.TOTAL -> {
                // TOTAL has no date navigation, so the date row and its divider are hidden.
                llDateContent?.visibility = View.GONE
                vLineDateContent?.visibility = View.GONE
                mv?.setxUnit(getString(R.string.总电量))
                tvTotal?.delegate?.backgroundColor =
                    ContextCompat.getColor(this, R.color.kh_primary_color_blue_40a4d6)
                tvTotal?.setTextColor(ContextCompat.getColor(this, R.color.white))
            }


        }
        requestData()

    }

    /**
     * Sends the on-screen query, falling back to the current year-month when tvDate is missing.
     * The result arrives later through the records observer, not as a return value.
     */
    fun requestData() {
        val string = tvDate?.text?.toString() ?: TimeUtils.getNowString(
            TimeUtils.getSafeDateFormat("yyyy-MM")
        )

        mCurrentVM.requestData(type, string, currentElectricityIndex)
    }

    private fun showTipDialog(tip: String) {
        // Shows the given text with a warning icon.
        TipsDialog.Builder(this)
            .setIcon(TipsDialog.ICON_WARNING)
            .setMessage(tip)
            .show()
    }

    /**
     * initLineBar runs before any request, so the chart and marker are configured before
     * refreshType or the first result uses them. The initial request is made only after
     * mCurrentVM.initData and after tvDate holds the current year-month.
     */
    override fun initData() {
        tvSn?.text = ProtocolUtil.getSn()
        tvModel?.text = "${ProtocolUtil.getModel()}"

        ivDevice?.setImageResource(ProtocolUtil.getDeviceIconResuource())
        // Whether the device picture is shown depends on the protocol, independently of the icon
        // resource set above.
        if (ProtocolUtil.showDeviceImg()) {
            ivDevice?.visibility = View.VISIBLE
        } else {
            ivDevice?.visibility = View.GONE
        }

        //初始化电量类型
        initElectricityType()


        // 初始化柱状图
        initLineBar()

        // View-model actions drive the waiting dialog and toasts. Any other action string is
        // ignored.
        mCurrentVM.mAction.observe(this) {
            when (it.action) {
                "showWaitingDialog" -> {
                    showDialog()
                }

                "dismissWaitingDialog" -> {
                    hideDialog()
                }

                "showToast" -> {
                    // Only String messages are toasted, so other message types are dropped
                    // silently.
                    if (it.message is String)
                        toast(it.message)
                }
            }
        }

        mCurrentVM.records.observe(this) {
            // 导出流程：如果有待导出的数据，则优先走导出路径，而不更新图表
            if (pendingExport) {
                // Cleared before exporting so later results update the chart again. The chart
                // keeps its previous contents for the result consumed by the export.
                pendingExport = false
                exportRecords(it ?: emptyList())
                return@observe
            }


            // Both null and empty results show the empty image in place of the chart.
            if (it.isNullOrEmpty()) {
                //设置空图标
                ivChartEmpty?.visibility = View.VISIBLE
                chart?.visibility =   View.GONE
            } else {
                ivChartEmpty?.visibility = View.GONE
                chart?.visibility =   View.VISIBLE
            }
            //刷新数据
            adapter?.setData(it)


            // A non-null list, including an empty one, is redrawn through dealPoints. A null
            // result only clears any data the chart already holds.
            if (it != null) {
                dealPoints(it)
            } else {
                if (chart?.getData() != null) {
                    chart?.highlightValues(null)
                    chart?.data?.clearValues()
                    chart?.notifyDataSetChanged()
                    chart?.invalidate()
                }
            }

        }




        mCurrentVM.initData()
        // Any month-style request starts from the current year-month.
        tvDate?.text =
            TimeUtils.getNowString(TimeUtils.getSafeDateFormat("yyyy-MM"))
        val hasMonthModule = mCurrentVM.hasMonthModule()
        val hasYearModule = mCurrentVM.hasYearModule()
        val hasTotalModule = mCurrentVM.hasTotalModule()
        // Each missing module hides its tab together with a divider.
        if (!hasMonthModule) {
            vLineYear?.visibility = View.GONE
            tvMonth?.visibility = View.GONE
        }

        if (!hasYearModule) {
            vLineYear?.visibility = View.GONE
            tvYear?.visibility = View.GONE
        }

        if (!hasTotalModule) {
            vLineTotal?.visibility = View.GONE
            tvTotal?.visibility = View.GONE

        }
        // type starts as MONTH, so when the month module exists a plain request is enough.
        // Otherwise refreshType switches to the first available period and requests. With no
        // module at all, no request is made.
        if (hasMonthModule) {
            requestData()
        } else if (hasYearModule) {
            refreshType(DateType.YEAR)
        } else if (hasTotalModule) {
            refreshType(DateType.TOTAL)
        }


    }

    /**
     * Fills electricityTypes from the user-defined electricity type point. Without that point, or
     * when parsing yields nothing, the label shows the generation text and currentElectricityIndex
     * stays empty. Otherwise the first entry with a non-empty key, in HashMap iteration order,
     * becomes the default.
     */
    private fun initElectricityType() {
        //初始化电量类型
        val bean = ProtocolUtil.getProtocolPointsFromUserDefined2(PointUIType.ELECTRICITY_TYPE)
        if (bean == null) {
            //显示发电量且禁用下拉
            tvElectricityType?.text = getString(R.string.设置_发电量)
            return
        } else {
            //解析出对应的指令集
            electricityTypes = mCurrentVM.getElectricityType(bean)
            if (electricityTypes.isEmpty()) {
                //显示发电量且禁用下拉
                tvElectricityType?.text = getString(R.string.设置_发电量)
            } else {
                // 默认显示第一个电量类型
                var displayText = ""
                for ((key, value) in electricityTypes) {
                    // The displayText check keeps the first match and ignores later entries.
                    if (!TextUtils.isEmpty(key) && TextUtils.isEmpty(displayText)) {
                        displayText = value
                        currentElectricityIndex = key
                    }
                }
                tvElectricityType?.text = displayText
            }

        }
    }

    /**
     * Takes the unit from the first point title that contains "(": the text after the first "(" up
     * to but excluding the last character, so "Energy(kWh)" gives "kWh". A title such as "x("
     * makes the end index precede the start; the exception is logged and the unit is kept.
     */
    private fun dealUnit(it: List<PointBean>) {
        try {
            for (point in it) {
                if (point.title?.contains("(") == true) {
                    val subTitle = point.title!!.substring(point.title!!.indexOf("(") + 1, point.title!!.length - 1)
                    // Only a new non-empty unit is pushed to the label, marker and adapter.
                    if (!TextUtils.isEmpty(subTitle) && subTitle != unit) {
                        unit = subTitle
                        tvUnit?.text = getString(R.string.图表_单位) + ":" + unit
                        mv?.setUnit(unit)
                        adapter?.unit = unit
                    }
                    // Stops at the first title with a bracket, even when its unit matched the
                    // current one.
                    break
                }
            }
        } catch (e: Exception) {
            Timber.tag("Electric_Data").e(e, "处理单位：")
        }

    }


    var mv: ChartMarkerView? = null


    /**
     * 柱状图
     */
    private fun initLineBar() {

        chart!!.setDrawBarShadow(false)

        chart!!.setDrawValueAboveBar(true)

        chart!!.getDescription().setEnabled(false)


        // max number of visible entries
        chart!!.setMaxVisibleValueCount(60)


        // scaling can now only be done on x- and y-axis separately
        chart!!.setPinchZoom(false)


        chart!!.getLegend().setEnabled(false)

        chart!!.setScaleYEnabled(false)

        chart!!.setDrawGridBackground(false)


        val xAxis: XAxis = chart!!.getXAxis()
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
        xAxis.setDrawGridLines(false)
        xAxis.setDrawAxisLine(false)
        xAxis.setGranularity(1f)
        xAxis.setValueFormatter(object : ValueFormatter() {
            // With granularity 1, labels fall on whole x values. A fractional value such as 3.7
            // would print as "3".
            override fun getFormattedValue(value: Float): String {
                //x轴显示为整数
                return value.toInt().toString()
            }
        })

        val leftAxis: YAxis = chart!!.getAxisLeft()
        leftAxis.setDrawGridLines(false)
        leftAxis.setDrawZeroLine(false)
        // Bars are drawn from zero, so small values are not stretched by an auto-fitted minimum.
        leftAxis.setAxisMinimum(0f)
        leftAxis.setEnabled(false)
        leftAxis.setValueFormatter(object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                return value.toString()
            }
        })

        val rightAxis: YAxis = chart!!.getAxisRight()
        rightAxis.setDrawZeroLine(false)
        rightAxis.setDrawGridLines(false)
        rightAxis.setAxisMinimum(0f)
        rightAxis.setEnabled(false)


        val l: Legend = chart!!.getLegend()
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM)
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT)
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL)
        l.setDrawInside(true)
        l.setForm(Legend.LegendForm.NONE)
        l.setFormSize(9f)
        l.setTextSize(11f)

        l.setXEntrySpace(4f)


        // 根据mv的宽度设置其offset
        mv = ChartMarkerView(
            getContext(), getContext()?.resources?.getString(R.string.当前电量),
            R.drawable.circle_gradient_blue, unit
        )
        // Shifts the marker horizontally by a seventh of its measured width at this point.
        mv!!.offset = MPPointF(
            mv!!.getWidth().toFloat() / 7, 0f
        )
        mv?.setxUnit(getString(R.string.日电量))
        mv?.setChartView(chart)
        chart?.marker = mv


        val heightAnimator = chart!!.getAnimator()
        val viewPortHandler = chart!!.getViewPortHandler()
        // Replaces the library's default bar renderer, reusing the chart's own animator and
        // viewport handler.
        chart!!.setRenderer(
            RoundBarChartRenderer(
                chart!!,
                heightAnimator,
                viewPortHandler,
                30f
            )
        )

        // x轴最小值设为0.5
        chart!!.getXAxis().setAxisMinimum(0.5f)


        // An empty no-data text leaves ivChartEmpty as the only empty-state indicator.
        chart!!.setNoDataText("")
    }


    override fun onValueSelected(e: Entry?, h: Highlight?) {

    }

    override fun onNothingSelected() {

    }

    /**
     * Chooses a single series or paired series from the register count of the period's protocol
     * history block. MONTH uses paired series when regCount - 2 equals 62. YEAR uses them when
     * (regCount - 1) / 2, in integer division, equals 24; regCount 49 and 50 both give 24. Without
     * a block point for MONTH or YEAR nothing is drawn and the chart keeps its old data.
     */
    private fun dealPoints(it: List<PointBean>) {
        when (type) {
            DateType.MONTH -> {

                val blockPoint = ProtocolUtil.getProtocolHistoryPoint(PointUIType.MODULE_ELECTRIC_INFO_MONTH_QUERY)
                if (blockPoint != null) {
                    if (blockPoint.regCount-2 == 31 + 30 + 1) {
                        dealPoints(it, true, true)
                    } else {
                        dealPoints(it, true, false)
                    }
                }
            }

            DateType.YEAR -> {
                 val blockPoint = ProtocolUtil.getProtocolHistoryPoint(PointUIType.MODULE_ELECTRIC_INFO_YEAR_QUERY)
                if (blockPoint != null) {
                    val regCount = (blockPoint.regCount-1)/2
                    if (regCount == 12 * 2) {
                        dealPoints(it, true, true)
                    } else {
                        dealPoints(it, true, false)
                    }
                }

            }

            DateType.TOTAL -> {
                dealPoints(it, true, false)
            }
        }

    }

    /**
     * Turns points into bar entries. In paired mode the running index 1..n maps to x =
     * (index+1)/2, so points 1 and 2 land at x=1 and points 3 and 4 at x=2. Odd positions go to
     * charges and even positions to discharges. Single-series mode uses the 1-based position as x.
     */
    private fun dealPoints(
        list: List<PointBean>, charge: Boolean, discharge: Boolean
    ) {



        // Neither series requested means nothing is drawn.
        if (!charge && !discharge) {
            return
        }

        val charges = ArrayList<BarEntry>()

        var discharges: ArrayList<BarEntry>? = null

        if (discharge) discharges = ArrayList()
        var index = 0

        for (bean in list) {
            index++
            if (discharge) {
                // 相邻两个点（充、放）共用同一个x值
                val index3 = (index + 1) / 2
                if (index % 2 == 0) {
                    discharges!!.add(
                        BarEntry(
                            index3.toFloat(),
                            bean.value.toString().toFloat()
                        )
                    )
                } else {
                    charges.add(
                        BarEntry(
                            index3.toFloat(),
                            bean.value.toString().toFloat()
                        )
                    )
                }
            } else {
                // TOTAL uses each point's address as x instead of its position and attaches the
                // point to the entry.
                if(type == DateType.TOTAL){
                    charges.add(
                        BarEntry(
                            bean.address.toFloat(),
                            bean.value.toString().toFloat(),bean
                        )
                    )
                }else{
                    charges.add(
                        BarEntry(
                            index .toFloat(),
                            bean.value.toString().toFloat()
                        )
                    )
                }



            }
        }
        // The chart is updated on the main thread whichever thread produced the entries.
        ThreadUtils.runOnUiThread {
            setChartData(charges, discharges)
        }

    }

    /**
     * Builds one or two gradient data sets, then sets the x range, label count and bar width. When
     * a second set has entries, the two sets are grouped side by side before redrawing.
     */
    private fun setChartData(
        charges: ArrayList<BarEntry>?, discharges: ArrayList<BarEntry>?
    ) {

        // Nothing is drawn without a chart view.
        if (chart == null) {
            return
        }

        val startColor = ContextCompat.getColor(this, R.color.blue_cef0f1)
        val endColor = ContextCompat.getColor(this, R.color.blue_theme_color)

        val set1: BarDataSet?
        var set2: BarDataSet? = null

        if (charges != null) {
            set1 = BarDataSet(charges, getString(R.string.放电))
            set1.setGradientColor(startColor, endColor)
            set1.setHighLightAlpha(1)
            set1.setDrawValues(false)
        } else {
            set1 = null
        }

        if (discharges != null) {
            set2 = BarDataSet(discharges, getString(R.string.充电))
            set2.setGradientColor(startColor, endColor)
            set2.setHighLightAlpha(1)
            set2.setDrawValues(false)
        } else {
            // A single set carries no label.
            set1?.setLabel(null)
        }


        var data = BarData(set1)
        if (set2 != null) {
            data = BarData(set1, set2)
        }


        data.setValueFormatter(LargeValueFormatter())
        chart!!.setData(data)

        Timber.tag("Electric_Data").d("数据长度："+charges?.size)
        // x轴标签数量 如果大于12 则取12
        if ((charges?.size ?: 0) >12 ) {
            chart!!.getXAxis().setLabelCount(12, false);
        }else{
            chart!!.getXAxis().setLabelCount(charges!!.size, false);
        }



        var barWidth = 0.3f
        // 总电量：按数据的x范围设置坐标轴，数据较少时按数量缩小柱宽
        if (type == DateType.TOTAL) {
            if (!charges.isNullOrEmpty()) {
                chart!!.getXAxis().setAxisMaximum(charges[charges.size - 1].x + 0.5f)
                chart!!.getXAxis().setAxisMinimum(charges[0].x - 0.5f)
                val countWidth = charges.size * 0.05f
                if (charges.size <= 6) barWidth = countWidth
            }

        }else{
            // x轴从0.5开始
            chart!!.getXAxis().setAxisMinimum(0.5f)
            chart!!.getXAxis().setAxisMaximum(charges!!.size+0.5f)

        }



        val barData = chart!!.getBarData()
        // Width is applied to the data just installed, after setData.
        barData?.setBarWidth(barWidth)


        if (!discharges.isNullOrEmpty()) {
            // 放电与充电两组柱状图分组显示
            val groupSpace = 0.08f
            val barSpace = 0.03f
            // Grouping starts at x=1 and places the two sets side by side with the given gaps,
            // replacing their shared x positions.
            chart!!.groupBars(1f, groupSpace, barSpace)
        }

        // Clears the highlight so the marker does not point at an entry from the previous data.
        chart!!.highlightValues(null)
        chart!!.notifyDataSetChanged()
        chart!!.invalidate()
    }

    override fun dealLocalInfo(event: LocalEventBean) {
        super.dealLocalInfo(event)
        // After the base handling, each local event is also passed to the view model.
        mCurrentVM.dealLocalInfo(event)
    }

    /**
     * Marks any running export as cancelled, so the cancel lambda passed to exportData reports
     * true. The flags are also cleared so a late records emission is not treated as an export.
     */
    override fun onDestroy() {
        // 取消进行中的导出
        exportCancelled = true
        pendingExport = false
        isExportDialogShowing = false
        super.onDestroy()
    }

}
