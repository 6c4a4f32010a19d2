/*
 * Lists the app's languages with the current one checked and asks for confirmation when one is
 * tapped. It then applies the choice and reopens the app on a screen chosen by where the page was
 * opened from. getLanguageData builds the list and initListener opens the dialog. Confirming runs
 * LanUtils.setLanguageById and then jumpMain.
 */
package com.zallavia.main.ui.language

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.SPUtils
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.app.vm.vm.BaseVM
import com.hjq.demo.ui.dialog.MessageDialog
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.ui.home.HomeActivity
import com.zallavia.main.ui.homeagent.HomeAgentActivity
import com.zallavia.main.ui.login.LoginActivity
import com.zallavia.main.util.LanUtils
import com.zallavia.simple.SimpleMainActivity

/**
 * @desc：语言选择页面
 */
class LanguageSelectActivity : AppVmActivity<BaseVM>() {
    val rvList by lazy { findViewById<RecyclerView>(R.id.rv_language_use) }
    val adapter by lazy { LanguageSelectAdapter() }
    /**
     * Read from the fromLogin intent extra in initView and defaults to false when the extra is
     * missing; only jumpMain uses it, to choose the landing screen.
     */
    var fromLogin = false
    override fun getLayoutId(): Int {
        return R.layout.activity_language_select
    }

    override fun initView() {
        fromLogin = intent.getBooleanExtra("fromLogin", false)
        rvList?.adapter = adapter
        rvList?.layoutManager = LinearLayoutManager(this)
        adapter.setNewInstance(getLanguageData())
        initListener()

    }

    override fun initData() {
    }

    private fun initListener() {
        adapter.setOnItemClickListener { _, _, position ->
            val languageBean = adapter.getItem(position)
            showLanguageSelectDialog(languageBean, position)
        }

    }

    private fun showLanguageSelectDialog(languageBean: LanguageBean, position: Int) {
        // The resource text holds the [xx1] placeholder, which is replaced by the chosen name; a
        // null languageName throws here.
        val message =
            getString(R.string.个人中心_确定修改语言为x).replace("[xx1]", languageBean.languageName!!)

        MessageDialog.Builder(this)
            // 标题可以不用填写
            .setTitle(getString(R.string.公共_温馨提示))
            .setCanceledOnTouchOutside(false)
            // 内容必须要填写
            .setMessage(
                "$message?"
            )
            // 确定按钮文本
            .setConfirm(getString(R.string.弹窗_确定))
            // 设置 null 表示不显示取消按钮
            .setCancel(getString(R.string.弹窗_取消))
            .setListener(object : MessageDialog.OnListener {

                override fun onConfirm(dialog: BaseDialog?) {
                    dialog?.dismiss()
                    // The language is set before navigating, so it is already applied when
                    // jumpMain starts the next screen.
                    LanUtils.setLanguageById(languageBean.languageId)
                    jumpMain()
                }

                override fun onCancel(dialog: BaseDialog?) {
                    super.onCancel(dialog)
                    dialog?.dismiss()

                }

            })
            .show()
    }

    private fun jumpMain() {
        // Every activity except this newest one is closed first, so once finish() runs at the end,
        // the newly started screen is left alone in the back stack.
        ActivityUtils.finishAllActivitiesExceptNewest()
        if (fromLogin) {
            // 跳转到登录页面选择语言进入

            startActivity(LoginActivity::class.java)
        } else {
            // Outside the login path, the target depends on the stored role. C-end users go to
            // SimpleMainActivity when the SIMPLE_MODE preference is true and to HomeActivity
            // otherwise; all other users go to HomeAgentActivity.
            if (LocalUserManager.isUserRole()) {
                //C端用户
                val isSimpleMode =
                    SPUtils.getInstance().getBoolean("SIMPLE_MODE", false)
                if (isSimpleMode) {
                    //是简单模式
                    startActivity(SimpleMainActivity::class.java)
                } else {
                    startActivity(HomeActivity::class.java)
                }
            } else {
                //非C端用户
                startActivity(HomeAgentActivity::class.java)
            }
        }
        finish()
    }

    private fun getLanguageData(): ArrayList<LanguageBean> {
        val languages = LanUtils.getLanguageList(this)
        val sharedPreferences = SPUtils.getInstance()
        // -1 means no language was saved, and then the first entry is marked, which throws if the
        // list is empty. A saved id that matches no entry leaves nothing checked.
        val languageId = sharedPreferences.getInt("language_key", -1)
        if (languageId != -1) {
            for (i in languages.indices) {
                if (languages[i].languageId == languageId) {
                    languages[i].check = true
                }
            }
        } else {
            languages[0].check = true
        }

        return languages
    }
}
