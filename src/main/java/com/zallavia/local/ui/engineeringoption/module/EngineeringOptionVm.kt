/*
 * Drives the engineering-settings screen. Each request shows a waiting dialog through mAction,
 * sends an HTTP call, and reports back through toasts, webStatus or rebootResult. Switching the
 * web service takes two steps: the POST is acknowledged with status ok, then after a delay the
 * status URL is polled until a reply carries webEnable again, which closes the dialog and
 * publishes the new state. Reboot and reset share one endpoint and differ only in which of the two
 * body flags is 1.
 */
package com.zallavia.local.ui.engineeringoption.module

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ThreadUtils
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.zallavia.base.http.API
import com.zallavia.base.http.ZallaviaHttp
import com.zallavia.base.http.ZallaviaHttpMode
import com.zallavia.base.http.callback.SimpleCallback
import com.zallavia.local.ui.selectmode.action.SelectModeAction

class EngineeringOptionVm : BaseVM() {
	val mAction = BaseLiveData<SelectModeAction>()
	/**
	 * True when the device reports webEnable as 1. It is written by the get path, the set-failure
	 * path and the polling path.
	 */
	val webStatus = BaseLiveData<Boolean>()
	/**
	 * Set to true only after a reboot or reset reply with err_code 0; it is never set to false
	 * here.
	 */
	val rebootResult = BaseLiveData<Boolean>()

	private fun showDialog(msg: String?) {
		mAction.value = SelectModeAction("showWaitingDialog", msg)
	}

	private fun dismissDialog() {
		mAction.value = SelectModeAction("dismissWaitingDialog")
	}

	private fun showToast(msg: String?) {
		mAction.value = SelectModeAction("showToast", msg)
	}

	/**
	 * 工程设置-获取web服务开关状态
	 */
	fun requestGetWebStatus() {
		showDialog(null)
		ZallaviaHttp.ZallaviaBuild<String>()
			.setUrl(API.getWebStatus())
			.setCallback(object : SimpleCallback<String> {
				override fun onStart() {
				}

				override fun onSuccess(s: String) {
					try {
						// A webEnable of 1 maps to true, and any other value or a reply without
						// the key maps to false. A reply that fails to parse changes nothing, and
						// only the dialog is closed in onfinish.
						val jsonObject = JSON.parseObject(s)
						if (jsonObject.containsKey("webEnable")) {
							val intValue = jsonObject.getIntValue("webEnable")
							webStatus.value = intValue == 1
						} else {
							webStatus.value = false
						}
					} catch (e: Exception) {
						e.printStackTrace()
					}
				}

				override fun onFail(message: String?, e: Exception?) {
				}

				override fun onfinish() {
					dismissDialog()
				}
			})
			.excuse()
	}

	/**
	 * 工程设置-设置web服务开关状态
	 */
	fun requestSetWebStatus(isOn: Boolean) {
		showDialog(null)
		val jsonObject = JSONObject()
		// The body carries the switch as 1 or 0, for example {"webEnable":1} for on.
		jsonObject["webEnable"] = if (isOn) 1 else 0
		ZallaviaHttp.ZallaviaBuild<String>()
			.setMode(ZallaviaHttpMode.POST)
			.setUrl(API.setWebStatus())
			.setJson(jsonObject.toJSONString())
			.setCallback(object : SimpleCallback<String> {
				override fun onStart() {
				}

				override fun onSuccess(s: String) {
					try {
						val jsonObject = JSON.parseObject(s)
						// A status other than ok, or a missing status, shows the failure toast. An
						// ok reply posts the restarting dialog 100 ms later on the UI thread and
						// starts polling 2000 ms later.
						if (jsonObject.containsKey("status") &&
							"ok" == jsonObject.getString("status")) {
							// 数据设置成功
							ThreadUtils.runOnUiThreadDelayed(
								{ showDialog(StringUtils.getString(R.string.服务重启中)) }, 100L)
							ThreadUtils.runOnUiThreadDelayed(
								{ dealLoopWebStatus() }, 2000L)
						} else {
							showToast(StringUtils.getString(R.string.设置失败))
						}
					} catch (e: Exception) {
						e.printStackTrace()
					}
				}

				// Publishing the opposite of isOn lets the observer put the switch back to its
				// state before the request.
				override fun onFail(message: String?, e: Exception?) {
					// 网络请求错误
					showToast(StringUtils.getString(R.string.网络提示_请稍后重试))
					// 恢复原值
					webStatus.value = !isOn
				}

				override fun onfinish() {
					dismissDialog()
				}
			})
			.excuse()
	}

