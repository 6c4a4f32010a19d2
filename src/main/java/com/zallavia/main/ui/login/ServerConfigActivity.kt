/*
 * Lets the user list, add, edit, delete and switch between server address entries, each kept as a
 * JSON string with name, url and optional port fields. initData reads the stored list and the
 * current mode from HttpApiConfig, works out which entry is active and builds the adapter.
 * initListView then wires the swipe menus, whose first item edits a row and whose second deletes
 * it. The add and edit dialogs reject names already in use, save the change through HttpApiConfig
 * and then update the adapter. selectPosition is the shared state: it chooses the checked icon,
 * decides which row has no delete item, shifts down on deletion and is reset on switching.
 * initData must run before any dialog opens, because every dialog reads adapter.
 */
package com.zallavia.main.ui.login

import android.annotation.SuppressLint
import android.text.TextUtils
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.app.AppActivity
import com.hjq.demo.app.AppApplication
import com.hjq.demo.ui.dialog.AddAddressDialog
import com.hjq.demo.ui.dialog.MessageDialog
import com.zallavia.local.util.internation.TranslationUtil
import com.zallavia.local.util.protocol.ProtocolDownloadUtil
import com.zallavia.main.common.HttpApiConfig
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView

class ServerConfigActivity : AppActivity() {

    /**
     * Rows hold raw JSON text, which convert and each dialog parse again on demand. The edit path
     * passes adapter positions straight to HttpApiConfig.
     */
    lateinit var adapter: BaseQuickAdapter<String, BaseViewHolder>
    /**
     * Index of the active entry. It stays 0 in system mode, and also in custom mode when no stored
     * url matches the saved custom url.
     */
    var selectPosition = 0
    private val rvList: SwipeRecyclerView by lazy { findViewById<SwipeRecyclerView>(R.id.rv_server_config)!! }
    private val btnAddServer: AppCompatTextView by lazy { findViewById<AppCompatTextView>(R.id.btn_add_server)!! }

    override fun getLayoutId(): Int {
        return R.layout.activity_server_config
    }

    override fun initView() {
        initListener()
    }

    private fun initListener() {
        // Debouncing stops rapid taps from opening several add dialogs at once.
        ClickUtils.applySingleDebouncing(btnAddServer) {
            showAddServerDialog()
        }
    }

