/*
 * Room access to cached waves by their deviceSnAndTime key; insert replaces a row with the same
 * key, and get returns null when none exists.
 */
package com.zallavia.local.ui.faultrecord.util;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.zallavia.local.ui.faultrecord.bean.FaultWaveBean;

/** 已读出的录波通道波形 */
@Dao
public interface FaultRecordDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(FaultWaveBean bean);

    @Query("SELECT * FROM fault_wave WHERE deviceSnAndTime = :key")
    FaultWaveBean get(String key);
}
