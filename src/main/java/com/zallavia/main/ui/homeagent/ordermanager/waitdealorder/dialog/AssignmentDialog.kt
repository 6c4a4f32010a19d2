/*
 * Dialog for assigning a work order: a list of employees to tap, a remarks field, and cancel and
 * confirm buttons. The list comes either from a direct request (setVm) or from the pending-orders
 * view model's employees LiveData (setVm2). Tapping a row records it as selected and redraws the
 * list. Confirm needs a selection; it then closes the dialog and passes the employee id and the
 * remarks to the listener given to setListener.
 */
package com.zallavia.main.ui.homeagent.ordermanager.waitdealorder.dialog

import android.content.Context
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.http.exception.TokenException
import com.hjq.http.EasyHttp
import com.hjq.http.listener.OnHttpListener
import com.zallavia.base.http.bean.ListResponse
import com.zallavia.main.ui.homeagent.ordermanager.orderdetail.repair.api.EmployeeOfOperators
import com.zallavia.main.ui.homeagent.ordermanager.orderdetail.repair.module.RepairOrderDetailVm
import com.zallavia.main.ui.homeagent.ordermanager.waitdealorder.bean.EmployeeBean
import com.zallavia.main.ui.homeagent.ordermanager.waitdealorder.module.WaitDealOrderVm

/**
 * Picks the employee a work order goes to, with an optional remark. The pending list hands over
 * its view model, whose employee list is used; from an order's screen the list is asked for here.
 */
class AssignmentDialog {

    class Builder(context: Context, private val lifecycleOwner: LifecycleOwner) : BaseDialog.Builder<Builder>(context) {
        /**
         * Lazy, so the views are looked up only after setContentView in init has set the layout.
         */
        private val rvEmployee: RecyclerView? by lazy { findViewById(R.id.rv_agent_assignment_employee) }
        private val etRemarks: EditText? by lazy { findViewById(R.id.et_agent_assignment_remarks) }
        private var listener: OnListener? = null
        /**
         * Compared by identity in convert. After the list is reloaded with new objects, no row is
         * highlighted, although this field still holds the old employee.
         */
        private var selected: EmployeeBean? = null
        private val adapter = object : BaseQuickAdapter<EmployeeBean, BaseViewHolder>(R.layout.item_grey_select) {
            override fun convert(holder: BaseViewHolder, item: EmployeeBean) {
                holder.setText(R.id.tv_filter_grey_item, item.employeeName ?: "")
                    .setTextColor(R.id.tv_filter_grey_item, ContextCompat.getColor(context,
                        if (item === selected) R.color.kh_primary_color_blue_1478b0 else R.color.kh_neutral_color_black_3c445e))
            }
        }

        init {
            setContentView(R.layout.dialog_agent_assignment)
            rvEmployee?.layoutManager = LinearLayoutManager(context)
            rvEmployee?.adapter = adapter
            // Redraws every row, so the old pick loses its colour and the new one gains it.
            adapter.setOnItemClickListener { _, _, position ->
                selected = adapter.getItem(position)
                adapter.notifyDataSetChanged()
            }
            findViewById<TextView>(R.id.tv_agent_assignment_cancel)?.setOnClickListener { dismiss() }
            findViewById<TextView>(R.id.tv_agent_assignment_confirm)?.setOnClickListener {
                val employee = selected
                // Without a pick, only a toast shows and the dialog stays open.
                if (employee == null) {
                    ToastUtils.showShort(R.string.工单_指派给)
                    return@setOnClickListener
                }
                // Dismissed before the listener runs, so the listener receives a dialog that is
                // already closed.
                dismiss()
                // Remarks arrive as the field's text, which is an empty string when nothing was
                // typed.
                listener?.onSelected(dialog, employee.employeeId, etRemarks?.text?.toString())
            }
        }

        fun setVm(vm: RepairOrderDetailVm): Builder {
            // On code 0 the answer's list replaces the adapter's rows. Any other code shows the
            // server message, or a fallback text when there is none.
            EasyHttp.post(lifecycleOwner).api(EmployeeOfOperators()).request(object : OnHttpListener<ListResponse<EmployeeBean>> {
                override fun onSucceed(result: ListResponse<EmployeeBean>?) {
                    if (result?.code == 0) adapter.setList(result.data)
                    else ToastUtils.showShort(result?.message ?: getString(R.string.网络提示_请稍后重试))
                }

                override fun onFail(e: Exception?) {
                    // A TokenException shows no toast; any other failure shows the fallback text.
                    if (e !is TokenException) ToastUtils.showShort(R.string.网络提示_请稍后重试)
                }
            })
            return this
        }

        fun setVm2(vm: WaitDealOrderVm): Builder {
            // The adapter follows every value of vm.employees while lifecycleOwner is active, and
            // the next line asks the view model to load them.
            vm.employees.observe(lifecycleOwner) { adapter.setList(it) }
            vm.requestEmployeeOfOperators(lifecycleOwner, context, null)
            return this
        }

        fun setListener(listener: OnListener): Builder {
            this.listener = listener
            return this
        }
    }

    interface OnListener {
        fun onSelected(dialog: BaseDialog?, assignId: String?, remarks: String?)
    }
}
