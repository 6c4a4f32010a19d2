package com.zallavia.local.util.protocol.analysis.bean;

import java.io.Serializable;

/**
 * Extends Serializable, so implementations need serializable fields for the whole bean to be
 * written out. (Java: callers read these getters as properties, e.g. point.address, point.value.)
 */
public interface PointBean extends Serializable {
    String getTitle();

    Object getValue();

    Object getOriginalValue();

    void setValue(String value);

    double getRealAddress();

    int getAddress();

    PointType getType();

    String getUnitValue();

    int getFunCode();

    double getRatio();

    String getRegParam();

    int getRegType();

    int getSort();

    /**
     * 界面展示样式
     */
    int getUIType();

    boolean hasRolePermission();

    boolean needUpdate();
}
