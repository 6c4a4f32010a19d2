/*
 * Shows a list of store-system alarms, either realtime or history depending on the "History"
 * extra, using a StoreSystemVm that reports its results as named actions on its action LiveData.
 * initView reads the extras and picks the adapter. initData fires the first queries and registers
 * the observer. After that, the refresh layout and the filter dialog re-issue queries from the
 * shared selection fields mSelectDeviceBean, mSelectDeviceType, mSelectStartTime, mSelectEndTime
 * and mSelectAlarmLevel. The filter dialog is built only when the device type list arrives, so the
 * title bar's right view stays hidden and onRightClick has nothing to show until then.
 */
package com.zallavia.main.ui.storesystem

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.GsonUtils
import com.hjq.bar.TitleBar
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.ui.dialog.StoreSystemAlarmFilterDialog
import com.hjq.base.BaseDialog
import com.hjq.toast.ToastUtils
import com.zallavia.local.base.LocalVmActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class StoreSystemAlarmActivity: LocalVmActivity<StoreSystemVm>() {

	val rvAlarm: RecyclerView? by lazy { findViewById(R.id.rv_alarm) }

	val titlebar: TitleBar? by lazy { findViewById(R.id.titlebar) }
	val refreshLayout: SmartRefreshLayout? by lazy { findViewById(R.id.refreshLayout) }

	/**
	 * Holds the device parsed from the "fromDevice" extra and is not changed after initView.
	 * mSelectDeviceBean starts equal to it and is replaced whenever the filter is confirmed.
	 */
	private var mDeviceBean: StoreSystemAlarmDeviceNameBean? = null
	var mSelectDeviceBean: StoreSystemAlarmDeviceNameBean? = null
	var mSelectDeviceType = 0
	var mSelectStartTime: String? = null
	var mSelectEndTime: String? = null
	/**
	 * Stays null until a filter is confirmed; after that it holds either the single chosen level
	 * or 3, 4 and 5.
	 */
	var mSelectAlarmLevel: ArrayList<Int>? = null

	var filterDialog: StoreSystemAlarmFilterDialog.Builder? = null

	// 是否是历史告警
	var isHistory: Boolean = false
	/**
	 * True only when the extra parsed to a non-null bean. It decides whether initData asks for
	 * that device's realtime alarms directly or first loads the alarm level configuration.
	 */
	var fromDevice = false

	override fun getLayoutId(): Int {
		return R.layout.activity_store_system_alarm
	}

	override fun initView() {
		isHistory = intent.getBooleanExtra("History", false)
		val s = intent.getStringExtra("fromDevice")
		// A missing or unparsable extra leaves mDeviceBean null, so the screen queries with device
		// type 0 and zero indexes.
		try {
			mDeviceBean = GsonUtils.fromJson(s, StoreSystemAlarmDeviceNameBean::class.java)
		} catch (e: Exception) {
			e.printStackTrace()
		}
		fromDevice = mDeviceBean != null
		mSelectDeviceBean = mDeviceBean
		mSelectDeviceType = mDeviceBean?.dev_type ?: 0

		if (isHistory) {
			setTitle(getString(R.string.历史告警_历史告警))
			rvAlarm?.adapter = mHistoryAlarmAdapter
		} else {
			rvAlarm?.adapter = mRealTimeAlarmAdapter
		}
		rvAlarm?.layoutManager = LinearLayoutManager(getContext())

		// Hidden because filterDialog does not exist yet; the device type success branch makes it
		// visible again.
		titlebar?.rightView?.visibility = View.GONE

		initListener()
	}

	private fun initListener() {
		refreshLayout?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
			override fun onRefresh(refreshLayout: RefreshLayout) {
				// Turns load more back on, since an earlier empty next page may have switched it
				// off.
				refreshLayout.setEnableLoadMore(true)
				// 历史
				if (isHistory) {
					val startTime: String
					val endTime: String
					// Uses the dates saved by the last confirmed filter only when both are set;
					// otherwise it queries the last seven days from getDefaultStartEnd.
					if (mSelectStartTime != null && mSelectEndTime != null) {
						startTime = mSelectStartTime ?: ""
						endTime = mSelectEndTime ?: ""
					} else {
						val defaultStartEnd = getDefaultStartEnd()
						startTime = defaultStartEnd[0]
						endTime = defaultStartEnd[1]
					}
					mCurrentVM?.getEventDetailList(
						lifecycleOwner,
						context,
						startTime,
						endTime,
						mSelectDeviceType,
						mSelectDeviceBean?.dev_index ?: 0,
						mSelectDeviceBean?.sub_index ?: 0,
						mSelectDeviceBean?.id ?: 0,
						mSelectAlarmLevel,
						isNewQuery = true
					)
				} else {
					mCurrentVM?.getEventRealtime(
						lifecycleOwner,
						context,
						mSelectDeviceType,
						mSelectDeviceBean?.dev_index ?: 0,
						mSelectDeviceBean?.sub_index ?: 0,
						mSelectDeviceBean?.id ?: 0,
						mSelectAlarmLevel,
						isNewQuery = true
					)
				}
			}

			// Repeats the onRefresh query with isNewQuery false. The observer's _MORE branches
			// append such results instead of replacing the list.
			override fun onLoadMore(refreshLayout: RefreshLayout) {
				if (isHistory) {
					val startTime: String
					val endTime: String
					if (mSelectStartTime != null && mSelectEndTime != null) {
						startTime = mSelectStartTime ?: ""
						endTime = mSelectEndTime ?: ""
					} else {
						val defaultStartEnd = getDefaultStartEnd()
						startTime = defaultStartEnd[0]
						endTime = defaultStartEnd[1]
					}
					mCurrentVM?.getEventDetailList(
						lifecycleOwner,
						context,
						startTime,
						endTime,
						mSelectDeviceType,
						mSelectDeviceBean?.dev_index ?: 0,
						mSelectDeviceBean?.sub_index ?: 0,
						mSelectDeviceBean?.id ?: 0,
						mSelectAlarmLevel,
						isNewQuery = false
					)
				} else {
					mCurrentVM?.getEventRealtime(
						lifecycleOwner,
						context,
						mSelectDeviceType,
						mSelectDeviceBean?.dev_index ?: 0,
						mSelectDeviceBean?.sub_index ?: 0,
						mSelectDeviceBean?.id ?: 0,
						mSelectAlarmLevel,
						isNewQuery = false
					)
				}
			}
		})
	}

	val mRealTimeAlarmAdapter: StoreSystemRealTimeAlarmAdapter =
		StoreSystemRealTimeAlarmAdapter()

	val mHistoryAlarmAdapter = StoreSystemHistoryAlarmAdapter()

	/**
	 * Relies on isHistory, fromDevice and mDeviceBean set in initView, so it must run after it.
	 */
	override fun initData() {
		if (isHistory) {
			val defaultStartEnd = getDefaultStartEnd()
			val startTime = defaultStartEnd[0]
			val endTime = defaultStartEnd[1]

			// Starts with the default seven-day range, since no filter dates can have been
			// confirmed yet.
			mCurrentVM?.getEventDetailList(
				lifecycleOwner,
				context,
				startTime,
				endTime,
				mSelectDeviceType,
				mSelectDeviceBean?.dev_index ?: 0,
				mSelectDeviceBean?.sub_index ?: 0,
				mSelectDeviceBean?.id ?: 0,
				mSelectAlarmLevel,
				isNewQuery = true
			)
		} else {
			if (fromDevice) {
				mDeviceBean?.let {
					mCurrentVM?.getEventRealtime(
						lifecycleOwner,
						context,
						it.dev_type ?: 0,
						it.dev_index ?: 0,
						it.sub_index ?: 0,
						it.id ?: 0,
						isNewQuery = true
					)
				}
			} else {
				// Without a device, the realtime list is not requested here; the level
				// configuration success branch requests it afterwards.
				mCurrentVM?.getAlarmLevelConfList(lifecycleOwner, context)
			}
		}

		// 获取设备类型列表
		mCurrentVM?.getDeviceTypeList(lifecycleOwner, context)

		initObserver()
	}


	private fun initObserver() {
		// Dispatches on the action string. Every list branch ends both the refresh and load-more
		// animations, so the layout stops spinning whether the answer was a new query or a next
		// page.
		mCurrentVM?.action?.observe(lifecycleOwner, DataObserver {
			when (it.action) {
				"ACTION_GET_HISTORY_ALARM_LIST_SUCCESS" -> {
					// A full result replaces the adapter contents, and a null or non-list msg
					// clears them. The empty layout is attached on the first result only, so it
					// never shows before any answer has come.
					val list = it.msg as? ArrayList<*>
					if (list != null) {
						mHistoryAlarmAdapter.setNewInstance(list as MutableList<StoreSystemAlarmBean?>)
					} else {
						mHistoryAlarmAdapter.setNewInstance(ArrayList())
					}
					if (!mHistoryAlarmAdapter.hasEmptyView()) {
						mHistoryAlarmAdapter.setEmptyView(R.layout.layout_empty)
					}
					refreshLayout?.finishRefresh()
					refreshLayout?.finishLoadMore()
				}

				"ACTION_GET_HISTORY_ALARM_LIST_FAIL" -> {
				}

				"ACTION_GET_REAL_TIME_ALARM" -> {
					val list = it.msg as? ArrayList<*>
					if (list != null) {
						mRealTimeAlarmAdapter.setNewInstance(list as MutableList<StoreSystemAlarmBean?>)
					} else {
						mRealTimeAlarmAdapter.setNewInstance(ArrayList())
					}
					if (!mRealTimeAlarmAdapter.hasEmptyView()) {
						mRealTimeAlarmAdapter.setEmptyView(R.layout.layout_empty)
					}
					refreshLayout?.finishRefresh()
					refreshLayout?.finishLoadMore()
				}

				"ACTION_GET_HISTORY_ALARM_LIST_SUCCESS_MORE" -> {
					val list = it.msg as? ArrayList<*>
					if (list != null) {
						mHistoryAlarmAdapter.addData(list as Collection<StoreSystemAlarmBean>)
						// A next page with zero items switches load more off until a refresh or a
						// confirmed filter turns it back on.
						if (list.size == 0) {
							refreshLayout?.setEnableLoadMore(false)
						}
					}
					refreshLayout?.finishRefresh()
					refreshLayout?.finishLoadMore()
				}

				"ACTION_GET_REAL_TIME_ALARM_MORE" -> {
					val list = it.msg as? ArrayList<*>
					if (list != null) {
						mRealTimeAlarmAdapter.addData(list as Collection<StoreSystemAlarmBean>)
						if (list.size == 0) {
							refreshLayout?.setEnableLoadMore(false)
						}
					}
					refreshLayout?.finishRefresh()
					refreshLayout?.finishLoadMore()
				}

				"ACTION_GET_ALARM_COUNT" -> {


				}

				"ACTION_GET_DEVICE_TYPE_LIST_SUCCESS" -> {
					// Each device type becomes a filter entry whose id is its dev_type and whose
					// name is its name, using 0 and an empty name when those are null.
					val list = it.msg as? ArrayList<StoreSystemDeviceTypeBean>
					val dataList = ArrayList<StoreSystemAlarmFilterBean>()
					if (list != null) {
						for (t in list) {
							val bean: StoreSystemAlarmFilterBean = StoreSystemAlarmFilterBean()
							bean.id = t.dev_type ?: 0
							bean.name = t.name ?: ""
							dataList.add(bean)
						}
					}


					titlebar?.rightView?.visibility = View.VISIBLE
					// A new builder is made on each success and replaces any earlier one along
					// with its listener.
					filterDialog = StoreSystemAlarmFilterDialog.Builder(this@StoreSystemAlarmActivity, lifecycleOwner)
						.needDate(isHistory)
					filterDialog?.setDeviceTypeList(dataList)
					filterDialog?.setListener(object : StoreSystemAlarmFilterDialog.OnListener {


						override fun onDeviceTypeSelect(
							dialog: BaseDialog?,
							item: StoreSystemAlarmFilterBean?
						) {
							// A cleared type loads device names for type 0, the same call made for
							// the first unfiltered load.
							if (item == null) {
								mCurrentVM?.getDeviceListByType(lifecycleOwner, context, 0)
								return
							} else {
								mCurrentVM?.getDeviceListByType(lifecycleOwner, context, item.id)
							}
						}

						override fun onDeviceNameSelect(
							dialog: BaseDialog?,
							item: StoreSystemAlarmDeviceNameBean
						) {

						}


						override fun onConfirm(
							dialog: BaseDialog?,
							startDate: String?,
							endDate: String?,
							deviceType: Int,
							deviceBean: StoreSystemAlarmDeviceNameBean?,
							alarmLevel: Int?
						) {
							// No chosen level means levels 3, 4 and 5 together; for example,
							// choosing 4 gives the list [4].
							val alarmLevelList = if (alarmLevel == null) {
								arrayListOf(3, 4, 5)
							} else {
								arrayListOf(alarmLevel)
							}
							if (isHistory) {
								var startTime = startDate
								var endTime = endDate
								// History queries need both dates. If either is missing, the
								// confirm stops with a toast and leaves the saved selection
								// unchanged.
								if (startTime == null || endTime == null) {
									ToastUtils.show(getString(R.string.设置有效时间))
									return
								}
								mSelectStartTime = startTime
								mSelectEndTime = endTime

								if (deviceBean == null) {
									mCurrentVM?.getEventDetailList(
										lifecycleOwner,
										context,
										startTime,
										endTime,
										deviceType,
										0,
										0,
										0,
										alarmLevelList,
										isNewQuery = true
									)
								} else {
									mCurrentVM?.getEventDetailList(
										lifecycleOwner,
										context,
										startTime,
										endTime,
										deviceType,
										deviceBean.dev_index ?: 0,
										deviceBean.sub_index ?: 0,
										deviceBean.id ?: 0,
										alarmLevelList,
										isNewQuery = true
									)
								}
							} else {
								// When no device is chosen, realtime queries here pass null
								// indexes, whereas refresh and the history branch send 0 for them.
								if (deviceBean == null) {
									mCurrentVM?.getEventRealtime(
										lifecycleOwner,
										context,
										deviceType,
										null,
										null,
										null,
										alarmLevelList,
										isNewQuery = true
									)
								} else {
									mCurrentVM?.getEventRealtime(
										lifecycleOwner,
										context,
										deviceType,
										deviceBean.dev_index,
										deviceBean.sub_index,
										deviceBean.id,
										alarmLevelList,
										isNewQuery = true
									)
								}
							}
							// The selection is saved after the query so that later refresh and
							// load more repeat the same filter. In history mode, the early return
							// above skips this step.
							mSelectDeviceBean = deviceBean
							mSelectDeviceType = deviceType
							mSelectAlarmLevel = alarmLevelList
							refreshLayout?.setEnableLoadMore(true)
						}

					})
					// Preselects the device passed in through the extra, if there is one.
					mDeviceBean?.let {
						filterDialog?.fromDevice(it)
					}

					// Loads the device name list for the starting type: 0 when no device was
					// passed in, otherwise that device's dev_type.
					if (!fromDevice) {
						mCurrentVM?.getDeviceListByType(lifecycleOwner, context, 0)
					} else {
						mCurrentVM?.getDeviceListByType(
							lifecycleOwner,
							context,
							mDeviceBean?.dev_type ?: 0
						)
					}
				}

				"ACTION_GET_DEVICE_NAME_LIST_SUCCESS" -> {
					val list = it.msg as? ArrayList<StoreSystemAlarmDeviceNameBean>
					filterDialog?.setDeviceNameList(list!!)
				}

				"ACTION_GET_DEVICE_TYPE_LIST_FAIL" -> {

				}

				"ACTION_GET_DEVICE_NAME_LIST_FAIL" -> {

				}

				"ACTION_GET_ALARM_LEVEL_CONF_LIST_SUCCESS" -> {
					// Answers the getAlarmLevelConfList call from initData and then issues the
					// list query with only the dates and isNewQuery, leaving device and level to
					// the view model's defaults.
					if (isHistory) {
						val defaultStartEnd = getDefaultStartEnd()
						val startTime = defaultStartEnd[0]
						val endTime = defaultStartEnd[1]

						mCurrentVM?.getEventDetailList(
							lifecycleOwner,
							context,
							startTime,
							endTime,
							isNewQuery = true
						)
					} else {
						mCurrentVM?.getEventRealtime(lifecycleOwner, context, isNewQuery = true)
					}
				}

				"ACTION_GET_ALARM_LEVEL_CONF_LIST_FAIL" -> {

				}

				"showToast" -> {
					ToastUtils.show(it.msg as String)
				}

				"startWaiting" -> {
					// startWaiting and stopWaiting show and hide the activity's loading dialog
					// around view model requests.
					showDialog()
				}

				"stopWaiting" -> {
					hideDialog()
				}

				else -> {}
			}
		})
	}

	override fun onRightClick(view: View) {
		super.onRightClick(view)
		filterDialog?.show()
	}

	/**
	 * Returns start and end as yyyy-MM-dd strings covering seven calendar days that end today. On
	 * the 10th, the calendar moves back six days to the 4th for the start, then forward six days
	 * to the 10th for the end.
	 */
	fun getDefaultStartEnd(): Array<String> {
		val results = arrayOf("", "")
		val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
		val calendar = Calendar.getInstance()

		calendar.add(Calendar.DATE, -6)
		results[0] = format.format(calendar.time)

		calendar.add(Calendar.DATE, 6)
		results[1] = format.format(calendar.time)

		return results
	}
}
