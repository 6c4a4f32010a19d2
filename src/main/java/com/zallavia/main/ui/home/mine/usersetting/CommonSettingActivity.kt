/*
 * Shows and changes a permission level through UserSettingVm. initData asks the view model for the
 * current level and observes its action stream, where a "permission_setting" action carries an Int
 * that picks the label shown. Tapping the permission row opens a bottom menu. The chosen item is
 * mapped to a level, displayed and sent to the view model, unless the user is a simple user. Menu
 * positions and levels run in opposite order, so both mappings must change together.
 */
package com.zallavia.main.ui.home.mine.usersetting

import android.view.Gravity

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.hjq.base.BaseDialog
import com.hjq.base.action.AnimAction
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.ui.dialog.MenuDialog
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.util.ClickUtil

/**
 * 通用设置activity
 */
class CommonSettingActivity : AppVmActivity<UserSettingVm>() {

    val tvPermissionSelect by lazy { findViewById<AppCompatTextView>(R.id.tv_permission_setting) }


    val clPermission: ConstraintLayout by lazy { findViewById<ConstraintLayout>(R.id.cl_permission) }

    val clTheme: ConstraintLayout by lazy { findViewById<ConstraintLayout>(R.id.cl_theme) }



    override fun getLayoutId(): Int {
        return R.layout.activity_common_setting
    }

    override fun initView() {
        initListener()
    }

    private fun initListener() {
        ClickUtil.applySingleDebouncing(clPermission) {
            MenuDialog.Builder(this)
                // 设置宽度
                .setWidth(ScreenUtils.getScreenWidth() - SizeUtils.dp2px(48f))
                .setList(R.string.允许查看及设置, R.string.只允许查看, R.string.禁止查看)
                .setListener(object : MenuDialog.OnListener<String> {
                    override fun onSelected(dialog: BaseDialog?, position: Int, data: String) {
                        // Position 0 maps to level 2, 1 to 1 and 2 to 0, the reverse of the menu
                        // order. For example, picking the first item sends 2, which initObserver
                        // later shows as the first item's label again.
                        var flag = when (position) {
                            0 -> {
                                2
                            }

                            1 -> {
                                1
                            }

                            2 -> {
                                0
                            }

                            else -> {0}

                        }
                        // The check comes after the choice is mapped, so a simple user only gets
                        // the toast, and neither the label nor the setting changes.
                        if (LocalUserManager.isSimpleUser()) {
                            ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
                            return
                        }
                        tvPermissionSelect?.text = data
                        mCurrentVM.setPermissionStatue(
                            this@CommonSettingActivity,
                            this@CommonSettingActivity, flag
                        )
                        // The success toast is shown right after the call returns rather than from
                        // an observed result.
                        ToastUtils.showShort(getString(R.string.公共_修改成功))

                    }

                })
                .setGravity(Gravity.BOTTOM)
                .setAnimStyle(AnimAction.ANIM_BOTTOM)
                .show()
        }
    }

    override fun initData() {
        // The fetch starts before the observer is attached; its outcome reaches the screen through
        // action in initObserver.
        mCurrentVM.getPermissionStatue(this, this)
        initObserver()
    }

    private fun initObserver() {
        mCurrentVM.action.observe(this) {
            when (it.action) {
                "permission_setting" -> {
                    // msg is cast to Int, so a permission_setting action whose msg is not an Int
                    // throws here; any value other than 0, 1 or 2 leaves the label unchanged.
                    when (it.msg as Int) {
                        0 -> {
                            tvPermissionSelect?.text = getString(R.string.禁止查看)
                        }

                        1 -> {
                            tvPermissionSelect?.text = getString(R.string.只允许查看)

                        }

                        2 -> {
                            tvPermissionSelect?.text = getString(R.string.允许查看及设置)

                        }

                        else -> {

                        }

                    }

                }
            }
        }
    }

}
