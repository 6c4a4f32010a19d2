// A small replacement for the TitleBar library (com.hjq.bar), written for this app: clicks on the bar's three parts;
// each gets the TitleBar.
package com.hjq.bar;

import android.view.View;

public interface OnTitleBarListener {
    void onLeftClick(View view);

    void onTitleClick(View view);

    void onRightClick(View view);
}
