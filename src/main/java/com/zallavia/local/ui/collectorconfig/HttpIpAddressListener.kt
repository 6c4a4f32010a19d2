/*
 * Passes IpAddressInputListener a lambda that stores the joined address in httpParam and shows it
 * on the HTTP address row.
 */
package com.zallavia.local.ui.collectorconfig

/**
 * describe:修改HTTP IP 地址
 */
class HttpIpAddressListener(fragment: AddDeviceFragment) : IpAddressInputListener({ ip ->
    fragment.mCurrentDeviceConfig.httpParam?.httpIpAddr = ip
    fragment.sbHttpIpAddress.setRightText(ip)
})
