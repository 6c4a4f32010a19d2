/*
 * Shows the About Us screen: a rounded placeholder logo, the app version, two tappable agreement
 * links and company contact details. initView loads the logo and builds the link text; initData
 * then sets the version, asks MineVm to load company info and registers the observers. Company
 * results arrive through MineVm's action stream and are rendered by loadAboutUsInterface, which
 * uses either server-supplied details or built-in string resources depending on isOpen. A second
 * observer on LoginVm answers update-check results with a dialog or a toast.
 */
package com.zallavia.main.ui.home.mine

import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.http.glide.GlideApp
import com.hjq.demo.other.AppConfig
import com.hjq.demo.ui.activity.BrowserActivity
import com.hjq.widget.layout.SettingBar
import com.zallavia.main.common.CommonConfig
import com.zallavia.main.common.bean.Company
import com.zallavia.main.common.bean.UpdateVersion
import com.zallavia.main.ui.login.LoginVm
import com.zallavia.main.util.Clickable

/**
 *  关于我们
 *
 */
class AboutUsActivity : AppVmActivity<MineVm>() {
    /**
     * Views are looked up lazily on first access, so none may be read before the layout from
     * getLayoutId is in place.
     */
    val ivIcon: AppCompatImageView by lazy { findViewById(R.id.image_aboutus) }
    val sbVersion: SettingBar by lazy { findViewById(R.id.sb_version) }
    val sbPhoneNumber: SettingBar by lazy { findViewById(R.id.sb_phone_number) }
    val sbEmail: SettingBar by lazy { findViewById(R.id.sb_email) }
    val sbFax: SettingBar by lazy { findViewById(R.id.sb_fax) }
    val tvAgreement: TextView by lazy { findViewById(R.id.tv_agreement) }
    val tvAddress: AppCompatTextView by lazy { findViewById(R.id.tv_address_content) }
    val tvCompany: AppCompatTextView by lazy { findViewById(R.id.tv_company_content) }
    val mLoginVm: LoginVm by lazy { getVM(LoginVm::class.java) }

    override fun getLayoutId(): Int {
        return R.layout.activity_about_us
    }

    override fun initView() {
        // Center crop runs before rounding, so the 16-pixel corners are cut on the cropped bitmap
        // that fills the image view.
        GlideApp.with(context)
            .load(R.drawable.img_syq_zhanweilan)
            .transforms(CenterCrop(), RoundedCorners(16))
            .into(ivIcon)
        this.initListener()
    }

    private fun initListener() {

        val strAgreements = getString(R.string.关于我们_用户服务协议)
        val strPrivacy = getString(R.string.关于我们_隐私保护协议)
        // Both links share one string: the service agreement on the first line and the privacy
        // agreement on the second. The span offsets below depend on this exact layout. For
        // example, a 6-character first label puts the privacy spans at index 7 through the end,
        // leaving the newline at index 6 unstyled and not clickable.
        val content = "${strAgreements}\n$strPrivacy"

        //开始使用SpannableString设置
        val spannableString = SpannableString(content)
        //用户协议
        spannableString.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    context,
                    R.color.kh_primary_color_blue_40a4d6
                )
            ), 0, strAgreements.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        //用户协议点击
        spannableString.setSpan(
            Clickable(View.OnClickListener {
                // The URL is asserted non-null, so a null from CommonConfig throws when the link
                // is tapped instead of opening the browser.
                val userAgreementUrl = CommonConfig.getUserAgreementUrl()
                BrowserActivity.start(
                    context,
                    userAgreementUrl!!,
                    mContext.resources.getString(R.string.关于我们_用户服务协议),
                    false
                )
            }), 0, strAgreements.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )

        //隐私协议
        spannableString.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    context,
                    R.color.kh_primary_color_blue_40a4d6
                )
            ),
            "${strAgreements}\n".length,
            content.length,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        //隐私协议点击
        spannableString.setSpan(
            Clickable(View.OnClickListener {
                // Same pattern as the service link: a null privacy URL throws on tap.
                val privacyAgreementUrl = CommonConfig.getPrivacyAgreementUrl()
                BrowserActivity.start(
                    context,
                    privacyAgreementUrl!!,
                    mContext.resources.getString(R.string.关于我们_隐私保护协议),
                    false
                )
            }),"${strAgreements}\n".length,content.length,Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )

        tvAgreement.text = spannableString
        // A transparent highlight keeps the tapped link from flashing a background color.
        tvAgreement.setHighlightColor(ContextCompat.getColor(context, R.color.transparent))
        // LinkMovementMethod makes the TextView pass touches to the click spans; without it the
        // links do not respond.
        tvAgreement.movementMethod = LinkMovementMethod.getInstance()

    }

    override fun initData() {
        // 设置版本号
        sbVersion.setRightText("V" + AppConfig.versionName)
        // The result comes back through mCurrentVM.action and is handled in initObserver.
        mCurrentVM.loadCompanyInfo(this, mContext)
        this.initObserver()
    }

    private fun initObserver() {
        // 加载公司信息返回
        mCurrentVM.action.observe(this, DataObserver { mineAction ->
            if (mineAction?.action == MineAction.ACTION_LOAD_COMPANY_INFO_SUCCESS) {
                // The msg payload must be a Company for the success action and a String for the
                // toast and failure actions, or the casts throw.
                loadAboutUsInterface(mineAction.msg as Company)
            }else if(mineAction?.action=="showToast"){
                ToastUtils.showShort(mineAction.msg as String)
            }else if (mineAction?.action == MineAction.ACTION_LOAD_COMPANY_INFO_FAILURE){
                ToastUtils.showShort(mineAction.msg as String)
            }
        })
        mLoginVm.action.observe(this, DataObserver {
            // An update result opens LoginVm's update dialog with the UpdateVersion payload; a
            // no-new-version result shows its String message as a toast.
            if (it.action == "action_check_update_success") {
                mLoginVm.showUpdateDialog(
                    this, it.msg as UpdateVersion
                )
            } else if (it.action == "action_check_update_no_new_version") {
                ToastUtils.showShort(it.msg as String)
            }
        })
    }


    /**
     * True shows the email row and hides the fax row; false does the reverse. This matches which
     * of the two fields loadAboutUsInterface fills.
     */
    private fun individuationMode(inviduation: Boolean) {
        if (inviduation) {
            sbFax.visibility=View.GONE
            sbEmail.visibility=View.VISIBLE
        } else {
            sbFax.visibility=View.VISIBLE
            sbEmail.visibility=View.GONE
        }
    }

     fun loadAboutUsInterface(company: Company){
        // 设置公司信息
        individuationMode(company.isOpen==1)
        // With isOpen equal to 1, the server fields are used and each empty or null one shows "-".
        // Any other value takes every field from built-in string resources and ignores the server
        // fields.
        if(company.isOpen==1){
            tvCompany.text = if (TextUtils.isEmpty(company.companyName)) "-" else company.companyName
            tvAddress.text = if (TextUtils.isEmpty(company.address)) "-" else company.address
            sbPhoneNumber.setRightText(if (TextUtils.isEmpty(company.telephone)) "-" else company.telephone)
            sbEmail.setRightText(if (TextUtils.isEmpty(company.email)) "-" else company.email)
        }else{
            tvCompany.text = getString(R.string.科华公司名)
            tvAddress.text = getString(R.string.科华公司地址)
            sbPhoneNumber.setRightText(getString(R.string.科华公司电话))
            sbFax.setRightText(getString(R.string.科华公司传真))
        }
    }


}
