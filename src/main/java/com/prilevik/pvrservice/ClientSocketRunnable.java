/*
 * Sends numbered tracking-data requests to a server on the local host and reads back one
 * TrackingData object for each. A caller runs run() on its own thread, which opens the socket and
 * then blocks on mSendQueue, while other threads call sendData() to queue the next sequence
 * number. Each queued number becomes one text request line followed by one object read from the
 * socket. The loop ends on a closed socket, an interrupt, or an I/O or class error, and the
 * streams and socket are then closed.
 */
package com.prilevik.pvrservice;

import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;

public class ClientSocketRunnable implements Runnable {
	private static final String TAG = "ClientSocketRunnable";
	private static final boolean DEBUG = true;
	/**
	 * Hand-off between sendData callers and the run thread; take() blocks the run thread until a
	 * number is queued.
	 */
	private LinkedBlockingQueue<Long> mSendQueue = new LinkedBlockingQueue<Long>();
	/**
	 * Makes the put and the counter increment one step, so two callers cannot queue the same
	 * number.
	 */
	private Object mQueueLock = new Object();
	private Thread mThread;
	private Socket mSocket;
	private int mPort;
	/**
	 * Next sequence number to queue; starts at 0 and is changed only under mQueueLock.
	 */
	long sendSequence = 0;

	public ClientSocketRunnable(int port) {
		mPort = port;
	}

	@Override
	public void run() {
		ObjectInputStream objectInputStream = null;
		PrintWriter pw = null;
		// Recorded so the loop condition can check it is still running on the thread that entered
		// run().
		mThread = Thread.currentThread();
		try {
			// A socket set earlier is reused; otherwise a new one connects to the local host on
			// mPort.
			if (mSocket == null) {
				mSocket = new Socket(InetAddress.getLocalHost(), mPort);
			}
			if (DEBUG)
				Log.v(TAG, "Socket connected:" + mSocket.isConnected());
			Long sequence;
			while (!mSocket.isClosed() && Thread.currentThread() == mThread
					&& (sequence = mSendQueue.take()) != null) {
				TrackingData serverMessage = null;
				
				if (DEBUG)
					Log.v(TAG,"Client address:" + mSocket.getInetAddress() + " port:" + mPort + " isConnected:" + mSocket.isConnected() + " isClosed:" + mSocket.isClosed());
				pw = new PrintWriter(mSocket.getOutputStream());
				// Example: the third number queued, 2, goes out as the line "getTrackingData 2".
				String sendData = "getTrackingData " + sequence;
				if (DEBUG)
					Log.v(TAG, "Client is sending data:[" + sendData + "] to Server. timestamp:" + SystemClock.elapsedRealtimeNanos());
				pw.println(sendData);
				pw.flush();
				// A new ObjectInputStream is built per request, and its constructor reads a stream
				// header, so each response must begin with its own header.
				objectInputStream = new ObjectInputStream(
						mSocket.getInputStream());
				// readObject() blocks until an object arrives; the loop repeats only if the server
				// sends a null.
				while (serverMessage == null) {
					serverMessage = (TrackingData) objectInputStream
							.readObject();
				}
				if (DEBUG)
					Log.v(TAG,"Client received data from server is:" + ((serverMessage == null) ? "Null" : serverMessage.toString()) + " timestamp:" + SystemClock.elapsedRealtimeNanos());
			}
		} catch (IOException e) {
			Log.e(TAG, "IOException when client socket runnable execute.", e);
		} catch (ClassNotFoundException e) {
			Log.e(TAG,
					"ClassNotFoundException when client socket runnable execute.",
					e);
		} catch (InterruptedException e) {
			Log.e(TAG,
					"InterruptedException when client socket runnable execute.",
					e);
		} finally {
			if (DEBUG)
				Log.v(TAG, "ClientSocketRunnable loop exited.Going to recycle resources.");
			if (pw != null) {
				pw.close();
			}
			if (objectInputStream != null) {
				try {
					objectInputStream.close();
				} catch (IOException e) {
					Log.e(TAG, "IOException when close objectInputStream.", e);
				}
			}
			// Output and input are shut down before close, and only while the socket is still
			// open.
			if (mSocket != null) {
				try {
					if(!mSocket.isClosed()) {
						mSocket.shutdownOutput();
						mSocket.shutdownInput();
						mSocket.close();
					}
				} catch (IOException e) {
					Log.e(TAG, "IOException when close mSocket.", e);
				}
			}
		}
	}

	public void sendData(long timestamp) {
		// Nothing is queued until run() has created mSocket; earlier calls are dropped with a
		// warning.
		if (mSocket == null) {
			Log.w(TAG, "Socket has not been connected!");
			return;
		}
		synchronized (mQueueLock) {
			try {
				mSendQueue.put(sendSequence);
				sendSequence++;
			} catch (InterruptedException e) {
				Log.e(TAG,
						"InterruptedException when put message to queue.", e);
			}
		}
	}

}
