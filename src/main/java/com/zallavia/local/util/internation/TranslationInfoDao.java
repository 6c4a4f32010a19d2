/*
 * Room access to the translation table. getAll reads every row. insertOrUpdate writes a batch, and
 * a row whose code already exists is replaced whole, so null columns overwrite stored text.
 */
package com.zallavia.local.util.internation;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

/** 国际化词条表 */
@Dao
public interface TranslationInfoDao {
    @Query("SELECT * FROM translation")
    List<TranslationBean> getAll();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertOrUpdate(List<TranslationBean> beans);
}
