package com.welvavia.rtc.api;

import com.welvavia.rtc.api.Constants.QResult;

public interface RtcGroupManager {
    /**
     * Every callback has an empty default, so an implementation overrides only the events it
     * needs.
     */
    interface Callback {
        default void onGroupJoinConfirm(String groupId, QResult joinResult) { }
        default void onGroupLeaveIndication(String groupId, QResult exitReason) { }
        default void onGroupInviteIndication(String groupId, long fromUid) { }
        default void onGroupDismissConfirm(String groupId, QResult result) { }
        default void onGroupUserJoinIndication(String groupId, long userId) { }
        default void onGroupUserLeaveIndication(String groupId, long userId, QResult result) { }
    }

    /**
     * Register before joinGroup, since the join result arrives only through onGroupJoinConfirm.
     */
    QResult setCallback(Callback callback);

    /**
     * 加入群会，groupId 由业务来定义，由业务来管理。
     * 由 {@link Callback#onGroupJoinConfirm(String, QResult)} 返回结果
     */
    QResult joinGroup(String groupId);
    /**
     * These calls take the same business-defined groupId that was passed to joinGroup.
     */
    QResult subscribeGroup(String groupId);
    QResult unsubscribeGroup(String groupId);
    QResult leaveGroup(String groupId);
    QResult inviteGroupUsers(String groupId, long[] userIds);
    QResult dismissGroup(String groupId);
}
