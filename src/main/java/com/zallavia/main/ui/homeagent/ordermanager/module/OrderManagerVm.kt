package com.zallavia.main.ui.homeagent.ordermanager.module

import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.zallavia.main.ui.homeagent.main.action.HomeAgentAction

/** The work-order hub only links to its lists; it has no data of its own. */
class OrderManagerVm : BaseVM() {
    val mAction = BaseLiveData<HomeAgentAction>()
}
