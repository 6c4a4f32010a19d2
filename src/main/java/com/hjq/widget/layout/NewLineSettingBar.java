/*
 * Reuses SettingBar's row but makes its main layout vertical, so the value stacks under the label
 * and both align to the start.
 */
package com.hjq.widget.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

/**
 * A {@link SettingBar} whose value sits on its own line below the label.
 */
public class NewLineSettingBar extends SettingBar {

    public NewLineSettingBar(Context context) {
        this(context, null);
    }

    public NewLineSettingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMainLayout.setOrientation(LinearLayout.VERTICAL);
        mMainLayout.setGravity(Gravity.START);
        // In a vertical layout, the parent's zero-width weighted parameters would leave the value
        // with no width, so full-width parameters replace them.
        getRightView().setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        getRightView().setGravity(Gravity.START);
    }
}
