/*
 * Keeps one process-wide WebSocket link to a gateway endpoint read from shared preferences, and
 * reports link state and replies to callers. connect resets the counters and calls
 * SocketConnector.openSocket, which builds the client once and connects it; for wss or https it
 * uses a trust manager backed by a bundled keystore. SocketListener callbacks send a queued text
 * or byte payload when the socket opens, skip the first incoming frame, and post replies, closes
 * and errors as a Bundle to callbackHandler. Every path reads and writes the same static fields,
 * and connection events reach connectionListener through mainHandler.
 */
package com.mivanor.sdk.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.mivanor.sdk.network.util.ErrorMessages;
import com.mivanor.wisepad.sdk.R;
import com.websocket.client.WebSocketClient;

import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.TrustManagerFactory;

import org.apache.http.message.BasicNameValuePair;

public class GatewayConnection {
	/**
	 * Created with no Looper argument, so it posts to the looper of the thread that first
	 * initialises this class, and that thread must have a Looper.
	 */
	public static Handler mainHandler = new Handler();
	MSGatewayConnectionListener connectionListener = null;

	private static GatewayConnection instance = null;


	public static Context appContext;
	private static WebSocketClient socketClient;
	private static boolean stopped = true;
	private static String errorMessage = "";
	public static String responseText = "";
	private static String sessionText = "";
	private static String pendingMessage = "";
	private static byte[] pendingBytes= null;
	private static int pendingState = 0;

	private static int retryCount = 0;

	private static int attemptCount = 0;

	private static Handler callbackHandler = null;

	/**
	 * The context is stored only when the singleton is first created; connect overwrites
	 * appContext on its own.
	 */
	public static GatewayConnection getInstance(Context appContext1) {
		if (instance == null) {
			appContext = appContext1;
			instance = new GatewayConnection();
		}
		return instance;
	}

	/**
	 * openSocket runs on the calling thread; if it throws, the exception stops here after a
	 * disconnected notice is posted.
	 */
	public static void connect(Context ctx) {
		appContext = ctx;
		try {
			notifyConnecting();
			retryCount = 0;
			attemptCount = 0;
			errorMessage = "";
			stopped = false;
			SocketConnector.openSocket();
		} catch (Exception e) {
			notifyDisconnected();
			e.printStackTrace();
		}
	}

	/**
	 * Set on every open so that the first text or binary frame after connecting is discarded
	 * instead of being taken as a reply.
	 */
	private static boolean ignoreNextMessage = false;

	private static boolean sending = false;


