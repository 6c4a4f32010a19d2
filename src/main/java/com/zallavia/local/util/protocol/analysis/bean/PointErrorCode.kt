/*
 * Integer codes naming protocol-parsing and privilege-password failures.
 */
package com.zallavia.local.util.protocol.analysis.bean

object PointErrorCode {
  /**
   * 解析xml文件出错的code
   */
  val TYPE_NO_PROTOCOL = 0

  /**
   * 权限密码错误
   */
  val TYPE_NO_PRIVILEGE_PASSWORD = 1


}
