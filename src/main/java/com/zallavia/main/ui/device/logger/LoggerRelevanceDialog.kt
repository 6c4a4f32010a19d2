/*
 * Shows a bottom-animated dialog listing a logger's inverters as a tree, with the adapter chosen
 * by the logged-in user's role. While shown, the builder is registered on EventBus and handles a
 * DeviceAction that asks to follow or unfollow a device. It confirms through a MessageDialog,
 * posts the new state as another DeviceAction and updates the matching node in place. Tapping a
 * root node opens DeviceDetailActivity for that device and station. After each setList call, a
 * one-shot layout listener posts a Runnable that caps the list height at three quarters of the
 * screen.
 */
package com.zallavia.main.ui.device.logger

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.node.BaseNode
import com.hjq.base.BaseDialog
import com.hjq.base.action.AnimAction
import com.hjq.demo.R
import com.hjq.demo.aop.SingleClick
import com.hjq.demo.ui.dialog.MessageDialog
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.ui.device.DeviceAction
import com.zallavia.main.ui.device.detail.DeviceDetailActivity
import com.zallavia.main.ui.device.inverter.node.InverterItemNode
import com.zallavia.main.ui.device.inverter.node.InverterNodeAdapter
import com.zallavia.main.ui.device.inverter.node.InverterRootNode
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Outer class only groups the Builder and the OnListener callback type.
 */
class LoggerRelevanceDialog {

