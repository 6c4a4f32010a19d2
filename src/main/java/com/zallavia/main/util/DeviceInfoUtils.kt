package com.zallavia.main.util

import android.text.InputFilter
import com.hjq.widget.view.PasswordEditText
import com.zallavia.main.common.CommonConfig

/**
 * Input rules for the account forms.
 */
object DeviceInfoUtils {

    /** A password takes no emoji, no spaces and at most PASSWORD_LENGTH_MAX characters. */
    fun setPwdInputRule(editText: PasswordEditText) {
        editText.filters = arrayOf(
            EmojiFilter(),
            InputFilter { source, _, _, _, _, _ -> if (source.contains(' ')) source.toString().replace(" ", "") else null },
            InputFilter.LengthFilter(CommonConfig.PASSWORD_LENGTH_MAX)
        )
    }
}
