/*
 * A minimal PointBean that stores only a title (remark), an integer address and a text value.
 * Every other PointBean property returns a fixed default, so the point always reads as an unscaled
 * YC point with no unit, function code or register details.
 */
package com.zallavia.local.util.protocol.analysis.bean

class NormalPointBean : PointBean {
    var remark: String? = null
    private var address = 0
    private var valueText: String? = null
    override fun getTitle(): String? {
        return remark
    }

    /**
     * getValue and getOriginalValue both return the same stored text, so this bean keeps no
     * separate raw value apart from the displayed one.
     */
    override fun getValue(): Any? {
        return valueText
    }

    override fun getOriginalValue(): Any? {
        return valueText
    }

    override fun setValue(value: String?) {
         valueText=value
    }

    fun setAddress(address: Int) {
        this.address = address
    }

    override fun getAddress(): Int {
        return address
    }

    /**
     * The real address is just the integer address widened, so address 12 gives 12.0.
     */
    override fun getRealAddress(): Double {
        return address.toDouble()
    }

    override fun getType(): PointType {
        return PointType.YC
    }

    override fun getUnitValue(): String {
        return ""
    }

    override fun getFunCode(): Int {
        return 0
    }

    /**
     * A ratio of 1.0 means the value is never scaled.
     */
    override fun getRatio(): Double {
        return 1.0
    }

    override fun getRegParam(): String? {
        return null
    }

    override fun getRegType(): Int {
        return 0
    }

    override fun getSort(): Int {
        return 0
    }

    override fun getUIType(): Int {
        return 0
    }

    /**
     * Always false, so nothing here asks for the point to be refreshed.
     */
    override fun needUpdate(): Boolean {
        return false
    }

    override fun hasRolePermission(): Boolean {
        return true
    }

}
