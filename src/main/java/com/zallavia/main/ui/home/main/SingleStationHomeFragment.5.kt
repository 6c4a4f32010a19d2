package com.zallavia.main.ui.home.main

import android.animation.ValueAnimator
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ScreenUtils
import com.hjq.base.BaseDialog
import com.hjq.base.RouteMrg
import com.hjq.base.action.AnimAction
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmFragment
import com.hjq.demo.ui.dialog.ScrollMessageDialog
import com.zallavia.main.ui.station.StationVm
import com.zallavia.main.util.Clickable

class SingleStationHomeFragment : AppVmFragment<StationVm>() {
    companion object {

        /**
         * The argument keys "stationId" and "stationType" must match where they are read back.
         */
        fun newInstance(stationId: Long, stationType: Int): SingleStationHomeFragment {
            val fragment = SingleStationHomeFragment()
            val args = Bundle()
            args.putLong("stationId", stationId)
            args.putInt("stationType", stationType)
            fragment.arguments = args
            return fragment
        }
    }

    //判断信息卡是否展开 默认不展开
    private var mOpenCard = false

    //电站ID
    private var mStationId: Long? = null

    private fun showProfitUnitExplainDialog() {
        val c = this.mContext
        // The builder is kept in a val because the click handler below dismisses through it.
        val builder = ScrollMessageDialog.Builder(c)
                .setMessage("")
                .setCancel(null)
                .setWidth((ScreenUtils.getScreenWidth() * 0.85f).toInt())
                .setListener(object : ScrollMessageDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?) {
                    }
                })
                .setAnimStyle(AnimAction.ANIM_SCALE)

        val string = getString(R.string.收益_名词解释)
        // The span range is measured on the raw template but applied to the replaced text. It
        // starts at the first "[" (the placeholder) and runs for the length of the inserted 电价策略
        // text. If the template has no "[", startIndex is -1 and setSpan throws.
        val startIndex = string.indexOf("[")
        val endIndex = startIndex + getString(R.string.电价策略).length
        // The trailing space means the text never ends inside the clickable span.
        val content = getString(R.string.收益_名词解释).replace("[xx1]", getString(R.string.电价策略)) + " "
        val spannableString = SpannableString(content)

        val clickable =
                Clickable(View.OnClickListener {
                    //跳转配置
                    RouteMrg.toElectricityPriceConfigForStation(this.activity!!, 2, this.mStationId.toString())
                    // The dialog closes after the route call, so it is gone when the user comes
                    // back.
                    builder.dismiss()
                })
        // EXCLUSIVE_INCLUSIVE lets text inserted right at endIndex join the link span.
        spannableString.setSpan(clickable, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)

        val foregroundColorSpan = ForegroundColorSpan(ContextCompat.getColor(this.mContext, R.color.kh_primary_color_blue_40a4d6))
        spannableString.setSpan(foregroundColorSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)

        //设置内容
        val messageView = builder.messageView1
        messageView?.gravity = 2
        messageView?.text = spannableString
        //实现显示链接可点击，否则不可以有效点击
        messageView?.movementMethod = LinkMovementMethod.getInstance()
        //设置点击高亮，不想显示，直接将高亮设置为透明色即可
        messageView?.highlightColor = ContextCompat.getColor(this.mContext, R.color.transparent)

        messageView?.textSize = 16f
        builder.show()
    }

    private fun openInfoCard(open: Boolean) {
        // Posting to the view queue runs the toggle after pending layout. mOpenCard only changes
        // once the runnable executes, not when this returns.
        ivCardOpen?.post {
            if (open) {
                mOpenCard = true
                startAnimator(true)
                ivCardOpen?.visibility = View.GONE
                clControl?.visibility = View.VISIBLE
                ivWeather2?.visibility = View.VISIBLE
                ivWeather3?.visibility = View.VISIBLE
            } else {
                mOpenCard = false
                startAnimator(false)

                clControl?.visibility = View.GONE
                ivCardOpen?.visibility = View.VISIBLE
                clMoreInfo?.visibility = View.GONE
                ivWeather2?.visibility = View.INVISIBLE
                ivWeather3?.visibility = View.INVISIBLE
            }
        }
    }

    //信息卡修改大小
    fun infoCardTinyMode(isOpen: Boolean) {
        // Tiny mode on restores the card at the size saved in mOpenCard. Tiny mode off shrinks it
        // to dp_50 and hides the weather and control views.
        if (isOpen) {
            mlInforCard?.post {
                ivWeather?.visibility = View.VISIBLE
                tvWeatherNote?.visibility = View.VISIBLE
                ivCardOpen?.visibility = View.VISIBLE
                ivCardBg?.visibility = View.VISIBLE

                // When the card is not expanded, it grows to dp_100. Otherwise it grows to dp_225
                // with the controls shown.
                if (!this.mOpenCard) {
                    ivCardOpen?.visibility = View.VISIBLE
                    clControl?.visibility = View.GONE
                    ivWeather2?.visibility = View.INVISIBLE
                    ivWeather3?.visibility = View.INVISIBLE

                    val animator = ValueAnimator.ofFloat(0f, 1f)
                    animator.duration = 200
                    animator.addUpdateListener {
                        val currentValue = it.animatedValue as Float
                        val currentHeight = resources.getDimension(R.dimen.dp_50)
                        val maxHeight = resources.getDimension(R.dimen.dp_100)
                        // Linear interpolation: 0 gives dp_50 and 1 gives dp_100. At 0.5 the
                        // height is halfway between them.
                        val result = currentValue * (maxHeight - currentHeight) + currentHeight
                        val layoutParams = mlInforCard?.layoutParams
                        layoutParams?.height = result.toInt()
                        mlInforCard?.layoutParams = layoutParams
                    }
                    animator.start()
                } else {
                    ivWeather2?.visibility = View.VISIBLE
                    ivWeather3?.visibility = View.VISIBLE
                    ivCardOpen?.visibility = View.GONE
                    clControl?.visibility = View.VISIBLE
                    val animator = ValueAnimator.ofFloat(0f, 1f)
                    animator.duration = 200
                    animator.addUpdateListener {
                        val currentValue = it.animatedValue as Float
                        val currentHeight = mContext.resources.getDimension(R.dimen.dp_50)
                        val maxHeight = mContext.resources.getDimension(R.dimen.dp_225)
                        val result = currentValue * (maxHeight - currentHeight) + currentHeight
                        val layoutParams = mlInforCard?.layoutParams
                        layoutParams?.height = result.toInt()
                        mlInforCard?.layoutParams = layoutParams
                    }
                    animator.start()
                }
                openCard(mOpenCard)
            }
        } else {
            mlInforCard?.post {
                ivWeather?.visibility = View.GONE
                ivWeather2?.visibility = View.GONE
                ivWeather3?.visibility = View.GONE
                tvWeatherNote?.visibility = View.GONE
                ivCardOpen?.visibility = View.GONE
                ivCardBg?.visibility = View.GONE
                clControl?.visibility = View.GONE

                // If the context is gone, the views stay hidden but the background swap and the
                // shrink are skipped.
                if (mContext == null || mContext.resources == null) return@post

                mlInforCard?.background = ContextCompat.getDrawable(mContext, R.drawable.img_bdq_tupian3)
                val animator = ValueAnimator.ofFloat(0f, 1f)
                animator.duration = 200
                animator.addUpdateListener {
                    // This is checked on every frame because the fragment can lose its context
                    // during the 200 ms run.
                    if (mContext == null || mContext.resources == null) {
                        return@addUpdateListener
                    }

                    val currentValue = it.animatedValue as Float
                    val intermediateHeight: Float
                    val currentHeight: Float
                    if (mOpenCard) {
                        // intermediateHeight is negative, so the height falls from the start size
                        // toward dp_50.
                        intermediateHeight = mContext.resources.getDimension(R.dimen.dp_50) - mContext.resources.getDimension(R.dimen.dp_100)
                        currentHeight = mContext.resources.getDimension(R.dimen.dp_100)
                    } else {
                        intermediateHeight = mContext.resources.getDimension(R.dimen.dp_50) - mContext.resources.getDimension(R.dimen.dp_225)
                        currentHeight = mContext.resources.getDimension(R.dimen.dp_225)
                    }
                    // At 0 this is currentHeight; at 1 it is currentHeight + (dp_50 -
                    // currentHeight), which is dp_50.
                    val result = currentValue * intermediateHeight + currentHeight
                    val layoutParams = mlInforCard?.layoutParams
                    layoutParams?.height = result.toInt()
                    mlInforCard?.layoutParams = layoutParams
                }
                animator.start()
            }
        }
    }
}
