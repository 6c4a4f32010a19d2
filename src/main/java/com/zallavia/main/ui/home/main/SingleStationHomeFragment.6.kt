package com.zallavia.main.ui.home.main

import android.animation.ValueAnimator
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.hjq.base.BaseActivity
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmFragment
import com.hjq.demo.other.PermissionCallback
import com.hjq.demo.ui.dialog.MessageDialog
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.zallavia.main.common.ui.ScannerActivity
import com.zallavia.main.ui.home.mine.MineVm
import com.zallavia.main.ui.station.StationVm
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SingleStationHomeFragment : AppVmFragment<StationVm>() {


    lateinit var mHomeInfoVm: HomeVm
    lateinit var mMineVm: MineVm
    /**
     * True means the note is collapsed to its short form; startShortNote keeps this in step with
     * the animation direction.
     */
    private var statueShort: Boolean = false//是否缩短信息
    var mStationId: Long? = null
    private var clStatueHeight = 0
    private var clStatueWidth = 0

    /**
     * isOpen=false grows clStationNote from 36dp to clStatueWidth x clStatueHeight and moves the
     * icon margin from 8dp to 14dp. isOpen=true runs the same path backwards and hides the text
     * first. While both sizes are still 0, growing shrinks the note from 36dp to 0.
     */
    fun startShortNote(isOpen: Boolean) {
        statueShort = isOpen
        val params = clStationNote?.layoutParams
        // This is a non-null cast, so ivStationStatus must exist with ConstraintLayout params, or
        // the call throws before any animation starts.
        val params1 = ivStationStatus?.layoutParams as ConstraintLayout.LayoutParams
        if (!isOpen) {
            tvStationStatus?.visibility = View.VISIBLE
            val animator = ValueAnimator.ofFloat(0f, 1f)
            animator.duration = 500
            animator.addUpdateListener { animation ->
                if (null != mContext && null != mContext.resources) {
                    val currentValue = animation.animatedValue as Float
                    // This is a linear step from 36dp to the stored height. With a 136dp height at
                    // half progress it gives 100 * 0.5 + 36 = 86dp.
                    val currentHeight =
                        (clStatueHeight - mContext.resources.getDimension(R.dimen.dp_36)) * currentValue + mContext.resources.getDimension(
                            R.dimen.dp_36
                        )
                    val currentWidth =
                        (clStatueWidth - mContext.resources.getDimension(R.dimen.dp_36)) * currentValue + mContext.resources.getDimension(
                            R.dimen.dp_36
                        )
                    params?.height = currentHeight.toInt()
                    params?.width = currentWidth.toInt()
                    clStationNote?.layoutParams = params
                    clStationNote?.requestLayout()
                    params1.marginStart =
                        ((mContext.resources.getDimension(R.dimen.dp_14) - mContext.resources.getDimension(
                            R.dimen.dp_8
                        )) * currentValue + mContext.resources.getDimension(
                            R.dimen.dp_8
                        )).toInt()
                    ivStationStatus?.layoutParams = params1
                    ivStationStatus?.requestLayout()


                }
            }
            animator.start()
        } else {

            tvStationStatus?.visibility = View.GONE
            val animator = ValueAnimator.ofFloat(0f, 1f)
            animator.duration = 500
            animator.addUpdateListener { animation ->
                val currentValue = animation.animatedValue as Float
                if (null != mContext && null != mContext.resources) {
                    val currentHeight =
                        (clStatueHeight - mContext.resources.getDimension(R.dimen.dp_36)) * (1 - currentValue) + mContext.resources.getDimension(
                            R.dimen.dp_36
                        )
                    val currentWidth =
                        (clStatueWidth - mContext.resources.getDimension(R.dimen.dp_36)) * (1 - currentValue) + mContext.resources.getDimension(
                            R.dimen.dp_36
                        )
                    params?.height = currentHeight.toInt()
                    params?.width = currentWidth.toInt()
                    clStationNote?.layoutParams = params
                    clStationNote?.requestLayout()
                    params1.marginStart =
                        ((mContext.resources.getDimension(R.dimen.dp_14) - mContext.resources.getDimension(
                            R.dimen.dp_8
                        )) * (1 - currentValue) + mContext.resources.getDimension(
                            R.dimen.dp_8
                        )).toInt()
                    ivStationStatus?.layoutParams = params1
                    ivStationStatus?.requestLayout()

                }
            }
            animator.start()

        }
    }

    private fun listenerScreenSlide() {
        val detector1 = android.view.GestureDetector(
            mContext,
            object : android.view.GestureDetector.SimpleOnGestureListener() {
                override fun onDown(e: MotionEvent): Boolean {
                    return false
                }

                override fun onScroll(
                    e1: MotionEvent?,
                    e2: MotionEvent,
                    distanceX: Float,
                    distanceY: Float
                ): Boolean {
                    // Scroll distance is the previous position minus the new one, so a positive
                    // value means the finger moved up. An upward swipe moves the container from
                    // start to end.
                    if (distanceY > 0) {
                        if (mlContainer?.currentState == R.id.start) {
                            mlContainer?.transitionToEnd()
                        } else if (mlContainer?.currentState != R.id.end) {

                        }
                    }
                    if (distanceY < 0) {
                        // A downward swipe only returns to start from the end state, never from
                        // the middle of a transition.
                        if (mlContainer?.currentState != R.id.start) {
                            if (mlContainer?.currentState == R.id.end) {
                                mlContainer?.transitionToStart()
                            }
                        }
                    }
                    return true
                }

                override fun onFling(
                    e1: MotionEvent?,
                    e2: MotionEvent,
                    velocityX: Float,
                    velocityY: Float
                ): Boolean {
                    return true
                }
            }
        )
        mlContainer?.isClickable = true

        // Always returning true consumes every touch on vArray, so its children and parents never
        // see these events.
        vArray?.setOnTouchListener { v, event ->
            detector1.onTouchEvent(event)
            true
        }

    }

    private fun startAnimator(isOpen: Boolean) {

        ivCardBg?.setImageDrawable(
            if (!isOpen) {
                ContextCompat.getDrawable(mContext, R.drawable.img_xqq_shouqi)
            } else {
                ContextCompat.getDrawable(mContext, R.drawable.img_xqq_zhankai)
            }
        )
        ivCardBg?.alpha = 0f

        // The card height goes from 100dp to 225dp, or from 225dp back to 100dp; the 125dp span is
        // the difference between them.
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.duration = 500
        animator.addUpdateListener { animation ->
            val currentValue = animation.animatedValue as Float


            if (null != mContext && null != mContext.resources) {
                val currentHeight = if (isOpen) {
                    mContext.resources.getDimension(R.dimen.dp_100) + mContext.resources.getDimension( R.dimen.dp_125) * currentValue
                } else {
                    mContext.resources.getDimension(R.dimen.dp_225) - mContext.resources.getDimension( R.dimen.dp_125) * currentValue
                }
                val params = mlInforCard?.layoutParams
                params?.height = currentHeight.toInt()
                mlInforCard?.layoutParams = params
                mlInforCard?.requestLayout()
                // openCard runs only on the final frame, when progress reaches exactly 1f.
                if (currentValue == 1f) {
                    openCard(isOpen)
                }
            }


        }
        animator.start()
    }

    private fun toScan() {
        // When both permissions are already granted, the explanation dialog is skipped. Cancelling
        // the dialog requests nothing.
        if (XXPermissions.isGranted(
                mContext,
                Permission.WRITE_EXTERNAL_STORAGE,
                Permission.CAMERA
            )
        ) {
            applyPermission()
        } else {
            showCameraPermissionTipDialog()
        }
    }

    private fun showCameraPermissionTipDialog() {
        MessageDialog.Builder(mContext)
            .setTitle(getString(R.string.存储权限使用说明))
            .setMessage(getString(R.string.用于选择头像选择文件等场景))
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            .setListener(object : MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    applyPermission()
                }
            })
            .show()
    }

    private fun applyPermission() {
        XXPermissions.with(this@SingleStationHomeFragment)
            .permission(Permission.WRITE_EXTERNAL_STORAGE, Permission.CAMERA)
            .request(object : PermissionCallback() {
                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    // The scanner opens only if every requested permission is granted. A partial
                    // grant does nothing.
                    if (all) {
                        startActivityForResult(Intent(mContext, ScannerActivity::class.java),
                            object : BaseActivity.OnActivityCallback {
                                override fun onActivityResult(resultCode: Int, data: Intent?) {
                                }
                            }
                        )
                    }
                }
            }
            )
    }

    override fun initData() {
        // lifecycleScope runs on the immediate main dispatcher, so getStationOverview is called
        // before initObserver. The delays spread the remaining loads 80 ms and then 200 ms apart.
        // mHomeInfoVm and mMineVm must be assigned before this, or the lateinit access throws.
        lifecycleScope.launch {
            // A null station id is sent as 0.
            mCurrentVM?.getStationOverview(lifecycleOwner, mContext, mStationId ?: 0)
            delay(80)
            mHomeInfoVm.getHomeInfo(lifecycleOwner, mContext)
            delay(200)
            mMineVm.loadPersonInfo(lifecycleOwner)
            delay(200)
            mMineVm.hasMessage(lifecycleOwner)
        }
        initObserver()
    }

    private fun openCard(isOpen: Boolean) {
        if (isOpen) {
            clMoreInfo?.visibility = View.VISIBLE
            mlInforCard?.background =
                ContextCompat.getDrawable(mContext, R.drawable.img_xqq_zhankai)
        } else {
            mlInforCard?.background =
                ContextCompat.getDrawable(mContext, R.drawable.img_xqq_shouqi)
        }
    }


}
