/*
 * Shows the notification list with pull-to-refresh and load-more, fed by MessageVm through
 * string-keyed action events. initData requests the first page and registers the observer. The
 * refresh listener sets clearOnLoad so the success handler replaces mData instead of appending to
 * it. An empty page turns load-more off until the next refresh. Tapping an item marks it read
 * locally, opens MessageDetailActivity for most action kinds with the item serialized as JSON, and
 * asks the view model to record the read status.
 */
package com.zallavia.main.ui.home.message

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.app.vm.vm.DataObserver
import com.zallavia.main.common.bean.MsgNotiItem
import com.zallavia.main.ui.home.message.adapter.MessageAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.yanzhenjie.recyclerview.SwipeRecyclerView

class MessageActivity: AppVmActivity<MessageVm>() {
    /**
     * Both views are resolved on first access and throw if the id is absent, so they must not be
     * touched before the layout is in place.
     */
    val rlMessage by lazy { findViewById<SwipeRecyclerView>(R.id.rl_message)!! }
    val rlMessageRefresh by lazy { findViewById<SmartRefreshLayout>(R.id.rl_message_refresh)!! }

    override fun getLayoutId(): Int {
        return R.layout.activity_message
    }

    override fun initView() {
        initAdapter()
    }

    /**
     * Becomes true on the first successful load that is not an empty page.
     */
    var hasEmptyView = false

    lateinit var mAdapter: MessageAdapter
    private fun initAdapter() {
        mAdapter = MessageAdapter()
        rlMessage.layoutManager = LinearLayoutManager(this)
        rlMessage.adapter = mAdapter

        // 设置骨架屏布局 设置骨架屏项
        mAdapter.setEmptyView(R.layout.item_message_skeleton)

        rlMessageRefresh.setOnRefreshLoadMoreListener(object :OnRefreshLoadMoreListener{
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Every request in this screen uses a page size of 10 rows.
                mCurrentVM.loadMessage(lifecycleOwner, mContext, 10, isFresh = false)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // The success handler appends to mData, so refreshing without clearing would
                // duplicate rows; it clears mData first when this flag is set. Load-more is
                // re-enabled because an empty page turns it off.
                clearOnLoad = true
                rlMessageRefresh.setEnableLoadMore(true)
                mCurrentVM.loadMessage(lifecycleOwner, mContext, 10, isFresh = true)
            }
        })

        // The item is marked read at once, so the row redraws before any detail page opens.
        // Handling then branches on notificationStatus and on the action prefix.
        mAdapter.setOnItemClickListener{adapter,_,position->
            val item = mAdapter.getItem(position)

            // 直接标为已读
            item.readingStatus = 1
            mAdapter.notifyItemChanged(position)

            // A withdrawn item (status 1) only records its read status and shows a toast.
            // Returning here also skips the update call at the end, so it is not sent twice.
            if(item.notificationStatus==1){
                mCurrentVM.updateMessageReadStatue(lifecycleOwner, mContext, item.notificationId)
                ToastUtils.showShort(getString(R.string.消息中心_公告已撤回))
                return@setOnItemClickListener
            }

            val action = item.action ?: ""
            // Prefixes are matched ignoring case. Work-order and inverter-task actions open
            // nothing but still reach the read-status update below.
            if(action.startsWith("action_announcement",true)){
                val intent = Intent(this.activity, MessageDetailActivity::class.java)
                intent.putExtra("msg", GsonUtils.toJson(item))
                this.startActivity(intent)

                item.readingStatus = 1

                mAdapter.notifyItemChanged(position)
            }else if(action.startsWith("action_work_order",true)){
                // work orders open no detail page
            }else if(action.startsWith("action_iv_task",true)){
                // inverter tasks open no detail page
            }else if(action.startsWith("action_upgrade",true)){
                val data = action.split("#")

                val intent = Intent(this.activity, MessageDetailActivity::class.java)
                intent.putExtra("msg", GsonUtils.toJson(item))
                this.startActivity(intent)

                item.readingStatus = 1

                mAdapter.notifyItemChanged(position)
            }else if(action.startsWith("action_timezone_setting",true)){
                val intent = Intent(this.activity, MessageDetailActivity::class.java)
                intent.putExtra("msg", GsonUtils.toJson(item))
                // This is the only branch that passes showUpgrade to the detail page.
                intent.putExtra("showUpgrade",true)
                this.startActivity(intent)

                item.readingStatus = 1

                mAdapter.notifyItemChanged(position)
            }
            else {
                val intent = Intent(this.activity, MessageDetailActivity::class.java)
                intent.putExtra("msg", GsonUtils.toJson(item))
                this.startActivity(intent)

                item.readingStatus = 1

                mAdapter.notifyItemChanged(position)
            }

            // This call is reached for every item that was not withdrawn, whatever its action.
            mCurrentVM.updateMessageReadStatue(lifecycleOwner, mContext, item.notificationId)
        }

    }



    override fun initData() {
        mCurrentVM.loadMessage(lifecycleOwner, mContext, 10, isFresh = true)

        initObserver()
    }

    /**
     * Holds every page loaded so far and is handed to the adapter when it is not empty.
     */
    var mData:ArrayList<MsgNotiItem.MsgNotiSubItem> = ArrayList()

    /**
     * Set by a refresh so the next successful load replaces mData instead of appending.
     */
    private var clearOnLoad = false
    private fun initObserver() {
        mCurrentVM.action.observe(this, DataObserver { t ->
            when(t.action){
                "showToast"->{
                    toast(t.msg as String)
                }
                "startWaiting"->{
                    showDialog()
                }
                "stopWaiting"->{
                    hideDialog()
                }
                "action_load_message_success"->{
                    // The cast is unchecked. It gives null when msg is not an ArrayList; null
                    // appends nothing and is not treated as an empty page.
                    val homeData = (t.msg as? ArrayList<MsgNotiItem.MsgNotiSubItem>)

                    // An empty page finishes load-more after a 300 ms delay; any other result
                    // finishes it at once.
                    if(homeData!=null && homeData.size==0) {
                        rlMessageRefresh.finishLoadMore(300)
                    }else{
                        rlMessageRefresh.finishLoadMore()
                    }

                    if (clearOnLoad) {
                        clearOnLoad = false
                        mData.clear()
                    }
                    mData.addAll(homeData ?: ArrayList<MsgNotiItem.MsgNotiSubItem>())

                    // An empty page means there is no more data. Load-more stays disabled until
                    // onRefresh re-enables it, and the adapter is not given mData here.
                    if(homeData!=null && homeData.size==0){
                        rlMessageRefresh.setEnableLoadMore(false)
                    }else{
                        if(mData.isNotEmpty()){
                            mAdapter.setNewInstance(mData)
                        }
                        // Once hasEmptyView is set, this replacement is skipped.
                        if (!hasEmptyView) { // 第一次进去
                            hasEmptyView = true

                            // 移除骨架屏
                            mAdapter.setEmptyView(R.layout.view_empty_or_error)
                        }
                    }
                    // This runs on every success, so after any successful response, including an
                    // empty page, the skeleton is replaced by the empty or error layout.
                    mAdapter.setEmptyView(R.layout.view_empty_or_error)

                    mAdapter.notifyDataSetChanged()
                    rlMessageRefresh.finishRefresh()
                }

                "action_load_message_error"->{
                    toast(t.msg as String)
                    // Resetting the flag means a failed refresh keeps the old rows, and the next
                    // success appends to them.
                    clearOnLoad = false
                    rlMessageRefresh.finishRefresh()
                    rlMessageRefresh.finishLoadMore()
                }
            }
        })
    }
}
