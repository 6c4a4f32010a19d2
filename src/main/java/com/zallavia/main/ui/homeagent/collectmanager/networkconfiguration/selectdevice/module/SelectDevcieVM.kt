package com.zallavia.main.ui.homeagent.collectmanager.networkconfiguration.selectdevice.module

import com.hjq.demo.app.vm.vm.BaseVM

/** The collector picker and the result screen keep their state in the screen itself. */
class SelectDevcieVM : BaseVM()
