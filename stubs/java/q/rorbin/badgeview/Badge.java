// Stand-in for q.rorbin.badgeview.Badge (the BadgeView library, not served): only the member the app calls.
package q.rorbin.badgeview;

public interface Badge {
    Badge setBadgeNumber(int badgeNum);
}