    class Builder(context: Context) : BaseDialog.Builder<Builder>(context),
        View.OnLayoutChangeListener, Runnable {
        /**
         * Lazy, so the lookup first happens in init after setContentView has inflated the layout
         * that holds this id.
         */
        private val recyclerView by lazy {
            findViewById<RecyclerView>(R.id.rv_menu_list)
        }

        private var listener: OnListener<Any>? = null
        /**
         * Stays 0 unless setStationId is called, and is then passed as 0 in the detail Intent.
         */
        private var stationId:Long = 0
        private var autoDismiss = true


        var adapter: InverterNodeAdapter? = null

        init {
            setContentView(R.layout.logger_relevance_dialog)
            setAnimStyle(AnimAction.ANIM_BOTTOM)
            // Checks registration first, because dismiss() below may already have unregistered
            // this builder.
            addOnDismissListener {
                if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
            }

            // Customers get an adapter whose first flag is true and other roles get false; the
            // second flag is false for both.
            adapter = if (LocalUserManager.getmRole() == LocalUserManager.ROLE.CUSTOMER) {
                //客户
                InverterNodeAdapter(true,false)
            } else {
                //安调
                InverterNodeAdapter(false,false)
            }
            // Shown by the adapter whenever its data list is empty.
            adapter!!.setEmptyView(R.layout.view_empty_or_error)
            recyclerView?.layoutManager = LinearLayoutManager(context)
        }

        override fun setGravity(gravity: Int): Builder {
            // Centered dialogs switch to a scale animation; other gravities keep the bottom
            // animation set in init.
            if (gravity == Gravity.CENTER_VERTICAL || gravity == Gravity.CENTER) {
                setAnimStyle(AnimAction.ANIM_SCALE)
            }
            super.setGravity(gravity)
            return this
        }


        fun setAutoDismiss(dismiss: Boolean): Builder {
            autoDismiss = dismiss
            return this
        }

        fun setListener(listener: OnListener<*>?): Builder {
            this.listener = listener as OnListener<Any>?
            return this
        }

        fun setStationId(stationId:Long):Builder{
            this.stationId = stationId
            return this
        }

        fun setList(list: MutableList<BaseNode>): Builder {

            // The adapter is attached here rather than in init, and each call adds one layout
            // listener that later sizes the list.
            adapter?.setNewInstance(list)
            recyclerView?.adapter = adapter
            recyclerView?.addOnLayoutChangeListener(this)
            return this
        }

        @SingleClick
        override fun onClick(v: View) {
            // When autoDismiss is false, clicks leave the dialog open.
            if (autoDismiss) {
                dismiss()
            }
        }

        override fun create(): BaseDialog {
            // Attaches the item click handler to the adapter built in init before the dialog
            // itself is created.
            initListener()
            return super.create()
        }

        override fun show() {
            // EventBus rejects registering the same subscriber twice, so repeated show() calls
            // must skip registration.
            if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
            super.show()
        }

        override fun dismiss() {
            EventBus.getDefault().unregister(this)
            super.dismiss()
        }


        /**
         * Runs on the main thread because the handler opens another dialog.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onEvent(deviceAction: DeviceAction) {

            if(deviceAction.action == "ACTION_START_COLLECT_FROM_DIALOG") {
                // msg must be a list of three numeric strings: device id, current follow status
                // and position. For example, ["1001","1","3"] gives device 1001 with status 1, so
                // an unfollow prompt is shown.
                var list = deviceAction.msg as ArrayList<String>
                var deviceId = list[0].toLong()
                var inverterMode = list[1].toInt()
                var pos = list[2].toInt()
                showCollectDialog(deviceId,inverterMode,pos)
            }
        }


        /**
         * 显示收藏弹窗
         */
        private fun showCollectDialog(deviceId: Long, collectStatue:Int, pos:Int){

            // Defaults to a follow request; only status 1 turns it into an unfollow request with
            // different text.
            var goCollect = true
            var title = getString(R.string.公共_温馨提示)
            var content  = getString(R.string.确认关注设备)
            if(collectStatue == 1 ){//当前已收藏  需要取消收藏
                goCollect = false
                title = getString(R.string.公共_温馨提示)
                content = getString(R.string.取消关注设备)
            }
            MessageDialog.Builder(context)
                .setTitle(title)
                .setMessage(content)
                .setConfirm(getString(R.string.弹窗_确定))
                .setCancel(getString(R.string.弹窗_取消))
                .setListener(object : MessageDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?) {
                        // Payload is [id, "1" to follow or "0" to unfollow]; the actual update is
                        // left to whichever subscriber handles this action.
                        val list = ArrayList<String>()
                        list.add(deviceId.toString())//设备id
                        list.add(if (goCollect) "1" else "0")//状态
                                //调用更新状态
                        EventBus.getDefault().post(DeviceAction("ACTION_COLLECT_IN_LOGGER", list))

                        // The local node is changed right after posting, without waiting for any
                        // result of the update.
                        var resultCollect = goCollect
                        if(adapter!=null){
                            var node = adapter!!.data
                            if(node!=null){
                                for((pos, nodeOne) in node.withIndex()){
                                    if(nodeOne is InverterRootNode){
                                        var deviceSn = nodeOne.deviceId
                                        // Root ids are strings, so the Long id is compared as
                                        // text; only the first child of a matching root is
                                        // updated, and only if it is an InverterItemNode.
                                        if(deviceSn == deviceId.toString()) {
                                            //如果是当前的Id 拿到设备的第一个子节点
                                            var nodeTwo = nodeOne.childNode
                                            if(nodeTwo != null && nodeTwo.size > 0) {
                                                var nodeThree = nodeTwo[0]
                                                if(nodeThree is InverterItemNode){
                                                    nodeThree.followed = if (resultCollect) 1 else 0
                                                    // Redraws the whole list so the changed follow flag
                                                    // is shown.
                                                    adapter?.notifyDataSetChanged()
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }



                        dialog?.dismiss()

                    }

                    override fun onCancel(dialog: BaseDialog?) {
                        dialog?.dismiss()

                    }
                })
                .show()
        }


        private fun initListener(){
            adapter?.setOnItemClickListener { adapter, _, position ->
                if(adapter.getItem(position) is InverterRootNode){
                    val inverterRoot = adapter.getItem(position) as InverterRootNode
                    val intent = Intent(this.context, DeviceDetailActivity::class.java)
                    intent.run {
                        putExtra("deviceId", inverterRoot.deviceId)
                        putExtra("deviceType", inverterRoot.deviceType)
                        putExtra("deviceName", inverterRoot.deviceName)
                        putExtra("stationId", stationId)
                        context.startActivity(this)
                    }
                }
            }
        }


        override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
            // 延迟到布局完成后再调整列表高度
            recyclerView?.removeOnLayoutChangeListener(this)
            post(this)
        }

        override fun run() {
            // Without a list view there is nothing to resize.
            val layoutParams = recyclerView?.layoutParams ?: return
            // 如果超过屏幕高度的3/4
            if (recyclerView?.height!! > screenHeight / 4 * 3) {
                // 修改 RecyclerView 的高度为屏幕的高度的3/4
                if (layoutParams.height != screenHeight / 4 * 3) {
                    // The cap uses integer division before multiplying. For a 2400 px screen the
                    // cap is 1800; for 2399 px it is 599 * 3 = 1797.
                    layoutParams.height = screenHeight / 4 * 3
                    recyclerView?.layoutParams = layoutParams
                }
            } else {
                // 取消之前设置的高度
                if (layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                    // A list that is shorter goes back to wrap_content, undoing any earlier cap.
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    recyclerView?.layoutParams = layoutParams
                }
            }
        }

        /**
         * Read on each access from the display metrics in pixels.
         */
        private val screenHeight: Int
            get() = resources.displayMetrics.heightPixels
    }

    /**
     * 点击事件监听器
     */
    interface OnListener<T> {

        /**
         * 选择条目时回调
         */
        fun onSelected(dialog: BaseDialog, position: Int, data: T)

        /**
         * 点击取消时回调
         */
        fun onCancel(dialog: BaseDialog) {}
    }


}
