// A small replacement for NewbieGuide's OnLayoutInflatedListener, written for this app: told when a guide page's
// layout has been inflated into the overlay.
package com.app.hubert.guide.listener;

import android.view.View;

import com.app.hubert.guide.core.Controller;

public interface OnLayoutInflatedListener {
    void onLayoutInflated(View view, Controller controller);
}
