// A small replacement for the NiceSpinner view, written for this app: a TextView showing the selected item,
// with a down arrow; a click opens a popup list of the items, and picking one selects it and tells the listener.
package org.angmarch.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class NiceSpinner extends TextView {
    private final List<Object> items = new ArrayList<>();
    private final ListPopupWindow popup;
    private final Paint arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path arrow = new Path();
    private final int arrowSize;
    private OnSpinnerItemSelectedListener listener;

    public NiceSpinner(Context context) {
        this(context, null);
    }

    public NiceSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public NiceSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        arrowSize = Math.round(8 * getResources().getDisplayMetrics().density);
        setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight() + arrowSize * 2, getPaddingBottom());
        setClickable(true);
        popup = new ListPopupWindow(context);
        popup.setAnchorView(this);
        popup.setModal(true);
        popup.setOnItemClickListener((parent, view, position, id) -> {
            setSelectedIndex(position);
            popup.dismiss();
            if (listener != null) listener.onItemSelected(this, view, position, id);
        });
        setOnClickListener(v -> {
            if (!items.isEmpty() && !popup.isShowing()) popup.show();
        });
    }

    public <T> void attachDataSource(List<T> list) {
        items.clear();
        if (list != null) items.addAll(list);
        // The popup lists every item, the selected one included, so positions match the list as
        // given; NiceSpinner leaves the selected item out of its dropdown.
        popup.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, items));
        setSelectedIndex(0);
    }

    public void setOnSpinnerItemSelectedListener(OnSpinnerItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setSelectedIndex(int position) {
        if (items.isEmpty()) {
            setText("");
            return;
        }
        if (position < 0 || position >= items.size()) throw new IllegalArgumentException("Position " + position + " is out of bounds");
        setText(String.valueOf(items.get(position)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float right = getWidth() - getPaddingRight() + arrowSize * 1.5f;
        float cy = getHeight() / 2f;
        arrow.reset();
        arrow.moveTo(right - arrowSize, cy - arrowSize / 4f);
        arrow.lineTo(right, cy - arrowSize / 4f);
        arrow.lineTo(right - arrowSize / 2f, cy + arrowSize / 4f);
        arrow.close();
        arrowPaint.setColor(getCurrentTextColor());
        canvas.drawPath(arrow, arrowPaint);
    }
}
