/*
 * Mutable data holder for a station's detail screen: the day's station figures, self-use key data,
 * an energy split into sources and destinations, and statistic series. Every value is a nullable
 * String with a separate unit field where one exists, so numbers and units are kept exactly as set
 * and any parsing or formatting is up to the reader. All nested classes have no-argument
 * constructors and var fields defaulting to null, so an instance can be created empty and filled
 * field by field.
 */
package com.zallavia.main.ui.station

class StationDetailBean {
    var stationData: StationDataBean? = null //当日电站数据
    var estorePlantKeyDataInfo: EstorePlantKeyDataInfoBean? = null //自发自用
    var selfUseConsumeOutput: SelfUseConsumeOutputBean? = null
    var listDataOutput: ListDataOutputBean? = null //发用电统计
    /**
     * Holds several named series, each with its own name and ListDataOutputBean, alongside the
     * single series in listDataOutput.
     */
    var listDataOutputList: List<listDataOutputInnerBean>? = null

    class EstorePlantKeyDataInfoBean {
        var selfUseConsumeUsedLoad //负载用电
                : String? = null
        var generated //发电量
                : String? = null
        var load //负载功率
                : String? = null
        var loadSelf //自发自用
                : String? = null
        var supplySelf //发用比
                : String? = null
        var selfSufficiencyRate //自给率
                : String? = null

    }

    /**
     * Splits energy into where it came from (from) and where it went (to); each side carries its
     * own unit and percent strings.
     */
    class SelfUseConsumeOutputBean {
        var from
                : FromBean? = null

        var to
                : ToBean? = null

        class FromBean {
            var selfGen //发电量
                    : String? = null
            var consume //耗电量
                    : String? = null
            var offGrid
                    : String? = null
            var unit //单位
                    : String? = null
            var selfGenPercent //发电量占比
                    : String? = null
            var offGridPercent
                    : String? = null

        }

        class ToBean {
            var selfConsume //自发自用
                    : String? = null
            var pvElec
                    : String? = null
            var onGrid //上网电量
                    : String? = null
            var unit //单位
                    : String? = null
            var selfConsumePercent //自用电量占比
                    : String? = null
            var onGridPercent //上网电量占比
                    : String? = null

        }

    }

    class ListDataOutputBean {
        /**
         * The total uses totalUnit, while the points in statisticOutputList share listUnit.
         */
        var total: String? = null
        var totalUnit: String? = null
        var statisticOutputList: List<StatisticOutputListBean>? = null
        var listUnit: String? = null

        /**
         * One point of a series: a time label and its value, both kept as strings.
         */
        class StatisticOutputListBean {
            var time: String? = null
            var value: String? = null
        }
    }

    //当日电站数据
    class StationDataBean {
        var generated: String? = null //发电量
        var generatedUnit: String? = null //发电量单位
        var revenue: String? = null //营收
        var revenueUnit: String? = null //营收单位
        var load: String? = null //负载功率
        var loadUnit: String? = null //负载功率单位
        var chargeDischarge: String? = null //充放电
        var chargeDischargeUnit: String? = null //充放电单位
        var dieselGeneratorPower: String? = null //柴发
        var dieselGeneratorPowerUnit: String? = null //柴发单位
        var genElectricity: String? = null
        var genElectricityUnit: String? = null
        var onGridOffGrid: String? = null //并离网
        var onGridOffGridUnit: String? = null //并离网单位
    }

    /**
     * Pairs a name with one series; the lower-case class name is used as it stands in
     * listDataOutputList.
     */
    class listDataOutputInnerBean {
        var listDataOutput: ListDataOutputBean? = null
        var name: String? = null
    }
}
