package com.zallavia.main.ui.device.rundata

/**
 * One point of a status-data block: a run-data point, read again by the run data screen's search.
 */
class DeviceRunDataBlockItem : DeviceRunDataItem()
