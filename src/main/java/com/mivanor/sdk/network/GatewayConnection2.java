/*
 * Keeps one process-wide gateway connection in static fields and turns its events into Handler
 * messages. A send goes through send(), which calls ConnectTask.openConnection to build the socket
 * on first use from a URI read from shared preferences. It writes at once when socket.a() returns
 * true and connectState is 0, and otherwise parks the payload in pendingText or pendingBytes for
 * GatewayListener to write when its connect callback runs. Replies and failures reach
 * callbackHandler as a Bundle with httperror, errorcode and responsedata keys, and state changes
 * reach connectionListener on mainHandler's thread. The static flags requestPending, pendingState
 * and connectState are read and written by send, the connect thread and the listener callbacks.
 */
package com.mivanor.sdk.network;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.b.a.a.ag;
import com.b.a.a.ah;
import com.b.a.a.ai;
import com.b.a.a.aj;
import com.b.a.a.al;
import com.b.a.a.am;
import com.b.a.a.aq;
import com.mivanor.sdk.network.util.ErrorMessages;
import com.mivanor.wisepad.sdk.R;

import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Opens and manages the web socket connection to the gateway server
 * and reports the results to the callback handler.
 */
public class GatewayConnection2
{
	
	/**
	 * Only MIVANOR changes behaviour in this class: for a secure URI it makes openConnection load
	 * the bundled keystore, while every other value, NONE included, takes the plain factory path.
	 */
	public enum ServerType {MIVANOR, MSWIPEOTASTORE, MSWIPETECHCOIN, F2A2MSWIPEOTASTORE, MCHARGEMSWIPEOTASTORE, NONE};
	
	/**
	 * Last error text. send() treats a non-empty value after its try block as failure, so each
	 * entry point resets it to empty first.
	 */
	private static String errorMessage = "";
	private static String errorCode = "";

	/**
	 * Singleton returned by getInstance; the notify methods also look up connectionListener
	 * through it.
	 */
	private static GatewayConnection2 instance;
	public static Context context;

	/**
	 * Receives every result Bundle. While it is null, send and notifyError post nothing, so
	 * results are dropped.
	 */
	private static Handler callbackHandler;
	public static String receivedText = "";
	/**
	 * Created when the class is initialized, so it is bound to the looper of that thread; the
	 * notify methods post listener calls through it.
	 */
	public static Handler mainHandler = new Handler();

	/**
	 * pendingText and pendingBytes hold a payload parked by send while the socket is not ready;
	 * pendingState 1 marks that such a payload is waiting for the connect callback.
	 */
	private static String pendingText = "";
	private static byte[] pendingBytes = null;
	private static int pendingState = 0;
	/**
	 * 1 while a connect thread started by openConnection has neither failed nor seen the connect
	 * callback; it stops a second thread from starting and makes send park its payload.
	 */
	private static int connectState = 0;	
	
	private static ag socket;
	/**
	 * Set by the connect callback so the first text or binary message after opening is dropped
	 * rather than delivered as a reply.
	 */
	private static boolean ignoreNextMessage;
	
	/**
	 * True between writing a request and its reply; the message callbacks deliver data only while
	 * it is true.
	 */
	private static boolean requestPending = true;
	private static int retryCount = 0;
	
	public static ServerType serverType = ServerType.MIVANOR;
	
	/**
	 * Set true by sendText and sendBytes and cleared by notifyError and by a failed send. Because
	 * replies also go through notifyError, it is false again after every reply.
	 */
	private static boolean connected;

	MSGatewayConnectionListener connectionListener=null;

	public boolean isConnected()
	{
		return connected;
	}

	public void
	setCallbackHandler(Handler handler)
	{
		callbackHandler = handler;
	}

	/**
	 * The context is stored only when the instance is first created; later calls ignore their
	 * argument, though connect() overwrites the shared field.
	 */
	public static GatewayConnection2
	getInstance(Context context)
	{
		if (instance == null)
		{
			GatewayConnection2.context = context;
			instance = new GatewayConnection2();
		}
		return instance;
	}

	/**
	 * Open web socket connection
	 */
	public static void connect(Context context)
	{
		// Replaces the shared context, so later preference reads and error texts use this one.
		GatewayConnection2.context = context;
		
		try
		{
			notifyConnecting();
			// Zeroing connectState lets openConnection start a fresh connect thread, and clearing
			// requestPending keeps a late message from being delivered as a reply.
			retryCount = 0;
			connectState = 0;
			errorMessage = "";
			requestPending = false;
			
			ConnectTask.openConnection();
		}
		catch(Exception ex)
		{
			// Reports disconnected to the listener if anything on this path throws.
			notifyDisconnected();
			ex.printStackTrace();
		}
	}

