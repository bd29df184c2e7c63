package com.welvavia.rtc.api;

import com.welvavia.rtc.api.Constants.QResult;

/**
 * 实现组功能的接口。
 */
public interface RtcGroupManager {
    /**
     * 设置组事件的回调函数指针。
     * Register before joinGroup, since the join result arrives only through onGroupJoinConfirm.
     *
     * @param callback {@link Callback} : 回调函数指针。
     * @return {@link QResult}
     */
    QResult setCallback(Callback callback);

    /**
     * 加入一个组。
     * 加入群会，groupId 由业务来定义，由业务来管理。
     * 由 {@link Callback#onGroupJoinConfirm(String, QResult)} 返回结果
     * 必须加入一个组，才能收到来自其中的通知，包括消息、用户进程或离开或默认组更新。
     * 在成功加入或离开一个组之后，将引发组回调以确认操作。
     *
     * @param groupId {@code String}:  组 ID
     * @param config {@link GroupConfig}: 组配置。
     * @return {@link QResult}
     */
    QResult joinGroup(String groupId, GroupConfig config);

    /**
     * 订阅指定的组的媒体流。
     * These calls take the same business-defined groupId that was passed to joinGroup.
     * 要接收其他群组成员的媒体流，必须先订阅该群组。
     *
     * @param groupId: {@code String}:  组 ID
     * @return {@link QResult}
     */
    QResult subscribeGroup(String groupId);

    /**
     * 取消订阅指定组的媒体流。
     * 要停止接收其他组成员的媒体流，必须先取消订阅该组。
     * 发布永远不会中断，会话中断后自动恢复发布。
     *
     * @param groupId: {@code String}:  组 ID
     * @return {@link QResult}
     */
    QResult unsubscribeGroup(String groupId);

    /**
     * 离开指定的组。
     * @param groupId: {@code String}:  组 ID
     * @return {@link QResult}
     */
    QResult leaveGroup(String groupId);

    /**
     * 邀请一个或多个用户加入指定的组。
     *
     * @param groupId: {@code String}:  组 ID
     * @param userIds: {@code long[]}:  用户 ID 列表。
     * @return {@link QResult}
     */
    QResult inviteGroupUsers(String groupId, long[] userIds);

    /**
     * 解散指定的组。
     *
     * @param groupId: {@code String}:  组 ID
     * @return {@link QResult}
     */
    QResult dismissGroup(String groupId);

    /**
     * 设置默认组。
     *
     * @param groupId: {@code String}:  组 ID
     * @return {@link QResult}
     */
    QResult setDefaultGroup(String groupId);

    /**
     * 观察指定组的更改。
     * 将在收到观察后引发组回调以确认操作。
     *
     * @param groupId: {@code String}:  组 ID
     * @return {@link QResult}
     */
    QResult observeGroup(String groupId);

    /**
     * 取消对指定组的更改的观察。
     * 将在收到时引发组回调以确认操作。
     * 取消注册、会话中断、离开和解散操作还将清除观察状态。
     *
     * @param groupId: {@code String}:  组 ID
     * @return {@link QResult}
     */
    QResult unobserveGroup(String groupId);

    /**
     * 观察所有组的更改。
     * 使用通配符调用 {@link #observeGroup(String)}，效果相同。
     * @return {@link QResult}
     */
    QResult observeAllGroups();

    /**
     * 取消对所有组的更改的观察。
     * 使用通配符调用 {@link #unobserveGroup(String)}，效果相同。
     * @return {@link QResult}
     */
    QResult unobserveAllGroups();

    /**
     * {@link GroupConfig}
     */
    class GroupConfig {
        /**
         * 用户指定的数据。
         */
        public String userData;
    }

    /**
     * {@link UserInfo}
     */
    class UserInfo {
        /**
         * 远端用户 ID。
         */
        public long userId;
        /**
         * 远端用户自定义的数据。
         */
        public String userData;
    }

    /**
     * Every method has an empty default body, so an implementation overrides only the events it
     * cares about, and all other events are dropped silently. With no abstract method at all, this
     * is not a functional interface and cannot be written as a lambda. The confirm and leave
     * callbacks carry their own QResult for join, leave, dismiss and observe requests, separate
     * from the value those calls return.
     */
    interface Callback {
        /**
         * 加入组时被调用。
         * 注意：多个运营商可能指定不同的会话，远端用户可以同时加入多个组，运营商显示给他们。
         *
         * @param groupId: {@code String}:  组 ID。
         * @param result: {@link QResult}。错误代码
         */
        default void onGroupJoinConfirm(String groupId, QResult result) {}

        /**
         * 以下情况下调用。
         *  - 成功调用 leaveGroup() 离开组。
         *  - 成功调用 dismissGroup() 解散组。
         *  - 被取消分配或移除运营商强制"离开"组。
         *
         * @param groupId: {@code String}:  组 ID。
         * @param result: {@link QResult}。错误代码
         */
        default void onGroupLeaveIndication(String groupId, QResult result) {}

        /**
         * 在用户被邀请加入组时调用。
         *
         * @param groupId: {@code String}:  组 ID。
         * @param invitorUserId: {@code long}:  邀请用户id。
         */
        default void onGroupInviteIndication(String groupId, long invitorUserId) {}

        /**
         * 解散组时调用。
         *
         * @param groupId: {@code String}:  组 ID。
         * @param result: {@link QResult}。错误代码
         */
        default void onGroupDismissConfirm(String groupId, QResult result) {}

        /**
         * 在用户加入组时调用。
         * 多个参与者可能同时加入组。
         *
         * @param groupId: {@code String}:  组 ID。
         * @param userInfo: {@link UserInfo}: 远端用户信息。
         */
        default void onGroupUserJoinIndication(String groupId, UserInfo userInfo) {}

        /**
         * 当用户离开组时调用。
         * 多个参与者可能同时离开组。
         *
         * @param groupId: {@code String}:  组 ID。
         * @param userId: {@code long}:  远端用户 ID。
         * @param result: {@link QResult}。错误代码
         */
        default void onGroupUserLeaveIndication(String groupId, long userId, QResult result) {}

        /**
         * 当默认组更新时调用。
         * 例如，当调用 {@link RtcGroupManager#setDefaultGroup(String)} 时。
         *
         * @param groupId: {@code String}:  组 ID。
         */
        default void onGroupDefaultUpdateIndication(String groupId) {}

        /**
         * 在观察群组更改时始终调用。
         * 返回后，MDS 服务已准备好从此片段中的远端观察救护程序获取 GroupObserveDataIndications。
         * 即使是领导者，也可能观察群组的改变。
         *
         * @param groupId: {@code String}:  组 ID。
         * @param result: {@link QResult}。错误代码
         */
        default void onGroupObserveConfirm(String groupId, QResult result) {}
    }
}
