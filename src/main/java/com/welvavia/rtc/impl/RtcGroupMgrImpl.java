/*
 * Bridges the group API to a native engine handle: each public request passes mNativeHandle and
 * its arguments to the native method of the same name and turns the returned int into a QResult
 * with valueOf. Events flow the other way. Once setCallback registers this object with native
 * code, the engine invokes the @CalledByNative methods. These convert raw int results to QResult
 * and forward them to the app callback held in mCallback. No event reaches the app before
 * setCallback is called, and events that arrive while the callback is null are dropped.
 */
package com.welvavia.rtc.impl;

import com.welvavia.rtc.api.Constants;
import com.welvavia.rtc.api.RtcGroupManager;

import com.welvavia.rtc.base.annotation.CalledByNative;

public class RtcGroupMgrImpl implements RtcGroupManager {
    /**
     * Engine handle given by the creator; every native call takes it as its first argument, and
     * nothing here changes it.
     */
    private final long mNativeHandle;
    private RtcGroupManager.Callback mCallback;

    RtcGroupMgrImpl(long nativeHandle) {
        mNativeHandle = nativeHandle;
    }

    @Override
    public Constants.QResult setCallback(final RtcGroupManager.Callback callback) {
        // The field is set before native registration, so events that arrive as soon as
        // registration happens already find the callback. A null callback still registers this
        // object, and its events are then dropped by the null checks.
        mCallback = callback;
        return Constants.QResult.valueOf(setCallback(mNativeHandle, this));
    }

    @Override
    public Constants.QResult joinGroup(String groupId, RtcGroupManager.GroupConfig config) {
        // Only config.userData crosses to native code; a null config throws NullPointerException
        // here before any native call is made.
        return Constants.QResult.valueOf(joinGroup(mNativeHandle, groupId, config.userData));
    }

    @Override
    public Constants.QResult subscribeGroup(String groupId) {
        return Constants.QResult.valueOf(subscribeGroup(mNativeHandle, groupId));
    }

    @Override
    public Constants.QResult unsubscribeGroup(String groupId) {
        return Constants.QResult.valueOf(unsubscribeGroup(mNativeHandle, groupId));
    }

    @Override
    public Constants.QResult leaveGroup(String groupId) {
        return Constants.QResult.valueOf(leaveGroup(mNativeHandle, groupId));
    }

    @Override
    public Constants.QResult inviteGroupUsers(String groupId, long[] userIds) {
        return Constants.QResult.valueOf(inviteGroupUsers(mNativeHandle, groupId, userIds));
    }

    @Override
    public Constants.QResult dismissGroup(String groupId) {
        return Constants.QResult.valueOf(dismissGroup(mNativeHandle, groupId));
    }

    @Override
    public Constants.QResult setDefaultGroup(String groupId) {
        return Constants.QResult.valueOf(setDefaultGroup(mNativeHandle, groupId));
    }

    @Override
    public Constants.QResult observeGroup(String groupId) {
        return Constants.QResult.valueOf(observeGroup(mNativeHandle, groupId));
    }

    @Override
    public Constants.QResult unobserveGroup(String groupId) {
        return Constants.QResult.valueOf(unobserveGroup(mNativeHandle, groupId));
    }

    @Override
    public Constants.QResult observeAllGroups() {
        return Constants.QResult.valueOf(observeAllGroups(mNativeHandle));
    }

    @Override
    public Constants.QResult unobserveAllGroups() {
        return Constants.QResult.valueOf(unobserveAllGroups(mNativeHandle));
    }

    @CalledByNative
    public void onGroupJoinConfirm(String groupId, int result) {
        // Every event method follows this pattern: check for a callback, map raw ints through
        // QResult.valueOf, then forward; with no callback the event is silently discarded.
        if (mCallback != null) {
            mCallback.onGroupJoinConfirm(groupId, Constants.QResult.valueOf(result));
        }
    }

    @CalledByNative
    public void onGroupLeaveIndication(String groupId, int result) {
        if (mCallback != null) {
            mCallback.onGroupLeaveIndication(groupId, Constants.QResult.valueOf(result));
        }
    }

    @CalledByNative
    public void onGroupInviteIndication(String groupId, long inviteUserId) {
        if (mCallback != null) {
            mCallback.onGroupInviteIndication(groupId, inviteUserId);
        }
    }

    @CalledByNative
    public void onGroupDismissConfirm(String groupId, int result) {
        if (mCallback != null) {
            mCallback.onGroupDismissConfirm(groupId, Constants.QResult.valueOf(result));
        }
    }

    @CalledByNative
    public void onGroupUserJoinIndication(String groupId, long userId, String userData) {
        if (mCallback != null) {
            // The two raw values are wrapped into a UserInfo only when a callback exists, so
            // nothing is allocated for dropped events.
            RtcGroupManager.UserInfo userInfo = new RtcGroupManager.UserInfo();
            userInfo.userId = userId;
            userInfo.userData = userData;
            mCallback.onGroupUserJoinIndication(groupId, userInfo);
        }
    }

    @CalledByNative
    public void onGroupUserLeaveIndication(String groupId, long userId, int reason) {
        if (mCallback != null) {
            // The leave reason arrives as an int and is mapped with QResult.valueOf like the
            // results, so the app receives it as a QResult.
            mCallback.onGroupUserLeaveIndication(groupId, userId, Constants.QResult.valueOf(reason));
        }
    }

    @CalledByNative
    public void onGroupDefaultUpdateIndication(String groupId) {
        if (mCallback != null) {
            mCallback.onGroupDefaultUpdateIndication(groupId);
        }
    }

    @CalledByNative
    public void onGroupObserveConfirm(String groupId, int result) {
        if (mCallback != null) {
            mCallback.onGroupObserveConfirm(groupId, Constants.QResult.valueOf(result));
        }
    }

    /**
     * These native counterparts share the API methods' names and are told apart by the leading
     * handle argument; each returns an int status that the callers convert.
     */
    public native int setCallback(long handle, Object callback);

    public native int joinGroup(long handle, String groupId, String userData);

    public native int subscribeGroup(long handle, String groupId);

    public native int unsubscribeGroup(long handle, String groupId);

    public native int leaveGroup(long handle, String groupId);

    public native int inviteGroupUsers(long handle, String groupId, long[] userList);

    public native int dismissGroup(long handle, String groupId);

    public native int setDefaultGroup(long handle, String groupId);

    public native int observeGroup(long handle, String groupId);

    public native int unobserveGroup(long handle, String groupId);

    public native int observeAllGroups(long handle);

    public native int unobserveAllGroups(long handle);
}
