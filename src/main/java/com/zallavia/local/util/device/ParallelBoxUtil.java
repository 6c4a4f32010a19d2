package com.zallavia.local.util.device;

import com.zallavia.local.ui.devicelist.bean.LocalDeviceBean;
import com.zallavia.local.util.protocol.analysis.bean.PointBean;

/** 并机柜（欧洲储能）的权限密码点位与其所在设备，取到一次后复用 */
public class ParallelBoxUtil {
    public static PointBean passwordPoints;
    public static LocalDeviceBean.LocalDeviceItem deviceBean;

    public static PointBean getPasswordPoints() {
        return passwordPoints;
    }
}
