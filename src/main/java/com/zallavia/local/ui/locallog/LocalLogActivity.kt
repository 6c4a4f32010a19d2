/*
 * Shows the locally stored log entries in a list and lets the user filter or wipe them. initView
 * attaches a LogAdapter and loads every entry. The title bar's right button opens the filter
 * dialog, seeded with the current type and content. A choice made there is stored back into this
 * activity's fields and triggers a reload. Choosing delete in that dialog leads to a confirmation
 * that clears both the store and the list.
 */
package com.zallavia.local.ui.locallog

import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.ui.dialog.MessageDialog
import com.zallavia.local.ui.locallog.adapter.LogAdapter
import com.zallavia.local.ui.locallog.bean.LocalLogBean
import com.zallavia.local.ui.locallog.dialog.LocalLogFilterDialog
import com.zallavia.local.ui.locallog.listener.LogListener
import com.zallavia.local.ui.locallog.util.SaveLogUtil
import com.zallavia.main.ui.login.LoginVm

class LocalLogActivity : AppVmActivity<LoginVm>() {

    val rvLog: RecyclerView? by lazy { findViewById<RecyclerView>(R.id.rvLog) }
    var adapter: LogAdapter? = null

    override fun getLayoutId(): Int = R.layout.activity_local_log

    override fun initView() {
        adapter = LogAdapter(mContext)
        rvLog?.adapter = adapter
        // The first load runs with type -1 and empty content, so refreshData takes the unfiltered
        // branch.
        refreshData()
    }

    override fun onRightClick(view: View) {
        super.onRightClick(view)
        showFilterDialog()
    }
    private fun showFilterDialog() {
        LocalLogFilterDialog.Builder(mContext,getLifecycleOwner()).setData(type,content).setListener(object :LocalLogFilterDialog.OnListener{
            override fun onDelete(dialog: BaseDialog?) {
                dialog?.dismiss()
                // The filter dialog is dismissed first and the confirmation is posted 300 ms
                // later, so it opens after the filter dialog has closed.
                postDelayed({ showDeleteDialog() }, 300)
            }

            override fun onSelected(dialog: BaseDialog?, type: Int, content: String) {
               // Keeping the choice here lets the next showFilterDialog call reopen the dialog
               // with the same type and text.
               this@LocalLogActivity.type=type
                this@LocalLogActivity.content=content
                refreshData()
            }

        }).show()

    }

    private fun refreshData(){
        // The list is unfiltered only when no type is chosen (zero or below) and the text is
        // empty. For example, type -1 with content "abc" still takes the filtered branch.
        if(type<=0 && TextUtils.isEmpty(content)){
            SaveLogUtil.getLocalLogs(object : LogListener {
                override fun getLocalLogs(log: List<LocalLogBean>) {
                    // Each result list arrives through the listener and is copied into a mutable
                    // list that replaces the adapter's data.
                    adapter?.setData(log.toMutableList())
                }
            })

        }else{
            SaveLogUtil.getLocalLogs(type, content, object :LogListener{
                override fun getLocalLogs(log: List<LocalLogBean>) {
                    adapter?.setData( log.toMutableList())
                }

            })
        }
    }
    private fun showDeleteDialog(){
        MessageDialog.Builder(mContext)
            .setTitle(getString(R.string.公共_温馨提示))
            .setMessage(getString(R.string.公共_删除))
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            .setListener(object : MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    // Clears the stored log and then empties the list directly, without reloading
                    // from the store.
                    SaveLogUtil.clearLocalLog()
                    adapter?.clearData()
                }
                override fun onCancel(dialog: BaseDialog?) {

                }
            })
            .show()
    }

    override fun initData() {

    }

    /**
     * -1 means no type filter. These values outlive each dialog instance and are passed back to it
     * through setData.
     */
    private var type:Int=-1
    private var content:String=""
}
