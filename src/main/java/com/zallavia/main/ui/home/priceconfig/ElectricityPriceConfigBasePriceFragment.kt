/*
 * Shows and edits two electricity prices (the grid price and the subsidy price) and the currency
 * for the price configuration held in a shared ElectricityPriceConfigVm. refreshData copies the
 * view model's priceSettingBean into the text views, formatting each price to four decimal places.
 * Tapping a price row opens an input dialog whose confirmed value is written straight back into
 * that row's text view. When the view model's action LiveData emits ACTION_SAVE_START, the
 * observer copies the displayed prices into savePriceSettingSetConfigBean and then emits
 * ACTION_SAVE_TIME_PRICE_CONFIG. canEdit switches both rows between tappable and read-only.
 */
package com.zallavia.main.ui.home.priceconfig

import android.graphics.drawable.Drawable
import android.text.TextUtils
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.blankj.utilcode.util.ToastUtils
import com.hjq.base.BaseDialog
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.app.AppFragment
import com.hjq.demo.ui.dialog.InputDialog
import com.zallavia.main.common.bean.CommonItemEntity
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.util.ClickUtil
import com.zallavia.main.util.DecimalFormatUtil

class ElectricityPriceConfigBasePriceFragment : AppFragment<ElectricityPriceConfigActivity>() {

    companion object {

        /**
         * The view model is assigned directly to the field rather than passed through fragment
         * arguments; initData finishes the host activity when it is still null.
         */
        fun newInstance(vm: ElectricityPriceConfigVm): ElectricityPriceConfigBasePriceFragment {
            val instance = ElectricityPriceConfigBasePriceFragment()
            instance.mVm = vm
            return instance
        }

    }

    /**
     * Shared with the host activity, which owns the save flow and reacts to the actions this
     * fragment posts.
     */
    var mVm: ElectricityPriceConfigVm? = null


    /**
     * Each view lookup runs once on first access and is then cached; the !! throws if the
     * fragment's view or the id is missing.
     */
    val sbCurrency by lazy {
        mView?.findViewById<ConstraintLayout>(R.id.cl_elec_price_currency)!!
    }

    val sbStartPrice by lazy {
        mView?.findViewById<ConstraintLayout>(R.id.cl_elec_price_grid_price)!!
    }

    val sbSubsidePrice by lazy {
        mView?.findViewById<ConstraintLayout>(R.id.cl_elec_price_allowance_price)!!
    }

    val tvCurrency by lazy {
        mView?.findViewById<AppCompatTextView>(R.id.tv_elec_price_currency)!!
    }

    val tvStartPrice by lazy {
        mView?.findViewById<AppCompatTextView>(R.id.tv_elec_price_grid_price)!!
    }

    val tvSubsidePrice by lazy {
        mView?.findViewById<AppCompatTextView>(R.id.tv_elec_price_allowance_price)!!
    }


    /**
     * The setter refreshes the rows immediately, so toggling this at any time updates enabled
     * state and arrow icons.
     */
    var canEdit: Boolean = true
        set(value) {
            field = value
            refreshEditUI()
        }

    override fun getLayoutId(): Int {
        return R.layout.fragment_electricity_price_config_base_price
    }

    /**
     * Listeners are attached before the first refresh so the rows respond as soon as values
     * appear.
     */
    override fun initView() {
        initListener()
        refreshData()
    }

    private fun initListener() {

        ClickUtil.applySingleDebouncing(sbStartPrice) {
            // The grid price must be strictly positive (canBe0 = false), while the subsidy row
            // below accepts zero.
            priceInputDialog(getString(R.string.电价配置_上网电价), tvStartPrice.text.toString(), getString(R.string.电价配置_上网电价不能为0), canBe0 = false, listener = object : OnPriceDialogListener {
                override fun onConfirm(dialog: BaseDialog?, content: String?) {
                    tvStartPrice.text = content
                }
            })
        }

        ClickUtil.applySingleDebouncing(sbSubsidePrice) {
            priceInputDialog(getString(R.string.电价配置_补贴电价), tvSubsidePrice.text.toString(), getString(R.string.电价配置_补贴电价不能小于0), canBe0 = true, listener = object : OnPriceDialogListener {
                override fun onConfirm(dialog: BaseDialog?, content: String?) {
                    tvSubsidePrice.text = content
                }
            })
        }

    }

    override fun initData() {
        if (mVm == null) {
            ToastUtils.showShort(getString(R.string.公共_数据加载失败))
            attachActivity?.finish()
            return
        }
        initObserver()
        refreshEditUI()
    }