    private fun showAddServerDialog() {
        // Auto-dismiss is off, so a duplicate-name toast leaves the dialog and its input open. The
        // dialog closes only after a successful add.
        AddAddressDialog.Builder(this)
            .setWidth(ScreenUtils.getAppScreenWidth() - SizeUtils.dp2px(32f))
            .setAutoDismiss(false)
            .setListener(object : AddAddressDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?, address: String, serverName: String) {
                    var isSameName = false
                    // Every entry is checked, index 0 included, using exact string equality on the
                    // name field.
                    adapter.data.forEach { item ->
                        val name = JSON.parseObject(item).getString("name")
                        if (name == serverName) {
                            isSameName = true
                        }
                    }
                    //判断是否有重名的 如果有 返回
                    if (isSameName) {
                        ToastUtils.showShort(getString(R.string.服务器配置_服务器名称已存在))
                        return
                    }
                    // The JSON string returned for the new entry is appended at the end of the
                    // list, so selectPosition still points at the same row.
                    val jsonStr: String =
                        HttpApiConfig.getInstance().addCusutomUrl(serverName, address)
                    adapter.addData(jsonStr)
                    dialog?.dismiss()
                }

                override fun onCancel(dialog: BaseDialog?) {
                    super.onCancel(dialog)
                    dialog?.dismiss()
                }
            })
            .create()
            .show()
    }
    override fun initData() {
        // With no stored list, the adapter starts from an empty list.
        val urlList = HttpApiConfig.getInstance().cusromUrls ?: mutableListOf()
        val useSystemModel = HttpApiConfig.getInstance().isUseSystemModel
        // In custom mode, the first entry whose url equals the stored custom url becomes active.
        // For example, with [A, B, C] and C's url saved, selectPosition becomes 2.
        if (!useSystemModel) {
            val customModelUrl = HttpApiConfig.getInstance().customModelUrl
            for (i in urlList.indices) {
                val jsonStr = urlList[i]
                val urlItem = JSON.parseObject(jsonStr)
                val url = urlItem.getString("url")
                if (url == customModelUrl) {
                    selectPosition = i
                    break
                }
            }
        }else {
            selectPosition = 0
        }
        adapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.layout_service_address_item,urlList){
            @SuppressLint("NotifyDataSetChanged")
            override fun convert(baseViewHolder: BaseViewHolder, item: String) {
                // The position is found by matching the item value, so identical strings resolve
                // to the first matching index.
                val position = getItemPosition(item)
                val jsonObject = JSON.parseObject(item)
                val name = jsonObject.getString("name")
                var url = jsonObject.getString("url")
                val port = jsonObject.getString("port")
                val portUrl = "$url:$port"

                if (!TextUtils.isEmpty(port)) {
                    url = portUrl
                }

                //设置名字和url
                baseViewHolder.setText(R.id.tvName,"""
                    $name
                    $url
                    """.trimIndent()
                ).setImageResource(R.id.ivSelect,if(selectPosition == position) R.mipmap.icon_new_danxuan_s else R.mipmap.icon_new_danxuan_n)
            }

        }
        // Tapping a row opens the switch confirmation rather than switching straight away.
        adapter.setOnItemClickListener { _, _, i ->
            showSelectDialog(i)
        }
        initListView()
        rvList.layoutManager =
            LinearLayoutManager(this)
        rvList.adapter = adapter
    }

    private fun initListView() {
        rvList.setSwipeMenuCreator { _, swipeRightMenu, position ->
            if (position == selectPosition) {
                val addItem = SwipeMenuItem(this@ServerConfigActivity)
                    .setBackground(R.color.blue)
                    .setWidth(SizeUtils.dp2px(60f)) // 设置宽度
                    .setHeight(LinearLayout.LayoutParams.MATCH_PARENT) // 设置高度
                    .setText(getString(R.string.公共_编辑))
                    .setTextColor(
                        context.resources.getColor(
                            R.color.white
                        )
                    )
                swipeRightMenu.addMenuItem(addItem) // 添加到菜单创建者
                //编辑
            } else {
                val deleteItem = SwipeMenuItem(this@ServerConfigActivity)
                    .setBackground(R.color.red)
                    .setWidth(SizeUtils.dp2px(60f)) // 设置宽度
                    .setHeight(LinearLayout.LayoutParams.MATCH_PARENT) // 设置高度
                    .setText(getString(R.string.公共_删除))
                    .setTextColor(
                        context.resources.getColor(
                            R.color.white
                        )
                    )
                val addItem = SwipeMenuItem(this@ServerConfigActivity)
                    .setBackground(R.color.blue)
                    .setWidth(SizeUtils.dp2px(60f)) // 设置宽度
                    .setHeight(LinearLayout.LayoutParams.MATCH_PARENT) // 设置高度
                    .setText(getString(R.string.公共_编辑))
                    .setTextColor(
                        context.resources.getColor(
                            R.color.white
                        )
                    )
                swipeRightMenu.addMenuItem(addItem) // 添加到菜单创建者
                swipeRightMenu.addMenuItem(deleteItem) // 添加到菜单创建者
            }
        }
        rvList.setOnItemMenuClickListener { menuBridge, adapterPosition ->
            menuBridge.closeMenu()
            // menuBridge.position is the index inside the swipe menu, while adapterPosition is the
            // list row.
            if (menuBridge.direction == SwipeRecyclerView.RIGHT_DIRECTION) {
                when (menuBridge.position) {
                    0 -> {
                        showEditDialog(adapterPosition)
                    }
                    1 -> {
                        showDeleteDialog(adapterPosition)
                    }
                }
            }
        }
        // Rows 0, 1 and 2 have their swipe menus turned off, so edit and delete are reachable only
        // from later rows.
        rvList.setSwipeItemMenuEnabled(0,false)
        rvList.setSwipeItemMenuEnabled(1,false)
        rvList.setSwipeItemMenuEnabled(2,false)
    }

    private fun showDeleteDialog(adapterPosition: Int) {
        // Repeats the menu rule in code, refusing to delete the active entry even if this is
        // reached another way.
        if (selectPosition == adapterPosition) {
            //是服务器正在使用 不可删除
            ToastUtils.showShort(getString(R.string.服务器配置_无法删除正在使用的服务器地址))
            return
        }
        val currentJson = adapter.getItem(adapterPosition)
        val jsonObject = JSON.parseObject(currentJson)
        val name = jsonObject.getString("name")
        var url = jsonObject.getString("url")
        val port = jsonObject.getString("port")
        val portUrl = "$url:$port"

        if (!TextUtils.isEmpty(port)) {
            url = portUrl
        }
        MessageDialog.Builder(this@ServerConfigActivity)
            .setTitle(getString(R.string.服务器配置_服务器地址))
            .setMessage("""
            ${getString(R.string.公共_删除)} ${getString(R.string.服务器配置_服务器地址)}:
            $name
            $url
            """.trimIndent()
            )
            // 确定按钮文本
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            .setListener(object :MessageDialog.OnListener{
                override fun onConfirm(dialog: BaseDialog?) {

                    // The stored entry is removed by its url, while the adapter row is removed by
                    // position.
                    HttpApiConfig.getInstance().deleteCusutomUrl(jsonObject.getString("url"))
                    adapter.removeAt(adapterPosition)
                   //删除的是选中项之前的条目时，选中项位置前移
                    if (adapterPosition < selectPosition) {
                        selectPosition--
                    }

                    // A full refresh repaints the checked icon and the swipe menus from the
                    // shifted indices. For example, with row 3 selected, deleting row 1 leaves row
                    // 2 selected.
                    adapter.notifyDataSetChanged()

                }

                override fun onCancel(dialog: BaseDialog?) {
                    dialog?.dismiss()

                }

            })
            .show()

    }

    private fun showEditDialog(adapterPosition: Int) {
        // Only url and name are prefilled, so a stored port field is not shown in the edit dialog.
        val currentJson = adapter.getItem(adapterPosition)
        val jsonObject = JSON.parseObject(currentJson)
        val orName = jsonObject.getString("name")
        AddAddressDialog.Builder(this)
            .setAddress(JSON.parseObject(adapter.data[adapterPosition]).getString("url"))
            .setServerName(JSON.parseObject(adapter.data[adapterPosition]).getString("name"))
            .setWidth(ScreenUtils.getAppScreenWidth() - SizeUtils.dp2px(32f))
            .setListener(object : AddAddressDialog.OnListener {
                override fun onCancel(dialog: BaseDialog?) {
                    super.onCancel(dialog)
                    dialog?.dismiss()
                }

                override fun onConfirm(dialog: BaseDialog?, address: String, serverName: String) {
                   var isSameName = false
                    adapter.data.forEach { item ->
                        val name = JSON.parseObject(item).getString("name")
                        // The entry's own original name is excluded from the check. Keeping "B" as
                        // "B" passes, but renaming "B" to an existing "A" is rejected.
                        if (name == serverName && name != orName) {
                            isSameName = true
                        }
                    }
                    //判断是否有重名的 如果有 返回
                    if (isSameName) {
                        ToastUtils.showShort(getString(R.string.服务器配置_服务器名称已存在))
                        return
                    }
                    val jsonStr =
                        HttpApiConfig.getInstance().editCusutomUrl(
                            adapterPosition,
                            serverName,
                            address
                        )
                    // An empty result means nothing was saved, so the dialog stays open and the
                    // row is left unchanged.
                    if (TextUtils.isEmpty(jsonStr)) {
                        return
                    }
                    // Editing the active entry switches the app to the new url at once, so the
                    // running server matches the displayed one.
                    if (selectPosition == adapterPosition) {
                        val currentUrl = JSON.parseObject(jsonStr)
                        val url = currentUrl.getString("url")
                        HttpApiConfig.getInstance().useCusromModel(url)
                        AppApplication.resetAppServer(application, url)
                    }
                    // The row is replaced in place, so selectPosition still applies to it.
                    adapter.setData(adapterPosition,jsonStr)
                    dialog?.dismiss()
                }

            })
            .create()
            .show()
    }

    private fun showSelectDialog(i: Int) {
        val currentJson = adapter.getItem(i)
        val jsonObject = JSON.parseObject(currentJson)
        val name = jsonObject.getString("name")
        val url = jsonObject.getString("url")
        MessageDialog.Builder(this)
            .setTitle(getString(R.string.服务器配置_服务器地址))
            .setMessage(
                getString(R.string.服务器配置_服务器地址切换提示)
                    .replace("[xx1]", "\n$name\n$url")
                    .trim()
            )
            // 确定按钮文本
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            .setListener(object : MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    //切换服务器
                    //如果是系统服务器 ,否则是自定义的
                    if (i == 0) {
                        HttpApiConfig.getInstance().useSystomModel()
                        AppApplication.resetAppServer(application, "https://energy.example/necp")

                    } else {
                        val currentUrl = JSON.parseObject(adapter.getItem(i))
                        val url = currentUrl.getString("url")
                        HttpApiConfig.getInstance().useCusromModel(url)
                        AppApplication.resetAppServer(application, url)
                    }
                    // The selection is updated before the refresh so that convert moves the
                    // checked icon to the new row.
                    selectPosition = i
                    adapter.notifyDataSetChanged()
                    // Passes null as the last download time, then requests updated translations
                    // for the newly chosen server.
                    ProtocolDownloadUtil.saveLastDownloadTime(null)
                    updateTranslateCode()
                }

                override fun onCancel(dialog: BaseDialog?) {
                    dialog?.dismiss()
                }

            })
            .show()
    }
    /**
     * 更新翻译
     */
     fun updateTranslateCode() {
        TranslationUtil.updateTranslationInfo(UpdateTranslateCodeListener())
    }
}
