/*
 * Renders device run-data groups as two row styles in a multi-type list: type 8 is a vertical list
 * of name/value pairs, and type 9 is a table. The table has a key column (ll_menu) beside a grid
 * (ll_data) made of one header row plus one row per key. Every child view is built in code on each
 * bind after the containers are cleared. itemHeight is set lazily from dp_40 on the first bind and
 * is the minimum height of every generated cell. itemHeadHeight only grows, inside post callbacks,
 * when a header wraps taller.
 */
package com.zallavia.main.ui.device.rundata

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView

import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ViewUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.hjq.demo.R
import com.zallavia.main.ui.device.bean.DeviceSetEntity

class RunDataAdapter : BaseMultiItemQuickAdapter<DeviceSetEntity<*>, BaseViewHolder>(null) {

    /**
     * Largest header cell height measured so far; starts equal to itemHeight and is raised only
     * from the header post callback in convert.
     */
    var itemHeadHeight = 0
    /**
     * Zero means not yet resolved; convert reads dp_40 from resources on its first call and keeps
     * the result for all later binds.
     */
    var itemHeight = 0

    init {
        // These ids must equal DeviceSetEntity.itemType values; convert branches on the same 8 and
        // 9.
        addItemType(8, R.layout.item_run_data_normal)
        addItemType(9, R.layout.item_run_data_list)
    }

