/*
 * Base fragment that re-registers itself with TemporaryLoopDataUtil through a SoftReference on
 * every resume, including the first, so the utility can call loopDataNotify on it without holding
 * it strongly; the other listener hooks get do-nothing or false defaults that subclasses can
 * override.
 */
package com.zallavia.local.base

import com.hjq.base.util.loopdata.LoopDataListener
import com.hjq.base.util.loopdata.TemporaryLoopDataUtil
import com.hjq.demo.app.vm.ui.AppVmFragment
import com.hjq.demo.app.vm.vm.BaseVM
import com.zallavia.local.base.keyevent.LocalListener
import com.zallavia.local.base.keyevent.bean.LocalEventBean
import timber.log.Timber
import java.lang.ref.SoftReference

abstract class LocalVmFragment<vm : BaseVM> : AppVmFragment<vm>(), LocalListener,LoopDataListener {

    override fun onFragmentResume(first: Boolean) {
        super.onFragmentResume(first)
        Timber.tag("DDDD").d("onFragmentResume："+this)
        //页面恢复时将当前页面注册进TemporaryLoopDataUtil
            TemporaryLoopDataUtil.setLoopDataListener(SoftReference(this))
    }

    /**
     * Empty by default, so pages that ignore local events need not override it.
     */
    override fun dealLocalInfo(event: LocalEventBean) {}

    override fun isIgnoreNetworkChange(): Boolean {
        return false
    }

    override fun isIgnoreKC541Heartbeat(): Boolean {
        return false
    }

    override fun loopDataNotify() {
        Timber.tag("DDDD").d("准备轮训临时队列："+this)
    }

}
