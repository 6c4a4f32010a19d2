/*
 * Request listing data dictionary entries; dictionaryType selects which type of entries to return.
 */
package com.zallavia.main.ui.homeagent.collectmanager.api

import com.hjq.http.config.IRequestApi

class ListBsDataDictionary: IRequestApi {

    override fun getApi(): String {
        return "/bsDataDictionary/listBsDataDictionary"
    }

    var dictionaryType: String? = null
}