	private static class SocketListener implements
			WebSocketClient.Listener {

		@Override
		public void onOpen() {
			notifyConnected();
			stopped = false;
			attemptCount = 0;
			ignoreNextMessage = true;
			if (pendingState == 1) {
				stopped = true;
				responseText = "";
				if (pendingMessage == null || pendingMessage.trim().length() == 0) {
					if(pendingBytes != null) {
						socketClient.send(pendingBytes);
						pendingBytes = null;
					}
				} else {
					socketClient.send(pendingMessage);
					pendingMessage = "";
				}
			}
			pendingState = 0;

		}

		@Override
		public void onClose(int code1, String reason) {
			notifyDisconnected();
			socketClient = null;
			attemptCount = 0;
			pendingState = 0;
			if (stopped || pendingState == 1) {
				errorMessage = ErrorMessages.getErrorMessage(appContext, 10001) + reason;
				 if(code1 ==801){
					errorMessage =String.format(ErrorMessages.getErrorMessage(appContext, 801), code1 +"");
				}else if(code1 ==802){
					errorMessage = String.format(ErrorMessages.getErrorMessage(appContext, 802), code1 +"");
				}else if(code1 ==803){
					errorMessage =String.format(ErrorMessages.getErrorMessage(appContext, 803), code1 +"");
				}else if(code1 ==804){
					errorMessage = String.format(ErrorMessages.getErrorMessage(appContext, 804), code1 +"");
				}else if(code1 ==805){
					errorMessage =String.format(ErrorMessages.getErrorMessage(appContext, 805), code1 +"");
				}
				 stopped = false;
				 if(callbackHandler != null) {
		        		
			        	sendErrorMessage(errorMessage, reason,code1 +"");
						
			        	
					}
				return;
			}
			errorMessage = ErrorMessages.getErrorMessage(appContext, 10001) + reason;

			 if(code1 ==801){
				errorMessage = String.format(ErrorMessages.getErrorMessage(appContext,801), code1 +"");
			}else if(code1 ==802){
				errorMessage = String.format(ErrorMessages.getErrorMessage(appContext,802), code1 +"");
			}else if(code1 ==803){
				errorMessage =String.format(ErrorMessages.getErrorMessage(appContext,803), code1 +"");
			}else if(code1 ==804){
				errorMessage =  String.format(ErrorMessages.getErrorMessage(appContext,804), code1 +"");
			}else if(code1 ==805){
				errorMessage = String.format(ErrorMessages.getErrorMessage(appContext,805), code1 +"");
			}
			 stopped = false;
			 if(callbackHandler != null) {
	        		
		        	sendErrorMessage(errorMessage, reason,code1 +"");
					
		        	
				}
		}

		@Override
		public void onError(Exception error, int code1) {
			notifyDisconnected();
			socketClient = null;
			attemptCount = 0;
			pendingState = 0;
			if (stopped || pendingState == 1) {
				errorMessage = ErrorMessages.getErrorMessage(appContext, 10001) + error.getLocalizedMessage();
				 if(code1 ==801){
					errorMessage =String.format(ErrorMessages.getErrorMessage(appContext, 801), code1 +"");
				}else if(code1 ==802){
					errorMessage = String.format(ErrorMessages.getErrorMessage(appContext, 802), code1 +"");
				}else if(code1 ==803){
					errorMessage =String.format(ErrorMessages.getErrorMessage(appContext, 803), code1 +"");
				}else if(code1 ==804){
					errorMessage = String.format(ErrorMessages.getErrorMessage(appContext, 804), code1 +"");
				}else if(code1 ==805){
					errorMessage =String.format(ErrorMessages.getErrorMessage(appContext, 805), code1 +"");
				}
				 stopped = false;
				 if(callbackHandler != null) {
		        		
			        	sendErrorMessage(errorMessage, error.getLocalizedMessage(),code1 +"");
						
			        	
					}
				
				 return;
			}
			errorMessage = ErrorMessages.getErrorMessage(appContext, 10001) + error.getLocalizedMessage();

			if(code1 ==801){
				errorMessage =String.format(ErrorMessages.getErrorMessage(appContext, 801), code1 +"");
			}else if(code1 ==802){
				errorMessage = String.format(ErrorMessages.getErrorMessage(appContext, 802), code1 +"");
			}else if(code1 ==803){
				errorMessage =String.format(ErrorMessages.getErrorMessage(appContext, 803), code1 +"");
			}else if(code1 ==804){
				errorMessage = String.format(ErrorMessages.getErrorMessage(appContext, 804), code1 +"");
			}else if(code1 ==805){
				errorMessage =String.format(ErrorMessages.getErrorMessage(appContext, 805), code1 +"");
			}
			stopped = false;
			if(callbackHandler != null) {
        		
	        	sendErrorMessage(errorMessage, error.getLocalizedMessage(),code1 +"");
				
	        	
			}
			
		}

		@Override
		public void onTextMessage(String data) {
			if (ignoreNextMessage) {
				ignoreNextMessage = false;
				return;
			}
			attemptCount = 0;
			pendingState = 0;
			if (stopped) {
				errorMessage = "";
				stopped = false;
				sendErrorMessage("",  data,"");
				return;
			}
			stopped = false;


		}

		@Override
		public void onBinaryMessage(byte[] data) {
			if (ignoreNextMessage) {
				ignoreNextMessage = false;
				return;
			}
			attemptCount = 0;
			pendingState = 0;
			if (stopped) {
				errorMessage = "";
				stopped = false;
				sendErrorMessage("",  new String(data) ,"");
				return;
			}
			stopped = false;
		}
	}

	/**
	 * Replies and failures both use this path; the receiver tells them apart by an empty
	 * "httperror", and "responsedata" carries the payload or the failure reason.
	 */
	private static void sendErrorMessage(String error, String data,String errorCode) {
		
		sending = false;
		if(callbackHandler != null) {
		Message mess = new Message();
		Bundle b = new Bundle();
		b.putString("httperror", error);
		b.putString("errorcode", errorCode);
		b.putString("responsedata", data);
		mess.setData(b);
		callbackHandler.sendMessage(mess);
		}
	}

