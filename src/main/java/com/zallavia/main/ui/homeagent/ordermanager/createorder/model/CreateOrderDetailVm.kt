/*
 * Submits the create-work-order form. createOrder drops blank image paths, uploads any that remain
 * through UploadFileUtil, and then posts the order as JSON, carrying the returned URLs. Progress
 * and errors reach the screen through action as DeviceAction commands named startWaiting,
 * stopWaiting and showToast. The final outcome goes to createResult. The image upload always
 * finishes before the order request, because the request is only sent from the upload's success
 * callback or directly when there are no images.
 */
package com.zallavia.main.ui.homeagent.ordermanager.createorder.model

import android.text.TextUtils
import androidx.lifecycle.LifecycleOwner
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.hjq.demo.http.exception.TokenException
import com.hjq.http.EasyHttp
import com.hjq.http.listener.OnHttpListener
import com.zallavia.base.http.bean.BaseResponse
import com.zallavia.main.ui.device.DeviceAction
import com.zallavia.main.ui.homeagent.ordermanager.createorder.bean.CreateParamBean
import com.zallavia.main.ui.homeagent.ordermanager.mycreateorder.api.WorkOrdercCreate
import com.zallavia.main.ui.homeagent.ordermanager.orderdetail.repair.bean.OrderDetailBean
import com.zallavia.main.util.uploadfile.UploadFileListener
import com.zallavia.main.util.uploadfile.UploadFileUtil
import java.text.SimpleDateFormat
import okhttp3.MediaType
import okhttp3.MultipartBody

class CreateOrderDetailVm : BaseVM() {
    /**
     * Carries named commands to the screen. startWaiting is sent before any work, stopWaiting when
     * an upload or request ends, and showToast with a message on failure.
     */
    val action = BaseLiveData<DeviceAction>()
    val orderDetail = BaseLiveData<OrderDetailBean>()
    /**
     * Set to true only when the server answers with code 0. It is set to false on a non-zero code
     * or a non-token failure. A null response or a TokenException leaves it unchanged.
     */
    val createResult = BaseLiveData<Boolean>()


    /**
     * 创建工单
     * @param type 工单类型
     * @param describe 问题描述
     * @param deviceId 设备id
     * @param eventCode 故障码
     * @param eventCreateTime 故障时间
     * @param selectLevel 故障等级
     * @param stationId 电站id
     * @param data 本地图片路径
     */
    fun createOrder(
        lifecycleOwner: LifecycleOwner,
        type: Int,
        describe: String?,
        deviceId: String?,
        eventCode: String?,
        eventCreateTime: String?,
        selectLevel: Int,
        stationId: String?,
        data: List<String>
    ) {
        // 开启等待
        action.setValue(DeviceAction("startWaiting"))
        //先上传图片
        //没有图片
        val realImageData = getRealImageData(data)

        // Blank entries are already filtered out here, so a list holding only empty strings skips
        // the upload and creates the order with null urls.
        if (realImageData.isEmpty()) {
            startCreateOrder(
                lifecycleOwner,
                type,
                describe,
                deviceId,
                eventCode,
                eventCreateTime,
                selectLevel,
                stationId,
                null
            )
        } else {
            // Uploads are tied to lifecycleOwner. The order is only created from uploadSuccess, so
            // a failed upload never sends the create request.
            UploadFileUtil.uploadFiles(lifecycleOwner,realImageData, object : UploadFileListener {
                override fun uploadSuccess(urls: MutableList<String>) {
                    startCreateOrder(
                        lifecycleOwner,
                        type,
                        describe,
                        deviceId,
                        eventCode,
                        eventCreateTime,
                        selectLevel,
                        stationId,
                        urls
                    )
                }

                // The waiting state is cleared first. When failResult is null, no toast is shown
                // and createResult is not set, so the screen only leaves the waiting state.
                override fun uploadFail(failUrl: String?, failResult: String?) {
                    // 结束等待
                    action.setValue(DeviceAction("stopWaiting"))
                    failResult?.let {
                        //回传异常信息
                        action.setValue(DeviceAction("showToast", it))
                    }
                }

            })
        }

    }

    /**
     * 创建工单 网络请求
     */
    private fun startCreateOrder(
        lifecycleOwner: LifecycleOwner,
        type: Int,
        describe: String?,
        deviceId: String?,
        code: String?,
        eventCreateTime: String?,
        eventLevelCode: Int,
        stationId: String?,
        listUrl: MutableList<String>?
    ) {
        //自然时间转时间戳（选中故障时间）
        val timeStamp = if (eventCreateTime?.contains("-") == true) {
            // Only a value containing "-" is parsed, with the pattern yyyy-MM-dd HH:mm:ss in the
            // device's default time zone, into epoch milliseconds as a decimal string. A null or
            // dash-free value is sent as "0". A dashed value that does not fit the pattern makes
            // parse throw a ParseException, which is not caught here.
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(eventCreateTime).time.toString()
        } else "0"
        //设置请求参数
        val param = CreateParamBean().apply {
            this.type = type
            // The caller's selectLevel arrives here as eventLevelCode and is sent as level.
            // eventCode likewise comes from the code parameter.
            level = eventLevelCode
            this.describe = describe
            this.deviceId = deviceId
            eventCode = code
            this.eventCreateTime = timeStamp
            this.stationId = stationId
            // urls is null for an order without images and holds the upload results otherwise.
            urls = listUrl
        }

        //发送网络请求
        EasyHttp.post(lifecycleOwner)
                .api(WorkOrdercCreate())
                .body(MultipartBody.create(MediaType.parse("application/json; charset=utf-8"), GsonUtils.toJson(param)))
                .request(object : OnHttpListener<BaseResponse<String>> {
                    override fun onSucceed(result: BaseResponse<String>?) {
                        // 结束等待
                        action.setValue(DeviceAction("stopWaiting"))
                        // A null result only ends the waiting state, with no toast and no change
                        // to createResult.
                        result?.run {
                            // 校验是否成功
                            if (this.code == 0) {
                                createResult.value = true
                            } else {
                                //回传异常信息
                                if (this.message != null) {
                                    // The server's message is shown when present, and the generic
                                    // retry string is the fallback. Either way the outcome is
                                    // reported as false.
                                    this.message?.let { action.setValue(DeviceAction("showToast", it)) }
                                } else {
                                    action.setValue(DeviceAction("showToast", StringUtils.getString(R.string.网络提示_请稍后重试)))
                                }
                                createResult.value = false
                            }

                        }
                    }

                    override fun onFail(e: java.lang.Exception?) {
                        action.setValue(DeviceAction("stopWaiting"))
                        // An expired login ends the waiting state silently and leaves createResult
                        // untouched. Any other exception shows the generic retry toast and reports
                        // false.
                        if (e is TokenException) {
                            // 登录过期不提示
                        } else {
                            action.setValue(DeviceAction("showToast", StringUtils.getString(R.string.网络提示_请稍后重试)))
                            createResult.value = false
                        }
                    }

                })
    }


    /**
     * Keeps order and drops null or empty paths using TextUtils.isEmpty. For example, ["a.jpg",
     * "", "b.jpg"] becomes ["a.jpg", "b.jpg"], and a null list gives an empty one.
     */
    private fun getRealImageData(data: List<String>?): List<String> {
        val list: MutableList<String> = ArrayList()
        data?.forEach {
            if (!TextUtils.isEmpty(it)) {
                list.add(it)
            }
        }
        return list
    }
}
