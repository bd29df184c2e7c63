package com.welvavia.rtc.impl;

import com.welvavia.rtc.api.Constants;
import com.welvavia.rtc.api.RtcGroupManager;

import video.pano.rtc.base.annotation.CalledByNative;

/**
 * Each request forwards to native code with the stored handle and converts the returned int into a
 * QResult.
 */
public class RtcGroupMgrImpl implements RtcGroupManager {
    private final long mNativeHandle;
    private Callback mCallback;

    RtcGroupMgrImpl(long nativeHandle) {
        mNativeHandle = nativeHandle;
    }

    @Override
    public Constants.QResult setCallback(Callback callback) {
        // The Java callback is stored before this object is registered natively. Events that fire
        // once registration takes effect then already have a target. Passing null means later
        // events are dropped.
        mCallback = callback;
        return Constants.QResult.valueOf(setCallback(mNativeHandle, this));
    }

    @Override
    public Constants.QResult joinGroup(String groupId) {
        return Constants.QResult.valueOf(joinGroup(mNativeHandle, groupId));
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
    public Constants.QResult inviteGroupUsers(String groupId, long[] to) {
        return Constants.QResult.valueOf(inviteGroupUsers(mNativeHandle, groupId, to));
    }

    @Override
    public Constants.QResult dismissGroup(String groupId) {
        return Constants.QResult.valueOf(dismissGroup(mNativeHandle, groupId));
    }

    /**
     * Native events are delivered to this object and relayed to mCallback. Events are silently
     * dropped while no callback is set.
     */
    @CalledByNative
    public void onGroupJoinConfirm(String groupId, int result) {
        if (mCallback != null) {
            mCallback.onGroupJoinConfirm(groupId, Constants.QResult.valueOf(result));
        }
    }

    @CalledByNative
    public void onGroupLeaveIndication(String groupId, int reason) {
        // Leave reasons are int codes converted with the same QResult.valueOf mapping as results.
        if (mCallback != null) {
            mCallback.onGroupLeaveIndication(groupId, Constants.QResult.valueOf(reason));
        }
    }

    @CalledByNative
    public void onGroupInviteIndication(String groupId, long from) {
        if (mCallback != null) {
            mCallback.onGroupInviteIndication(groupId, from);
        }
    }

    @CalledByNative
    public void onGroupDismissConfirm(String groupId, int result) {
        if (mCallback != null) {
            mCallback.onGroupDismissConfirm(groupId, Constants.QResult.valueOf(result));
        }
    }

    @CalledByNative
    public void onGroupUserJoinIndication(String groupId, long userId) {
        if (mCallback != null) {
            mCallback.onGroupUserJoinIndication(groupId, userId);
        }
    }

    @CalledByNative
    public void onGroupUserLeaveIndication(String groupId, long userId, int reason) {
        // The user's leave reason is also mapped through QResult.valueOf.
        if (mCallback != null) {
            mCallback.onGroupUserLeaveIndication(groupId, userId, Constants.QResult.valueOf(reason));
        }
    }

    public native int setCallback(long handle, Object callback);
    public native int joinGroup(long handle, String groupId);
    public native int subscribeGroup(long handle, String groupId);
    public native int unsubscribeGroup(long handle, String groupId);
    public native int leaveGroup(long handle, String groupId);
    public native int inviteGroupUsers(long handle, String groupId, long[] to);
    public native int dismissGroup(long handle, String groupId);
}
