// A small replacement for the TagFlowLayout view of the hongyang flowlayout library, written for this app: shows
// one tag for each adapter item, each in a checkable frame; a click checks or unchecks the tag (the view's
// selector shows it), with at most max_select tags checked (attribute max_select; -1, the default, is no limit;
// at 1 a new tag replaces the checked one).
package com.zhy.view.flowlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.FrameLayout;

import java.util.LinkedHashSet;
import java.util.Set;

public class TagFlowLayout extends FlowLayout {
    private final Set<Integer> selected = new LinkedHashSet<>();
    private int maxSelect = -1;
    private TagAdapter adapter;

    public TagFlowLayout(Context context) {
        this(context, null);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        int id = context.getResources().getIdentifier("max_select", "attr", context.getPackageName());
        if (attrs != null && id != 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{id});
            maxSelect = a.getInt(0, -1);
            a.recycle();
        }
    }

    public TagAdapter getAdapter() {
        return adapter;
    }

    /**
     * Every check is cleared here; the library's setAdapter also checks the items the adapter
     * preselects with setSelectedList, which this TagAdapter cannot hold.
     */
    @SuppressWarnings("unchecked")
    public void setAdapter(TagAdapter adapter) {
        this.adapter = adapter;
        selected.clear();
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            View view = adapter.getView(this, i, adapter.getItem(i));
            TagView tag = new TagView(getContext());
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp instanceof MarginLayoutParams) {
                tag.setLayoutParams(new MarginLayoutParams((MarginLayoutParams) lp));
                ((MarginLayoutParams) lp).setMargins(0, 0, 0, 0);
            }
            view.setDuplicateParentStateEnabled(true);
            tag.addView(view, new FrameLayout.LayoutParams(lp == null ? LayoutParams.WRAP_CONTENT : lp.width,
                    lp == null ? LayoutParams.WRAP_CONTENT : lp.height));
            final int position = i;
            tag.setOnClickListener(v -> toggle(tag, position));
            addView(tag);
        }
    }

    /**
     * Only the tag's checked state and the selected set change; unlike the library, no
     * OnTagClickListener or OnSelectListener is told and the adapter's onSelected and unSelected
     * are not called.
     */
    private void toggle(TagView tag, int position) {
        if (tag.isChecked()) {
            tag.setChecked(false);
            selected.remove(position);
            return;
        }
        if (maxSelect == 1 && selected.size() == 1) {
            int old = selected.iterator().next();
            ((TagView) getChildAt(old)).setChecked(false);
            selected.clear();
        } else if (maxSelect > 0 && selected.size() >= maxSelect) {
            return;
        }
        tag.setChecked(true);
        selected.add(position);
    }

    private static class TagView extends FrameLayout implements Checkable {
        private static final int[] CHECKED = {android.R.attr.state_checked};
        private boolean checked;

        TagView(Context context) {
            super(context);
        }

        @Override
        public int[] onCreateDrawableState(int extraSpace) {
            int[] state = super.onCreateDrawableState(extraSpace + 1);
            return checked ? mergeDrawableStates(state, CHECKED) : state;
        }

        @Override
        public void setChecked(boolean checked) {
            if (this.checked == checked) return;
            this.checked = checked;
            refreshDrawableState();
        }

        @Override
        public boolean isChecked() {
            return checked;
        }

        @Override
        public void toggle() {
            setChecked(!checked);
        }
    }
}
