/*
 * Lets the user pick or type a search keyword and hands it back to the caller with RESULT_OK, as
 * the "keyword" extra on the launching intent. initView reads searchType and inputKey from the
 * intent, sets the input limit, attaches the adapter and loads the saved history. initListener
 * then wires the search, clear and back icons and the keyboard search action. History is read and
 * written only through the view model, keyed by searchType, and after each write the adapter gets
 * a freshly loaded list.
 */
package com.zallavia.main.common.ui.search

import android.app.Activity
import android.text.InputFilter
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.widget.view.ClearEditText
import com.zallavia.main.ui.device.FlowLayoutManager
import com.zallavia.main.util.ClickUtil
import com.zallavia.main.util.EmojiFilter

class SearchHistoryActivity : AppVmActivity<SearchHistoryVm>() {

    val ivBack: AppCompatImageView? by lazy { findViewById(R.id.iv_search_history_back) }

    val etSearch: ClearEditText? by lazy { findViewById(R.id.et_search) }

    val ivSearch: AppCompatImageView? by lazy { findViewById(R.id.iv_search_search) }

    val ivClear: AppCompatImageView? by lazy { findViewById(R.id.iv_search_clear) }

    val rvSearchHistory: RecyclerView? by lazy { findViewById(R.id.rv_search_history) }

    val searchAdapter: SearchHistoryAdapter by lazy { SearchHistoryAdapter() }
    /**
     * Falls back to 1 when the intent has no "searchType". It selects both the input limit and
     * which saved list is shown and updated.
     */
    private var searchType = 1  //搜素类型
    private var inputKey = "" //input edittext text

    override fun getLayoutId(): Int {
        return R.layout.activity_search_history
    }

    override fun initView() {
        searchType = intent.getIntExtra("searchType",1)
        inputKey = intent.getStringExtra("inputKey") ?: ""
        // Types 1, 2 and 3 limit input to 20 characters. Any other value, 0 included, allows 60.
        // EmojiFilter is added in every case.
        when(searchType){
            1-> etSearch?.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(20), EmojiFilter()) //最大可输入20位长度
            2->etSearch?.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(20), EmojiFilter())
            3->etSearch?.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(20), EmojiFilter())
            else-> etSearch?.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(60), EmojiFilter())
        }

        rvSearchHistory?.apply {
            setHasFixedSize(true)
            layoutManager= FlowLayoutManager()
            adapter=searchAdapter
        }
        // Tapping an entry moves it to the front of the saved list, then returns it just like a
        // typed search.
        searchAdapter.setOnItemClickListener{adapter, view, position ->
           val keyword= searchAdapter.getItem(position)
            mCurrentVM?.setHistory(keyword,searchType)
            searchAdapter.setNewInstance(mCurrentVM?.getHistory(searchType))
            setResult(Activity.RESULT_OK,intent.putExtra("keyword",keyword))
            finish()
        }

        // Prefills the box with the caller's keyword before the saved list for searchType is
        // loaded.
        etSearch?.setText(inputKey)
        setHistoryData(searchType)
        initListener()
    }

    private fun initListener() {
        ClickUtil.applySingleDebouncing(ivSearch, View.OnClickListener {
            val keyword = etSearch?.text.toString().trim()
            // Blank input is not saved, but it is still returned, so the caller receives "".
            if (keyword.length>0){
                mCurrentVM?.setHistory(keyword,searchType)
            }
            searchAdapter.setNewInstance(mCurrentVM?.getHistory(searchType))
            setResult(Activity.RESULT_OK,intent.putExtra("keyword",keyword))
            finish()
        })
        ClickUtil.applySingleDebouncing(ivClear, View.OnClickListener {
            mCurrentVM?.deleteHistory(searchType)
            searchAdapter.setNewInstance(mCurrentVM?.getHistory(searchType))
        })
        ClickUtil.applySingleDebouncing(ivBack, View.OnClickListener {
            var keyword = etSearch?.text.toString().trim()
            // A result is set only when the box is empty. If text was typed, the activity closes
            // without setResult, and that text is not returned.
            if (keyword.length ==0){
                setResult(Activity.RESULT_OK,intent.putExtra("keyword",keyword))
            }
            finish()
        })
        etSearch?.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            //按回车键时应该执行的操作
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val keyword = etSearch?.text.toString().trim()
                if (keyword.length>0){
                    mCurrentVM?.setHistory(keyword,searchType)
                }
                searchAdapter.setNewInstance(mCurrentVM?.getHistory(searchType))
                setResult(Activity.RESULT_OK,intent.putExtra("keyword",keyword))
                finish()
            }
            // Returning false lets default editor-action handling run as well.
            false
        })
    }




    override fun initData() {
    }

    fun setHistoryData(searchType: Int){
        val history: ArrayList<String> = mCurrentVM.getHistory(searchType)
        searchAdapter.setNewInstance(history)
    }




}
