package com.zallavia.main.ui.homeagent.agentmanager.detail.bean

/** A country and its dialling code. */
class CountryCodeBean {
    @JvmField var name: String? = null
    @JvmField var tel: String? = null

    fun setName(name: String?) { this.name = name }
    fun setTel(tel: String?) { this.tel = tel }
}
