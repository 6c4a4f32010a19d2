@file:JvmName("ServerParameterTypeKt")

package com.zallavia.local.ui.serverparameter.bean

//URL类型
val TYPE_URL = 0
// IP类型
val TYPE_IP = 1
