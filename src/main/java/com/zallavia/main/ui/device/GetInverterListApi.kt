package com.zallavia.main.ui.device

import com.hjq.http.config.IRequestApi

//逆变器列表
class GetInverterListApi : IRequestApi {

    //电站ID
    public  var plantId : Long = 0

    //页码
    public var pageNumber : Int = 0

    //每页条数
    public var pageSize : Int = 0

    //关键字
    public var keyword : String = ""

    //状态 (0-normal {正常}, 1-offline {离线}, 2-failure {故障}, 3-waiting {等待中})
    public var status : String = ""

    //设备型号
    public var deviceModel : String = ""



    /**
     * plantId, pageNumber and pageSize default to 0, so set them before sending this request.
     */
    override fun getApi(): String {
        return "/app/device/listDeviceWithSearchCriteria"
    }


}
