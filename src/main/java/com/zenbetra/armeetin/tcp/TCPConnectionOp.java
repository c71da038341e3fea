/*
 * Turns request objects into newline-ended JSON packets and hands them to the application's TCP
 * connection manager. Each public sender builds the Gson Type of its request class and passes it
 * to sendPacket. sendPacket serializes the object, appends CRLF, sends it, and posts a
 * SendPacketFailed event when the manager reports failure. sendMessage also posts a
 * UIMessageNotify for the outgoing message, and sendPing bypasses JSON with its own line format.
 */
package com.zenbetra.armeetin.tcp;

import com.zenbetra.armeetin.MeetInApplication;
import com.zenbetra.armeetin.database.model.MessageModel;
import com.zenbetra.armeetin.model.UIMessageNotify;
import com.zenbetra.armeetin.tcp.model.SendPacketFailed;
import com.zenbetra.armeetin.tcp.model.TDPing;
import com.zenbetra.armeetin.tcp.model.TDReqAuth;
import com.zenbetra.armeetin.tcp.model.TDReqFriendProfileQuery;
import com.zenbetra.armeetin.tcp.model.TDReqFriendQuery;
import com.zenbetra.armeetin.tcp.model.TDReqMessageQuery;
import com.zenbetra.armeetin.tcp.model.TDReqMessageQueryRange;
import com.zenbetra.armeetin.tcp.model.TDReqQuit;
import com.zenbetra.armeetin.tcp.model.TDReqSendMessage;
import com.zenbetra.armeetin.tcp.model.TDReqSync;
import com.zenbetra.base.connection.tcp.Packet;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class TCPConnectionOp {

    public static void sendAuth(TDReqAuth auth) {
        // A TypeToken for a non-generic class yields the same Type as its Class object, which is
        // why sendQuit can pass TDReqQuit.class directly.
        Type type = new TypeToken<TDReqAuth>() {}.getType();
        sendPacket(auth, type);
    }

    public static void sendMessageQuery(TDReqMessageQuery messageQuery) {
        Type type = new TypeToken<TDReqMessageQuery>() {}.getType();
        sendPacket(messageQuery, type);
    }

    public static void sendMessageQueryRange(TDReqMessageQueryRange messageQueryRange) {
        Type type = new TypeToken<TDReqMessageQueryRange>() {}.getType();
        sendPacket(messageQueryRange, type);
    }

    public static void sendMessage(TDReqSendMessage message) {
        Type type = new TypeToken<TDReqSendMessage>() {}.getType();
        sendPacket(message, type);

        // Runs after sendPacket whatever its outcome, so the UI is notified even when the send
        // failed; in that case SendPacketFailed is posted first.
        final MessageModel mMessage = new MessageModel(message.getMsg());
        MeetInApplication.getEventBus().post(new UIMessageNotify(mMessage));
    }

    public static void sendSync(TDReqSync sync) {
        Type type = new TypeToken<TDReqSync>() {}.getType();
        sendPacket(sync, type);
    }

    public static void sendFriendProfileQuery(TDReqFriendProfileQuery friendProfileQuery) {
        Type type = new TypeToken<TDReqFriendProfileQuery>() {}.getType();
        sendPacket(friendProfileQuery, type);
    }

    public static void sendFriendQuery(TDReqFriendQuery friendQuery) {
        Type type = new TypeToken<TDReqFriendQuery>() {}.getType();
        sendPacket(friendQuery, type);
    }

    public static void sendPing() {
        TDPing ping = new TDPing();
        String pingId = ping.getId();
        Packet packet = new Packet();
        // A ping is a bare text line, not JSON: an id of "abc" becomes "P_abc\r\n".
        packet.setMessage("P_" + pingId + "\r\n");
        // The boolean result is ignored here, so a failed ping posts no SendPacketFailed.
        MeetInApplication.getTcpConnectionManager().sendPacket(packet);
    }

    public static void sendQuit() {
        sendPacket(new TDReqQuit(), TDReqQuit.class);
    }

    private static void sendPacket(Object data, Type type) {
        Gson gson = new Gson();
        // The explicit Type makes Gson serialize by the request's declared class.
        String json = gson.toJson(data, type);
        Packet packet = new Packet();
        // CRLF ends each message, so the receiver can split the stream into lines.
        packet.setMessage(json + "\r\n");
        if (!MeetInApplication.getTcpConnectionManager().sendPacket(packet)) {
            // The event carries the original request object, so subscribers can tell which request
            // failed.
            MeetInApplication.getEventBus().post(new SendPacketFailed(data));
        }
    }
}
