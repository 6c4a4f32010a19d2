/*
 * Binds a list of PointBean items to setting rows, picking a row layout from each item's uiType:
 * plain value rows, value-less rows, switch rows, and block rows that expand a YKBlockBean's
 * pointList into stacked child rows. Every holder tags its highlight target with the point address
 * and, when that address matches selecctPoint, starts a highlight through HighlightViewUtil, then
 * clears selecctPoint so only the first matching bind highlights. Switch rows report user toggles
 * through SwitchCheckedListener to the adapter's listener, together with the bound position.
 */
package com.zallavia.local.ui.main.fragment.setting.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.ViewUtils
import com.flyco.roundview.RoundLinearLayout
import com.flyco.roundview.RoundTextView
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.app.AppAdapter
import com.hjq.widget.view.SwitchButton
import com.zallavia.local.util.highlight.HighlightColorListener
import com.zallavia.local.util.highlight.HighlightViewUtil
import com.zallavia.local.util.protocol.ProtocolUtil
import com.zallavia.local.util.protocol.analysis.bean.PointBean
import com.zallavia.local.util.protocol.analysis.bean.PointUIType
import com.zallavia.local.util.protocol.analysis.bean.YKBlockBean
import com.zallavia.local.util.protocol.analysis.bean.YKPointBean

class SettingAdapter(context: Context) : AppAdapter<PointBean>(context) {
    /**
     * Receives switch toggles from SwitchViewHolder rows; while it is null, toggles are dropped.
     */
    var listener: OnCheckedChangeListener? = null

    /**
     * Point to highlight once; the first holder that binds a row with the same address starts the
     * highlight and resets this to null.
     */
    var selecctPoint: PointBean? = null

    /**
     * Both value-less types share the plain layout with noValue = true; any uiType not matched
     * here falls back to the plain value row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
        return if (viewType == PointUIType.UI_TYPE_NO_VALUE || viewType == PointUIType.UI_TYPE_NO_VALUE_WRITE) {
            ViewHolder(true)
        } else if (viewType == PointUIType.UI_TYPE_BLOCK) {
            BlockViewHolder()
        } else if (viewType == PointUIType.UI_TYPE_SWITCH) {
            SwitchViewHolder()
        } else {
            ViewHolder()
        }
    }

    /**
     * The view type is the item's uiType as is, so onCreateViewHolder must map every uiType the
     * data can carry.
     */
    override fun getItemViewType(position: Int): Int {
        return getItem(position).uiType
    }


    /**
     * With noValue set, the content text is INVISIBLE rather than GONE, so the row keeps the same
     * width and height as rows that show a value.
     */
    inner class ViewHolder(var noValue: Boolean = false) :
        AppViewHolder(R.layout.item_set_param_signal) {
        private val tvName by lazy { findViewById<TextView>(R.id.tv_name) }
        private val tvContent by lazy { findViewById<TextView>(R.id.tv_content) }
        private val ivMore by lazy { findViewById<ImageView>(R.id.iv_signal_array) }
        private val llContent by lazy { findViewById<RoundLinearLayout>(R.id.item_view_click) }
        override fun onBindView(position: Int) {
            val item: PointBean = getItem(position)
            tvName?.text = item.title ?: ""
            tvContent?.visibility = if (noValue) View.INVISIBLE else View.VISIBLE
            val value = item.value
            // Only String values are shown; a null or any other type shows the 获取中 placeholder
            // instead.
            if (value is String) {
                tvContent?.text = if (value.isEmpty()) "" else value
            } else {
                tvContent?.text = getString(R.string.获取中)
            }
            // Addresses for which ProtocolUtil.isNoShowControlPoint is true have no detail view,
            // so the arrow is hidden.
            if (ProtocolUtil.isNoShowControlPoint(item.address)) {//不展示详情的数组，不展示更多箭头
                ivMore?.visibility = View.GONE
            } else {
                ivMore?.visibility = View.VISIBLE
            }

            // The tag records which address this recycled view currently shows, so the highlight
            // callback can check it later.
            llContent?.tag = item.address
            // Copying the mutable property to a local allows the smart cast to non-null in the
            // check below.
            val selecctPoint = selecctPoint
            if (selecctPoint != null && item.address == selecctPoint.address) {
                HighlightViewUtil.hightLightPoint(listener = object : HighlightColorListener {
                    override fun getColor(color: Int) {
                        // When the callback runs, it paints the colour only if the view is still
                        // tagged with the captured address; if the view has since been rebound to
                        // another point, it is painted white instead.
                        if (llContent != null && item.address == llContent!!.tag) {
                            if (llContent != null && llContent!!.delegate != null) {
                                llContent!!.delegate.setBackgroundColor(color)
                            }
                        } else {
                            if (llContent != null && llContent!!.delegate != null) {
                                llContent!!.delegate.setBackgroundColor(Color.WHITE)
                            }
                        }
                    }
                })
                // Cleared so that later binds of the same address do not start a second highlight.
                this@SettingAdapter.selecctPoint = null
            }
        }
    }

