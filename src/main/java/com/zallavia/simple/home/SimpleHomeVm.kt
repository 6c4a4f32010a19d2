/*
 * Backs the simple-mode home screen by posting two requests and turning each response into a
 * SimpleHomeAction on one shared live-data field that the screen observes. The stats request
 * yields either the data action, or a toast followed by a failure action. The update check yields
 * a toast, an update-available action carrying the processed version info, or a no-new-version
 * action. That version info can then be passed to showUpdateDialog, which builds the update dialog
 * and wires its buttons to ignore the version or open the store.
 */
package com.zallavia.simple.home

import android.content.Context
import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.LifecycleOwner

import com.blankj.utilcode.util.ScreenUtils
import com.hjq.base.BaseDialog
import com.hjq.base.action.AnimAction
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.hjq.demo.http.exception.TokenException
import com.hjq.http.EasyHttp
import com.hjq.http.listener.OnHttpListener
import com.zallavia.base.http.bean.BaseResponse
import com.zallavia.main.common.VersionManager
import com.zallavia.main.common.bean.UpdateVersion
import com.zallavia.main.ui.login.bean.CheckUpdateApi
import com.zallavia.main.util.AppMarketUtils

class SimpleHomeVm : BaseVM() {

    /**
     * Every outcome of both requests is written here with a string tag, and observers tell
     * outcomes apart only by that tag, so the tags must match what the screen checks.
     */
    val action = BaseLiveData<SimpleHomeAction>()

    /**
     * Requests the home statistics with EasyHttp bound to lifecycleOwner; context is used only to
     * read the fallback retry text.
     */
    fun getSimpleHomeStat(lifecycleOwner: LifecycleOwner, context: Context) {
        EasyHttp.post(lifecycleOwner)
            .api(GetSimpleHomeStatApi())
            .request(object : OnHttpListener<BaseResponse<SimpleHomeBean>> {
                override fun onSucceed(result: BaseResponse<SimpleHomeBean>?) {
                    // A missing body or any nonzero code counts as failure: the server message is
                    // shown when present, otherwise the generic retry text, and then the failure
                    // action follows, so the screen receives two actions in that order.
                    if (result == null || result.code != 0) {
                        if (result?.message != null) {
                            action.value =
                                SimpleHomeAction("showToast", result.message)
                        } else {
                            action.value = SimpleHomeAction(
                                "showToast",
                                context.resources.getString(R.string.网络提示_请稍后重试)
                            )
                        }
                        action.value = SimpleHomeAction("ACTION_SIMPLE_HOME_DATA_FAIL")
                    } else if (result.data != null) {
                        action.value =
                            SimpleHomeAction("ACTION_SIMPLE_HOME_DATA", result.data)
                    }
                }

                override fun onFail(e: Exception?) {
                    // A TokenException emits no action; every other error sends the same toast and
                    // failure pair as a server-side failure.
                    if (e is TokenException) {
                    } else {
                        action.value = SimpleHomeAction(
                            "showToast",
                            context.resources.getString(R.string.网络提示_请稍后重试)
                        )
                        action.value = SimpleHomeAction("ACTION_SIMPLE_HOME_DATA_FAIL")
                    }
                }
            })
    }

    /**
     * 检测升级方法
     */
    fun checkVersion(lifecycleOwner: LifecycleOwner, context: Context) {
        // Unlike the stats request, a failed update check only shows a toast and sends no failure
        // action.
        EasyHttp.post(lifecycleOwner)
            .api(CheckUpdateApi().apply { platform = "2" })
            .request(object : OnHttpListener<BaseResponse<UpdateVersion?>?> {
                override fun onSucceed(result: BaseResponse<UpdateVersion?>?) {
                    if (result == null || result.code != 0) {
                        if (result?.message != null) {
                            action.value =
                                SimpleHomeAction("showToast", result.message)
                        } else {
                            action.value = SimpleHomeAction(
                                "showToast",
                                context.resources.getString(
                                    R.string.网络提示_请稍后重试
                                )
                            )
                        }
                    } else {
                        // Code 0 with data passes the version through
                        // AppMarketUtils.dealUpdateInfo before publishing it; code 0 without data
                        // is reported as no new version, with the no-update text as payload.
                        if (result?.data != null) action.value =
                            SimpleHomeAction("action_check_update_success",
                                AppMarketUtils.dealUpdateInfo(result.data)
                            )
                        else {
                            action.value =
                                SimpleHomeAction("action_check_update_no_new_version",
                                    context.resources.getString(R.string.协议更新_无需更新))
                        }
                    }
                }

                override fun onFail(e: Exception?) {
                    // As with the stats request, a TokenException emits nothing here.
                    if (e is TokenException) {
                    } else {
                        action.value = SimpleHomeAction(
                            "showToast",
                            context.resources.getString(R.string.网络提示_请稍后重试)
                        )
                    }
                }
            })
    }

    /**
     * 更新dialog
     */
    fun showUpdateDialog(context: Context, updateInfo: UpdateVersion?) {
        // Nothing is shown without update detail, since that text is the dialog's body.
        if (updateInfo == null || updateInfo.updateDetail == null) return
        // Width is 85% of the screen width, truncated to an int, e.g. a 1080 px screen gives 918
        // px.
        val builder = BaseDialog.Builder<BaseDialog.Builder<*>>(context)
            .setContentView(R.layout.dialog_update_app)
            .setAnimStyle(AnimAction.ANIM_SCALE)
            .setWidth((ScreenUtils.getScreenWidth() * 0.85f).toInt())
        // Each view lookup may return null; every use below is guarded, so a layout lacking one of
        // these ids just skips that part.
        val tvUpdate = builder.findViewById<AppCompatTextView>(R.id.tv_update)
        val tvMessage = builder.findViewById<AppCompatTextView>(R.id.tv_update_content)
        val tvUpdateCancelText = builder.findViewById<AppCompatTextView>(R.id.tv_update_cancel)
        // A forced update cannot be cancelled by back or an outside touch and hides the cancel
        // text, leaving only the update button, which opens the store without dismissing the
        // dialog.
        if (updateInfo.isForceUpdate) {
            builder.setCanceledOnTouchOutside(false)
            builder.setCancelable(false)
            if (tvUpdateCancelText != null) {
                tvUpdateCancelText.visibility = View.GONE
            }
        } else {
            if (tvUpdateCancelText != null) {
                tvUpdateCancelText.visibility = View.VISIBLE
            }
            builder.setCanceledOnTouchOutside(true)
            builder.setCancelable(true)
            builder.addOnDismissListener(object : BaseDialog.OnDismissListener {
                override fun onDismiss(dialog: BaseDialog?) {
                }
            })
        }
        // Cancel records this version as ignored, using an empty string when the version is null,
        // and then dismisses.
        if (tvUpdateCancelText != null) {
            tvUpdateCancelText.setOnClickListener { v: View? ->
                AppMarketUtils.setIgnoreVersion(if (updateInfo.version == null) "" else updateInfo.version)
                builder.dismiss()
            }
        }
        if (tvMessage != null) {
            tvMessage.setText(updateInfo.updateDetail)
        }
        if (tvUpdate != null) {
            // The update button only opens the store through VersionManager.
            tvUpdate.setOnClickListener { v: View? ->
                VersionManager.toAppStoreN(
                    context
                )
            }
        }
        // Shown last, after cancelability, texts and listeners are all set.
        builder.show()
    }
}
