/*
 * Screen where the user picks an inverter and starts an IV scan task for it. Tapping the plant row
 * opens IVSelectInverterActivity with a SelectInverterCallback. Tapping Next requires a selected
 * device and asks IVDiagnosisVm to submit a task with that device's id. When submitTaskResult
 * becomes true, the screen opens IVDiagnosisSubmitAnalysisActivity with the device, returns
 * RESULT_OK and closes.
 */
package com.zallavia.main.ui.homeagent.healthdiagnosis.ivdiagnosisselectdevice

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import com.flyco.roundview.RoundLinearLayout
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.app.vm.vm.DataObserver
import com.zallavia.main.ui.homeagent.healthdiagnosis.ivdiagnosis.bean.IvDeviceBean
import com.zallavia.main.ui.homeagent.healthdiagnosis.ivdiagnosis.model.IVDiagnosisVm
import com.zallavia.main.ui.homeagent.healthdiagnosis.ivdiagnosis.selectinverter.IVSelectInverterActivity
import com.zallavia.main.ui.homeagent.healthdiagnosis.ivdiagnosissubmitanalysis.IVDiagnosisSubmitAnalysisActivity
import com.zallavia.main.ui.homeagent.main.action.HomeAgentAction
import com.zallavia.main.util.ClickUtil

class IVDiagnosisSelectDeviceActivity : AppVmActivity<IVDiagnosisVm>() {
    val llPlant: RoundLinearLayout by lazy { findViewById(R.id.llPlant) }
    val tvPlant: TextView by lazy { findViewById(R.id.tvPlant) }
    val tvNext: TextView by lazy { findViewById(R.id.tvNext) }

    /**
     * Device chosen for the scan. Next stops with a toast while this is null, and after a
     * successful submit it is passed on as the "station" extra.
     */
    var selectDeviceInfo:IvDeviceBean?=null
    override fun getLayoutId(): Int {
        return R.layout.activity_agent_iv_diagnosis_select_device
    }

    override fun initView() {
        initAction()
        initListener()
    }

    override fun initData() {
    }

    private fun initAction() {
        // Only showToast actions are handled here; any other action is ignored.
        mCurrentVM.action.observe(this, DataObserver<HomeAgentAction> {
            if (it == null) {
                return@DataObserver
            }
            // 显示提示消息
            if (it.action == "showToast") {
                toast(it.msg as? String)
            }
        })

        // A false result is ignored. A true result forwards the device, reports RESULT_OK to the
        // caller and finishes this screen, so back navigation skips it.
        mCurrentVM.submitTaskResult.observe(this, DataObserver {
            if (!it) {
                return@DataObserver
            }
            val intent = Intent(context, IVDiagnosisSubmitAnalysisActivity::class.java)
            intent.putExtra("station", selectDeviceInfo)
            startActivity(intent)
            setResult(Activity.RESULT_OK)
            finish()
        })
    }

    private fun initListener() {
        // 选择逆变器
        ClickUtil.applySingleDebouncing(llPlant) {
            startActivityForResult(IVSelectInverterActivity::class.java, SelectInverterCallback(this))
        }
        //下一步
        ClickUtil.applySingleDebouncing(tvNext) {
            if (selectDeviceInfo==null) {
                toast(R.string.配置网络_请选择设备)
                return@applySingleDebouncing
            }
            // deviceId is sent as a string; a null id is passed on as null.
            mCurrentVM.submitScanTask(mContext,lifecycleOwner,selectDeviceInfo?.deviceId?.toString())
        }
    }
}
