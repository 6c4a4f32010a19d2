/*
 * Shows the MQTT server entries from the view model in a pull-to-refresh list. From it the user
 * can open an entry to edit, add a new one, delete one after confirming, or pick a local file to
 * upload under one of three types. initView wires the views and listeners; initData subscribes to
 * the view model's LiveData and starts the first refresh. Each load ends in the info observer,
 * which fills the adapter and hides the add button once maxNum is reached. The add/edit screen
 * reports back through onActivityResult with REQUESE_CODE_ADD, which triggers another refresh.
 */
package com.zallavia.local.ui.mqttsetting

import com.alibaba.android.arouter.facade.annotation.Route
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ScreenUtils
import com.hjq.base.BaseActivity
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.other.RouteMrg
import com.hjq.demo.ui.dialog.MenuDialog
import com.hjq.demo.ui.dialog.MessageDialog
import com.zallavia.local.base.LocalVmActivity
import com.zallavia.local.ui.main.fragment.setting.module.SettingAction
import com.zallavia.local.ui.mqttsetting.adapter.MQTTSettingAdapter
import com.zallavia.local.ui.mqttsetting.bean.MqttInfo
import com.zallavia.local.ui.mqttsetting.bean.MqttListInfo
import com.zallavia.local.ui.mqttsetting.module.MQTTSettingVm
import com.zallavia.local.util.FileUtils
import com.zallavia.main.util.ClickUtil.applySingleDebouncing
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import timber.log.Timber

@Route(path = RouteMrg.LOCAL_MQTT_SETTING)
class MQTTSettingActivity  : LocalVmActivity<MQTTSettingVm>() {

    /**
     * Request code used by both the add and the edit route calls; onActivityResult reloads the
     * list only for this code with RESULT_OK.
     */
    val REQUESE_CODE_ADD = 16
    var adapter: MQTTSettingAdapter? = null

    var editInfoDialog: BaseDialog? = null

    // Instance state is intentionally not saved
    override fun onSaveInstanceState(outState: Bundle) {
    }

    /**
     * Views are looked up on first access and then cached; they are nullable, so calls made
     * through ?. are skipped when the id is not found.
     */
    val refreshLayout: SmartRefreshLayout? by lazy {
        findViewById(
            R.id.refresh_layout
        )
    }
    val recycleView: RecyclerView? by lazy {
        findViewById(
            R.id.recycleView
        )
    }
    val btnAdd: TextView? by lazy {
        findViewById(
            R.id.btn_add
        )
    }
    val btnImportCertificate: TextView? by lazy {
        findViewById(
            R.id.btn_import_certificate
        )
    }

    override fun getLayoutId(): Int = R.layout.activity_mqtt_setting

    override fun initView() {
        // Tapping a row opens the edit screen with that entry and the adapter's whole current
        // list.
        adapter = MQTTSettingAdapter().apply {
            setOnItemClickListener { _, _, position ->
                var entity:MqttInfo?=adapter?.getItem(position)?:null
                entity?.let {
                    RouteMrg.toAddMQTTSetting(
                        it,
                        adapter?.data,
                        REQUESE_CODE_ADD)
                }
            }
        }
        // Taps on iv_delete go to the child-click listener below, which asks for confirmation
        // before deleting.
        adapter?.addChildClickViewIds(R.id.iv_delete)
        adapter?.setOnItemChildClickListener { _, _, position ->
            adapter?.getItem(position)?.apply {
                    showDeleteDialog(this)
            }
        }
        recycleView?.adapter = adapter
        // Pulling down asks the view model to reload; the spinner stops in the info observer
        // through finishRefresh.
        refreshLayout?.setOnRefreshListener {
            mCurrentVM.requestData()
        }
        // Passing a null entry opens the same screen in add mode, still with the current list.
        btnAdd.applySingleDebouncing(){
            RouteMrg.toAddMQTTSetting(
                null,
                adapter?.data,
                REQUESE_CODE_ADD)
        }

        btnImportCertificate.applySingleDebouncing() {
            val fileNameList = ArrayList<String>()
            fileNameList.apply {
                add(getString(R.string.服务器证书))
                add(getString(R.string.客户端证书))
                add(getString(R.string.客户端秘钥文件))
            }

            MenuDialog.Builder(this)
                .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
                .setList(fileNameList)
                .setListener(object : MenuDialog.OnListener<String> {

                    override fun onSelected(dialog: BaseDialog?, position: Int, data: String) {
                        // Menu positions 0, 1 and 2 become types 1, 2 and 3, so choosing the
                        // second entry passes 2 to toSelectFile and later to uploadFile.
                        toSelectFile(position+1)
                    }

                    override fun onCancel(dialog: BaseDialog?) {
                    }
                })
                .show()
        }
    }


