/*
 * Lists the kinds of app-wide notification, each a bare constant with no data or behavior of its
 * own. The names cover message, contact, account, badge, purchase, download and call events.
 */
package com.renravio.call.Tools;

public enum NotificationType {
    kHaveReceivedMessage2ReloadNotification,
    kDidUpdatedUserInfoNotification,
    kAirPlanInfoDidChanged,
    kContact_GroupEdited,
    kHaveAddedNewContactNotification,
    kMessageStateUpdating,
    kHaveChangedAccountNotification,
    kChangeDefaultMaskNumberNotification,
    kDidUpdateNumberInfoNotification,
    kHaveCompletedSignInNotification,
    RecalucateBadge,
    kBadgeValueDidChanged,
    kRecenCallListUpdatedNotification,
    kVideoMessageDownloadFinished,
    kMessageStateFinished,
    kPurchaseCoinsSuccessNotification,
    kPurchaseCoinsFaildNotification,
    kPurchaseRenewablePackageComplete,
    kIncommingCallBeCancelled,
    kWillShowReSelectNumberDialogNotification,
    KContactLoadUpdateRecentCallsNotification,

}
