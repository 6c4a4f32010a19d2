/*
 * Backs the agent home screen by sending independent POST requests through EasyHttp, each bound to
 * the caller's lifecycle owner, and publishing the reply into its own LiveData field when the
 * result code is zero. Any other outcome becomes a "showToast" command on action, carrying either
 * the server message or a localized retry text. A TokenException is dropped silently in every
 * onFail, with no toast and no change to state. Two loaders reshape data before publishing:
 * getHomeInfo adds percentage strings for the station status counts, and announcements go through
 * dealWithAnnouncement, which rewrites time placeholders in place. checkVersion only emits an
 * action carrying update data, while showUpdateDialog is a separate call that builds the dialog
 * from an UpdateVersion.
 */
package com.zallavia.main.ui.homeagent.main.module

import android.content.Context
import android.util.Log
import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.LifecycleOwner

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ScreenUtils
import com.hjq.base.BaseDialog
import com.hjq.base.action.AnimAction
import com.hjq.base.util.NumberUtil
import com.hjq.base.util.TimeZoneUtil
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.hjq.demo.http.exception.TokenException
import com.hjq.http.EasyHttp
import com.hjq.http.listener.OnHttpListener
import com.zallavia.base.http.bean.BaseResponse
import com.zallavia.main.common.VersionManager
import com.zallavia.main.common.bean.Company
import com.zallavia.main.common.bean.UpdateVersion
import com.zallavia.main.ui.home.mine.GetCompanyApi
import com.zallavia.main.ui.homeagent.main.action.HomeAgentAction
import com.zallavia.main.ui.homeagent.main.api.FindShowOnHomepageAnnouncement
import com.zallavia.main.ui.homeagent.main.api.GetAlarmStatistics
import com.zallavia.main.ui.homeagent.main.api.GetCollectorStatistics
import com.zallavia.main.ui.homeagent.main.api.GetCustomerStatistics
import com.zallavia.main.ui.homeagent.main.api.GetDeviceStatisticsApi
import com.zallavia.main.ui.homeagent.main.api.GetHomeInfo
import com.zallavia.main.ui.homeagent.main.bean.AlarmInfo
import com.zallavia.main.ui.homeagent.main.bean.AnnouncementInfo
import com.zallavia.main.ui.homeagent.main.bean.CollectorInfo
import com.zallavia.main.ui.homeagent.main.bean.CustomInfo
import com.zallavia.main.ui.homeagent.main.bean.HomeInfoBean
import com.zallavia.main.ui.homeagent.main.bean.InverterInfo
import com.zallavia.main.ui.login.bean.CheckUpdateApi
import com.zallavia.main.util.AppMarketUtils

/**
 * Each LiveData here is written only from request callbacks. After a failed home or company load
 * the field is set to null, but the four statistics fields and announcementInfo keep their last
 * value when a request fails.
 */
class HomeAgentVm : BaseVM() {
    /**
     * One-shot UI commands: the first argument names the kind ("showToast",
     * "action_check_update_success", "action_check_update_no_new_version") and the second is the
     * message or update payload.
     */
    val action = BaseLiveData<HomeAgentAction>()
    /**
     * Holds the home payload with its status percentages filled in, or null after a failed request
     * or a non-zero code.
     */
    val stationInfo = BaseLiveData<HomeInfoBean?>()
    val inverterInfo = BaseLiveData<InverterInfo?>()
    val collectorInfo = BaseLiveData<CollectorInfo?>()
    val alarmInfo = BaseLiveData<AlarmInfo?>()
    val customInfo = BaseLiveData<CustomInfo?>()
    /**
     * Receives the announcement after placeholder substitution, and also when substitution fails,
     * in which case the text is left as received.
     */
    val announcementInfo = BaseLiveData<AnnouncementInfo>()
    val companyInfo = BaseLiveData<Company?>()

