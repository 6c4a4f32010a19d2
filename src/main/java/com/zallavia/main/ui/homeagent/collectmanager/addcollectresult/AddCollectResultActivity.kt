/*
 * Screen shown after collectors are added. It reads the station id from the launching Intent,
 * closes at once if none is found, and offers two debounced actions. Complete just finishes the
 * screen. The price-config row opens ElectricityPriceConfigActivity with type 2 and the station
 * id, then finishes this screen.
 */
package com.zallavia.main.ui.homeagent.collectmanager.addcollectresult

import android.content.Intent
import android.text.TextUtils
import android.widget.LinearLayout
import android.widget.TextView
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.zallavia.main.ui.home.priceconfig.ElectricityPriceConfigActivity
import com.zallavia.main.ui.homeagent.collectmanager.addcollect.module.BatchAddCollectorVm
import com.zallavia.main.util.ClickUtil

class AddCollectResultActivity : AppVmActivity<BatchAddCollectorVm>() {

    //完成
    val tvComplete: TextView by lazy {
        findViewById(R.id.tvComplete)
    }

    //电价配置
    val llElectricityPriceConfig: LinearLayout by lazy {
        findViewById(R.id.llElectricityPriceConfig)
    }

    var stationId: String? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_add_collect_result
    }

    override fun initView() {
        initListener()
    }

    override fun initData() {
        if (intent.hasExtra("stationId")) {
            stationId = intent.getStringExtra("stationId")
            // The id may arrive as a String or as a Long. When the string form is empty, the long
            // form is read with a default of 0, so a non-string extra becomes text such as "0",
            // which is not empty.
            if (TextUtils.isEmpty(stationId)) {
                stationId =
                    intent.getLongExtra("stationId", 0).toString()
            }
        }
        // Only an absent or empty stationId closes the screen here.
        if (TextUtils.isEmpty(stationId)) {
            finish()
        }

    }

    private fun initListener() {
        ClickUtil.applySingleDebouncing(tvComplete) {
            finish()
        }
        ClickUtil.applySingleDebouncing(llElectricityPriceConfig) {
            // The new screen gets type 2 and the station id; this screen then finishes, so
            // pressing back skips it.
            val Intent = Intent(this, ElectricityPriceConfigActivity::class.java)
            Intent.putExtra("type", 2)
            Intent.putExtra("stationId", stationId)
            startActivity(Intent)
            finish()
        }
    }
}
