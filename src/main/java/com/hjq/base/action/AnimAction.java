package com.hjq.base.action;

/**
 * Window animation styles for dialogs.
 */
public interface AnimAction {

    int ANIM_DEFAULT = -1;

    int ANIM_SCALE = android.R.style.Animation_Dialog;

    int ANIM_BOTTOM = android.R.style.Animation_InputMethod;
}