    /**
     * Only this loader and loadCompanyInfo clear their field on error, so the screen can hide
     * stale home data.
     */
    fun getHomeInfo(lifecycle: LifecycleOwner, context: Context) {
        EasyHttp.post(lifecycle)
            .api(GetHomeInfo()).request(object : OnHttpListener<BaseResponse<HomeInfoBean>?> {
                override fun onSucceed(result: BaseResponse<HomeInfoBean>?) {
                    if (result != null) {
                        if (result.code == 0) {
                            var data = result.data
                            if (data != null) {
                                data.let {
                                    // Runs only when status is present. Null counts become zero,
                                    // so the array always has four entries in the order normal,
                                    // abnormal, offline, no device, and each Desc field is read
                                    // from the matching index.
                                    it.status?.apply {

                                        val total = intArrayOf(normal ?: 0, abnormal ?: 0, offline ?: 0, noDevice ?: 0)
                                        // This local data shadows the response payload above and
                                        // holds NumberUtil.getPercentValue's result; each element
                                        // is then formatted by parseDoubleScale with scale 1. For
                                        // counts 3, 1, null, 0 the input array is [3, 1, 0, 0].
                                        val data = NumberUtil.getPercentValue(total)
                                        normalDesc = NumberUtil.parseDoubleScale(data[0].toString(), 1, false)
                                        abnormalDesc = NumberUtil.parseDoubleScale(data[1].toString(), 1, false)
                                        offlineDesc = NumberUtil.parseDoubleScale(data[2].toString(), 1, false)
                                        noDeviceDesc = NumberUtil.parseDoubleScale(data[3].toString(), 1, false)
                                    }
                                }
                            }
                            // The return skips the stationInfo = null at the end of the method. A
                            // zero code with null data still publishes null here.
                            stationInfo.value = data
                            return
                        } else {
                            // A server message is shown as is; without one, the localized retry
                            // text is used. The same rule appears in every loader except
                            // loadCompanyInfo.
                            if (result.message != null) {
                                action.value = HomeAgentAction("showToast", result.message!!)
                            } else {
                                action.value = HomeAgentAction(
                                    "showToast", context.resources.getString(
                                        R.string.网络提示_请稍后重试
                                    )
                                )
                            }
                        }
                    }
                    // Reached for a null result or a non-zero code, after any toast, so observers
                    // drop the earlier home data.
                    stationInfo.value = null
                }

                // A TokenException returns before both the toast and the reset, so stationInfo
                // keeps its previous value in that case only.
                override fun onFail(e: Exception) {
                    if (e is TokenException) {
                        return
                    }

                    action.value = HomeAgentAction(
                        "showToast", context.resources.getString(
                            R.string.网络提示_请稍后重试
                        )
                    )
                    stationInfo.value = null
                }
            })
    }

    /**
     * Unlike getHomeInfo, neither an error code nor a failure clears inverterInfo, and a null
     * result does nothing at all. The collector, alarm and customer loaders below follow the same
     * flow.
     */
    fun getDeviceStatisticsApi(lifecycle: LifecycleOwner, context: Context) {
        EasyHttp.post(lifecycle)
            .api(GetDeviceStatisticsApi()).request(object : OnHttpListener<BaseResponse<InverterInfo>?> {
                override fun onSucceed(result: BaseResponse<InverterInfo>?) {
                    if (result != null) {
                        if (result.code == 0) {
                            inverterInfo.value = result.data
                        } else {
                            if (result.message != null) {
                                action.value = HomeAgentAction("showToast", result.message!!)
                            } else {
                                action.value = HomeAgentAction(
                                    "showToast", context.resources.getString(
                                        R.string.网络提示_请稍后重试
                                    )
                                )
                            }
                        }
                    }
                }

                override fun onFail(e: Exception) {
                    if (e is TokenException) {
                        return
                    }
                    action.value = HomeAgentAction(
                        "showToast", context.resources.getString(
                            R.string.网络提示_请稍后重试
                        )
                    )
                }
            })
    }

