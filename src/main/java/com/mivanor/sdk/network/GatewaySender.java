package com.mivanor.sdk.network;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.mivanor.sdk.network.config.GatewayConfig;
import com.mivanor.sdk.network.util.ErrorMessages;

/**
 * Sends data through the gateway web socket connection on a worker thread
 * and dispatches the results received through the callback handler.
 */
public class GatewaySender {
	static Object lock = new Object();
	private static HandlerThread workerThread;
	Context context = null;
	private static Handler workerHandler;

	private static boolean sending;
	
	public GatewaySender(Context context) {
		this.context = context;
	}
	
	/**
	 * Sends the text through the web socket connection
	 * @param text
	 */
	public void send(final String text) 
	{
		boolean created = startThread();
		boolean connected = GatewayConnection2.getInstance(context).isConnected();
		
		if (!created || (connected && sending))
		{
			handleResult("", ErrorMessages.getErrorMessage(context, 10005), "");
			return;
		}
		
		//set sending flag
		sending = true;
		
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				GatewayConnection2.getInstance (context).sendText(text);
			}
		};
		
		timeoutTask = new Runnable() {
            @Override
            public void run() {                
            	sendTimeout(); //read operation time outs
            }
        };
        
        if(GatewayConfig.readTimeout == 0){
        	GatewayConfig.readTimeout = 90 * 1000;
        }
		
        //give the timeout before the send, so that a quick reply finds it to remove
        workerHandler.postDelayed(timeoutTask,  GatewayConfig.readTimeout);

		workerHandler.post(runnable);
	}
	
	/**
	 * Sends the bytes through the web socket connection
	 * @param bytes
	 */
	public void send(final byte[] bytes)
	{
		boolean created = startThread();
		boolean connected = GatewayConnection2.getInstance(context).isConnected();
		
		if (!created || (connected && sending))
		{
			handleResult("", ErrorMessages.getErrorMessage(context, 10005), "");
			return;
		}
		
		//set sending flag
		sending = true;
		
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				GatewayConnection2.getInstance (context).sendBytes(bytes);
			}
		};
		
		timeoutTask = new Runnable() {
            @Override
            public void run() {                
            	sendTimeout(); //read operation time outs
            }
        };
        
        if(GatewayConfig.readTimeout == 0){
        	GatewayConfig.readTimeout = 90 * 1000;
        }
		
        //give the timeout before the send, so that a quick reply finds it to remove
        workerHandler.postDelayed(timeoutTask,  GatewayConfig.readTimeout);

		workerHandler.post(runnable);
	}
	
	private Runnable timeoutTask = null;
	
	public boolean startThread()
	{
		synchronized (lock)
		{
			if (workerThread == null)
			{
				workerThread = new HandlerThread("websocket-thread");
				workerThread.start();
				
				workerHandler = new Handler(workerThread.getLooper())
				{
		            /**
		             * Delivers the result of a send and releases the worker thread
		             */
		            @Override
		            public void handleMessage(Message msg)
		            {
		                Bundle bundle = msg.getData();
		                String httpError = bundle.getString("httperror");
		                String errorCode = bundle.getString("errorcode");
		                String responseData = bundle.getString("responsedata");
		                boolean readTimeoutTermination = bundle.getBoolean("readTimeoutTermination", false);
		                 
	                	try
	                	{
	                		if(workerHandler != null)
	                		{
	                			workerHandler.removeCallbacks(timeoutTask);
	                		}
	                	}
	                	catch(Exception ex){}
		                	
		                handleResult(responseData.toString(), httpError, errorCode);
		                   
						workerHandler = null;
						
						if(readTimeoutTermination)
						{
							GatewayConnection2.getInstance (context).disconnect();
						}
						
						//detach the handler from the socket connection
						GatewayConnection2.getInstance (context).setCallbackHandler(null);
						workerThread.quit();
						workerThread = null;
						
						//allow the next send
						sending = false;
		                   
		            }
		        };
		        
		        //pass the handler to socket connection
		        GatewayConnection2.getInstance (context).setCallbackHandler (workerHandler);
				
				return true;
			}
		}
		
		return false;
	}
	
	private void sendTimeout()
    {
        Message msg = new Message();

        Bundle bundle = new Bundle();
        bundle.putString ("httperror", String.format(ErrorMessages.getErrorMessage(context, 804), "804"));
        bundle.putString ("errorcode", "804");
        bundle.putString ("responsedata", "");
        bundle.putBoolean("readTimeoutTermination", true);

        msg.setData( bundle );
        
        Handler handler = workerHandler;
        if(handler != null)
        	handler.sendMessage (msg);
    }

	public void handleResult(String responseData, String httpError, String errorCode)
	{
		if(!GatewayConnection2.getInstance(context).isConnected())
		{
			GatewayConnection2.getInstance(context).disconnect();
		}
	}
}
