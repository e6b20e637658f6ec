/*
 * A WebSocketClient that, once open, sends a "sendMessage" action with the logged-in user's mobile
 * number, password, country code, device id and location, and passes incoming messages, closes and
 * errors to a listener. Call setListener before connecting, since every callback uses the listener
 * directly. Below API 24 onOpen checks the host name itself, matching onSetSSLParameters, which
 * skips the library's SSL parameter setup there.
 */
package com.draleren.ambassador.utils;

import android.os.Build;
import android.util.Log;

import com.draleren.ambassador.controllers.AmbassadorApp;
import com.draleren.ambassador.controllers.SessionManager;
import com.draleren.ambassador.listeners.OnMessageReceived;

import java.net.URI;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketFile extends WebSocketClient {

    private OnMessageReceived mMessageListener;
    /**
     * Time in milliseconds of the last login message sent on open, 0 until then; it is only
     * logged.
     */
    Long websocketMessageSent = 0L;

    public WebSocketFile(URI serverUri) {
        super(serverUri);
    }

    @Override
    public void onOpen(ServerHandshake serverHandshake) {
        if (Build.VERSION.SDK_INT < 24 && getSocket() instanceof SSLSocket) {
            SSLSession session = ((SSLSocket) getSocket()).getSession();
            if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(getURI().getHost(), session)) {
                Log.e("Websocket", "Host name verification failed for " + getURI().getHost());
                close();
                return;
            }
        }
        try {
            JSONObject json = new JSONObject();
            json.put("action", "sendMessage");
            // When no user is logged in, nothing is sent on open.
            if (SessionManager.INSTANCE.isUserLoggedIn()) {
                JSONObject msgJson = new JSONObject();
                msgJson.put("mobile", SessionManager.INSTANCE.getUserMobile());
                msgJson.put("password", SessionManager.INSTANCE.getUserPassword());
                msgJson.put("country_code", SessionManager.INSTANCE.getCountryCode());
                msgJson.put("device_id", SessionManager.INSTANCE.getUuid());
                msgJson.put("change_device", false);
                msgJson.put("latitude", AmbassadorApp.mLatitude);
                msgJson.put("longitude", AmbassadorApp.mLongitude);
                json.put("data", msgJson);
                send(json.toString());
                websocketMessageSent = System.currentTimeMillis();
                Log.d("Timer", "Sending message on websocket: " + websocketMessageSent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("opened connection");
    }

    @Override
    public void send(String message) {
        super.send(message);
    }

    @Override
    public void onMessage(String s) {
        System.out.println("Websocket " + s);
        Log.d("Timer", "Message received on websocket: " + System.currentTimeMillis());
        mMessageListener.messageReceived(s);
    }

    @Override
    public void onClose(int closeCode, String reason, boolean programInitiated) {
        Log.i("Websocket", "Closed " + reason);
        // Closes reach the listener as errors, with a reason that may be empty.
        mMessageListener.errorReceived(reason);
    }

    @Override
    public void onError(Exception e) {
        Log.i("Websocket:", "Error " + e.getMessage());
        e.printStackTrace();
        mMessageListener.errorReceived(e.getMessage());
    }

    public void setListener(OnMessageReceived listener) {
        this.mMessageListener = listener;
    }

    @Override
    protected void onSetSSLParameters(SSLParameters sslParameters) {
        if (Build.VERSION.SDK_INT >= 24) {
            super.onSetSSLParameters(sslParameters);
        }
    }
}