    /**
     * Same flow as getDeviceStatisticsApi, publishing into collectorInfo.
     */
    fun getCollectorStatistics(lifecycle: LifecycleOwner, context: Context) {
        EasyHttp.post(lifecycle)
            .api(GetCollectorStatistics()).request(object : OnHttpListener<BaseResponse<CollectorInfo>?> {
                override fun onSucceed(result: BaseResponse<CollectorInfo>?) {
                    if (result != null) {
                        if (result.code == 0) {
                            collectorInfo.value = result.data
                        } else {
                            if (result.message != null) {
                                action.value = HomeAgentAction("showToast", result.message!!)
                            } else {
                                action.value = HomeAgentAction(
                                    "showToast", context.resources.getString(
                                        R.string.网络提示_请稍后重试
                                    )
                                )
                            }
                        }
                    }
                }

                override fun onFail(e: Exception) {
                    if (e is TokenException) {
                        return
                    }
                    action.value = HomeAgentAction(
                        "showToast", context.resources.getString(
                            R.string.网络提示_请稍后重试
                        )
                    )
                }
            })
    }

    /**
     * Same flow as getDeviceStatisticsApi, publishing into alarmInfo.
     */
    fun getAlarmStatistics(lifecycle: LifecycleOwner, context: Context) {
        EasyHttp.post(lifecycle)
            .api(GetAlarmStatistics()).request(object : OnHttpListener<BaseResponse<AlarmInfo>?> {
                override fun onSucceed(result: BaseResponse<AlarmInfo>?) {
                    if (result != null) {
                        if (result.code == 0) {
                            alarmInfo.value = result.data
                        } else {
                            if (result.message != null) {
                                action.value = HomeAgentAction("showToast", result.message!!)
                            } else {
                                action.value = HomeAgentAction(
                                    "showToast", context.resources.getString(
                                        R.string.网络提示_请稍后重试
                                    )
                                )
                            }
                        }
                    }
                }

                override fun onFail(e: Exception) {
                    if (e is TokenException) {
                        return
                    }
                    action.value = HomeAgentAction(
                        "showToast", context.resources.getString(
                            R.string.网络提示_请稍后重试
                        )
                    )
                }
            })
    }

    /**
     * Same flow as getDeviceStatisticsApi, publishing into customInfo.
     */
    fun getCustomerStatistics(lifecycle: LifecycleOwner, context: Context) {
        EasyHttp.post(lifecycle)
            .api(GetCustomerStatistics()).request(object : OnHttpListener<BaseResponse<CustomInfo>?> {
                override fun onSucceed(result: BaseResponse<CustomInfo>?) {
                    if (result != null) {
                        if (result.code == 0) {
                            customInfo.value = result.data
                        } else {
                            if (result.message != null) {
                                action.value = HomeAgentAction("showToast", result.message!!)
                            } else {
                                action.value = HomeAgentAction(
                                    "showToast", context.resources.getString(
                                        R.string.网络提示_请稍后重试
                                    )
                                )
                            }
                        }
                    }
                }

                override fun onFail(e: Exception) {
                    if (e is TokenException) {
                        return
                    }
                    action.value = HomeAgentAction(
                        "showToast", context.resources.getString(
                            R.string.网络提示_请稍后重试
                        )
                    )
                }
            })
    }

