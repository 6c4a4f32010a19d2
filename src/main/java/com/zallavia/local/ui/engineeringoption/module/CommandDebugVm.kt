/*
 * Validates one field of the command-debug form against an inclusive numeric range chosen by its
 * CommandDebugType. It returns a localized error text, or null when the value is accepted. The
 * range text is put into a shared string resource by replacing its [xx1] placeholder.
 */
package com.zallavia.local.ui.engineeringoption.module

import android.text.TextUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ThreadUtils
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.zallavia.local.ui.realtimedebug.commanddebug.bean.CommandDebugType
import com.zallavia.local.ui.selectmode.action.SelectModeAction

class CommandDebugVm : BaseVM() {
	val mAction = BaseLiveData<SelectModeAction>()
	val debugLog = BaseLiveData<String>()
	var simpleTask: ThreadUtils.SimpleTask<Boolean>? = null
	var startDebug = false

	private fun showDialog(msg: String?) {
		mAction.value = SelectModeAction("showWaitingDialog", msg)
	}

	private fun dismissDialog() {
		mAction.value = SelectModeAction("dismissWaitingDialog")
	}

	private fun showToast(msg: String?) {
		mAction.value = SelectModeAction("showToast", msg)
	}

	/**
	 * 指令调试-校验输入内容是否合法
	 */
	fun checkInput(content: String, type: CommandDebugType, function: String): String? {
		// Empty content is rejected before any type check, so every type needs a non-empty value,
		// including the types that fall to the else branch.
		if (TextUtils.isEmpty(content)) {
			return StringUtils.getString(R.string.设置_值不能为空)
		}
		// Bounds are inclusive. For TYPE_TRANSACTION_ID, 0 and 65535 pass, while 65536 returns the
		// message with 0-65535 filled in. Types not listed here return null.
		when (type) {
			CommandDebugType.TYPE_TRANSACTION_ID -> {
				// 事务标识符
				if (NumberUtil.parseInt(content) < 0 || NumberUtil.parseInt(content) > 65535) {
					return StringUtils.getString(R.string.值范围xx1)
						.replace("[xx1]", "0-65535")
				}
			}
			CommandDebugType.TYPE_UNIT_IDENTIFIER, CommandDebugType.TYPE_SLAVE_ADDRESS -> {
				// 单元标识符/从机地址
				if (NumberUtil.parseInt(content) < 1 || NumberUtil.parseInt(content) > 255) {
					return StringUtils.getString(R.string.值范围xx1)
						.replace("[xx1]", "1-255")
				}
			}
			CommandDebugType.TYPE_DATA_ADDRESS -> {
				if (NumberUtil.parseInt(content) < 1  || NumberUtil.parseInt(content) > 65535) {
					return StringUtils.getString(R.string.值范围xx1)
						.replace("[xx1]", "1-65535")
				}
			}
			CommandDebugType.TYPE_NUMBER_READ -> {
				if (NumberUtil.parseInt(content) < 1  || NumberUtil.parseInt(content) > 65535) {
					return StringUtils.getString(R.string.值范围xx1)
						.replace("[xx1]", "1-65535")
				}
			}
			CommandDebugType.TYPE_NUMBER_REGISTER -> {
				// The register-count limit depends on the function field. If it parses to 15, 16
				// or 0xE0 (224), the count must be 2 to 127; otherwise it must be 1 to 65535. For
				// example, function 16 with count 200 fails, while function 3 with count 200
				// passes.
				if (NumberUtil.parseInt(function) == 15 || NumberUtil.parseInt(function) == 16 ||
					NumberUtil.parseInt(function) == 0xE0) {
					if (NumberUtil.parseInt(content) < 2  || NumberUtil.parseInt(content) > 127) {
						return StringUtils.getString(R.string.值范围xx1)
							.replace("[xx1]", "2-127")
					}
				} else {
					if (NumberUtil.parseInt(content) < 1  || NumberUtil.parseInt(content) > 65535) {
						return StringUtils.getString(R.string.值范围xx1)
							.replace("[xx1]", "1-65535")
					}
				}
			}
			else -> {
				return null
			}
		}
		// Reaching here means the value passed its type's range check.
		return null
	}
}
