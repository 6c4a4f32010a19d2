/*
 * Hosts an AddDeviceFragment configured from intent extras and triggers its save after the user
 * confirms. initView sets the title, builds the fragment from the lazily read extras and places it
 * in fl_add_device. A right title-bar click shows a confirmation dialog whose confirm button calls
 * fragment.save(). Because fragment is lateinit, onRightClick depends on initView having run
 * first.
 */
package com.zallavia.local.ui.collectorconfig

import android.view.View
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.app.vm.vm.BaseVM
import com.hjq.demo.ui.dialog.MessageDialog

/**
 *  设备或者模块的新增编辑页面，内部为AddDeviceFragment，根据fromItem、deviceType、deviceId获取数据填充
 */
class AddDeviceContentActivity : AppVmActivity<BaseVM>() {

    /**
     * 设备类型，默认为1
     */
    val mDeviceType by lazy { intent.getIntExtra("deviceType", 1) }
    /**
     * Index defaults to 0 and id to 0L when the extras are absent.
     */
    val mDeviceIndex by lazy { intent.getIntExtra("deviceIndex", 0) }
    val mDeviceId by lazy { intent.getLongExtra("deviceId", 0L) }
    /**
     * A missing title becomes "", so setTitle never receives null.
     */
    val mDeviceTitle by lazy { (intent.getStringExtra("deviceTitle") ?: "") }
    //是否是来自设备列表的item点击事件
    val mFromItem by lazy { intent.getBooleanExtra("fromItem", false) }

    override fun getLayoutId(): Int {
        return R.layout.activity_add_device_content
    }

    override fun initView() {
        setTitle(mDeviceTitle)
        // The fifth argument is always the literal 0, independent of the intent.
        fragment = AddDeviceFragment.newInstance(
            mDeviceType,
            mDeviceIndex,
            mDeviceId,
            mDeviceTitle,
            0,
            fromItem = mFromItem
        )
        replaceFragment(R.id.fl_add_device, fragment)
        initListener()
    }

    /**
     * Assigned only in initView; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var fragment: AddDeviceFragment
    override fun initData() {

    }

    private fun initListener() {

    }

    override fun onRightClick(view: View) {
        MessageDialog.Builder(this)
            .setTitle(getString(R.string.公共_温馨提示))
            .setMessage(getString(R.string.健康诊断_确认保存设置) + "?")
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            .setListener(object : MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    // Saving is delegated entirely to the fragment; the cancel branch performs no
                    // action.
                    fragment.save()
                }

                override fun onCancel(dialog: BaseDialog?) {

                }
            })
            .show()
    }
}