    /**
     * On a zero code the payload goes to dealWithAnnouncement rather than straight to
     * announcementInfo, so observers only ever see the substituted text.
     */
    fun findShowOnHomepageAnnouncement(lifecycle: LifecycleOwner, context: Context) {
        EasyHttp.post(lifecycle)
            .api(FindShowOnHomepageAnnouncement()).request(object : OnHttpListener<BaseResponse<AnnouncementInfo>?> {
                override fun onSucceed(result: BaseResponse<AnnouncementInfo>?) {
                    if (result != null) {
                        if (result.code == 0) {
                            dealWithAnnouncement(result.data)
                        } else {
                            if (result.message != null) {
                                action.value = HomeAgentAction("showToast", result.message!!)
                            } else {
                                action.value = HomeAgentAction(
                                    "showToast", context.resources.getString(
                                        R.string.网络提示_请稍后重试
                                    )
                                )
                            }
                        }
                    }
                }

                override fun onFail(e: Exception) {
                    if (e is TokenException) {
                        return
                    }
                    action.value = HomeAgentAction(
                        "showToast", context.resources.getString(
                            R.string.网络提示_请稍后重试
                        )
                    )
                }
            })
    }

    fun loadCompanyInfo(lifecycleOwner: LifecycleOwner, context: Context) {
        EasyHttp.post(lifecycleOwner)
            .api(GetCompanyApi()).request(object : OnHttpListener<BaseResponse<Company>?> {
                override fun onSucceed(result: BaseResponse<Company>?) {
                    // A null result and a non-zero code take the same branch. The toast then shows
                    // the server message or an empty string, not the retry text used elsewhere,
                    // and companyInfo is cleared.
                    if (result != null && result.code == 0) {
                        companyInfo.value = result.data
                    } else {
                        if (result?.message != null) {
                            action.value = HomeAgentAction("showToast", result?.message ?: "")
                        } else {
                            action.value = HomeAgentAction("showToast", result?.message ?: "")
                        }
                        companyInfo.value = null
                    }
                }

                override fun onFail(e: Exception) {
                    if (e is TokenException) {
                        return
                    }
                    action.value = HomeAgentAction(
                        "showToast", context.resources.getString(
                            R.string.网络提示_请稍后重试
                        )
                    )
                    companyInfo.value = null
                }
            })
    }

    /**
     * Reports through action only and shows no dialog itself. The request sends platform as the
     * fixed string "2".
     */
    fun checkVersion(lifecycleOwner: LifecycleOwner, context: Context) {
        EasyHttp.post(lifecycleOwner)
            .api(CheckUpdateApi().apply {
                platform = "2"
            }).request(object : OnHttpListener<BaseResponse<UpdateVersion>?> {
                override fun onSucceed(result: BaseResponse<UpdateVersion>?) {
                    // A zero code with data emits the success action with whatever
                    // AppMarketUtils.dealUpdateInfo returns. A zero code with null data counts as
                    // no newer version and carries the localized up-to-date text.
                    if (result != null && result.code == 0) {
                        if (result.data != null) {
                            action.value = HomeAgentAction(
                                "action_check_update_success", AppMarketUtils.dealUpdateInfo(
                                    result.data
                                )
                            )
                        } else {
                            action.value = HomeAgentAction(
                                "action_check_update_no_new_version", context.resources.getString(
                                    R.string.已是最新版本
                                )
                            )
                        }
                    } else {
                        // Covers both a null result and a non-zero code.
                        if (result?.message != null) {
                            action.value = HomeAgentAction("showToast", result.message!!)
                        } else {
                            action.value = HomeAgentAction(
                                "showToast", context.resources.getString(
                                    R.string.网络提示_请稍后重试
                                )
                            )
                        }
                    }
                }

                override fun onFail(e: Exception) {
                    if (e is TokenException) {
                        return
                    }
                    action.value = HomeAgentAction(
                        "showToast", context.resources.getString(
                            R.string.网络提示_请稍后重试
                        )
                    )
                }
            })
    }

