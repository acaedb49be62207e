// Stand-in for com.yanyusong.y_divideritemdecoration.Y_DividerBuilder (the Y_DividerItemDecoration
// library, not served): collects the top and bottom lines of one item.
package com.yanyusong.y_divideritemdecoration;

/**
 * Only top and bottom lines exist here; the library's builder also sets left and right ones.
 */
public class Y_DividerBuilder {

    private Y_Divider.SideLine topSideLine;
    private Y_Divider.SideLine bottomSideLine;

    public Y_DividerBuilder setTopSideLine(boolean isHave, int color, float widthDp, float startPaddingDp, float endPaddingDp) {
        topSideLine = new Y_Divider.SideLine(isHave, color, widthDp, startPaddingDp, endPaddingDp);
        return this;
    }

    public Y_DividerBuilder setBottomSideLine(boolean isHave, int color, float widthDp, float startPaddingDp, float endPaddingDp) {
        bottomSideLine = new Y_Divider.SideLine(isHave, color, widthDp, startPaddingDp, endPaddingDp);
        return this;
    }

    public Y_Divider create() {
        return new Y_Divider(topSideLine, bottomSideLine);
    }
}
