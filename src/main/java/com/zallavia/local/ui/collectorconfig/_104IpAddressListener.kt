/*
 * Passes IpAddressInputListener a lambda that stores the joined address in iEC104Param.ipAddr104
 * and shows it on the IEC104 row.
 */
package com.zallavia.local.ui.collectorconfig

/**
 * describe:修改IEC104 IP 地址
 */
class _104IpAddressListener(fragment: AddDeviceFragment) : IpAddressInputListener({ ip ->
    fragment.mCurrentDeviceConfig.iEC104Param?.ipAddr104 = ip
    fragment.sb104IpAddress.setRightText(ip)
})
