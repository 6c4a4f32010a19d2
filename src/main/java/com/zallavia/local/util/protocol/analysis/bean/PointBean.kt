package com.zallavia.local.util.protocol.analysis.bean

import java.io.Serializable

/**
 * Extends Serializable, so implementations need serializable fields for the whole bean to be
 * written out.
 */
interface PointBean : Serializable {
    fun getTitle(): String?
    fun getValue(): Any?
    fun getOriginalValue(): Any?

    fun setValue(value: String?)

    fun getRealAddress(): Double
    fun getAddress(): Int
    fun getType(): PointType?

    fun getUnitValue(): String?

    fun getFunCode(): Int
    fun getRatio(): Double
    fun getRegParam(): String?
    fun getRegType(): Int
    fun getSort(): Int

    /**
     * 界面展示样式
     */
    fun getUIType(): Int
    fun hasRolePermission(): Boolean

    fun needUpdate(): Boolean
}
