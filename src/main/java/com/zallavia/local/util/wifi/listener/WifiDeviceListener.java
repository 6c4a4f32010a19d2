package com.zallavia.local.util.wifi.listener;

import com.zallavia.local.util.wifi.bean.DeviceBean;

/** /getdev.cgi 探测结果（Java：实现方以可空与非空两种形式改写） */
public interface WifiDeviceListener {
    default void getDevice(DeviceBean deviceBean) {
    }

    default void onFail(String error, Exception e) {
    }
}
