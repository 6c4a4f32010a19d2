// A small replacement for MagicIndicator (net.lucode.hackware.magicindicator) written for this app: a title that knows
// where its content (e.g. its text) lies inside it, relative to its own left/top.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IMeasurablePagerTitleView extends IPagerTitleView {
    int getContentLeft();

    int getContentTop();

    int getContentRight();

    int getContentBottom();
}
