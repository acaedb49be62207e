// Stand-in for q.rorbin.badgeview.QBadgeView (the BadgeView library, not served): a red number bubble
// laid over the top right of a target FrameLayout (e.g. a bottom navigation tab); hidden at 0.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class QBadgeView extends TextView implements Badge {

    public QBadgeView(Context context) {
        super(context);
        float dp = context.getResources().getDisplayMetrics().density;
        GradientDrawable bubble = new GradientDrawable();
        bubble.setColor(Color.RED);
        bubble.setCornerRadius(9 * dp);
        setBackground(bubble);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        setMinWidth((int) (18 * dp));
        setPadding((int) (4 * dp), 0, (int) (4 * dp), 0);
        setVisibility(View.GONE);
    }

    /** Puts the badge into the target, right of its centre (where a tab's icon is), near the top. */
    public Badge bindTarget(View target) {
        float dp = getResources().getDisplayMetrics().density;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                (int) (18 * dp), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        params.leftMargin = (int) (24 * dp);
        params.topMargin = (int) (4 * dp);
        ((ViewGroup) target).addView(this, params);
        return this;
    }

    @Override
    public Badge setBadgeNumber(int badgeNum) {
        setText(String.valueOf(badgeNum));
        setVisibility(badgeNum > 0 ? View.VISIBLE : View.GONE);
        return this;
    }
}
