/*
 * Streams real-time debug output and sends single debug commands, writing both into debugLog for
 * the screen to show. Polling is controlled by startDebug: the caller sets it and then calls
 * dealStartDebug, which either starts one fixed-rate background task or cancels the running one.
 */
package com.zallavia.local.ui.engineeringoption.module

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.TimeUtils
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.zallavia.base.http.API
import com.zallavia.base.http.ZallaviaHttp
import com.zallavia.base.http.ZallaviaHttpMode
import com.zallavia.base.http.callback.SimpleCallback
import com.zallavia.local.ui.selectmode.action.SelectModeAction
import java.util.concurrent.TimeUnit

class RealTimeDebugVm : BaseVM() {
	val mAction = BaseLiveData<SelectModeAction>()
	val debugLog = BaseLiveData<String>()
	var simpleTask: ThreadUtils.SimpleTask<Boolean>? = null
	/**
	 * Read by the polling task and its callbacks, so clearing it stops updates even before the
	 * cancel takes effect.
	 */
	var startDebug = false

	private fun showDialog(msg: String?) {
		mAction.value = SelectModeAction("showWaitingDialog", msg)
	}

	private fun dismissDialog() {
		mAction.value = SelectModeAction("dismissWaitingDialog")
	}

	private fun showToast(msg: String?) {
		mAction.value = SelectModeAction("showToast", msg)
	}

	fun dealStartDebug() {
		try {
			// A live, uncancelled task blocks a second one, so repeated calls with startDebug true
			// keep a single poller.
			if (startDebug) {
				// 轮询任务已在运行
				if (simpleTask != null && !simpleTask!!.isCanceled) {
					return
				}
				val task = object : ThreadUtils.SimpleTask<Boolean>() {
					// Returns true as soon as the request is queued, not when its reply arrives,
					// so the result says nothing about the fetch.
					override fun doInBackground(): Boolean {
						if (!startDebug) {
							return false
						}
						ZallaviaHttp.ZallaviaBuild<String>()
							.setUrl(API.getRealDebugInfo())
							.setCallback(object : SimpleCallback<String> {
								override fun onStart() {
								}

								override fun onSuccess(s: String) {
									try {
										if (!startDebug) {
											return
										}
										// Empty replies are dropped, so the last log stays on
										// screen.
										if (!TextUtils.isEmpty(s)) {
											debugLog.value = s
										}
									} catch (e: Exception) {
										e.printStackTrace()
									}
								}

								override fun onFail(message: String?, e: Exception?) {
								}

								override fun onfinish() {
								}
							})
							.excuse()
						return true
					}

					override fun onSuccess(result: Boolean) {
					}
				}
				simpleTask = task
				// Runs the task every 5 seconds on a cached thread pool until the task is
				// cancelled.
				ThreadUtils.executeByCachedAtFixRate(task, 5, TimeUnit.SECONDS)
			} else {
				simpleTask?.cancel()
			}
		} catch (e: Exception) {
		}
	}

	/**
	 * 下发调试指令，反馈中 send 为发送内容，recv 为接收内容
	 */
	fun requestDebugCommand(cmd: String) {
		showDialog(null)
		// The send time is taken before the request and the receive time inside the reply, so the
		// two stamps bracket the round trip.
		val currentTime: String = TimeUtils.getNowString(
			TimeUtils.getSafeDateFormat("yyyy-MM-dd HH:mm:ss.SSS"))
		val jsonObject = JSONObject()
		jsonObject["cmd"] = cmd
		ZallaviaHttp.ZallaviaBuild<String>()
			.setMode(ZallaviaHttpMode.POST)
			.setUrl(API.setCommandDebugHandle())
			.setJson(jsonObject.toJSONString())
			.setCallback(object : SimpleCallback<String> {
				override fun onStart() {
				}

				override fun onSuccess(s: String) {
					try {
						dismissDialog()
						val json = JSON.parseObject(s)
						// recv 设备返回
						// send 客户端发送
						val send = if (json.getString("send") == null) "" else json.getString("send")
						val recv = if (json.getString("recv") == null) "" else json.getString("recv")
						val currentTime2: String = TimeUtils.getNowString(
							TimeUtils.getSafeDateFormat("yyyy-MM-dd HH:mm:ss.SSS"))
						// With send A and recv B, the log reads [t2]recv:B<br/>[t1]send:A, with
						// the reply first. A missing send or recv key becomes an empty string.
						debugLog.value = "[" + currentTime2 + "]recv:" + recv + "<br/>[" + currentTime + "]send:" + send
					} catch (e: Exception) {
						e.printStackTrace()
					}
				}

				override fun onFail(message: String?, e: Exception?) {
					dismissDialog()
					showToast(StringUtils.getString(R.string.设置_下发失败))
				}

				override fun onfinish() {
					dismissDialog()
				}
			})
			.excuse()
	}

}