	// 循环查询当前web服务最新开关状态
	fun dealLoopWebStatus() {
		// Each failed request, unparseable reply or reply without webEnable issues another request
		// right away, with no delay or retry limit. The loop ends only on a reply that contains
		// webEnable.
		ZallaviaHttp.ZallaviaBuild<String>()
			.setUrl(API.getWebStatus())
			.setCallback(object : SimpleCallback<String> {
				override fun onStart() {
				}

				override fun onSuccess(s: String) {
					try {
						val jsonObject = JSON.parseObject(s)
						if (jsonObject.containsKey("webEnable")) {
							// The dialog closed here is the restarting dialog posted by
							// requestSetWebStatus, since this callback's onfinish does nothing.
							dismissDialog()
							showToast(StringUtils.getString(R.string.设置成功))
							val intValue = jsonObject.getIntValue("webEnable")
							webStatus.value = intValue == 1
							return
						}
					} catch (e: Exception) {
						e.printStackTrace()
					}
					dealLoopWebStatus()
				}

				override fun onFail(message: String?, e: Exception?) {
					dealLoopWebStatus()
				}

				override fun onfinish() {
				}
			})
			.excuse()
	}

	/**
	 * 工程设置-采集器重启
	 */
	fun requestCollectorRestart() {
		showDialog(null)
		val jsonObject = JSONObject()
		jsonObject["reboot"] = 1
		jsonObject["reset"] = 0
		ZallaviaHttp.ZallaviaBuild<String>()
			.setMode(ZallaviaHttpMode.POST)
			.setUrl(API.setRebootOrReset())
			.setJson(jsonObject.toJSONString())
			.setCallback(object : SimpleCallback<String> {
				override fun onStart() {
				}

				override fun onSuccess(s: String) {
					try {
						val json = JSON.parseObject(s)
						// Success needs err_code to be present and equal to 0. Any other reply
						// shows the failure toast, while a parse exception shows no toast at all.
						if (json.containsKey("err_code") &&
							0 == json.getIntValue("err_code")) {
							// 数据设置成功
							showToast(StringUtils.getString(R.string.设置成功))
							rebootResult.value = true
							return
						}
						showToast(StringUtils.getString(R.string.设置失败))
					} catch (e: Exception) {
						e.printStackTrace()
					}
				}

				override fun onFail(message: String?, e: Exception?) {
					// 网络请求错误
					showToast(StringUtils.getString(R.string.网络提示_请稍后重试))
				}

				override fun onfinish() {
					dismissDialog()
				}
			})
			.excuse()
	}

	/**
	 * 工程设置-采集器复位
	 */
	fun requestCollectorReset() {
		showDialog(null)
		val jsonObject = JSONObject()
		// This sends the same request as requestCollectorRestart with the flags swapped, and
		// success is also reported through rebootResult.
		jsonObject["reboot"] = 0
		jsonObject["reset"] = 1
		ZallaviaHttp.ZallaviaBuild<String>()
			.setMode(ZallaviaHttpMode.POST)
			.setUrl(API.setRebootOrReset())
			.setJson(jsonObject.toJSONString())
			.setCallback(object : SimpleCallback<String> {
				override fun onStart() {
				}

				override fun onSuccess(s: String) {
					try {
						val json = JSON.parseObject(s)
						if (json.containsKey("err_code") &&
							0 == json.getIntValue("err_code")) {
							// 数据设置成功
							showToast(StringUtils.getString(R.string.设置成功))
							rebootResult.value = true
							return
						}
						showToast(StringUtils.getString(R.string.设置失败))
					} catch (e: Exception) {
						e.printStackTrace()
					}
				}

				override fun onFail(message: String?, e: Exception?) {
					// 网络请求错误
					showToast(StringUtils.getString(R.string.网络提示_请稍后重试))
				}

				override fun onfinish() {
					dismissDialog()
				}
			})
			.excuse()
	}

}
