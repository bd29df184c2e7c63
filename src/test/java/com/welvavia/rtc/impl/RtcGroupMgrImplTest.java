/*
 * Checks that RtcGroupManager calls return OK and that events fed into the impl reach the
 * registered Callback. Each callback writes one string into got, so a single list comparison
 * checks which callbacks fired, with what arguments and in what order. The first test makes every
 * public call and then injects one user-join event. The second injects events with raw integer
 * reasons and checks the QResult names they arrive as. It then clears the callback and shows that
 * later events add nothing.
 */
package com.welvavia.rtc.impl;

import static org.junit.Assert.assertEquals;

import com.welvavia.rtc.EngineTestBase;
import com.welvavia.rtc.api.Constants.QResult;
import com.welvavia.rtc.api.RtcGroupManager;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RtcGroupMgrImplTest extends EngineTestBase {
    /**
     * Shared by the callback and the assertions; JUnit builds a new test instance per method, so
     * each test starts with an empty list.
     */
    private final List<String> got = new ArrayList<>();

    /**
     * Every override flattens its arguments into one space-separated line, so enum results appear
     * by name, such as "OK" or "UserExpelled".
     */
    private final RtcGroupManager.Callback groups = new RtcGroupManager.Callback() {
        @Override
        public void onGroupJoinConfirm(String groupId, QResult result) {
            got.add("join " + groupId + " " + result);
        }

        @Override
        public void onGroupLeaveIndication(String groupId, QResult result) {
            got.add("leave " + groupId + " " + result);
        }

        @Override
        public void onGroupInviteIndication(String groupId, long invitorUserId) {
            got.add("invited " + groupId + " by " + invitorUserId);
        }

        @Override
        public void onGroupDismissConfirm(String groupId, QResult result) {
            got.add("dismiss " + groupId + " " + result);
        }

        @Override
        public void onGroupUserJoinIndication(String groupId, RtcGroupManager.UserInfo userInfo) {
            got.add("user joined " + groupId + " " + userInfo.userId + " " + userInfo.userData);
        }

        @Override
        public void onGroupUserLeaveIndication(String groupId, long userId, QResult result) {
            got.add("user left " + groupId + " " + userId + " " + result);
        }

        @Override
        public void onGroupDefaultUpdateIndication(String groupId) {
            got.add("default " + groupId);
        }

        @Override
        public void onGroupObserveConfirm(String groupId, QResult result) {
            got.add("observe " + groupId + " " + result);
        }
    };

    /**
     * Only userData is set; every other GroupConfig field keeps its default.
     */
    private static RtcGroupManager.GroupConfig config(String userData) {
        RtcGroupManager.GroupConfig config = new RtcGroupManager.GroupConfig();
        config.userData = userData;
        return config;
    }

    @Test
    public void groupsAsANewUser() {
        RtcGroupManager manager = engine.getGroupManager();
        assertEquals(QResult.OK, manager.setCallback(groups));
        assertEquals(QResult.OK, manager.joinGroup("g1", config("desk 4")));
        assertEquals(QResult.OK, manager.subscribeGroup("g1"));
        assertEquals(QResult.OK, manager.inviteGroupUsers("g1", new long[]{9}));
        assertEquals(QResult.OK, manager.setDefaultGroup("g1"));
        assertEquals(QResult.OK, manager.observeGroup("g1"));
        assertEquals(QResult.OK, manager.leaveGroup("g1"));
        assertEquals(QResult.OK, manager.dismissGroup("g1"));
        ((RtcGroupMgrImpl) manager).onGroupUserJoinIndication("g1", 9, "bob");

        // There are entries for join, default, observe, leave and dismiss but none for
        // subscribeGroup or inviteGroupUsers, so those two return OK without a callback. The last
        // entry is the injected join of user 9 carrying userData bob.
        assertEquals(Arrays.asList("join g1 OK", "default g1", "observe g1 OK", "leave g1 OK",
                "dismiss g1 OK", "user joined g1 9 bob"), got);
    }

    @Test
    public void nativeEventsMapReasonsAndAreDroppedWithoutACallback() {
        RtcGroupManager manager = engine.getGroupManager();
        RtcGroupMgrImpl impl = (RtcGroupMgrImpl) manager;
        manager.setCallback(groups);
        impl.onGroupInviteIndication("g1", 8);
        // Raw reasons become QResult values: the assertion below expects -103 as UserExpelled and
        // -200 as Failed. The invite indication carries no result at all.
        impl.onGroupUserLeaveIndication("g1", 9, -103);
        impl.onGroupLeaveIndication("g1", -200);
        assertEquals(Arrays.asList("invited g1 by 8", "user left g1 9 UserExpelled", "leave g1 Failed"), got);

        // After the callback is cleared, joinGroup still returns OK and its confirm is dropped.
        // The injected user join is dropped too, so got keeps its three entries.
        assertEquals(QResult.OK, manager.setCallback(null));
        assertEquals(QResult.OK, manager.joinGroup("g2", config("")));
        impl.onGroupUserJoinIndication("g2", 9, "bob");
        assertEquals(3, got.size());
    }
}
