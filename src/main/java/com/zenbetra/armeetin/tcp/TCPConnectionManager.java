/*
 * Owns one TCP connection to the IM server: it resolves the server address, keeps the link alive
 * with periodic pings and turns received packets into typed objects on the application event bus.
 * connect() resolves the server on a background thread and either connects or starts the
 * ReconnectionManager. The listener reports each lifecycle step as a ConnectionState post. A Timer
 * starts pinging when a connection opens and is cancelled when it closes. parsePacket sorts
 * incoming text into pings and JSON messages, and parseCommonPacket decodes each JSON message by
 * its type field.
 */
package com.zenbetra.armeetin.tcp;

import android.util.Log;

import com.zenbetra.armeetin.MeetInApplication;
import com.zenbetra.armeetin.UrlManager;
import com.zenbetra.armeetin.tcp.model.TCPMessageCommand;
import com.zenbetra.armeetin.tcp.model.TDPostNotify;
import com.zenbetra.armeetin.tcp.model.TDResAuth;
import com.zenbetra.armeetin.tcp.model.TDResFriendChange;
import com.zenbetra.armeetin.tcp.model.TDResFriendNotify;
import com.zenbetra.armeetin.tcp.model.TDResMessageList;
import com.zenbetra.armeetin.tcp.model.TDResMessageListRange;
import com.zenbetra.armeetin.tcp.model.TDResMessageNotify;
import com.zenbetra.armeetin.tcp.model.TDResSendMessage;
import com.zenbetra.armeetin.tcp.model.TDResSuggestFriAndLike;
import com.zenbetra.armeetin.tcp.model.TDResSuggestLikeNotify;
import com.zenbetra.armeetin.tcp.model.TDResSync;
import com.zenbetra.armeetin.tcp.model.TDResUserInfoChange;
import com.zenbetra.armeetin.tcp.model.TDResUserProfileNotify;
import com.zenbetra.base.connection.tcp.AbstractConnectionListener;
import com.zenbetra.base.connection.tcp.HostAddress;
import com.zenbetra.base.connection.tcp.Packet;
import com.zenbetra.base.connection.tcp.ReconnectionManager;
import com.zenbetra.base.connection.tcp.TCPConnection;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class TCPConnectionManager {
    private static final String TAG = "TCPConnectionManager";

    /**
     * Used only by connect(); the ReconnectionManager gets its own resolver instance in the
     * constructor, and both query the same route request.
     */
    private MeetinAddressResolver addressResolver = new MeetinAddressResolver();
    private ReconnectionManager reconnectionManager;
    /**
     * Replaced in connected() because a cancelled Timer cannot schedule again; no task is ever
     * scheduled on this first instance.
     */
    private Timer timer = new Timer();
    /**
     * Attached to tcpConnection, so both connections opened by connect() and those opened by
     * reconnect attempts report through these callbacks.
     */
    private AbstractConnectionListener packetListener = new AbstractConnectionListener() {
        @Override
        public void onReceivePacket(Packet packet) {
            Log.d(TAG, "recv: " + packet.getMessage());
            // Hands the raw packet to the parser, which may post a typed object to the event bus.
            TCPConnectionManager.this.parsePacket(packet);
        }

        @Override
        public void connectionClosed() {
            Log.d(TAG, "connectionClosed");
            // Stops the pings for the closed connection; a cancelled Timer cannot be reused, which
            // is why connected() builds a new one.
            timer.cancel();
            MeetInApplication.getEventBus().post(new ConnectionState(ConnectionState.Type.CLOSED_NORMAL));
        }

        @Override
        public void connectionClosedOnError(Exception e) {
            Log.d(TAG, "connectionClosedOnError");
            timer.cancel();
            MeetInApplication.getEventBus().post(new ConnectionState(ConnectionState.Type.CLOSED_ERROR));
        }

        @Override
        public void reconnectingIn(int seconds) {
            Log.d(TAG, "reconnectingIn" + seconds);
            // The delay is only logged; subscribers receive RECONN_IN without it.
            MeetInApplication.getEventBus().post(new ConnectionState(ConnectionState.Type.RECONN_IN));
        }

        @Override
        public void reconnectionFailed(Exception e) {
            Log.d(TAG, "reconnectionFailed");
            MeetInApplication.getEventBus().post(new ConnectionState(ConnectionState.Type.RECONN_FAILED));
        }

        @Override
        public void reconnectionSuccessful() {
            Log.d(TAG, "reconnectionSuccessful");
            // connected() has already started the pings of the new connection.
            MeetInApplication.getEventBus().post(new ConnectionState(ConnectionState.Type.RECONN_SUCC));
        }

        @Override
        public void connected(TCPConnection connection) {
            Log.d(TAG, "connected");
            MeetInApplication.getEventBus().post(new ConnectionState(ConnectionState.Type.CONNECTED));
            // A new Timer is needed because a close cancels the old one. The resolver's ping
            // interval is both the first delay and the period in milliseconds, so 30000 pings 30 s
            // after connecting and every 30 s after that.
            timer = new Timer();
            timer.schedule(new PingTask(), UrlManager.getPingInterval(), UrlManager.getPingInterval());
        }
    };
    /**
     * Created once and never reassigned, so the listener and the ReconnectionManager stay bound to
     * this one instance across reconnects.
     */
    private TCPConnection tcpConnection = new TCPConnection();
    /**
     * Set while a connect() thread resolves and connects, so a second call does not start another.
     */
    private boolean connecting = false;

    /**
     * Runs on the Timer's own thread and sends one ping per period through the static
     * TCPConnectionOp helper.
     */
    public class PingTask extends TimerTask {
        @Override
        public void run() {
            TCPConnectionOp.sendPing();
        }
    }

    public TCPConnectionManager() {
        tcpConnection.addConnectionListener(packetListener);
        reconnectionManager = new ReconnectionManager(tcpConnection);
        // A static setter, so the limit of 5 applies to every ReconnectionManager, not only this
        // one.
        ReconnectionManager.setMaxReconnectDelay(5);
        reconnectionManager.setAddressResolver(new MeetinAddressResolver());
    }

    /**
     * Returns at once; the result arrives later as a ConnectionState event, not as a return value.
     */
    public synchronized void connect() {
        // Prevents a second connect while a connection is already open or being opened. Without
        // this check, two connections could be opened.
        if (tcpConnection.isConnected() || connecting) {
            Log.e(TAG, "already connected");
            return;
        }
        // Set under the same lock as the check above, so two racing callers cannot both get past
        // it.
        connecting = true;

        new Thread() {
            public void run() {
                // Runs off the caller's thread because resolving first performs a route request.
                List<HostAddress> hosts = addressResolver.resolverAddress();
                if (hosts != null) {
                    try {
                        // A failed connect is only printed; the flag is still cleared below, so a
                        // later connect() can try again.
                        tcpConnection.connect(hosts);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // No address was resolved, so the ReconnectionManager is started instead of
                    // giving up.
                    reconnectionManager.startReconnect();
                }
                // Cleared under the lock connect() holds, so the next caller sees the new value
                // and does not keep returning early.
                synchronized (TCPConnectionManager.this) {
                    connecting = false;
                }
            }
        }.start();
    }

    public boolean isConnected() {
        return tcpConnection.isConnected();
    }

    /**
     * Returns false only when TCPConnection.sendPacket throws; the exception is printed, not
     * rethrown, so the boolean is the only sign of failure.
     */
    public boolean sendPacket(Packet packet) {
        boolean ret = true;
        if (tcpConnection != null) {
            try {
                tcpConnection.sendPacket(packet);
            } catch (Exception e) {
                e.printStackTrace();
                ret = false;
            }
        }

        return ret;
    }

    /**
     * Closes on a background thread and returns at once. The ReconnectionManager is told of the
     * close only if disconnect() returns normally; if it throws, that step is skipped and the
     * exception is only printed.
     */
    public void disconnect() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    tcpConnection.disconnect();
                    if (reconnectionManager != null) {
                        reconnectionManager.connectionClosed();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * A null packet or message is logged and ignored. Text starting with P_ is a ping, and
     * anything else is parsed as a JSON object. A JSON object without a type field is also treated
     * as a ping. Text that is not valid JSON, or a type that is not an integer, is printed and
     * dropped.
     */
    private void parsePacket(Packet packet) {
        if (packet == null || packet.getMessage() == null) {
            Log.e(TAG, "recv packet error!");
            return;
        }

        if (packet.getMessage().startsWith("P_")) {
            parsePing(packet);
        } else {
            try {
                JSONObject jsonPacket = new JSONObject(packet.getMessage());
                if (jsonPacket.has("type")) {
                    int type = jsonPacket.getInt("type");
                    parseCommonPacket(type, packet);
                } else {
                    parsePing(packet);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only logs; a ping triggers no reply and no state change here.
     */
    private void parsePing(Packet packet) {
        Log.d(TAG, "recv ping");
    }

    /**
     * Each case decodes the whole message text with Gson into the class for that type and posts
     * the result to the event bus for that class's subscribers. A type with no matching case is
     * dropped silently, because there is no default branch.
     */
    private void parseCommonPacket(int type, Packet packet) {
        switch (type) {
            case TCPMessageCommand.AUTH: { // 身份认证
                Gson gson = new Gson();
                // For these non-generic classes the TypeToken gives the same Type as the class
                // itself.
                Type classType = new TypeToken<TDResAuth>() {
                }.getType();
                TDResAuth ack = gson.fromJson(packet.getMessage(), classType);
                MeetInApplication.getEventBus().post(ack);
                break;
            }

            case TCPMessageCommand.MessageSend: { // 发送消息回执
                Gson gson = new Gson();
                Type classType = new TypeToken<TDResSendMessage>() {
                }.getType();
                TDResSendMessage ack = gson.fromJson(packet.getMessage(), classType);
                MeetInApplication.getEventBus().post(ack);
                break;
            }

            case TCPMessageCommand.MessageNotify: { // 消息通知
                Gson gson = new Gson();
                Type classType = new TypeToken<TDResMessageNotify>() {
                }.getType();
                TDResMessageNotify ack = gson.fromJson(packet.getMessage(), classType);
                MeetInApplication.getEventBus().post(ack);
                break;
            }
            case TCPMessageCommand.MessageIQ: { // 历史信息列表
                Gson gson = new Gson();
                Type classType = new TypeToken<TDResMessageList>() {
                }.getType();
                TDResMessageList data = gson.fromJson(packet.getMessage(), classType);
                MeetInApplication.getEventBus().post(data);
                break;
            }
            case TCPMessageCommand.MessageIQRange: { // 历史记录
                Gson gson = new Gson();
                Type classType = new TypeToken<TDResMessageListRange>() {
                }.getType();
                TDResMessageListRange data = gson.fromJson(packet.getMessage(), classType);
                MeetInApplication.getEventBus().post(data);
                break;
            }
            case TCPMessageCommand.FriendsNotify: { // 好友通知
                Gson gson = new Gson();
                Type classType = new TypeToken<TDResFriendNotify>() {
                }.getType();
                TDResFriendNotify data = gson.fromJson(packet.getMessage(), classType);
                MeetInApplication.getEventBus().post(data);
                break;
            }
            case TCPMessageCommand.FriendsIQ: { // 好友变更
                Gson gson = new Gson();
                Type classType = new TypeToken<TDResFriendChange>() {
                }.getType();
                TDResFriendChange data = gson.fromJson(packet.getMessage(), classType);
                MeetInApplication.getEventBus().post(data);
                break;
            }

            case TCPMessageCommand.FriendProfileNotify: { // 用户资料通知
                Gson gson = new Gson();
                Type classType = new TypeToken<TDResUserProfileNotify>() {
                }.getType();
                TDResUserProfileNotify data = gson.fromJson(packet.getMessage(), classType);
                MeetInApplication.getEventBus().post(data);
                break;
            }

            case TCPMessageCommand.FriendProfileIQ: { // 用户信息变更
                Gson gson = new Gson();
                Type classType = new TypeToken<TDResUserInfoChange>() {
                }.getType();
                TDResUserInfoChange data = gson.fromJson(packet.getMessage(), classType);
                MeetInApplication.getEventBus().post(data);
                break;
            }

            case TCPMessageCommand.SuggestLikedNotify: { // 有人喜欢了你的推荐
                Gson gson = new Gson();
                Type classType = new TypeToken<TDResSuggestLikeNotify>() {
                }.getType();
                TDResSuggestLikeNotify data = gson.fromJson(packet.getMessage(), classType);
                MeetInApplication.getEventBus().post(data);
                break;
            }

            case TCPMessageCommand.PostNotify: { // 帖子通知
                Gson gson = new Gson();
                Type classType = new TypeToken<TDPostNotify>() {
                }.getType();
                TDPostNotify data = gson.fromJson(packet.getMessage(), classType);
                MeetInApplication.getEventBus().post(data);
                break;
            }

            case TCPMessageCommand.SyncFriendsAndLike: { // 同步推荐好友和喜欢
                Gson gson = new Gson();
                Type classType = new TypeToken<TDResSuggestFriAndLike>() {
                }.getType();
                TDResSuggestFriAndLike data = gson.fromJson(packet.getMessage(), classType);
                MeetInApplication.getEventBus().post(data);
                break;
            }

            case TCPMessageCommand.SyncAll: { // 同步
                Gson gson = new Gson();
                Type classType = new TypeToken<TDResSync>() {
                }.getType();
                TDResSync ack = gson.fromJson(packet.getMessage(), classType);
                // Only this case skips posting a null result; the other cases post whatever Gson
                // returns.
                if (ack != null) {
                    MeetInApplication.getEventBus().post(ack);
                }
                break;
            }

        }
    }
}
