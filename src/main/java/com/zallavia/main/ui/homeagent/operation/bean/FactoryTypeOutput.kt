/*
 * Holds one collector brand as a pair of code and name.
 */
package com.zallavia.main.ui.homeagent.operation.bean

class FactoryTypeOutput {
    // 品牌编码
    var factoryCode: String? = null
    // 品牌名称
    var factoryName: String? = null
}
