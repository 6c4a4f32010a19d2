/*
 * Renders a list of electricity price settings as a coloured range bar with a row of price tags
 * above it, in one of two modes: hours of a day or tiered steps. The view inflates a layout
 * holding a TagFlowLayout and an ElectTimeRangeView. setRangeData turns each PriceSettingData into
 * a TimeRangeBean, gives the range view its node labels and ranges, and builds tags from a copy of
 * those beans sorted by price, highest first. tagsCount is reset on each call and grows as tags
 * are bound; getTagCount reads it. clearUp empties the held list and re-renders through
 * setRangeData.
 */
package com.zallavia.main.ui.home.priceconfig.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ViewUtils
import com.flyco.roundview.RoundTextView
import com.google.gson.reflect.TypeToken
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.zallavia.main.ui.device.workmode.bean.TimeRangeBean
import com.zallavia.main.ui.home.priceconfig.bean.PriceSettingSetConfigBean
import com.zallavia.main.util.DecimalFormatUtil
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

/**
 *
 * desc   : 电费概览
 */
class ElectricOverView : LinearLayout {

  var tagLayout: TagFlowLayout
  var timeRangView: ElectTimeRangeView
  /**
   * Holds the very list last passed to setRangeData, not a copy, so clearUp also empties the
   * caller's list.
   */
  var dataList = ArrayList<PriceSettingSetConfigBean.PriceSettingData>()
  /**
   * Counts only tags bound with a visible price, so its value depends on when the flow layout
   * calls getView.
   */
  var tagsCount: Int = 0

  companion object {
    /**
     * Colour resource ids; setRangeData uses index 0 as the fallback for entries whose color is 0.
     */
    val electricOverView_colorList = arrayListOf<Int>(
      R.color.kh_price_color_1,
      R.color.kh_price_color_2,
      R.color.kh_price_color_3,
      R.color.kh_price_color_4,
      R.color.kh_price_color_5,

      R.color.kh_price_color_6,
      R.color.kh_price_color_7,
      R.color.kh_price_color_8,
      R.color.kh_price_color_9,
      R.color.kh_price_color_10,
    )
  }

  constructor(context: Context) : super(context) {
    orientation = VERTICAL
    // Clears any children first so the view holds only the inflated layout.
    removeAllViews()
    val inflate = ViewUtils.layoutId2View(
      R.layout.layou_electry_over_view)
    tagLayout = inflate.findViewById(R.id.fl_top)
    timeRangView = inflate.findViewById(R.id.trv_bottom)
    addView(inflate)
    initListener()
    initData()
  }