	protected void sendText(String text)
	{
		// Marks the connection as in use before the write; send sets it back to false if an error
		// text results.
		connected = true;
		retryCount = 0;
		errorMessage = "";
		requestPending = false;
		
		send(text, null);
	}

	protected void sendBytes(byte[] bytes)
	{
		connected = true;
		retryCount = 0;
		errorMessage = "";
		requestPending = false;
		
		send(null, bytes);
	}

	private static void send(String text, byte[] bytes)
	{
		try{
			errorMessage = "";
			
			//check the connection
			ConnectTask.openConnection();
			
			// Writes straight away only when a socket exists, socket.a() returns true and no
			// connect thread is pending; otherwise the payload waits for the connect callback.
			if(socket != null && socket.a() && connectState == 0)
			{
				// Setting requestPending here makes the next message after the write count as this
				// request's reply.
				requestPending = true;
				receivedText = "";
				pendingState = 0;
				connectState = 0;
				
				if(text != null)
				{
					socket.a(text, true);
				}
				else
				{
					socket.a(bytes, true);
				}
			}
			else
			{
				//we will send data, once connected
				pendingText = text;
				// Exactly one of text and bytes is non-null. The connect callback sends
				// pendingText only when it is non-blank and otherwise falls back to pendingBytes.
				pendingBytes = bytes;
				pendingState = 1; 
			}

		}catch(SocketException re)
		{
			retryCount ++;
			re.printStackTrace();
			pendingState = 0;
			
			// send is only called from sendText and sendBytes, which zero retryCount first, so the
			// first SocketException always closes the socket and the next openConnection builds a
			// new one.
			if(retryCount == 1)
			{
				closeSocket();
			}
	      	// Error text is message 10001 followed directly by the exception's message.
	      	errorMessage = ErrorMessages.getErrorMessage(context, 10001) + re.getMessage();
		}
		catch(SocketTimeoutException te)
		{
			errorMessage = ErrorMessages.getErrorMessage(context, 10001) + te.getMessage();
			te.printStackTrace();
		}
		catch(Exception ex)
		{
			errorMessage = ErrorMessages.getErrorMessage(context, 10001) + ex.getMessage();
			ex.printStackTrace();
		}
		
		// A non-empty errorMessage means this send failed; the handler gets that text with an
		// empty responsedata.
		if(errorMessage.length()!=0){
			connected = false;
			if (callbackHandler != null)
			{
				Message msg = new Message();
	
				Bundle bundle = new Bundle();
				bundle.putString("httperror", GatewayConnection2.errorMessage);
				bundle.putString("errorcode", GatewayConnection2.errorCode);
				bundle.putString("responsedata", "");

				msg.setData(bundle);
	
				callbackHandler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Posts one result Bundle to callbackHandler and clears connected. Replies use it too: the
	 * message callbacks pass an empty error and the reply text as localizedMessage, which lands in
	 * responsedata.
	 */
	private static void notifyError(String errorMessage, String localizedMessage, String errorCode){
		connected = false;
		if (callbackHandler != null)
		{
			Message msg = new Message();

			Bundle bundle = new Bundle();
			bundle.putString("httperror", errorMessage);
			bundle.putString("errorcode", errorCode);
			bundle.putString("responsedata", localizedMessage);

			msg.setData(bundle);

			callbackHandler.sendMessage(msg);
		}
	}

	/**
	 * Clears requestPending so a late message is not taken as a reply. socket is nulled in
	 * finally, whether or not socket.h() throws, so openConnection rebuilds it.
	 */
	private static void closeSocket()
	{
		requestPending = false;
		try
		{
			//close the web socket connection
			if(socket != null)
			{
				socket.h();
			}
			socket = null;
			
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			socket = null;
		}
	}
	
	/**
	 * Takes the same steps as closeSocket but is public; GatewaySender calls it once a send ends.
	 */
	public static void disconnect()
	{
		
		requestPending = false;
		try
		{
			//close the web socket connection
			if(socket != null)
			{
				socket.h();
			}
			socket = null;
			
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			socket = null;
		}
	}
	
	/**
	 * Turns socket events into shared-state changes and result messages. Only the connect, close,
	 * text, binary and error overrides act; the rest have empty bodies.
	 */
	private static class GatewayListener extends ah
	{
		/**
		 * Acts as the connect event: fires connected, zeroes connectState, arms ignoreNextMessage,
		 * then writes any parked payload with requestPending set so its reply is delivered.
		 */
		@Override
		public void a(ag websocket, Map<String, List<String>> headers) throws Exception {
			
			notifyConnected();//fire connected
			
			requestPending = false;
			connectState = 0;
			ignoreNextMessage = true;
			if(pendingState == 1)
			{
				//send the pending data if any
				requestPending = true;
				receivedText = "";
				
				// For example, a parked byte send leaves pendingText null, so the else branch
				// writes pendingBytes. Blank text is neither sent nor cleared.
				if(pendingText != null && pendingText.trim().length() != 0)
				{
					socket.a(pendingText, true);
					pendingText = "";
				}
				else if(pendingBytes!=null)
				{
					socket.a(pendingBytes, true);
					pendingBytes = null;
				}
			}
			 // Cleared in every case, so a parked payload is offered only once.
			 pendingState = 0;
		}

		/**
		 * Nulls socket so the next openConnection builds a new one, fires disconnected, and posts
		 * message 10001 with error code "0" in both branches.
		 */
		@Override
		public void a(ag websocket, am serverCloseFrame, am clientCloseFrame, boolean closedByServer) throws Exception {
			
			notifyDisconnected(); //fire disconnected
			
			socket = null;
			connectState = 0;
			pendingState = 0;
			
			if(!requestPending && pendingState != 1)
			{
				errorMessage = "" + ErrorMessages.getErrorMessage(context, 10001);
				
				if (callbackHandler != null)
				{
					notifyError(errorMessage, "", 0 + "");
				}
			}
			else
			{
				errorMessage = "" + ErrorMessages.getErrorMessage(context, 10001);
				requestPending = false;
				
				if (callbackHandler != null)
				{
					notifyError(errorMessage, "", 0 + "");
				}
			}
			
			requestPending = false;
		}

		/**
		 * Drops the first text after connect. After that, text is delivered only while a request
		 * is pending, as responsedata with an empty error.
		 */
		@Override
		public void a(ag websocket, String text) throws Exception {
			
			if(ignoreNextMessage)
			{
				ignoreNextMessage = false;
				return;
			}
			
			//process the text message
			
			connectState = 0;
			pendingState = 0;
			
			if(requestPending)
			{
				//we are waiting for the data, notify the callback handler
				errorMessage = "";
				requestPending = false;
				
				notifyError("", text, ""); //fire data callback
			}
		
			requestPending = false;
		}

		/**
		 * Same rules as the text callback; the bytes are turned into a String with the platform
		 * default charset before delivery.
		 */
		@Override
		public void a(ag websocket, byte[] binary) throws Exception {
			
			if(ignoreNextMessage)
			{
				ignoreNextMessage = false;
				return;
			}
			
			//process the byte array message
			
			connectState = 0;
			pendingState = 0;
			
			if(requestPending)
			{
				//we are waiting for the data, notify the callback handler
				errorMessage = "";
				requestPending = false;
				
				notifyError("", new String(binary), ""); //fire data callback
			}
			
			
			requestPending = false;
			
		}

		/**
		 * These overrides have empty bodies, so the events they receive change no state.
		 */
		@Override
		public void a(ag websocket, String requestLine, List<String[]> headers) throws Exception {

		}

		@Override
		public void a(ag websocket, am frame) throws Exception {

		}

		@Override
		public void a(ag websocket, aq frame) throws Exception {

		}

		@Override
		public void b(ag websocket, am frame) throws Exception {

		}

		@Override
		public void c(ag websocket, am frame) throws Exception {
		}

		@Override
		public void d(ag websocket, am frame) throws Exception {

		}

		@Override
		public void e(ag websocket, am frame) throws Exception {

		}

		@Override
		public void f(ag websocket, am frame) throws Exception {

		}

		@Override
		public void g(ag websocket, am frame) throws Exception {

		}

		@Override
		public void h(ag websocket, am frame) throws Exception {

		}

		@Override
		public void i(ag websocket, am frame) throws Exception {

		}

		@Override
		public void j(ag websocket, am frame) throws Exception {
			
		}
	
		@Override
		public void a(ag websocket, Throwable cause) throws Exception
		{
			
		}
		
		/**
		 * Shared by the error callbacks. It nulls socket, builds message 10001 with the code and
		 * cause text, and for codes 801 to 805 swaps in that code's formatted message. It then
		 * posts the result with the cause text as responsedata. Example: code 700 gives the 10001
		 * text + " (700), " + cause text. The two branches differ only in clearing requestPending
		 * before posting.
		 */
		public void handleError(Exception cause, int code)
		{
			notifyDisconnected(); 
			
			socket = null;
			connectState = 0; 
			pendingState = 0;
			
			if(requestPending || pendingState == 1)
			{

				errorMessage = ErrorMessages.getErrorMessage(context, 10001) + " (" + code + ")" + ", " + cause.getLocalizedMessage();
				requestPending = false;
				//notify the error
				
				if(code == 801)
					errorMessage = String.format(ErrorMessages.getErrorMessage(context, 801), code + "");
				else if(code == 802)
					errorMessage = String.format(ErrorMessages.getErrorMessage(context, 802), code + "");
				else if(code == 803)
					errorMessage = String.format(ErrorMessages.getErrorMessage(context, 803), code + "");
				else if(code == 804)
					errorMessage = String.format(ErrorMessages.getErrorMessage(context, 804), code + "");
				else if(code == 805)
					errorMessage = String.format(ErrorMessages.getErrorMessage(context, 805), code + "");
				
				
				if (callbackHandler != null)
				{
					notifyError(errorMessage, cause.getLocalizedMessage(), (code + ""));
				}
			}
			else
			{

				errorMessage = ErrorMessages.getErrorMessage(context, 10001) + " (" + code + ")" + ", " + cause.getLocalizedMessage();

				if(code == 801)
					errorMessage = String.format(ErrorMessages.getErrorMessage(context, 801), code + "");
				else if(code == 802)
					errorMessage = String.format(ErrorMessages.getErrorMessage(context, 802), code + "");
				else if(code == 803)
					errorMessage = String.format(ErrorMessages.getErrorMessage(context, 803), code + "");
				else if(code == 804)
					errorMessage = String.format(ErrorMessages.getErrorMessage(context, 804), code + "");
				else if(code == 805)
					errorMessage = String.format(ErrorMessages.getErrorMessage(context, 805), code + "");


				if (callbackHandler != null)
				{
					notifyError(errorMessage, cause.getLocalizedMessage(), (code + ""));
				}
			}
				
			requestPending = false;
		}

		/**
		 * Maps cause.b(): INTERRUPTED_IN_READING to 804, IO_ERROR_IN_READING to 803, anything else
		 * to 0. handleError then rebuilds errorMessage, so the text set here is replaced. Example:
		 * IO_ERROR_IN_READING gives code 803 and message 803 formatted with "803".
		 */
		@Override
		public void a(ag websocket, aj cause) throws Exception {

			int code = 0;
			if ( cause.b() == ai.INTERRUPTED_IN_READING )
			{
				code = 804;
				errorMessage = ErrorMessages.getErrorMessage(context, 10001) + " (" + code + ")" + ", read time out";
			}
			else if ( cause.b() == ai.IO_ERROR_IN_READING )
			{
				code = 803;
				errorMessage = ErrorMessages.getErrorMessage(context, 10001) + " (" + code + ")" + ", connection time out";
			}
				
			handleError(cause, code);
		}

		/**
		 * Uses the same code mapping as the callback above; the frame argument is not used.
		 */
		@Override
		public void a(ag websocket, aj cause, am frame) throws Exception {
			
			int code = 0;
			if ( cause.b() == ai.INTERRUPTED_IN_READING )
			{
				code = 804;
				errorMessage = ErrorMessages.getErrorMessage(context, 10001) + " (" + code + ")" + ", read time out";
			}
			else if ( cause.b() == ai.IO_ERROR_IN_READING )
			{
				code = 803;
				errorMessage = ErrorMessages.getErrorMessage(context, 10001) + " (" + code + ")" + ", connection time out";
			}
				
			handleError(cause, code);
		}

		/**
		 * This and the remaining error overrides report code 700 through handleError.
		 */
		@Override
		public void a(ag websocket, aj cause, List<am> frames) throws Exception {
			handleError(cause, 700);
		}

		@Override
		public void b(ag websocket, aj cause) throws Exception {
			handleError(cause, 700);
		}

		@Override
		public void b(ag websocket, aj cause, am frame) throws Exception {
			handleError(cause, 700);
		}

		@Override
		public void a(ag websocket, aj cause, byte[] binary) throws Exception {
			handleError(cause, 700);
		}

		@Override
		public void b(ag websocket, aj cause, byte[] binary) throws Exception {
			handleError(cause, 700);
		}
		
	}
	
	/**
	 * run() lets openConnection execute on a thread and swallows its exceptions; connect and send
	 * call openConnection directly.
	 */
	private static class ConnectTask implements Runnable
	{
		@Override
		public void run()
		{
			try
			{
				openConnection();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		/**
		 * Builds the socket only when none exists, then starts at most one background connect.
		 * Each callback path posts its own result message.
		 */
		public static ag openConnection() throws Exception
		{
			try
			{
				// Cleared on every call; send sets it again only after this returns and it writes.
				requestPending = false;
				
				// The URI is read on every call but used only when socket is null.
				String hostName = context.getSharedPreferences("mswipeprefrences", Context.MODE_PRIVATE).getString("4406161100111", "");
				
				if(socket == null)
				{
					URI uri = new URI(hostName);
					
					// Secure when the scheme is wss or https; any other scheme takes the plain
					// factory branch.
					boolean secureSocket = uri.getScheme().equals("wss") || uri.getScheme().equals("https");
					
					if(secureSocket)
					{
						if(serverType == ServerType.MIVANOR)
						{
							// Builds a TLS context whose trust managers come from the BKS store in
							// the raw resource, so the server chain must lead to a certificate in
							// that store. Inside this block, context is the SSLContext and shadows
							// the static Context field.
							final KeyStore keystore = KeyStore.getInstance("BKS"); 
							final InputStream in = context.getResources().openRawResource(R.raw.mivanor);
							
							keystore.load(in, "KEYSTORE_PASSWORD".toCharArray());
							in.close();
							
							final TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509"); 
							tmf.init(keystore);
							
							final SSLContext context = SSLContext.getInstance("TLS"); 
							context.init(null, tmf.getTrustManagers(), null);
							
							final al factory = new al();
							

	        				// Above KITKAT (API 19) the context's factory is used as is; at API 19
	        				// or lower it is wrapped in TlsSocketFactory, which enables TLSv1.1
	        				// and TLSv1.2 on each socket.
	        				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
	        					factory.a(context.getSocketFactory());
	        				} else {
	        					factory.a(new TlsSocketFactory(context.getSocketFactory()));
	        				}

	        				factory.a(15*1000);
	        				
	    					socket	= factory.a(hostName);
						}
						else
						{
							final al factory = new al();
							
							factory.a(15*1000);
							socket	= factory.a(hostName);
						}
					}
					else
					{
						final al factory = new al();
						
						factory.a(15*1000);
						socket	= factory.a(hostName);
					}
					
					// The listener is attached only here, once per newly built socket.
					socket.a(new GatewayListener());
				}
	            
				 // Socket connection is asynchronous
				if(socket.a())
					notifyConnected(); //fire connected
				else if(connectState == 0)
				{
					//notify connecting state
					notifyConnecting();
					// Reset to 0 by the catch block below or by the listener's connect callback,
					// which reopens the direct-write path in send.
					connectState = 1;
					
					// Calls socket.g() off the caller's thread. If it throws aj, cause.b() picks
					// the code reported to the callback handler.
					Runnable runnable = new Runnable() {
						
						@Override
						public void run() {
							try {
								//start the socket connection
								socket.g();
								
							} catch (aj  cause) {
								
								notifyDisconnected();
								cause.printStackTrace();
								socket = null;
								// Kept raw for the read-timed-out test and for the fallback 700
								// report.
								errorMessage = cause.getMessage();
								
								connectState = 0; pendingState = 0;
								ai ecode = cause.b();
								
								if(ecode == ai.EOF_EXCEPTION)
								{
									// Example: EOF with a null localized message gives the 10001
									// text + " (701), connection closed exception".
									errorMessage = ErrorMessages.getErrorMessage(context, 10001) + " (" + 701 + ")" + ", " + (cause.getLocalizedMessage() == null ? "connection closed exception" : cause.getLocalizedMessage());
									notifyError(errorMessage, "", 701 + ""); //fire data callback

								}
								else if(ecode == ai.SSL_EXCEPTION)
								{
									errorMessage = ErrorMessages.getErrorMessage(context, 10001) + " (" + 702 + ")" + ", " + (cause.getLocalizedMessage() == null ? "SSL error exception" : cause.getLocalizedMessage());
									notifyError(errorMessage, "", 702 + ""); //fire data callback
								}
								else if(ecode == ai.SOCKET_EXCEPTION)
								{
									// With no network available, 801 is reported whatever the
									// exception; only a connected device gets 802.
									if(!ErrorMessages.isNetworkAvailable(context))
									{
										errorMessage = String.format(ErrorMessages.getErrorMessage(context, 801), 801 + "");

										notifyError(errorMessage, "", 801 + ""); //fire data callback
									}
									else
									{
										errorMessage = String.format(ErrorMessages.getErrorMessage(context, 802), 802 + "");

										notifyError(errorMessage, "", 802 + ""); //fire data callback
									}
								}
								else if(ecode == ai.SOCKET_TIMEOUT_EXCEPTION)
								{
									// Timeouts split on the raw message: "read timed out" gives
									// 804, any other timeout gives 803.
									if(errorMessage.toLowerCase().contains("read timed out"))
									{
										errorMessage = String.format(ErrorMessages.getErrorMessage(context, 804), 804 + "");
										notifyError(errorMessage, "", 804 + ""); //fire data callback
									}
									else{
										errorMessage = String.format(ErrorMessages.getErrorMessage(context, 803), 803 + "");
										notifyError(errorMessage, "", 803 + ""); //fire data callback
									}
								}
								else if(ecode == ai.UNKNOWN_HOST_EXCEPTION)
								{
									// Same split as the socket case: 801 offline, otherwise 805.
									if(!ErrorMessages.isNetworkAvailable(context))
									{
										errorMessage = String.format(ErrorMessages.getErrorMessage(context, 801), 801 + "");

										notifyError(errorMessage, "", 801 + ""); //fire data callback
									}
									else
									{
										errorMessage = String.format(ErrorMessages.getErrorMessage(context, 805), 805 + "");

										notifyError(errorMessage, "", 805 + ""); //fire data callback
									}
								}
								else
								{
									// Any other cause.b() value is reported as 700 with the raw
									// exception message.
									notifyError(errorMessage, "", 700 + ""); //fire data callback
								}
							}
						}
					};
					
					//make a thread and do next step
					Thread thread = new Thread(runnable);
					// The thread is not kept or joined; its outcome reaches callers only through
					// the listener and callback messages.
					thread.start();
				}
				
			}
			catch(Exception ex)
			{
				// Any exception while building the socket is reported as code 700. socket is
				// nulled, so the next call tries again from scratch.
				notifyDisconnected(); //fire disconnected
				
				ex.printStackTrace();
				socket = null;
				errorMessage = ex.getMessage();
				
				notifyError(errorMessage, ex.getLocalizedMessage(), 700 + "");
				
			}
			// May be null after a failure. Callers in this class ignore the return value and read
			// the static socket instead.
			return socket;
		}
	}
	

	/**
	 * Each notify method starts a thread only to post onto mainHandler, so connectionListener is
	 * always called on mainHandler's thread; getInstance creates the instance if none exists.
	 */
	private static void notifyConnecting()
	{
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				mainHandler.post(new Runnable() {
					
					@Override
					public void run() {
						
						//connection state
						if(GatewayConnection2.getInstance(context).connectionListener != null)
						{
							GatewayConnection2.getInstance(context).connectionListener.Connecting("host connecting");
						}
					}
				});
			}
		});
		
		thread.start();
	}
	
	private static void notifyConnected()
	{
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				mainHandler.post(new Runnable() {
					
					@Override
					public void run() {
						//connected state
						if(GatewayConnection2.getInstance(context).connectionListener != null)
						{
							GatewayConnection2.getInstance(context).connectionListener.Connected("host connected");
						}
					}
				});
			}
		});
		
		thread.start();
	}

	private static void notifyDisconnected()
	{
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				mainHandler.post(new Runnable() {
					
					@Override
					public void run() {
						
						//disconnected state
						if(GatewayConnection2.getInstance(context).connectionListener != null)
						{
							GatewayConnection2.getInstance(context).connectionListener.disConnect("host disconnected");
						}
					}
				});
			}
		});
		
		thread.start();
	}
	
	/**
	 * listener for connecting
	 * @param connectionListener
	 */
	public void setConnectionListener(MSGatewayConnectionListener connectionListener) {
		// Read at post time, so a listener set after a state change still gets later events.
		this.connectionListener = connectionListener;
	}
}
