/*
 * Test screen that draws the battery view at 50, then redraws it with any whole number typed in
 * and confirmed with the button.
 */
package com.zallavia.main.ui.storesystem

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.hjq.demo.R

class TestSystemBatteryActivity : AppCompatActivity(){

    val systemBatteryView: StoreSystemBatteryView by lazy {
        findViewById(R.id.storeSystemBatteryView)
    }

    val etBatteryNum: EditText by lazy {
        findViewById(R.id.et_input)
    }

    val btnOk: Button by lazy {
        findViewById(R.id.btn_ok)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test_system_battery)
        // This must follow setContentView, because the lazy view lookups need the inflated layout.
        initListener()
        systemBatteryView.setPower(50)

    }

    private fun initListener() {
        btnOk.setOnClickListener {
            // Ignore input that is not a whole number
            val batteryNum = etBatteryNum.text.toString().toIntOrNull() ?: return@setOnClickListener
            // No range check happens here, so negative values or values above 100 reach setPower
            // unchanged.
            systemBatteryView.setPower(batteryNum)
        }
    }
}