  /**
   * Used when the view is inflated from XML; it repeats the setup of the one-argument constructor.
   */
  constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
    orientation = VERTICAL
    removeAllViews()
    val inflate = ViewUtils.layoutId2View(
      R.layout.layou_electry_over_view)
    tagLayout = inflate.findViewById(R.id.fl_top)
    timeRangView = inflate.findViewById(R.id.trv_bottom)
    addView(inflate)
    initListener()
    initData()
  }

  /**
   * isTime 为 true 时按 24 小时时段显示，否则按阶梯显示
   */
  fun setRangeData(
    list: ArrayList<PriceSettingSetConfigBean.PriceSettingData>,
    isTime: Boolean = true) {
    dataList = list
    if (list.isEmpty()) {
      // INVISIBLE keeps the view's space in the layout for an empty list, unlike GONE.
      visibility = View.INVISIBLE
    } else {
      visibility = View.VISIBLE
    }

    val rangeList = arrayListOf<TimeRangeBean>()

    // map is used only for its side effects; rangeList is filled inside and the result is
    // discarded.
    list.map {
      val timeRangeBean = TimeRangeBean()
      timeRangeBean.startTime = it.innerStart
      timeRangeBean.endTime = it.innerEnd
      if(it.color==0){//无颜色
        // This writes the default back into the caller's PriceSettingData, so later calls see a
        // resource id instead of 0.
        it.color=electricOverView_colorList[0]
      }
      // it.color is resolved as a colour resource id, so TimeRangeBean.color holds the final ARGB
      // value used by the tags.
      timeRangeBean.color = this.context.resources.getColor(it.color)
      timeRangeBean.value = it.price
      // 1 marks a normal segment; the last step tier may be switched to 999 further down.
      timeRangeBean.timeType = 1
      rangeList.add(timeRangeBean)
    }
    if (isTime) {
      val arrays = arrayListOf<String>()
      // Time mode uses 25 nodes labelled "0" to "24", the hour boundaries of a day.
      for (i in 0 until 25) {
        arrays.add(i.toString())
      }
      timeRangView.setNodeData(25,arrays,isTime)
    } else {
     val arrays  =  arrayListOf<String>()
      rangeList.map {
        val parseInt =
          if (it.endTime.isNullOrEmpty() || it.endTime == "2147483647") {
            NumberUtil.parseInt(it.startTime)
          } else {
            NumberUtil.parseInt(it.endTime)
          }
        // Rounds the tier bound up to a label: 0–20 gives 20, 21–100 gives 100, then the next
        // thousand up to 10000, then the next ten thousand up to 100000; negatives and anything
        // above 100000 give 0. For example, 150 gives 1000, 1000 gives 1000, 1001 gives 2000 and
        // 15000 gives 20000.
        val infoEndInt = when {
          parseInt >=0 && parseInt < 21 -> {
            20
          }
          parseInt >=21 && parseInt < 101 -> {
            100
          }
          parseInt >=101 && parseInt < 1001 -> {
            1000
          }
          parseInt >=1001 && parseInt < 2001 -> {
            2000
          }
          parseInt >=2001 && parseInt < 3001 -> {
            3000
          }
          parseInt >=3001 && parseInt < 4001 -> {
            4000
          }
          parseInt >=4001 && parseInt < 5001 -> {
            5000
          }
          parseInt >=5001 && parseInt < 6001 -> {
            6000
          }
          parseInt >=6001 && parseInt < 7001 -> {
            7000
          }
          parseInt >=7001 && parseInt < 8001 -> {
            8000
          }
          parseInt >=8001 && parseInt < 9001 -> {
            9000
          }
          parseInt >=9001 && parseInt < 10001 -> {
            10000
          }
          parseInt >=10001 && parseInt < 20001 -> {
            20000
          }
          parseInt >=20001 && parseInt < 30001 -> {
            30000
          }
          parseInt >=30001 && parseInt < 40001 -> {
            40000
          }
          parseInt >=40001 && parseInt < 50001 -> {
            50000
          }
          parseInt >=50001 && parseInt < 60001 -> {
            60000
          }
          parseInt >=60001 && parseInt < 70001 -> {
            70000
          }
          parseInt >=70001 && parseInt < 80001 -> {
            80000
          }
          parseInt >=80001 && parseInt < 90001 -> {
            90000
          }
          parseInt >=90001 && parseInt < 100001 -> {
            100000
          }
          else -> {
            0
          }
        }
        // One label per tier, in list order, not sorted.
        arrays.add(infoEndInt.toString())
      }
      if (list.isEmpty()) {
        // Reached only in step mode with an empty list, so the range view gets zero nodes and no
        // labels.
        timeRangView.setNodeData(0, arrays,isTime)
      } else {
        // 最后一档无结束值时用其取整后的上限补齐
        val last = rangeList.last()
        // Uses the same rounding as above, so the bar's maximum equals the last tier's label.
        val parseInt = if (last.endTime.isNullOrEmpty() || last.endTime == "2147483647") {
          NumberUtil.parseInt(last.startTime)
        } else {
          NumberUtil.parseInt(last.endTime)
        }
        val infoEndInt = when {
          parseInt >=0 && parseInt < 21 -> {
            20
          }
          parseInt >=21 && parseInt < 101 -> {
            100
          }
          parseInt >=101 && parseInt < 1001 -> {
            1000
          }
          parseInt >=1001 && parseInt < 2001 -> {
            2000
          }
          parseInt >=2001 && parseInt < 3001 -> {
            3000
          }
          parseInt >=3001 && parseInt < 4001 -> {
            4000
          }
          parseInt >=4001 && parseInt < 5001 -> {
            5000
          }
          parseInt >=5001 && parseInt < 6001 -> {
            6000
          }
          parseInt >=6001 && parseInt < 7001 -> {
            7000
          }
          parseInt >=7001 && parseInt < 8001 -> {
            8000
          }
          parseInt >=8001 && parseInt < 9001 -> {
            9000
          }
          parseInt >=9001 && parseInt < 10001 -> {
            10000
          }
          parseInt >=10001 && parseInt < 20001 -> {
            20000
          }
          parseInt >=20001 && parseInt < 30001 -> {
            30000
          }
          parseInt >=30001 && parseInt < 40001 -> {
            40000
          }
          parseInt >=40001 && parseInt < 50001 -> {
            50000
          }
          parseInt >=50001 && parseInt < 60001 -> {
            60000
          }
          parseInt >=60001 && parseInt < 70001 -> {
            70000
          }
          parseInt >=70001 && parseInt < 80001 -> {
            80000
          }
          parseInt >=80001 && parseInt < 90001 -> {
            90000
          }
          parseInt >=90001 && parseInt < 100001 -> {
            100000
          }
          else -> {
            0
          }
        }

        // An open-ended last tier is closed at its rounded bound: start 3500 with end "2147483647"
        // becomes end "4000" with timeType 999.
        if (last.endTime.isNullOrEmpty() || last.endTime == "2147483647") {
          last.endTime = infoEndInt.toString()
          last.timeType = 999
        } else {
          last.timeType = 1
        }
        timeRangView.setNodeData(infoEndInt, arrays, isTime)
      }
    }

    // The Gson round trip makes separate bean objects, taken after the last tier's end was filled
    // in, so sorting the tags leaves rangeList and its order untouched.
    val json = GsonUtils.toJson(rangeList)
    val dataRightList: ArrayList<TimeRangeBean>? = GsonUtils.fromJson(json, object : TypeToken<ArrayList<TimeRangeBean>>() {}.type)
    //降序
    dataRightList?.sortByDescending {
      it.value?.toFloat()
    }
    tagsCount = 0
    tagLayout.adapter = object : TagAdapter<TimeRangeBean>(dataRightList) {
      override fun getView(parent: FlowLayout?, position: Int, item: TimeRangeBean?): View {
        //处理相同的价格
        var view: View = LayoutInflater.from(this@ElectricOverView.context).inflate(R.layout.layout_allocation_price_right_item, null)
        // Compares this price with every earlier one in the sorted list. Because the list is
        // sorted, equal prices sit next to each other, and every repeat gets the empty item
        // layout: prices 0.8, 0.5, 0.5 show the third with that layout.
        for (i in 0 until position) {
          val price = NumberUtil.parseDouble(item?.value)
          val preprice = NumberUtil.parseDouble(dataRightList?.get(i)?.value)
          if (price == preprice) {
            view = LayoutInflater.from(this@ElectricOverView.context).inflate(R.layout.layout_allocation_price_right_item_empty, null)
          }
        }
        // Null items or prices produce a hidden placeholder and are not counted.
        if (item == null || item.value == null) {
          val emptyView = View(this@ElectricOverView.context)
          emptyView.visibility = View.GONE
          return emptyView
        } else {
          val textView = view.findViewById<TextView>(R.id.tvPrice)
          val viewColor = view.findViewById<RoundTextView>(R.id.vColor)
          // If the chosen layout lacks tvPrice or vColor, the else branch below returns a hidden
          // view and the tag is not counted.
          if (textView != null && viewColor != null) {
            if (isTime) {
              // Shows four decimals, so 0.5 displays as "0.5000"; step mode adds a "+" in front,
              // giving "+0.5000".
              textView.text = DecimalFormatUtil.format("0.0000", NumberUtil.parseDouble(item.value))
            } else {
              textView.text = "+" + DecimalFormatUtil.format("0.0000", NumberUtil.parseDouble(item.value))
            }
            tagsCount++
            viewColor.delegate.backgroundColor = item.color
            return view
          } else {
            val emptyView = View(this@ElectricOverView.context)
            emptyView.visibility = View.GONE
            return emptyView
          }

        }
      }

    }
    if (isTime) {
      // The nodes were set above, so the ranges are passed after the scale exists.
      timeRangView.setTimeRangeList(rangeList)
    } else {
      timeRangView.setStepRangeList(rangeList)
    }
    invalidate()
  }

  fun hideTopPrice() {
    try {
      // Hides only the tag row; the range bar stays, and any exception is swallowed.
      tagLayout.visibility = View.GONE
    } catch (e: Exception) {

    }

  }

  /**
   * setRangeData with the now empty list sets visibility to INVISIBLE, overriding the GONE set
   * here. It also renders in time mode, because isTime defaults to true.
   */
  fun clearUp() {
    visibility = View.GONE
    dataList.clear()
    setRangeData(dataList)
  }

  fun getTagCount(): Int {
    // Stays 0 until the flow layout has bound tags from the latest adapter.
    return tagsCount

  }


  private fun initData() {

  }

  private fun initListener() {

  }

}