    /**
     * Shows nothing when updateInfo or its updateDetail is null. The dialog is 85% of the screen
     * width, so a 1080 px wide screen gives 918 px.
     */
    fun showUpdateDialog(context: Context, updateInfo: UpdateVersion?) {
        if (updateInfo == null) return
        val updateInfoDetail = updateInfo.updateDetail
        if (updateInfoDetail != null) {
            val dialog = BaseDialog.Builder<BaseDialog.Builder<*>>(context)
                .setContentView(R.layout.dialog_update_app)
                .setAnimStyle(AnimAction.ANIM_SCALE)
                .setWidth((ScreenUtils.getScreenWidth() * 0.85f).toInt())

            // The views are looked up as nullable and used with safe calls, so a layout missing
            // one of these ids skips that view instead of throwing.
            val tvUpdate = dialog.findViewById<AppCompatTextView?>(R.id.tv_update)
            val tvUpdateContent = dialog.findViewById<AppCompatTextView?>(R.id.tv_update_content)
            val tvUpdateCancel = dialog.findViewById<AppCompatTextView?>(R.id.tv_update_cancel)
            // A forced update cannot be dismissed by back or by an outside touch, and its cancel
            // button is hidden, which leaves only the update button.
            if (updateInfo.isForceUpdate) {
                dialog.setCanceledOnTouchOutside(false)
                dialog.setCancelable(false)
                tvUpdateCancel?.visibility = View.GONE
            }else{
                tvUpdateCancel?.visibility = View.VISIBLE
                dialog.setCanceledOnTouchOutside(true)
                dialog.setCancelable(true)
                dialog.addOnDismissListener(BaseDialog.OnDismissListener { })
                // Cancel records this version as ignored, using an empty string when version is
                // null, then dismisses the dialog.
                tvUpdateCancel?.setOnClickListener {
                    AppMarketUtils.setIgnoreVersion(updateInfo.version ?: "")
                    dialog.dismiss()
                }
            }
            tvUpdateContent?.text = updateInfoDetail
            // Opens the store but does not dismiss the dialog, so it stays showing afterwards.
            tvUpdate?.setOnClickListener {
                VersionManager.toAppStoreN(context)
            }

            dialog.show()
        }
    }

    // 处理首页公告中的动态时区占位：按 key 替换为对应值，带时区的换算为本地时间
    fun dealWithAnnouncement(announcement: AnnouncementInfo?) {
        // This local action shadows the LiveData field of the same name. A null announcement or
        // action gives an empty string, which skips the rewrite and publishes the announcement
        // unchanged, possibly null.
        val action = announcement?.action ?: ""
        if (action.startsWith("action_dynamicTimezone#")) {
            // 23 is the length of the prefix, so the rest is the JSON array:
            // "action_dynamicTimezone#[...]" yields "[...]".
            val timeZoneValueStr = action.substring(23)
            // The rewrite builds a local string and assigns it back to the announcement only after
            // the loop completes, so any exception leaves the received text unchanged.
            try {
                // Each element supplies a key, a value and an optional timezone. Malformed JSON
                // throws into the catch below.
                var list = GsonUtils.fromJson(timeZoneValueStr, Array<TimeZoneUtil.TimeZoneValueBean>::class.java)
                var announcementContent = announcement?.announcementContent ?: ""
                // Entries apply in array order and each replaces every occurrence of its key, so a
                // later key can also match text that an earlier entry inserted.
                list.toList().forEach {
                    announcementContent = if (it.timezone.isNullOrEmpty()) {
                        announcementContent.replace(it.key, it.value)
                    } else {
                        // With a timezone, the value is converted by TimeZoneUtil before
                        // insertion. Without one, it is inserted verbatim.
                        val localTime = TimeZoneUtil.getTimeZoneValueToLocalTime(it.timezone, it.value)
                        announcementContent.replace(it.key, localTime)
                    }
                }
                // 更新当前字段

                announcement?.announcementContent = announcementContent

                // Logs the rewritten text after it has been stored on the same announcement object
                // that is published below.
                Log.i("TAG-TAG", announcementContent)
            } catch (e: Exception) {
                // The error is only printed. Execution falls through to publish the announcement
                // with its original text.
                e.printStackTrace()
            }

        }
        // Runs on every path, whether or not a rewrite took place or failed.
        announcementInfo.value = announcement
    }


}
