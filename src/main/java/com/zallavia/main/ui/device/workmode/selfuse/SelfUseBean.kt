/*
 * Holds the self-use payload. `to` splits generated energy into self-use and on-grid, and `from`
 * splits consumed energy into self-generated and grid-purchased. Every value is a nullable string,
 * and each side carries its own unit.
 */
package com.zallavia.main.ui.device.workmode.selfuse

class SelfUseBean {
    var to: ToBean? = null
    var from: FromBean? = null

    class ToBean {
        // 自用电量
        var selfConsume: String? = null
        // 自用电能占比
        var selfConsumePercent: String? = null
        /**
         * The total generated energy, shown as the headline of the generation section.
         */
        var pvElec: String? = null
        var onGrid: String? = null
        var onGridPercent: String? = null
        var unit: String? = null
    }

    class FromBean {
        /**
         * The total consumed energy, shown as the headline of the consumption section.
         */
        var consume: String? = null
        // 自给电量
        var selfGen: String? = null
        var selfGenPercent: String? = null
        // 下网电量
        var offGrid: String? = null
        var offGridPercent: String? = null
        var unit: String? = null
    }
}
