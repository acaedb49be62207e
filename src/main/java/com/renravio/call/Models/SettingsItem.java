/*
 * Holds the data for one row of a settings list: texts, integer icon and arrow ids, flags for
 * which widgets the row shows, and two callbacks through which the row reports clicks and reads or
 * writes a switch state. Two constructors fill different subsets of fields, and anything a
 * constructor does not set keeps the Java default of null, 0 or false. After construction only
 * details, headTitle, callback and the arrow, button and head flags can change.
 */
package com.renravio.call.Models;

public class SettingsItem {
    private String title;
    private String subTitle;
    private String details;
    private int leftIconResId;
    private int rightIconResId;
    private int arrowResId;
    private boolean hasSwitch;
    private int seperatorHeight;
    /**
     * Called with an index through onClickSettingsItem; the item stores no position of its own, so
     * whoever invokes the listener must supply it.
     */
    private SettingsItemClickListener listener;
    /**
     * Pairs a getter-style switchChecked with a setter-style switchValueChanged; it stays null
     * unless the second constructor or setCallback provides it.
     */
    private SettingsItemSwichCallback callback;

    public SettingsItemClickListener getListener() {
        return listener;
    }

    public int getSeperatorHeight() {
        return seperatorHeight;
    }

    /**
     * Icon-style constructor: sets the texts, the three ids and the separator height, but leaves
     * callback and headTitle null and hasArrow, hasBtn and hasHead false.
     */
    public SettingsItem(String title, String subTitle, String details, int leftIconResId, int rightIconResId, int arrowResId, boolean hasSwitch, int seperatorHeight, SettingsItemClickListener listener) {
        this.title = title;
        this.subTitle = subTitle;
        this.details = details;
        this.leftIconResId = leftIconResId;
        this.rightIconResId = rightIconResId;
        this.arrowResId = arrowResId;
        this.hasSwitch = hasSwitch;
        this.seperatorHeight = seperatorHeight;
        this.listener = listener;
    }
    /**
     * Flag-style constructor: desc is stored in details, not subTitle, and subTitle, the three ids
     * and seperatorHeight keep their defaults, so their getters return null or 0 for items built
     * this way.
     */
    public SettingsItem(String title,String desc,boolean hasSwitch,boolean hasArrow,boolean hasBtn,boolean hasHead,String headTitle,SettingsItemClickListener listener,SettingsItemSwichCallback callback){
        this.title = title;
        this.hasSwitch = hasSwitch;
        this.hasArrow = hasArrow;
        this.hasBtn = hasBtn;
        this.hasHead = hasHead;
        this.headTitle = headTitle;
        this.listener = listener;
        this.callback = callback;
        this.details = desc;
    }

    public SettingsItemSwichCallback getCallback() {
        return callback;
    }

    public void setCallback(SettingsItemSwichCallback callback) {
        this.callback = callback;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }
    public String getDetails(){return  this.details;}
    public void setDetails(String details){this.details = details;}
    public int getArrowResId() {
        return arrowResId;
    }

    public boolean isHasSwitch() {
        return hasSwitch;
    }

    public int getLeftIconResId() {
        return leftIconResId;
    }

    public int getRightIconResId() {
        return rightIconResId;
    }

    private String headTitle;
    private boolean hasArrow;
    private boolean hasBtn;
    private boolean hasHead;

    public String getHeadTitle() {
        return headTitle;
    }

    public void setHeadTitle(String headTitle) {
        this.headTitle = headTitle;
    }

    public boolean isHasArrow() {
        return hasArrow;
    }

    public void setHasArrow(boolean hasArrow) {
        this.hasArrow = hasArrow;
    }

    public boolean isHasBtn() {
        return hasBtn;
    }

    public void setHasBtn(boolean hasBtn) {
        this.hasBtn = hasBtn;
    }

    public boolean isHasHead() {
        return hasHead;
    }

    public void setHasHead(boolean hasHead) {
        this.hasHead = hasHead;
    }

    public interface SettingsItemClickListener {
        void onClickSettingsItem(int index);
    }

    public interface SettingsItemSwichCallback {
        void switchValueChanged(boolean checked);

        boolean switchChecked();
    }
}