	/**
	 * The Runnable form lets openSocket run on another thread, where its exceptions are only
	 * printed.
	 */
	private static class SocketConnector implements Runnable {

		@Override
		public void run() {
			try {
				openSocket();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Returns the existing client when one exists, so the endpoint and headers are read again
		 * only after socketClient has been cleared.
		 */
		public static WebSocketClient openSocket() throws Exception {
			try {
				stopped = false;

				SharedPreferences settings = appContext.getSharedPreferences(
						"mswipeprefrences", 0);
				String endPoint = settings.getString("4406161100111", "");

				if (socketClient == null) {

					// These headers are passed to every client built here, so they are part of
					// each handshake.
					List<BasicNameValuePair> stickyHeaders = Arrays
							.asList(new BasicNameValuePair[] { new BasicNameValuePair(
									"Cookie", "session=abcd") });

					URI uri = new URI(endPoint);

					boolean secure = uri.getScheme().equals("wss")
							|| uri.getScheme().equals("https");

					if (secure) {
						// The trust manager factory is initialised only from this keystore, so
						// only certificates stored in it are trusted for secure endpoints.
						KeyStore keyStore = KeyStore.getInstance("BKS");
						InputStream in = appContext.getResources()
								.openRawResource(R.raw.mivanor);
						keyStore.load(in, "changeit".toCharArray());
						in.close();
						// Create a TrustManager that trusts the CAs in our
						// KeyStore
						TrustManagerFactory tmf = TrustManagerFactory
								.getInstance("X509");
						tmf.init(keyStore);

						socketClient = new WebSocketClient(
								new URI(endPoint), new SocketListener(),
								stickyHeaders, tmf.getTrustManagers(),
								appContext);

					} else {
						socketClient = new WebSocketClient(
								new URI(endPoint), new SocketListener(),
								stickyHeaders, appContext);

					}

				}
				
			
				// When the client is not connected, the result arrives later through
				// SocketListener.onOpen, onClose or onError.
				if (socketClient.isConnected()) {
					notifyConnected();
				} else {
					notifyConnecting();
					attemptCount = 1;
					socketClient.connect();
				}
			} catch (URISyntaxException e) {
				notifyDisconnected();
				e.printStackTrace();
				socketClient = null;
				errorMessage = e.getMessage();
				StringBuffer sb = new StringBuffer();
				sb.append(e.getMessage() + "\n");
				StackTraceElement[] stack = e.getStackTrace();
				for (StackTraceElement st : stack)
					sb.append(st.toString() + "\n");
				throw e;
			} catch (Exception e) {
				notifyDisconnected();
				e.printStackTrace();
				socketClient = null;
				StringBuffer sb = new StringBuffer();
				sb.append(e.getMessage() + "\n");
				StackTraceElement[] stack = e.getStackTrace();
				for (StackTraceElement st : stack)
					sb.append(st.toString() + "\n");
				errorMessage = e.getMessage();
				throw e;
			}
			return socketClient;

		}
	}

	/**
	 * The finally block clears the client even when disconnect throws. Setting stopped to false
	 * means a late reply is not forwarded.
	 */
	public static void disconnect() {

		stopped = false;
		try {
			if (socketClient != null) {
				socketClient.disconnect();
			}
			socketClient = null;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			socketClient = null;
			
		}
		
		

	}
	
	/**
	 * The new thread only posts to mainHandler, so the listener runs on mainHandler's thread;
	 * getInstance creates the singleton if it does not exist yet.
	 */
	private static void notifyConnecting() {

		new Thread(new Runnable() {
			@Override
			public void run() {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (getInstance(appContext).connectionListener != null)
							getInstance(appContext).connectionListener.Connecting("host connecting");
					}
				});
			}
		}).start();

		
	}
	/**
	 * Uses the same thread-then-post path as notifyConnecting, and calls Connected.
	 */
	private static void notifyConnected() {

		new Thread(new Runnable() {
			@Override
			public void run() {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (getInstance(appContext).connectionListener != null)
							getInstance(appContext).connectionListener.Connected("host connected");
					}
				});
			}
		}).start();

		
	}
	
	/**
	 * Uses the same thread-then-post path as notifyConnecting, and calls disConnect.
	 */
	private static void notifyDisconnected() {
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (getInstance(appContext).connectionListener != null)
							getInstance(appContext).connectionListener.disConnect("host disconnected");
					}
				});
			}
		}).start();

		
	}

}
