// A small replacement for MagicIndicator (net.lucode.hackware.magicindicator) written for this app: a text title in
// the selected or the normal colour.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IMeasurablePagerTitleView;

public class SimplePagerTitleView extends TextView implements IMeasurablePagerTitleView {
    protected int mSelectedColor;
    protected int mNormalColor;

    public SimplePagerTitleView(Context context) {
        super(context, null);
        setGravity(Gravity.CENTER);
        int padding = UIUtil.dip2px(context, 10);
        setPadding(padding, 0, padding, 0);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        setTextColor(mSelectedColor);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        setTextColor(mNormalColor);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
    }

    private float textWidth() {
        return getPaint().measureText(getText().toString());
    }

    private float textHeight() {
        Paint.FontMetrics m = getPaint().getFontMetrics();
        return m.descent - m.ascent;
    }

    @Override
    public int getContentLeft() {
        return (int) (getWidth() / 2f - Math.min(textWidth(), getWidth()) / 2f);
    }

    @Override
    public int getContentTop() {
        return (int) (getHeight() / 2f - textHeight() / 2f);
    }

    @Override
    public int getContentRight() {
        return (int) (getWidth() / 2f + Math.min(textWidth(), getWidth()) / 2f);
    }

    @Override
    public int getContentBottom() {
        return (int) (getHeight() / 2f + textHeight() / 2f);
    }

    public int getSelectedColor() {
        return mSelectedColor;
    }

    public void setSelectedColor(int selectedColor) {
        mSelectedColor = selectedColor;
    }

    public int getNormalColor() {
        return mNormalColor;
    }

    public void setNormalColor(int normalColor) {
        mNormalColor = normalColor;
    }
}
