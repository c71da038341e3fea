/*
 * Integer codes for message and request types, two view-type strings, and the keys under which
 * data versions are stored. Most Notify codes end in 1 and their IQ partner is one higher, e.g.
 * FriendsNotify 141 and FriendsIQ 142. MessageIQRange, 103, follows MessageIQ, 102. TDReqSync
 * sends SyncAll; the 1 used by TDReqQuit and the 998 used by TDReqSync4FirstIn have no constant
 * here.
 */
package com.zenbetra.armeetin.tcp.model;

public class TCPMessageCommand {
    public static final int MessageIQRange = 103;

    public static final int MessageIQ = 102;

    public static final int MessageNotify = 101;

    // 同步所有数据IQ
    public static final int SyncAll = 999;

    // 同步好友，即喜欢对象
    public static final int SyncFriendsAndLike = 888;

    // 授权数据提交
    public static final int AUTH = 0;

    // 发消息
    public static final int MessageSend = 2;

    /**
     * View type strings, a separate group from the integer codes around them.
     */
    public static final String EVENT_VIEW_TYPE_H5 = "html5";
    public static final String EVENT_VIEW_TYPE_NATIVE = "native";
    public static final int FriendProfileNotify = 161;
    public static final int FriendProfileIQ = 162;
    public static final int FriendsNotify = 141;
    public static final int FriendsIQ = 142;

    public static final int PostNotify = 201;

    public static final int SuggestFridNotify = 121;
    public static final int SuggestFridIQ = 122;

    public static final int SuggestLikedNotify = 181;
    public static final int SuggestLikedIQ = 182;

    /**
     * Version keys; fridsVersion is the one TDResFriendChange's version field is described by.
     */
    public static final String KEY_DATAVERSION_FRIDS = "fridsVersion";
    public static final String KEY_DATAVERSION_FRIDSPROFILE = "fridProfileVersion";
    public static final String KEY_DATAVERSION_MEETIN = "meetinVersion";
    public static final String KEY_DATAVERSION_SUGGESTLIKED = "suggestLikedVersion";
    public static final String KEY_DATAVERSION_SUGGEST = "suggestVersion";


}
