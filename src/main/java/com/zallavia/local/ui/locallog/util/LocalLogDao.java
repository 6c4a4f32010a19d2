/*
 * Room access to local_log: insert a row, read all rows or rows by type and keyword with newest
 * first, and delete every row.
 */
package com.zallavia.local.ui.locallog.util;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.zallavia.local.ui.locallog.bean.LocalLogBean;

import java.util.List;

/** 本地通讯日志 */
@Dao
public interface LocalLogDao {
    @Insert
    void insert(LocalLogBean bean);

    @Query("SELECT * FROM local_log ORDER BY time DESC")
    List<LocalLogBean> getAll();

    /**
     * The keyword sits between % signs, so an empty keyword matches every row of that type whose
     * data is not null.
     */
    @Query("SELECT * FROM local_log WHERE type = :type AND data LIKE '%' || :keyword || '%' ORDER BY time DESC")
    List<LocalLogBean> find(int type, String keyword);

    @Query("DELETE FROM local_log")
    void clear();
}
