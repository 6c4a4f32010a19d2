/*
 * Acts as a user settings hub that opens the message, common, device upgrade and agreement
 * sub-screens. A "fromUser" intent extra, which defaults to true, decides which rows are shown;
 * the agreement row is visible in both cases. Besides its own UserSettingVm, the screen obtains a
 * MineVm and asks it whether device upgrade tasks need a red dot. Each successful answer updates
 * the dot and schedules the next query 15 seconds later, so the check repeats until the activity
 * is destroyed.
 */
package com.zallavia.main.ui.home.mine.usersetting

import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.other.AppConfig
import com.hjq.widget.layout.SettingBar
import com.zallavia.main.ui.device.upgrade.RemoteDeviceUpgradeBatchActivity
import com.zallavia.main.ui.home.mine.MineAction
import com.zallavia.main.ui.home.mine.MineVm
import com.zallavia.main.util.ClickUtil
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class UserSettingActivity : AppVmActivity<UserSettingVm>() {
    /**
     * Stays null until initData fills it, which is why every use goes through ?.
     */
    var mineVM:MineVm?=null

    val sbMessageSetting by lazy { findViewById<SettingBar>(R.id.sb_message_setting) }
    val sbCommonSetting by lazy { findViewById<SettingBar>(R.id.sb_common_setting) }
    val sbDeviceUpdate by lazy { findViewById<SettingBar>(R.id.sb_device_update) }
    val ivDeviceUpdate by lazy { findViewById<ImageView>(R.id.iv_device_update) }
    val sbAgreement by lazy { findViewById<SettingBar>(R.id.sb_agreement_setting) }
    var mFromUser = true;

    override fun getLayoutId(): Int {
        return R.layout.activity_user_setting
    }

    override fun initView() {
        // A missing extra counts as true, so a plain launch shows every row.
        mFromUser = intent.getBooleanExtra("fromUser",true);
        if (mFromUser){
            sbMessageSetting?.visibility = View.VISIBLE
            sbCommonSetting?.visibility = View.VISIBLE
            sbDeviceUpdate?.visibility = View.VISIBLE
            sbAgreement?.visibility = View.VISIBLE
        }else{
            sbMessageSetting?.visibility = View.GONE
            sbCommonSetting?.visibility = View.GONE
            sbDeviceUpdate?.visibility = View.GONE
            // The red dot is hidden along with its row here, but a later red-dot success can make
            // it visible again.
            ivDeviceUpdate?.visibility = View.GONE
            sbAgreement?.visibility = View.VISIBLE
        }
        initListener()
    }

    private fun initListener() {
        ClickUtil.applySingleDebouncing(sbCommonSetting) {
            startActivity(Intent(this,CommonSettingActivity::class.java))
        }
        ClickUtil.applySingleDebouncing(sbMessageSetting) {
            startActivity(Intent(this,MessageSettingActivity::class.java))
        }
        ClickUtil.applySingleDebouncing(sbDeviceUpdate) {
            startActivity(Intent(this,RemoteDeviceUpgradeBatchActivity::class.java))
        }
        ClickUtil.applySingleDebouncing(sbAgreement) {
            startActivity(Intent(this,UserAgreementActivity::class.java))
        }
    }

    override fun initData() {
        mineVM = getVM(MineVm::class.java)
        mineVM?.getUpgradeTaskRedDot(lifecycleOwner,mContext)
        initObserver()
        // Runs apart from the fromUser branch, so for this build the message row is hidden even
        // when fromUser is true.
        if (AppConfig.isSiriuspv()){
            sbMessageSetting?.visibility =  View.GONE
        }
    }

    private fun initObserver() {
        // Subscribes only to success results; any other MineAction value falls through the when
        // and is ignored.
        mineVM?.action?.observe(this){
            when(it?.action){
                MineAction.ACTION_GET_UPGRADE_TASK_RED_DOT_SUCCESS->{
                    // A null or non-Boolean msg fails the safe cast and hides the dot, and only a
                    // Boolean true shows it.
                    if (it.msg as? Boolean==true){
                        ivDeviceUpdate?.visibility =  View.VISIBLE
                    }else{
                        ivDeviceUpdate?.visibility =  View.GONE
                    }
                    // 延时后再次查询升级任务红点
                    lifecycleScope.launch {
                        delay(15000L)
                        // The next success lands in this same branch and schedules another query,
                        // so one initial request keeps a single 15-second loop running.
                        mineVM?.getUpgradeTaskRedDot(lifecycleOwner,mContext)
                    }
                }
            }
        }
    }
}