    /**
     * 数组点阵
     */
    inner class BlockViewHolder : AppViewHolder(R.layout.item_set_param_block_signal) {
        private val tvTitle by lazy { findViewById<RoundTextView>(R.id.tvTitle) }
        private val llContent by lazy { findViewById<LinearLayout>(R.id.llContent) }
        override fun onBindView(position: Int) {
            val point: PointBean = getItem(position)
            // Rows of block type whose item is not a YKBlockBean are left as previously bound.
            val item = point as? YKBlockBean ?: return
            tvTitle?.text = item.title ?: ""
            val pointList: List<YKPointBean>? = item.pointList
            val length = pointList?.size ?: 0
            // Child rows are only ever added, never removed; surplus rows are hidden further down.
            if (length <= 0) {
                //隐藏不显示多余的
                llContent?.visibility = View.GONE
            } else {
                llContent?.visibility = View.VISIBLE
                val childCount = llContent?.childCount ?: 0
                // For example, 2 existing children and 4 points add 2 inflated item rows, leaving
                // 4 children.
                if (length > childCount) {//布局数量不够
                    //补充布局
                    val createCount = length - (llContent?.childCount ?: 0)
                    for (i in 0 until createCount) {
                        val itemView = ViewUtils.layoutId2View(R.layout.item_set_param_block_signal_item)
                        llContent?.addView(itemView)
                    }
                }
            }
            /**显示数据*/
            for (i in 0 until length) {
                // A null entry leaves the child at the same index in whatever state it had from an
                // earlier bind.
                val point = pointList?.get(i)
                val childView = llContent?.getChildAt(i)
                if (point != null) {
                    childView?.visibility = View.VISIBLE
                    val tvName: TextView? = childView?.findViewById(R.id.tv_name)
                    val tvContent: TextView? = childView?.findViewById(R.id.tv_content)
                    val switchButton: SwitchButton? = childView?.findViewById(R.id.switchButton)
                    val vLine: View? = childView?.findViewById(R.id.vLine)
                    // The divider is hidden under the last visible child only.
                    if (i == length - 1 ) {
                        vLine?.visibility = View.GONE
                    } else {
                        vLine?.visibility = View.VISIBLE
                    }
                    tvName?.text = point.title
                    // NO_VALUE drops the content, so it takes no space, while NO_VALUE_WRITE below
                    // keeps the space with INVISIBLE.
                    if (PointUIType.UI_TYPE_NO_VALUE == point.uiType) {
                        tvContent?.visibility = View.GONE
                        switchButton?.visibility = View.GONE
                    } else if (PointUIType.UI_TYPE_NO_VALUE_WRITE == point.uiType) {
                        tvContent?.visibility = View.INVISIBLE//Invisible
                        switchButton?.visibility = View.GONE
                    } else if (PointUIType.UI_TYPE_SWITCH == point.uiType) {
                        tvContent?.visibility = View.GONE
                        switchButton?.visibility = View.GONE
                        // Switches inside a block are display only; they are disabled and have no
                        // listener attached.
                        switchButton?.isEnabled = false
                        if (point.value != null) {
                            switchButton?.visibility = View.VISIBLE
                            // The value is parsed to an int and the switch is checked only for 1,
                            // so "1" shows on and "0" shows off.
                            val contentVal: Int = NumberUtil.parseInt(point.value.toString())
                            switchButton?.setChecked(contentVal == 1)
                        } else {
                            tvContent?.text = getString(R.string.获取中)
                            tvContent?.visibility = View.VISIBLE
                        }

                    } else {
                        // Any other uiType shows the value text, or the placeholder when the value
                        // is null.
                        tvContent?.visibility = View.VISIBLE
                        switchButton?.visibility = View.GONE
                        val value = point.value
                        if (value != null) {
                            tvContent?.text = value
                        } else {
                            tvContent?.text = getString(R.string.获取中)
                        }
                    }
                }
            }
            val childCount = llContent?.childCount ?: 0
            // For example, 5 children and 3 points hide the children at indexes 3 and 4.
            if (length < childCount) {//布局数量超出「获取到的数据数量」的处理
                //隐藏不显示多余的
                val hideCount = (llContent?.childCount ?: 0) - length
                for (i in 0 until hideCount) {
                    llContent?.getChildAt(length + i)?.visibility = View.GONE
                }
            }

            // The block title, not a child row, carries the tag and takes the highlight for the
            // whole block.
            tvTitle?.tag = item.address
            val selecctPoint = selecctPoint
            if (selecctPoint != null && item.address == selecctPoint.address) {
                HighlightViewUtil.hightLightPoint(listener = object : HighlightColorListener {
                    override fun getColor(color: Int) {
                        if (tvTitle != null && item.address == tvTitle!!.tag) {
                            if (tvTitle != null && tvTitle!!.delegate != null) {
                                tvTitle!!.delegate.setBackgroundColor(color)
                            }
                        } else {
                            if (tvTitle != null && tvTitle!!.delegate != null) {
                                tvTitle!!.delegate.setBackgroundColor(Color.WHITE)
                            }
                        }
                    }
                })
                // Cleared here as in the plain row, so the block highlights only once.
                this@SettingAdapter.selecctPoint = null
            }
        }
    }