    private fun initObserver() {
        // Only ACTION_SAVE_START is handled here; the follow-up action this block posts passes
        // through the same observer and is ignored.
        mVm?.action?.observe(this) { bean ->
            when (bean.action) {
                "ACTION_SAVE_START" -> {
                    //获取数据
                    val saveData = mVm?.priceSettingBean?.value!!

                    //userId
                    mVm?.savePriceSettingSetConfigBean?.userId = saveData.userId
                    //userElecPriceId
                    mVm?.savePriceSettingSetConfigBean?.userElecPriceId = saveData.userElecPriceId
                    //op = 上网电价
                    mVm?.savePriceSettingSetConfigBean?.op = if (tvStartPrice.text != null) tvStartPrice.text.toString() else ""
                    //gp = 补贴电价
                    mVm?.savePriceSettingSetConfigBean?.gp = if (tvSubsidePrice.text != null) tvSubsidePrice.text.toString() else ""
                    //unit = 货币单位
                    mVm?.savePriceSettingSetConfigBean?.unit = saveData.unit

                    //调起保存至后台
                    mVm?.action?.value = ElectricityPriceConfigAction("ACTION_SAVE_TIME_PRICE_CONFIG")
                }
            }
        }

    }

    /**
     * Any exception is printed and aborts the rest of the refresh, so a failure in the currency
     * part leaves the price texts unchanged.
     */
    fun refreshData(userPriceConfig: Boolean = false) {
        try {

            // 设置 货币单位 文本。如果找不到对应的，则直接显示服务器设置的单位 unit
            if (mVm?.priceUnitList?.value != null) {
                //检查货币类型是否正确
                var currencyTypeEntity: CommonItemEntity? = null
                // When the unit list has not loaded, the currency text is left as it is and only
                // the prices are refreshed.
                val priceUnitList = mVm?.priceUnitList?.value   //从字典中获取
                if (LocalUserManager.isUserRole()) {//用户角色
                    val loginUser = LocalUserManager.getUser()
                    val currencyType = (loginUser?.currencyType) ?: ""  //用户配置

                    // User role matches the dictionary by name against the user's currencyType,
                    // while the administrator branch below matches by val against the stored unit.
                    currencyTypeEntity = priceUnitList?.firstOrNull { item ->
                        //系统配置信息有一条，中字典中找到了
                        item.name.toString() == currencyType
                    }
                    // For the user role, the stored unit is replaced by the dictionary val whose
                    // name matches the user's currency. When there is no match, the server unit is kept.
                    currencyTypeEntity?.`val`?.let { mVm?.priceSettingBean?.value?.unit = it }
                } else {//系统管理员
                    //根据类型获取货币单位
                    currencyTypeEntity = priceUnitList?.firstOrNull { item ->
                        item.`val`.toString() == mVm?.priceSettingBean?.value?.unit
                    }
                }

                //设置单位符号（正常情况下，if 会走进去，进不去，最后的else 会走进去）
                if (currencyTypeEntity != null && !TextUtils.isEmpty(currencyTypeEntity?.name)) {
                    // Shows the dictionary name when a match with a non-empty name exists;
                    // otherwise the raw stored unit is shown.
                    tvCurrency.text = currencyTypeEntity?.name
                } else {//兼容用户角色[未按说明操作的时候，会找不到货币类型，则直接显示服务器配置的货币]

                    tvCurrency.text = mVm?.priceSettingBean?.value?.unit //防止没有拿到单位符号时，直接显示未经处理的货币单位
                }

            }

            //赋值
            var value1 = mVm?.priceSettingBean?.value?.op?.let { it } ?: ""
            var value2 = mVm?.priceSettingBean?.value?.gp?.let { it } ?: ""
            //格式化
            if (!TextUtils.isEmpty(value1)) {
                // Empty prices stay empty instead of being shown as 0.0000.
                value1 = foramtPrice(value1)
            }
            if (!TextUtils.isEmpty(value2)) {
                value2 = foramtPrice(value2)
            }
            tvStartPrice.text = value1
            tvSubsidePrice.text = value2
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Receives the validated, four-decimal price from priceInputDialog.
     */
    interface OnPriceDialogListener {
        fun onConfirm(dialog: BaseDialog?, content: String?)
    }

    /**
     * 电价输入框
     */
    private fun priceInputDialog(
            title: String,
            defaultValue: String,
            be0Error: String = getString(R.string.电价配置_上网电价不能为0),
            canBe0: Boolean = false,
            listener: OnPriceDialogListener
    ) {

        // Auto-dismiss is off so the dialog stays open after a failed check; only a value that
        // passes every check dismisses it.
        InputDialog.Builder(requireContext())
                .setInputRegex("^([0-9]+)([.|0-9]{1,5})?\$")
                .setTitle(title)
                .setHint("eg : 1.0000")
                .setAutoDismiss(false)
                .setContent(defaultValue)
                .setConfirm(getString(R.string.弹窗_确定))
                .setCancel(getString(R.string.弹窗_取消))
                .setListener(object : InputDialog.OnListener {
                    // Checks run in order: empty or out-of-range value, more than one dot, then
                    // the 100000 ceiling on the value padded to four decimals.
                    override fun onConfirm(dialog: BaseDialog?, content: String) {
                        //校验
                        if (validFormat(content)) return

                        // For example, 1..2 splits into three parts and is rejected, 12 splits
                        // into one part and becomes 12.0000, and 1.5 is formatted with the pattern
                        // 0.0000.
                        val decimalPointCount = content.split(".")   //统计小数点
                        if (decimalPointCount.size > 2) {//小数点过多
                            ToastUtils.showShort(getString(R.string.公共_格式错误))
                            return
                        }

                        var tempValue = ""
                        if (decimalPointCount.size == 1) {//没有小数点
                            tempValue = content + ".0000"
                        }

                        if (decimalPointCount.size == 2) {//只有一个小数点，且等于2
                            tempValue = DecimalFormatUtil.format("0.0000", NumberUtil.parseDouble(content))
                        }

                        if (validMax(tempValue)) return

                        // The value is formatted again so the listener always receives a string
                        // built from the 0.0000 pattern.
                        val afterConversion = DecimalFormatUtil.format("0.0000", NumberUtil.parseDouble(tempValue))
                        listener?.onConfirm(dialog, afterConversion)
                        dialog?.dismiss()
                    }

                    // Returns true to stop the confirm; exactly 100000 is accepted and anything
                    // above it is rejected.
                    private fun validMax(content: String): Boolean {
                        if (content.toDouble() > 100000) {
                            ToastUtils.showShort(getString(R.string.电价配置_电价最高100000))
                            return true
                        }
                        return false
                    }

                    // Returns true when the input must be rejected; with canBe0 a value of 0
                    // passes, without it 0 shows be0Error, and a parse failure shows the format
                    // error.
                    private fun validFormat(content: String?): Boolean {
                        try {
                            if (TextUtils.isEmpty(content)) {
                                ToastUtils.showShort(getString(R.string.价格不能为空))
                                return true
                            }
                            if (canBe0) {
                                if (NumberUtil.parseFloat(content) < 0) {
                                    ToastUtils.showShort(be0Error)
                                    return true
                                }
                            } else {
                                if (NumberUtil.parseFloat(content) <= 0) {
                                    ToastUtils.showShort(be0Error)
                                    return true
                                }
                            }
                        } catch (e: Exception) {
                            ToastUtils.showShort(getString(R.string.公共_格式错误))
                            return true
                        }
                        return false
                    }

                    override fun onCancel(dialog: BaseDialog?) {
                        dialog?.dismiss()
                    }
                })
                .show()

    }

    /**
     * 格式化显示
     */
    fun foramtPrice(content: String) :String{

        // Same padding rules as the dialog: 12 becomes 12.0000, 3.25 is formatted with 0.0000, and
        // more than one dot yields 0.0000.
        val decimalPointCount = content.split(".")   //统计小数点
        if (decimalPointCount.size > 2) {//小数点过多
            return "0.0000"
        }
        var result = ""
        if (decimalPointCount.size == 1) {//没有小数点
           result = content + ".0000"
        }
        if (decimalPointCount.size == 2) {//只有一个小数点，且等于2
            result =DecimalFormatUtil.format("0.0000", NumberUtil.parseDouble(content))
        }
        return result
    }

    /**
     * Failures, such as the view not existing yet when canEdit is set early, are caught and
     * printed.
     */
    private fun refreshEditUI() {
        try {
            sbStartPrice.isEnabled = canEdit
            sbSubsidePrice.isEnabled = canEdit
            // The arrow icon is shown on both price rows only while editing is allowed.
            val drawable1: Drawable = resources.getDrawable(R.drawable.icon_bdq_jinru, null)

            if (canEdit) {
                tvStartPrice.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable1, null)
                tvSubsidePrice.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable1, null)
            } else {
                tvStartPrice.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                tvSubsidePrice.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
