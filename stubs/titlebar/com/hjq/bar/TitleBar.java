// A small replacement for the TitleBar library (com.hjq.bar), written for this app: a bar with a left view (a back
// arrow unless app:leftIcon says otherwise), a centred title and a right view, each a TextView whose clicks go to the
// OnTitleBarListener; a part with neither word nor icon is not shown. Layout attributes: app:title, app:leftTitle,
// app:rightTitle, app:leftIcon, app:rightIcon.
package com.hjq.bar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.hjq.demo.R;

public class TitleBar extends FrameLayout implements View.OnClickListener {
    private final TextView leftView;
    private final TextView titleView;
    private final TextView rightView;
    private OnTitleBarListener listener;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        // This bar draws no bottom line and sets no background, unlike the TitleBar library, whose
        // default style gives it both.
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        setMinimumHeight((int) (48 * density));
        leftView = part(Gravity.START | Gravity.CENTER_VERTICAL, 15, density);
        titleView = part(Gravity.CENTER, 18, density);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        rightView = part(Gravity.END | Gravity.CENTER_VERTICAL, 15, density);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
        titleView.setText(a.getText(R.styleable.TitleBar_title));
        leftView.setText(a.getText(R.styleable.TitleBar_leftTitle));
        rightView.setText(a.getText(R.styleable.TitleBar_rightTitle));
        int leftIcon = R.styleable.TitleBar_leftIcon;
        setLeftIcon(a.getResourceId(leftIcon, a.hasValue(leftIcon) ? 0 : androidx.appcompat.R.drawable.abc_ic_ab_back_material));
        setRightIcon(a.getResourceId(R.styleable.TitleBar_rightIcon, 0));
        a.recycle();
    }

    private TextView part(int gravity, int textSizeSp, float density) {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        // Text colour and sizes are fixed here, while the TitleBar library reads them from its
        // style and from attributes such as app:titleColor and app:titleSize.
        view.setTextColor(Color.BLACK);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        int padding = (int) (12 * density);
        view.setPadding(padding, 0, padding, 0);
        view.setCompoundDrawablePadding((int) (4 * density));
        view.setOnClickListener(this);
        view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showIfFilled(view);
            }
        });
        showIfFilled(view);
        addView(view, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, gravity));
        return view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // each side takes at most a third of the bar; the title keeps clear of the wider side on both sides
        int third = MeasureSpec.getSize(widthMeasureSpec) / 3;
        if (leftView.getMaxWidth() != third) {
            leftView.setMaxWidth(third);
            rightView.setMaxWidth(third);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int side = Math.max(shownWidth(leftView), shownWidth(rightView));
        LayoutParams title = (LayoutParams) titleView.getLayoutParams();
        if (title.leftMargin != side) {
            title.leftMargin = side;
            title.rightMargin = side;
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private static int shownWidth(View part) {
        return part.getVisibility() == GONE ? 0 : part.getMeasuredWidth();
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        if (v == leftView) {
            listener.onLeftClick(this);
        } else if (v == titleView) {
            listener.onTitleClick(this);
        } else {
            listener.onRightClick(this);
        }
    }

    public TitleBar setOnTitleBarListener(OnTitleBarListener listener) {
        this.listener = listener;
        return this;
    }

    public OnTitleBarListener getOnTitleBarListener() {
        return listener;
    }

    public TitleBar setTitle(CharSequence title) {
        titleView.setText(title);
        return this;
    }

    public TitleBar setTitle(int id) {
        return setTitle(getResources().getText(id));
    }

    public CharSequence getTitle() {
        return titleView.getText();
    }

    public TitleBar setRightTitle(CharSequence title) {
        rightView.setText(title);
        return this;
    }

    public TitleBar setRightTitle(int id) {
        return setRightTitle(getResources().getText(id));
    }

    public TitleBar setLeftIcon(int id) {
        leftView.setCompoundDrawablesRelativeWithIntrinsicBounds(icon(id), null, null, null);
        showIfFilled(leftView);
        return this;
    }

    public TitleBar setRightIcon(int id) {
        rightView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, icon(id), null);
        showIfFilled(rightView);
        return this;
    }

    /** Shows a part that holds a word or an icon, and hides (keeping its place) one that holds neither. */
    private static void showIfFilled(TextView part) {
        boolean filled = !TextUtils.isEmpty(part.getText());
        for (Drawable d : part.getCompoundDrawablesRelative()) {
            filled |= d != null;
        }
        if (filled && part.getVisibility() == INVISIBLE) {
            part.setVisibility(VISIBLE);
        } else if (!filled && part.getVisibility() == VISIBLE) {
            part.setVisibility(INVISIBLE);
        }
    }

    private Drawable icon(int id) {
        return id == 0 ? null : ContextCompat.getDrawable(getContext(), id);
    }

    public TextView getLeftView() {
        return leftView;
    }

    public TextView getRightView() {
        return rightView;
    }
}