    /**
     * 开关
     */
    inner class SwitchViewHolder : AppViewHolder(R.layout.item_set_param_signal_switch) {
        private val tvName by lazy { findViewById<TextView>(R.id.tv_name) }
        private val tvContent by lazy { findViewById<TextView>(R.id.tv_content) }
        private val switchButton by lazy { findViewById<SwitchButton>(R.id.switchButton) }
        private val llContent by lazy { findViewById<RoundLinearLayout>(R.id.ll_content) }
        override fun onBindView(position: Int) {
            val point : PointBean = getItem(position)
            tvName?.text = point.title ?: ""
            val value = point.value
            // A non-String value, including null, means the value has not arrived yet, so the
            // placeholder text is shown in place of the switch.
            if (value is String) {
                val contentVal: Int = NumberUtil.parseInt(point.value.toString())
                tvContent?.visibility = View.GONE
                switchButton?.visibility = View.VISIBLE
                // The state is set before this bind's listener is attached; any change callback
                // from a listener left by an earlier bind is filtered by its isPressed check.
                switchButton?.setChecked(contentVal == 1, false)
                // The position captured here is the one passed to the adapter listener, so the
                // list must be rebound after its items move.
                switchButton?.setOnCheckedChangeListener(SwitchCheckedListener(this@SettingAdapter, position))
                // Addresses for which ProtocolUtil.isNoShowControlPoint is true get a visible but
                // disabled switch.
                switchButton?.setEnabled(!ProtocolUtil.isNoShowControlPoint(point.address))
            } else {
                tvContent?.text = getString(R.string.获取中)
                tvContent?.visibility = View.VISIBLE
                switchButton?.visibility = View.GONE
            }
            llContent?.tag = point.address
            val selecctPoint = selecctPoint
            if (selecctPoint != null && point.address == selecctPoint.address) {
                HighlightViewUtil.hightLightPoint(listener = object : HighlightColorListener {
                    override fun getColor(color: Int) {
                        if (llContent != null && point.address == llContent!!.tag) {
                            if (llContent != null && llContent!!.delegate != null) {
                                llContent!!.delegate.setBackgroundColor(color)
                            }
                        } else {
                            if (llContent != null && llContent!!.delegate != null) {
                                llContent!!.delegate.setBackgroundColor(Color.WHITE)
                            }
                        }
                    }
                })
                this@SettingAdapter.selecctPoint = null
            }
        }


    }


    private inner class SwitchCheckedListener : SwitchButton.OnCheckedChangeListener {
        /**
         * Holds the row position from bind time and stays -1 only if the constructor never set it.
         */
        private var position = -1

        constructor(adapter: SettingAdapter?, position: Int) {
            this.position = position
        }

        override fun onCheckedChanged(view: SwitchButton?, result: Boolean) {
            // Only changes made while the view is pressed are forwarded, so checked states set in
            // code during binding do not reach the listener.
            if (view?.isPressed() == true) {
                listener?.onCheckedChanged(position, result)
            }
        }
    }

    /**
     * Implemented by the owner of the adapter to act on a user toggle at a list position with the
     * new checked state.
     */
    interface OnCheckedChangeListener {
        /**
         * switch 按钮状态修改了
         *
         * @param position position
         * @param result   result
         */
        fun onCheckedChanged(position: Int, result: Boolean)
    }
}
