// A small replacement for NiceSpinner's item listener, written for this app.
package org.angmarch.views;

import android.view.View;

public interface OnSpinnerItemSelectedListener {
    void onItemSelected(NiceSpinner parent, View view, int position, long id);
}
