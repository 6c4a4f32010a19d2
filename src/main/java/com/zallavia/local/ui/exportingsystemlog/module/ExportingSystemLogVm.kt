/*
 * Lists system log files held by the server and downloads a chosen one to local storage so it can
 * be shared. Both requests show a waiting dialog through mAction before they start and dismiss it
 * in onfinish. A successful list response is published on logs. A successful download is written
 * under the app's internal Loggerlog folder and then passed to the share helper.
 */
package com.zallavia.local.ui.exportingsystemlog.module

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.StringUtils
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.zallavia.base.http.API
import com.zallavia.base.http.ZallaviaHttp
import com.zallavia.base.http.ZallaviaHttpMode
import com.zallavia.base.http.callback.SimpleCallback
import com.zallavia.local.ui.selectmode.action.SelectModeAction
import com.zallavia.main.util.AppUtils
import java.io.File
import timber.log.Timber

/***
 * 导出系统日志
 */
class ExportingSystemLogVm : BaseVM() {
    /**
     * Single channel for UI commands; the action string picks the command ("showWaitingDialog",
     * "dismissWaitingDialog" or "showToast") and the optional message carries the text.
     */
    val mAction = BaseLiveData<SelectModeAction>() //通用操作

    private fun dismissDialog(){
        mAction.value = SelectModeAction("dismissWaitingDialog")
    }

    private fun showDialog(message: String? = null){
        val action = SelectModeAction("showWaitingDialog", message)
        mAction.value = action
    }

    private fun showToast(message: String?){
        mAction.value = SelectModeAction("showToast", message)
    }
    /**
     * Names from the last parsed list response; each success replaces the whole list rather than
     * appending.
     */
    val logs = BaseLiveData<List<String>>()

    /*请求服务端日志列表*/
    fun requestLogList(){
        showDialog()
        ZallaviaHttp.ZallaviaBuild<String>().setUrl(API.getSystemLogList())
                .setCallback(object : SimpleCallback<String>{
                    override fun onfinish() {
                        dismissDialog()
                    }
                    override fun onStart() {
                    }
                    override fun onSuccess(t: String?) {
                        try {
                            // A response without a "list" key leaves logs unchanged. Null entries
                            // are dropped, so ["a.log", null, "b.log"] becomes ["a.log", "b.log"].
                            // Parse errors are printed and swallowed, so logs is not updated.
                            val json = JSON.parseObject(t)
                            if (json.containsKey("list")){
                                val list = mutableListOf<String>()
                                json.getJSONArray("list")?.forEachIndexed { _, any ->
                                    if (any != null)
                                        list.add(any.toString())
                                }
                                logs.value = list
                            }
                        }catch (e :Exception){
                            e.printStackTrace()
                        }
                    }

                    override fun onFail(error: String?, e: Exception?) {
                    }
                }).excuse()
    }
    /*下载日志*/
    fun requestDownloadLog(name: String){
        showDialog()
        val json = JSONObject()
        // The request body is {"name": name}, naming the file to export.
        json["name"] = name
        ZallaviaHttp.ZallaviaBuild<String>().setMode(ZallaviaHttpMode.POST)
                .setUrl(API.getSystemExportLog())
                .setJson(json.toJSONString())
                .setCallback(object : SimpleCallback<String>{
                    override fun onfinish() {
                        dismissDialog()
                    }
                    override fun onStart() {
                    }
                    override fun onSuccess(t: String?) {
                        // A null body writes nothing; the response text itself becomes the file
                        // content.
                        t?.let {
                            try {
                                val filePath = "${name}"
                                val fileDir = "${PathUtils.getInternalAppFilesPath()}/Loggerlog"
                                val Path = "$fileDir/$filePath"
                                // Resolves both paths canonically so that a name like "../x"
                                // pointing outside Loggerlog is rejected before anything is
                                // written or shared. The trailing separator keeps a sibling such
                                // as "Loggerlog2" from passing the prefix test.
                                if (!File(Path).canonicalPath.startsWith(File(fileDir).canonicalPath + File.separator)) {
                                    return@let
                                }
                                // The folder must exist before writeFileFromString, otherwise the
                                // first export on a fresh install would have no directory to write
                                // into.
                                FileUtils.createOrExistsDir(fileDir)
                                FileIOUtils.writeFileFromString(Path,it)
                                Timber.tag("Test").d("日志文件路径: $Path")
                                // Shares only after the write, so the shared file holds the
                                // downloaded text.
                                AppUtils.shareFile(File(Path))
                            }catch (e: Exception){
                                e.printStackTrace()
                            }
                        }
                    }

                    override fun onFail(error: String?, e: Exception?) {
                        dismissDialog()
                        // Shows a generic retry message; nothing is written on failure.
                        showToast(StringUtils.getString(R.string.网络提示_请稍后重试))
                    }
                }).excuse()
    }
}
