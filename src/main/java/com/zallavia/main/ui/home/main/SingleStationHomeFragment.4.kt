package com.zallavia.main.ui.home.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmFragment
import com.hjq.demo.other.RouteMrg
import com.hjq.demo.ui.dialog.ImageListNoteBean
import com.hjq.demo.ui.dialog.StationWorkModeListDialog
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.ui.device.DeviceListActivity
import com.zallavia.main.ui.home.alarm.RealTimeAlarmActivity
import com.zallavia.main.ui.station.StationOverviewBean
import com.zallavia.main.ui.station.StationVm
import com.zallavia.main.util.AppDialog
import java.io.Serializable
import kotlinx.coroutines.launch

class SingleStationHomeFragment : AppVmFragment<StationVm>(){

    companion object {
        /**
         * Arguments are stored under "stationId" and "stationType", which readers of this Bundle
         * must use as keys.
         */
        fun newInstance(stationId: Long, stationType: Int): SingleStationHomeFragment {
            val fragment = SingleStationHomeFragment()
            val bundle = Bundle()
            bundle.putLong("stationId", stationId)
            bundle.putInt("stationType", stationType)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var mOpenCard: Boolean = false

    private var mStationId: Long? = null

    private var mWeatherGone: Boolean = false

    private var workModebatchSet: Boolean = false

    //编辑电站页面的请求码
    private val CODE_EDIT_STATION = 1001

    private var wpermission: Boolean = false

    private var topoQuestionList: ArrayList<ImageListNoteBean> = ArrayList()//拓扑说明弹窗的列表数据

    /**可以点击停止或者跳转的状态*/
    private var currentStatue: String = ""

    //当前是否展开了简短提示
    private var statueShort: Boolean = false

    //为true时点击停机状态不切换简短提示
    private var isFirstShortStatue: Boolean = false

    /**工作模式*/
    private val workModeList: ArrayList<StationOverviewBean.WorkModesBean> = arrayListOf()


    private fun initListener() {
        ClickUtils.applySingleDebouncing(ivCopyInfo) {
            ClipboardUtils.copyText("${getString(R.string.电站)} : ${tvStationName?.text}\n" +
                    "${tvStationType?.text}\n" +
                    "${tvStationAddress?.text}")
            ToastUtils.showShort(getString(R.string.复制成功))
        }

        ClickUtils.applySingleDebouncing(ivCardOpen) {
            openInfoCard(true)
        }

        ClickUtils.applySingleDebouncing(ivCardClose) {
            openInfoCard(false)
        }

        ClickUtils.applySingleDebouncing(tvProfitUnit) {
            showProfitUnitExplainDialog()
        }

        ClickUtils.applySingleDebouncing(vArray){
            // Toggles only when the layout is at rest in start or end. Taps while a transition is
            // in progress are ignored.
            if (mlContainer?.currentState==R.id.start){
                mlContainer?.transitionToEnd()
            }else if (mlContainer?.currentState==R.id.end){
                mlContainer?.transitionToStart()
            }
        }

    // 为 MotionLayout 添加 TransitionListener
        mlContainer?.setTransitionListener(object : MotionLayout.TransitionListener {
            // Resets the scroll position before every transition so the layout changes from the
            // top.
            override fun onTransitionStarted(motionLayout: MotionLayout?, startId: Int, endId: Int) {
                svContent?.smoothScrollTo(0,0)
            }

            // Shrinks clOverView linearly as the transition runs: with dp_120 at 120px, progress 0
            // gives 120, 0.5 gives 60 and 1 gives 0. A result of 0 is clamped to 1, so the view
            // never gets a zero height.
            override fun onTransitionChange(motionLayout: MotionLayout, startId: Int, endId: Int, progress: Float) {
                // 获取 clOverView 的布局参数
                val layoutParams = clOverView?.layoutParams
                // 计算新的高度值，确保新高度重不能为零
                var newHeight =
                    mContext.resources.getDimension(R.dimen.dp_120) -
                            mContext.resources.getDimension(R.dimen.dp_120) * progress
                // 设置新的高度值
                layoutParams?.height = if (newHeight.toInt() == 0) 1 else newHeight.toInt()
                // 将新的布局参数应用到 clOverView
                clOverView?.layoutParams = layoutParams
            }

            // setBottomMove(true) runs for every completed transition, but only the start and end
            // branches set it back to false. Any other state id leaves it true.
            override fun onTransitionCompleted(motionLayout: MotionLayout?, currentId: Int) {
                setBottomMove(true)
                if (currentId == R.id.start) {
                    // Posted, so the tiny-mode switch and weather visibility change run after this
                    // callback returns rather than inside it.
                    mlContainer?.post {
                        infoCardTinyMode(true)
                        // When mWeatherGone is set, the weather block stays hidden even after
                        // returning to the start state.
                        if (!mWeatherGone){
                            layoutWeather?.visibility=View.VISIBLE
                        }
                    }

                    setBottomMove(false)
                    ivArray?.setImageResource(R.drawable.icon_zhouq_rilis)


                    svContent?.smoothScrollTo(0,0)
                    svContent?.setScrollingEnabled(true)

                    // Scrolling and pull-to-refresh are only allowed in the start state. The end
                    // branch turns both off.
                    srlFresh?.setEnabled(true)
                } else if (currentId == R.id.end) {
                    mlContainer?.post {
                        infoCardTinyMode(false)
                        layoutWeather?.visibility=View.GONE
                    }

                    ivArray?.setImageResource(R.drawable.icon_zhouq_rilix)
                    setBottomMove(false)
                    svContent?.smoothScrollTo(0,0)
                    svContent?.setScrollingEnabled(false)
                    srlFresh?.setEnabled(false)
                }

            }

            override fun onTransitionTrigger(motionLayout: MotionLayout, triggerId: Int, positive: Boolean, progress: Float) {

            }
        })

        /**历史记录*/
        ClickUtils.applySingleDebouncing(ivStationHistory) {
            val intent = Intent(mContext, RealTimeAlarmActivity::class.java)
            // A missing station id is sent as 0L.
            intent.putExtra("stationId", mStationId ?: 0L)
            intent.putExtra("fromStation", true)
            intent.putExtra("fromStationAnd", true)
            startActivity(intent)
        }

        /**速查*/
        ClickUtils.applySingleDebouncing(ivScan) {
            if (LocalUserManager.isSimpleUser()) {
                ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
            } else {
                toScan()
            }
        }

        /**编辑电站*/
        ClickUtils.applySingleDebouncing(ivEditStation) {
            if (LocalUserManager.isSimpleUser()) {
                ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
            } else {
                // Casts mContext to Activity, which throws if the fragment is hosted elsewhere.
                // The result comes back under CODE_EDIT_STATION.
                RouteMrg.toStationCreate(
                    mContext as Activity, 1, LocalUserManager.getUserId(),
                    LocalUserManager.getUser()?.userName ?: "", CODE_EDIT_STATION, true,
                    mStationId ?: 0L
                )
            }
        }

        /**关联设备*/
        ClickUtils.applySingleDebouncing(ivStationRelate) {
            val intent = Intent(activity, DeviceListActivity::class.java)
            intent.putExtra("stationId", mStationId ?: 0L)
            intent.putExtra("wpermission", wpermission)
            startActivity(intent)
        }

        // 根据当前状态处理点击
        ClickUtils.applySingleDebouncing(clStationNote) {
            // "1" opens the scanner for users with wpermission who are not on the sample station.
            // "2" toggles the short note. "3" opens real-time alarms. "4", "99" and any other
            // value do nothing.
            when (currentStatue) {
                "1" -> {
                    if (LocalUserManager.isSimpleUser()) {
                        ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
                    } else {
                        if (wpermission) {
                            toScan()
                        } else {
                            ToastUtils.showShort(getString(R.string.通用_提示_无权限))
                        }
                    }
                }

                "2" -> {
                    // Leaves only this click handler, so the short note is not toggled while
                    // isFirstShortStatue is true.
                    if (isFirstShortStatue){
                        return@applySingleDebouncing
                    }
                    if (statueShort) {
                        startShortNote(false)
                    } else {
                        startShortNote(true)
                    }
                }

                "3" -> {
                    val intent = Intent(mContext, RealTimeAlarmActivity::class.java)
                    // The id is passed as a Serializable here, so a null mStationId is sent as
                    // null. Elsewhere in this file it is sent as a long 0.
                    intent.putExtra("stationId", mStationId as Serializable?)
                    intent.putExtra("fromStation", true)
                    intent.putExtra("fromStationAnd", true)
                    startActivity(intent)
                }

                "99", "4" -> {
                }
            }
        }

        // Only pull-to-refresh is used here. Load-more stays off.
        srlFresh?.setEnableLoadMore(false)
        // 当下拉刷新的时候会回调这个方法
        srlFresh?.setOnRefreshListener {
            // Runs in lifecycleScope, so a refresh still running is cancelled when the fragment is
            // destroyed.
            lifecycleScope.launch {
                refreshTask(this@SingleStationHomeFragment)
            }
        }

        ClickUtils.applySingleDebouncing(ivTopoQuest) {
            AppDialog.showNoticeDialog(mContext, topoQuestionList, ScreenUtils.getScreenWidth(), false, true)
        }

        ClickUtils.applySingleDebouncing(tvStationWorkMode) {
            StationWorkModeListDialog.Builder(mContext)
                    .setList(workModeList)
                    .setBatchMode(workModebatchSet)
                    .setListener(workModeListener(this@SingleStationHomeFragment))
                    .show()
        }

        ClickUtils.applySingleDebouncing(ivQuestion) {
            // The three entries are rebuilt on each click, in a fixed order.
            val imageListNoteBean = arrayListOf<ImageListNoteBean>()

            val noteBean = ImageListNoteBean()
            noteBean.drawableImage = ContextCompat.getDrawable(mContext, R.drawable.icon_syq_co2)
            noteBean.note=getString(R.string.二氧化碳_名词解释)
            imageListNoteBean.add(noteBean)

            val noteBean1= ImageListNoteBean()
            noteBean1.drawableImage = ContextCompat.getDrawable(mContext,R.drawable.icon_syq_mei)
            noteBean1.note=getString(R.string.煤炭排放_名词解释)
            imageListNoteBean.add(noteBean1)

            val noteBean2= ImageListNoteBean()
            noteBean2.drawableImage = ContextCompat.getDrawable(mContext,R.drawable.icon_syq_shu)
            noteBean2.note=getString(R.string.等效植树_名词解释)
            imageListNoteBean.add(noteBean2)

            AppDialog.showNoticeDialog(mContext, imageListNoteBean)
        }

        ClickUtils.applySingleDebouncing(tvStationName) {
            // The full name is toasted only while the info card is open.
            if (mOpenCard) {
                ToastUtils.showShort(tvStationName?.text.toString())
            }
        }


    }
}
