// A small replacement for MagicIndicator (net.lucode.hackware.magicindicator) written for this app: a tab title.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    /** leavePercent 1 means fully left (deselected). */
    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    /** enterPercent 1 means fully entered (selected). */
    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
}