    /**
     * 删除对话框
     *
     */
    private fun showDeleteDialog(item: MqttInfo) {
        MessageDialog.Builder(this)
            .setTitle(getString(R.string.公共_温馨提示))
            .setCanceledOnTouchOutside(false)
            .setMessage(getString(R.string.确认删除该服务器) + "?")
            // 确定按钮文本
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            .setListener(object : MessageDialog.OnListener {

                override fun onConfirm(dialog: BaseDialog?) {
                    // A null id falls back to 0. The outcome comes back through deleteResult, not
                    // through this call.
                    mCurrentVM.deleteMqtt(item.id?:0)
                }
            })
            .show()
    }

    override fun initData() {
        // Only the show-waiting and dismiss actions are handled; any other action value is
        // ignored.
        mCurrentVM.action.observe(this, Observer {
            if (it.action == SettingAction.ACTION_SHOW_WAITING) {
                var msg: String? = null
                // A payload that is not a String gives a null message.
                msg = it.msg as? String
                showDialog(msg)
                return@Observer
            }
            if (it.action == "dismissWaitingDialog") {
                hideDialog()
                return@Observer
            }
        })

        mCurrentVM.info.observe(this,
                Observer<MqttListInfo?> {
                        info ->
                    refreshLayout?.finishRefresh()
                    adapter?.apply {
                        // A null info or list passes null to the adapter, which then shows the
                        // empty view.
                        var list:MutableList<MqttInfo>?=info?.list?.toMutableList()
                        setNewInstance(list)
                        // The empty view is attached only on the first emission that finds none.
                        if (!hasEmptyView()){
                            setEmptyView(R.layout.view_empty_or_error)
                        }
                    }
                    var size = info?.list?.size?:0
                    var maxNum = info?.maxNum?:0
                    // For example, 3 entries with maxNum 3 hide the add button. A null info gives
                    // size 0 and maxNum 0, which also hides it.
                    btnAdd?.visibility = if (size >= maxNum) View.GONE else View.VISIBLE
                })
        mCurrentVM.deleteResult.observe(this,
                Observer<Boolean> {
                        success ->
                    if (success) {
                        toast(R.string.创建电站_删除成功)
                        // autoRefresh fires the refresh listener, which calls requestData again so
                        // the deleted row drops out.
                        refreshLayout?.autoRefresh()
                    } else {
                        toast(R.string.删除失败)
                    }
                })

        // The first load also goes through the refresh listener, so it relies on that listener
        // already being set.
        refreshLayout?.autoRefresh()
    }

    private fun toSelectFile( type:Int) {
        // Opens the system picker for any openable document of any MIME type.
        var intent: Intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            this.type = "*/*"
        }
        startActivityForResult(
            intent,
            object : BaseActivity.OnActivityCallback {
                override fun onActivityResult(
                    resultCode: Int,
                    data: Intent?
                ) {
                    // resultCode is not checked; a returned URI is enough to continue.
                    if (data != null && data.data != null) {
                        var type = type
                        var uri = data.data;
                        // The content URI is turned into a path. checkFile gates the upload, and
                        // uploadFile gets the menu type chosen earlier.
                        var filePath = FileUtils.getRealPath(mContext, uri!!)
                        Timber.tag("MQTT").d("文件: " + filePath)
                        if (mCurrentVM.checkFile(filePath)){
                            mCurrentVM.uploadFile(type, filePath!!)
                        }else {
                            // When the check fails, the view model supplies the message shown to
                            // the user.
                            var errorMsg = mCurrentVM.getFileErrorTip(filePath)
                            if (!errorMsg.isNullOrEmpty()){
                                toast(errorMsg)
                            }else{
                                toast(errorMsg)
                            }
                        }
                    }
                }
            })
    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from the add/edit screen reloads the list.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUESE_CODE_ADD) {
                refreshLayout?.autoRefresh()
            }
        }
    }


}
