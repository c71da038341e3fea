/*
 * Opens a TCP socket to the first reachable address in a list and wraps its streams in a UTF-8
 * reader and writer. It then starts a PacketWriter and a PacketReader and a HandlerThread whose
 * MessageHandler hands queued packets to the PacketWriter. Connect, close, error and
 * received-packet events go to listeners through a ConnectionListenerWrapper. shutdown() stops all
 * of these and clears the connected flag, so connect() can be called again on the same instance.
 */
package com.zenbetra.base.connection.tcp;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class TCPConnection {

	public static final String TAG = "TCPConnection";

    /**
     * Set true only at the end of a successful initConnection() and cleared by shutdown();
     * sendPacket() and disconnect() depend on it.
     */
    private boolean connected = false;
    /**
     * Cleared just before initConnection() and set by shutdown(); volatile so other threads see
     * the latest value.
     */
    private volatile boolean socketClosed = false;
    List<HostAddress> hostAddressList = new ArrayList<HostAddress>();
    
    Socket socket;
    PacketWriter packetWriter;
    PacketReader packetReader;
    private Writer   writer;
    private BufferedReader reader;
    
    protected ConnectionListenerWrapper listenerWrapper = new ConnectionListenerWrapper();
    private long packetReplyTimeout = 10L;
    
    private MessageHandler messageHandler;

    public TCPConnection(){
		
	}
	
	public TCPConnection(HostAddress hostAddress){
		hostAddressList.add(hostAddress);
	}
	
	public TCPConnection(List<HostAddress> hostAddressList){
		this.hostAddressList.addAll(hostAddressList);
	}

    public boolean isConnected() {
        return connected;
    }

    public boolean isSocketClosed() {
        return socketClosed;
    }

    /**
     * Only queues the packet on the handler thread and returns before it is written. A write error
     * is printed in handleMessage and never reaches the caller. A null packet on a disconnected
     * instance throws NotConnectedException, because that check comes first.
     */
    public void sendPacket(Packet packet) throws ConnectionExceptionType.NotConnectedException {
        if (!isConnected() || messageHandler == null) {
            throw new ConnectionExceptionType.NotConnectedException();
        }
        if (packet == null) {
            throw new NullPointerException("Packet is null.");
        }
        Message message = messageHandler.obtainMessage();
        message.what = MessageHandler.COMMAND_SEND;
        message.obj = packet;
        messageHandler.sendMessage(message);
    }

    public void connect(HostAddress hostAddress) throws ConnectionExceptionType, IOException {
    	hostAddressList.clear();
    	hostAddressList.add(hostAddress);
    	connect();
    }
    
    /**
     * A null list returns without changing the stored addresses or attempting a connection.
     */
    public void connect(List<HostAddress> hostAddressList) throws ConnectionExceptionType, IOException {
    	if(hostAddressList == null) {
    		return;
    	}
    	this.hostAddressList.clear();
    	this.hostAddressList.addAll(hostAddressList);
    	connect();
    }
    
    /**
     * Tries the addresses in list order and keeps the first socket that opens. For A, B, C where A
     * fails and B succeeds, A gets its exception recorded and C is never tried. If A, B and C all
     * fail, the ConnectionException carries all three.
     */
    public void connect() throws ConnectionExceptionType, IOException {
    	if(hostAddressList == null || hostAddressList.size() == 0) {
    		throw new ConnectionExceptionType.ConnectionException();
    	}
    	Iterator<HostAddress> iter = hostAddressList.iterator();
    	Exception ce = null;
    	HostAddress address = null;
    	List<HostAddress> failedHosts = new LinkedList<HostAddress>();
    	while (iter.hasNext()) {
    		address = iter.next();
            String host = address.getFQDN();
            int port = address.getPort();
    		ce = null;
    		try {
    			this.socket = new Socket(host, port);
    		}
    		catch (Exception e) {
    			ce = e;
    		}
    		if (ce != null) {
    			address.setException(ce);
    			failedHosts.add(address);
    			if (!iter.hasNext()) {
    				// There are no more host addresses to try
    				throw new ConnectionExceptionType.ConnectionException(failedHosts);
    			}
    			continue;
    		}
            host = address.getFQDN();
            port = address.getPort();
    		Log.d(TAG, "CONNECT " + host + " : " + port);
    		reader = new BufferedReader(new InputStreamReader(socket.getInputStream(),"UTF-8"));
            writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(),"UTF-8"));
    		break;
    	}
    	
    	this.socketClosed = false;
        initConnection();
    }

    public synchronized void disconnect() throws ConnectionExceptionType.NotConnectedException {
        if (isConnected()) {
        	shutdown();
        	listenerWrapper.onConnectionClosed();
        }
    }

	private void initConnection() throws ConnectionExceptionType, IOException {
		// After the first connection the same PacketWriter and PacketReader objects are reused and
		// re-initialised through init().
		boolean isFirstInitialization = packetReader == null || packetWriter == null;
		try {
			if (isFirstInitialization) {
				packetWriter = new PacketWriter(this);
				packetReader = new PacketReader(this);
			}
			else {
				packetWriter.init();
				packetReader.init();
			}
			
			packetWriter.startup();
			packetReader.startup();
			
			// Every successful connect starts a new HandlerThread; shutdown() quits its looper.
			HandlerThread handlerThread = new HandlerThread("MessageHandler");
			// A new HandlerThread is started on every successful connection; shutdown() ends it by
			// quitting its looper.
			handlerThread.start();
			messageHandler = new MessageHandler(handlerThread.getLooper(), packetWriter);
	        
			// Set only after the reader, writer and handler are running, so sendPacket() fails
			// rather than queuing to a half-built connection.
			connected = true;
			
			listenerWrapper.onConnected(this);
			
		} catch (ConnectionExceptionType e) {
			// Only ConnectionExceptionType triggers this cleanup; an IOException propagates
			// without calling shutdown().
			shutdown();
			Log.e(TAG, "connect error");
			throw e;
		} 
	}

	/**
     * Shuts the connection down and notifies the listeners that it was closed
     * due to an exception, unless both the reader and the writer are already done.
     *
     * @param e
     *            the exception that causes the connection close event.
     */
    synchronized void notifyConnectionError(Exception e) {
    	// A reader or writer that is null counts as done, so a second error report after both have
    	// stopped neither shuts down again nor notifies listeners.
    	if ((packetReader == null || packetReader.done) && (packetWriter == null || packetWriter.done)) {
            return;
        }
        shutdown();
    	listenerWrapper.onConnectionClosedOnError(e);
    }
    
    /**
     * Shuts the current connection down. After this method succeeds, the
     * connection instance is reusable and can spawn a new connection in the
     * future.
     */
	private void shutdown() {
		// Stops the reader, then the writer, then the handler's looper, and closes the socket
		// last.
		if (packetReader != null) {
			packetReader.shutdown();
		}
		if (packetWriter != null)
			packetWriter.shutdown();
		if (messageHandler != null) {
			messageHandler.getLooper().quit();
		}
		this.socketClosed = true;
		
		try {
			// If no socket was ever opened, the resulting NullPointerException is caught here
			// along with any close failure.
			socket.close();
		}
		catch (Exception e) {
			// ignore
			Log.i(TAG, "shutdown");
		}
		
		this.connected = false;
	}

    public long getPacketReplyTimeout() {
        return packetReplyTimeout;
    }

	/**
	 * Hands each received packet to every registered listener through the wrapper.
	 */
	protected void processPacket(Packet packet) {
		listenerWrapper.onReceivePacket(packet);
	}

	synchronized void notifyReconnectionFailed(Exception e) {
		listenerWrapper.onReconnectionFailed(e);
    }
	
    /**
     * Always throws a NoResponseException.
     *
     * @throws IOException 
     * @throws ConnectionExceptionType.NoResponseException 
     */
    public void throwConnectionExceptionOrNoResponse() throws IOException, ConnectionExceptionType.NoResponseException
    {
        throw new ConnectionExceptionType.NoResponseException();
    }
    
	
	public void addConnectionListener(ConnectionListener listener) {
        listenerWrapper.addConnectionListener(listener);
    }
	
	public void removeConnectionListener(ConnectionListener listener) {
        listenerWrapper.removeConnectionListener(listener);
    }

	public BufferedReader getReader() {
		return reader;
	}
	
	public Writer getWriter() {
		return writer;
	}
	
	/**
	 * Runs on the connection's HandlerThread, so queued packets are written one at a time in the
	 * order they were sent.
	 */
	private static class MessageHandler extends Handler
    {
        public static final String TAG = "MessageHandler";

        public static final int COMMAND_SEND = 0;
        private PacketWriter packetWriter;

        public MessageHandler(Looper looper, PacketWriter packetWriter)
        {
            super(looper);
            this.packetWriter = packetWriter;
        }

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // COMMAND_SEND is the only message handled; any other what value is ignored.
                case COMMAND_SEND:
                    Packet packet = (Packet) msg.obj;
                    try
                    {
                        packetWriter.sendPacket(packet);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }
}
