// Stand-in for com.yanyusong.y_divideritemdecoration.Y_Divider (the Y_DividerItemDecoration library, not
// served): the lines one list item asks for, made by Y_DividerBuilder.
package com.yanyusong.y_divideritemdecoration;

public class Y_Divider {

    final SideLine topSideLine;
    final SideLine bottomSideLine;

    Y_Divider(SideLine topSideLine, SideLine bottomSideLine) {
        this.topSideLine = topSideLine;
        this.bottomSideLine = bottomSideLine;
    }

    static class SideLine {
        final boolean isHave;
        final int color;
        final float widthDp;
        final float startPaddingDp;
        final float endPaddingDp;

        SideLine(boolean isHave, int color, float widthDp, float startPaddingDp, float endPaddingDp) {
            this.isHave = isHave;
            this.color = color;
            this.widthDp = widthDp;
            this.startPaddingDp = startPaddingDp;
            this.endPaddingDp = endPaddingDp;
        }
    }
}