    override fun convert(holder: BaseViewHolder, item: DeviceSetEntity<*>) {
        if (itemHeight == 0) {
            itemHeadHeight = context.resources.getDimension(R.dimen.dp_40).toInt()
            itemHeight = itemHeadHeight
        }
        if (item.itemType == 8) {
            // For type 8 the entity's data must be a DeviceRunDataBlock, otherwise this cast
            // throws.
            val dataBlock = item.data as DeviceRunDataBlock
            holder.setText(R.id.tv_title, dataBlock.groupName)

            val container = holder.getView<LinearLayout>(R.id.ll_run_data_content)
            // Holders are reused, so the previous group's rows are removed before new ones are
            // inflated; otherwise rows would pile up across binds.
            container.removeAllViews()

            // Type 8 expects dataPoint to be an ArrayList of DeviceRunDataItem; the loop variable
            // below shadows the outer item.
            val dataPoints = dataBlock.dataPoint as ArrayList<DeviceRunDataItem>
            for (item in dataPoints) {
                val itemLayout = ViewUtils.layoutId2View(R.layout.item_run_data_normal_item)
                itemLayout.findViewById<AppCompatTextView>(R.id.tv_run_data_title).text = item.name
                if (item.desp != null) {
                    itemLayout.findViewById<AppCompatTextView>(R.id.tv_run_data_value).text =
                        item.desp
                } else {
                    // Reached only when desp is null, so val must be non-null here or !! throws;
                    // JSON quotes are stripped, e.g. "\"12.5\"" becomes 12.5.
                    var itemValue = item.`val`
                    itemValue = itemValue!!.replace("\"", "")
                    itemLayout.findViewById<AppCompatTextView>(R.id.tv_run_data_value).text =
                        itemValue
                }
                container.addView(itemLayout)

                if (dataPoints.indexOf(item) == dataPoints.size - 1) {
                    itemLayout.findViewById<View>(R.id.v_line)
                        .visibility = View.GONE//隐藏最后一项的底部线
                }
            }
        } else if (item.itemType == 9) {
            val dataBlock = item.data as DeviceRunDataBlock
            holder.setText(R.id.tv_title, dataBlock.groupName)
            val llMenu = holder.getView<LinearLayout>(R.id.ll_menu)
            llMenu.removeAllViews()
            // Blank top cell of the key column with the header background, so key labels start
            // level with the first data row beside them.
            val lineOne = AppCompatTextView(context)
            lineOne.gravity = Gravity.CENTER_VERTICAL
            lineOne.minHeight = itemHeight
            lineOne.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            lineOne.text = ""
            lineOne.setBackgroundColor(context.resources.getColor(R.color.text_color_black_dfe5ee))
            llMenu.addView(lineOne)
            // Type 9 expects dataPoint to be a JsonObject whose values are arrays of objects
            // carrying "name" and "val".
            val jsonObject = dataBlock.dataPoint as JsonObject
            val jsonKeySet = jsonObject.keySet()
            // Keys are sorted so the key column and the data rows below use the same order, e.g.
            // "2_b","1_a" gives "1_a","2_b" in both.
            val jsonKeyList = jsonKeySet.sorted()
            val jsonKeyList2 = ArrayList<String>()
            jsonKeyList2.addAll(jsonKeyList)
            for (key in jsonKeyList2) {
                val textView = AppCompatTextView(context)
                textView.gravity = Gravity.CENTER_VERTICAL
                textView.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                textView.minHeight = itemHeight
                // Shows the part after the first underscore: "1_Voltage" shows Voltage, "a_b_c"
                // shows b, and "Temp" has no underscore so it shows whole.
                if (key.split("_").size > 1) {
                    textView.text = key.split("_")[1]
                } else {
                    textView.text = key
                }
                textView.setBackgroundColor(Color.WHITE)
                llMenu.addView(textView)
            }
            val llData = holder.getView<LinearLayout>(R.id.ll_data)
            llData.removeAllViews()
            // 表头页
            val lineTwo = LinearLayout(context)
            lineTwo.setBackgroundColor(context.resources.getColor(R.color.text_color_black_dfe5ee))
            lineTwo.minimumHeight = itemHeight
            // More than three headers: each cell is a quarter of (screen − 24dp), e.g. (1080 − 72)
            // / 4 = 252px at 3x density, and rows wrap. Otherwise each row is 60% of (screen −
            // 15dp), e.g. (1080 − 45) × 0.6 = 621px, split by 0.33 weights.
            var itemWidth = LinearLayout.LayoutParams.WRAP_CONTENT
            var customView = false
            if (dataBlock.header.size > 3) {
                itemWidth = LinearLayout.LayoutParams.WRAP_CONTENT
                customView = true
            } else {
                itemWidth =
                    ((ScreenUtils.getScreenWidth() - SizeUtils.dp2px(15f)).toFloat() * 0.6F).toInt()
                customView = false;
            }
            lineTwo.layoutParams = LinearLayout.LayoutParams(
                itemWidth,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            lineTwo.orientation = LinearLayout.HORIZONTAL
            for (name in dataBlock.header) {
                val textView = AppCompatTextView(context)
                textView.gravity = Gravity.CENTER
                if (customView) {
                    textView.layoutParams = LinearLayout.LayoutParams(
                        (ScreenUtils.getScreenWidth() - SizeUtils.dp2px(24f)) / 4,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                } else {
                    textView.layoutParams = LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        0.33F
                    )
                }
                textView.minHeight = itemHeight
                textView.text = name
                // The measured height is available only after layout. A header that wraps taller
                // than the blank key-column cell raises that cell to match.
                textView.post {
                    val measuredHeight: Int = textView.measuredHeight
                    // TextView.setHeight sets both min and max height, so after a raise, later
                    // headers are compared against the raised value.
                    if (lineOne.minHeight < measuredHeight) {
                        if (itemHeadHeight < measuredHeight) {
                            itemHeadHeight = measuredHeight
                        }
                        lineOne.setHeight(measuredHeight)
                    }
                }
                lineTwo.addView(textView)
            }
            llData.addView(lineTwo)
            // Emits one row per key in the same sorted order as the key column, so each row sits
            // beside its label.
            for (key in jsonKeyList2) {
                val lineN = LinearLayout(context)
                lineN.setBackgroundColor(Color.WHITE)
                lineN.layoutParams = LinearLayout.LayoutParams(
                    itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT
                )
                lineN.orientation = LinearLayout.HORIZONTAL
                // Both lookups return the same array; the key comes from keySet so it exists, but
                // a non-array value makes getAsJsonArray throw.
                val jsonArray = jsonObject.getAsJsonArray(key)
                val jsonArray2 = jsonObject.getAsJsonArray(key)
                val jsonNameList = mutableListOf<String>()
                jsonArray2.forEach {
                    // The JSON text of "name" has its quotes stripped, so "\"Temp\"" matches the
                    // plain header Temp.
                    val jsonNameStr = (it as JsonObject).get("name").toString()
                    jsonNameList.add(jsonNameStr.replace("\"", ""))
                }
                // Reorders entries into header order; a header with no entry gets an empty object
                // so its column stays blank. For example, header [A,B,C] with entries named [C,A]
                // gives [A entry, {}, C entry]. On duplicate names indexOf takes the first.
                val jsonArray3 = JsonArray()
                for (name in dataBlock.header) {
                    if (jsonNameList.contains(name)) {
                        jsonArray3.add(jsonArray[jsonNameList.indexOf(name)])
                    } else {
                        jsonArray3.add(JsonObject())
                    }
                }
                for (n in jsonArray3) {
                    val textView = AppCompatTextView(context)
                    textView.gravity = Gravity.CENTER
                    textView.minHeight = itemHeight
                    if (customView) {
                        textView.layoutParams = LinearLayout.LayoutParams(
                            (ScreenUtils.getScreenWidth() - SizeUtils.dp2px(24f)) / 4,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                    } else {
                        textView.layoutParams = LinearLayout.LayoutParams(
                            0,
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            0.33F
                        )
                    }
                    try {
                        // An empty placeholder has no "val", so a blank cell is still added and
                        // later columns keep their position. If the cast fails, the exception is
                        // logged and that cell is not added.
                        val valStr = (n as JsonObject).get("val")
                        if (valStr == null) {
                            textView.text = ""
                            lineN.addView(textView)
                            continue
                        }
                        // The element's JSON text with quotes removed: a string "on" shows on, and
                        // the number 3 shows 3.
                        var objectValStr = valStr.toString()
                        objectValStr = objectValStr.replace("\"", "")
                        textView.text = objectValStr
                        lineN.addView(textView)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                llData.addView(lineN)
            }
        }
    }
}
