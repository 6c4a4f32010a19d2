/*
 * Implements MapInitService by marking the map services SDK's privacy notice as shown and agreed
 * for the given context. A null context is skipped, and mapInit does nothing.
 */
package com.map.gaodemap.base

import android.content.Context
import com.amap.api.services.core.ServiceSettings
import com.hjq.base.MapInitService

open class GaodeMapInitService : MapInitService {
    override fun init(context: Context?) {
        context?.let {
            ServiceSettings.updatePrivacyShow(it, true, true);
            ServiceSettings.updatePrivacyAgree(it, true);
        }
    }

    override fun mapInit() {
    }
}
