/*
 * Test screen that hosts a StationMoreDetailFragment and drives two topology views and a progress
 * ring from buttons. Each button flips plain Boolean fields, so what a click does depends on how
 * many times it has been clicked before. The run and move flags choose start or stop, and separate
 * direction flags alternate the direction passed on each start.
 */
package com.zallavia.main.ui.station

import android.widget.Button
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.zallavia.main.ui.station.view.ProgressRing
import com.zallavia.main.ui.station.view.StationTopologyPSView
import com.zallavia.main.ui.station.view.StationTopologyPVView

class TestChartActivity : AppVmActivity<ChartTestVm>() {
    val btnProgress by lazy { findViewById<Button>(R.id.btn_progress_ring) }
    val progressRing by lazy { findViewById<ProgressRing>(R.id.progressRing) }

    val topo by lazy { findViewById<StationTopologyPVView>(R.id.stpv_view) }
    val topo2 by lazy { findViewById<StationTopologyPSView>(R.id.stps_view) }

    var topRun = false
    var top2Run = false

    var leftMove = false
    var rightMove = false
    var ltMove = false
    var rtMove = false
    var lbMove = false
    var rbMove = false

    var leftDirect = true
    var rightDirect = true

    var ltDirection = true
    var rtDirection = true
    var lbDirection = true
    var rbDirection = true

    override fun getLayoutId(): Int {
        return R.layout.activity_test_chart
    }

    override fun initView() {
        replaceFragment(R.id.rl_container, StationMoreDetailFragment.newInstance(1, 1, 1))

        findViewById<Button>(R.id.btn_test_run)?.setOnClickListener {
            // The current flag is passed first and only then inverted, so successive clicks send
            // false, true, false and so on to setAllRun.
            topo.setAllRun(topRun)
            topRun = !topRun
            topo2.setAllRun(top2Run)
            top2Run = !top2Run
        }
        
        findViewById<Button>(R.id.btn_test_run_move_left)?.setOnClickListener {
            // pv - 模板
            if (leftMove) {
                topo.stopLeftLineMove()
            } else {
                // Direction flips only when a line starts, so successive starts pass true, false,
                // true, and stops leave it unchanged.
                topo.startLeftLineMove(leftDirect)
                leftDirect = !leftDirect
            }
            leftMove = !leftMove

            if (rightMove) {
                topo.stopRightLineMove()
            } else {
                topo.startRightLineMove(rightDirect)
                rightDirect = !rightDirect
            }
            rightMove = !rightMove

            // ps - 模板
            if (ltMove) {
                topo2.stopLeftTopLineMove()
            } else {
                topo2.startLeftTopLineMove(ltDirection)
                ltDirection = !ltDirection
            }
            ltMove = !ltMove

            if (rtMove) {
                topo2.stopRightTopLineMove()
            } else {
                topo2.startRightTopLineMove(rtDirection)
                rtDirection = !rtDirection
            }
            rtMove = !rtMove

            if (lbMove) {
                topo2.stopLeftBottomLineMove()
            } else {
                topo2.startLeftBottomLineMove(lbDirection)
                lbDirection = !lbDirection
            }
            lbMove = !lbMove

            if (rbMove) {
                topo2.stopRightBottomLineMove()
            } else {
                topo2.startRightBottomLineMove(rbDirection)
                rbDirection = !rbDirection
            }
            rbMove = !rbMove
        }

        btnProgress.setOnClickListener {
            // The range is inclusive, so both 0 and 100 can be drawn.
            val random = (0..100).random()
            progressRing.setProgress(random)
        }

        progressRing.setCenterRun(true, false)
    }

    override fun initData() {

    }
}
