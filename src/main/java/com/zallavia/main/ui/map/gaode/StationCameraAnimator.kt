/*
 * After a one-second pause, moves the activity's map camera to the bean's position at zoom 15.
 * activity.cameraListener is cleared before the move and set again afterwards.
 */
package com.zallavia.main.ui.map.gaode

import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.model.LatLng
import com.map.gaodemap.addstation.bean.StationInfoBean
import kotlinx.coroutines.delay

class StationCameraAnimator(
    private val activity: AddStationGaodeActivity,
    private val bean: StationInfoBean?
) {
    /**
     * Must be called from a coroutine. A null bean falls back to latitude and longitude 0.0.
     */
    suspend fun animate() {
        delay(1000)
        activity.map?.map?.setOnCameraChangeListener(null)
        activity.map?.map?.animateCamera(
            CameraUpdateFactory.newLatLngZoom(
                LatLng(bean?.latitude ?: 0.0,bean?.longitude ?: 0.0),
                15f
            )
        )
        activity.map?.map?.setOnCameraChangeListener(activity.cameraListener)
    }
}
