package com.zallavia.local.ui.selectmode.module

import com.hjq.demo.app.vm.vm.BaseVM

/**
 * 选择通讯方式页的 VM（页面直接使用协议下载与通讯工具类）
 */
class SelectModeVm : BaseVM()
