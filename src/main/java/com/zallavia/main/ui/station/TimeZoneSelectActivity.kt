/*
 * Lets the user pick a time zone from TimeZoneUtil's list and hands it back to the caller. The
 * full list is kept in mTimeZoneList, and typing filters it into a fresh list that the adapter
 * shows. Clearing the field restores the full list. Tapping a row sets RESULT_OK with the zone id,
 * offset and description, then finishes.
 */
package com.zallavia.main.ui.station

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hjq.base.util.TimeZoneUtil
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.app.vm.vm.BaseVM
import com.hjq.widget.view.ClearEditText

class TimeZoneSelectActivity: AppVmActivity<BaseVM>() {

    val etSearch by lazy {
        findViewById<ClearEditText>(R.id.et_search)
    }

    val rvTimeZone by lazy {
        findViewById<RecyclerView>(R.id.rv_time_zone)
    }

    lateinit var timeZoneAdapter: TimeZoneAdapter

    /**
     * After initData this refers to the same list object as TimeZoneUtil.timeZoneList.
     */
    var mTimeZoneList = arrayListOf<TimeZoneUtil.TimeZoneBean>()

    override fun getLayoutId(): Int {
        return R.layout.activity_time_zone_select
    }

    override fun initView() {
        timeZoneAdapter = TimeZoneAdapter()
        rvTimeZone?.adapter = timeZoneAdapter
        rvTimeZone?.layoutManager = LinearLayoutManager(this)
        timeZoneAdapter.setEmptyView(R.layout.view_empty_or_error)

        initListener()
    }

    fun search(keyWord: String) {
        // Empty text shows the whole list again. Otherwise it keeps, in order, the rows whose desc
        // or offset contains the keyword as a case-sensitive substring; for example, "+08" keeps
        // any zone whose offset text includes "+08".
        if (keyWord.isEmpty()) {
            timeZoneAdapter.setNewInstance(mTimeZoneList)
        } else {
            val searchTimeZoneList = arrayListOf<TimeZoneUtil.TimeZoneBean>()
            mTimeZoneList.forEach {
                if (it.desc.contains(keyWord) || it.offset.contains(keyWord)) {
                    searchTimeZoneList.add(it)
                }
            }

            timeZoneAdapter.setNewInstance(searchTimeZoneList)
        }
    }

    private fun initListener() {
        etSearch?.setOnClearListener(object: ClearEditText.OnClearListener {
            override fun onClear() {
                timeZoneAdapter.setNewInstance(mTimeZoneList)
            }
        })

        etSearch?.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                search(s.toString())
            }
        })

        timeZoneAdapter.setOnItemClickListener { adapter, view, position ->
            val bean = adapter.getItem(position) as TimeZoneUtil.TimeZoneBean
            setResult(RESULT_OK, intent.putExtra("timeZone", bean.timezone))

            // A new Intent carries all three extras, and this result, set last before finish, is
            // what the caller receives.
            val intent = Intent()
            intent.putExtra("timeZone", bean.timezone)
            intent.putExtra("timeOffset", bean.offset)
            intent.putExtra("timeDesc", bean.desc)

            setResult(RESULT_OK, intent)
            finish()
        }
    }

    override fun initData() {
        // initView must have run first, because timeZoneAdapter is lateinit and is assigned there.
        mTimeZoneList = TimeZoneUtil.timeZoneList
        timeZoneAdapter.setNewInstance(mTimeZoneList)
    }
}
