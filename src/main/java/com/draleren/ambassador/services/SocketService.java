/*
 * Runs as an Android foreground service that keeps a WebSocket to the server open, acts on the
 * messages it sends, and posts the device position over HTTP on a timer. onCreate registers the
 * GPS and network receivers, shows the foreground notification, takes a partial wake lock and
 * starts runServer on a background thread. runServer builds a WebSocketFile whose listener handles
 * "login", "task" and "push_notification" messages and connection errors. A login sets the static
 * disconnected flag to 0 and starts the shared Timer that calls sendLocationTimer. Errors set the
 * flag to 1 and post serverRetry, which calls runServer again; onDestroy and onTaskRemoved both
 * start the service again.
 */
package com.draleren.ambassador.services;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;
import com.draleren.ambassador.R;
import com.draleren.ambassador.activity.MainActivity;
import com.draleren.ambassador.constants.AppConstants;
import com.draleren.ambassador.constants.Urls;
import com.draleren.ambassador.controllers.AmbassadorApp;
import com.draleren.ambassador.controllers.SessionManager;
import com.draleren.ambassador.datamodels.ActiveTask;
import com.draleren.ambassador.datamodels.Ambassador;
import com.draleren.ambassador.datamodels.BaseModel;
import com.draleren.ambassador.listeners.OnHttpRequestCompleted;
import com.draleren.ambassador.listeners.OnMessageReceived;
import com.draleren.ambassador.receivers.ConnectivityReceiver;
import com.draleren.ambassador.receivers.GpsLocationReceiver;
import com.draleren.ambassador.receivers.NetworkReceiver;
import com.draleren.ambassador.utils.UtilityMethods;
import com.draleren.ambassador.utils.WebSocketFile;
import com.draleren.ambassador.viewmodels.ConnectionStatusViewModel;
import com.draleren.ambassador.viewmodels.DataViewModel;

import java.net.URI;
import java.net.URISyntaxException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import needle.Needle;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketService extends Service
{
	private static final String TAG = "SocketService";

	/**
	 * Static, so it is shared by every instance of the service. It is created only on the first
	 * accepted login while it is null. onDestroy cancels it and sets it back to null, so a later
	 * login can schedule a new one.
	 */
	private static Timer mTimer;
	private static LocationManager mLocationManager;
	/**
	 * 1 means the current socket has no confirmed login; 0 is set when a "login" message arrives.
	 * errorReceived sets it back to 1. sendLocationTimer and serverRetry read it to decide whether
	 * to reconnect.
	 */
	private static int disconnected = 1;
	private GpsLocationReceiver  myGpsLocationReceiver;
	private NetworkReceiver  myNetworkReceiver;
	private ConnectivityReceiver  myConnectivityReceiver;
	/**
	 * Static and replaced on every runServer call. onBind checks it for null to decide whether to
	 * connect before sending.
	 */
	private static WebSocketFile mWebSocketFile;
	public static boolean mSendSessionData = true;
	/**
	 * Created with no Looper argument, so it uses the thread that builds the service, which is the
	 * main thread. Every retry path calls removeCallbacksAndMessages(null) on it first, so at most
	 * one serverRetry stays pending at a time.
	 */
	private Handler retryServer = new Handler();
	private SocketServiceBinder mBinder = new SocketServiceBinder();
	private PowerManager.WakeLock mWakeLock;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// The superclass result is discarded. Returning START_STICKY asks the system to recreate
		// the service after it has been killed.
		super.onStartCommand(intent,Service.START_NOT_STICKY,startId);
		Log.w("sree", "Client Log - Starting Socket Service Sticky.");
		return Service.START_STICKY;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		ConnectionStatusViewModel mConnectionStatusViewModel = new ConnectionStatusViewModel();
		mConnectionStatusViewModel.setStatusText(getString(R.string.starting_service_text));

		// This must run before checkEssentials, because that method reads the static
		// mLocationManager assigned here.
		checkLocation();

		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		if (keyguardManager != null){
			// KeyguardLock is deprecated. Any exception is printed and swallowed so the rest of
			// onCreate still runs.
			try {
				@SuppressLint("MissingPermission") @SuppressWarnings("deprecation")
				KeyguardManager.KeyguardLock keyguardLock = keyguardManager.newKeyguardLock(KEYGUARD_SERVICE);
				keyguardLock.disableKeyguard();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}

		mConnectionStatusViewModel.setStatusText(getString(R.string.disable_status_bar_text));

		myGpsLocationReceiver = new GpsLocationReceiver();
		IntentFilter providerFilter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
		registerReceiver(myGpsLocationReceiver, providerFilter);

		// The same receiver is registered twice, once for connectivity changes and once for Wi-Fi
		// state changes. A single unregisterReceiver call in onDestroy removes both registrations.
		myNetworkReceiver = new NetworkReceiver();
		IntentFilter myFilter1 = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		IntentFilter myFilter2 = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
		registerReceiver(myNetworkReceiver, myFilter1);
		registerReceiver(myNetworkReceiver, myFilter2);

		// Moves the service into the foreground with its ongoing notification before the socket
		// work starts.
		startNotificationBackground();

		mConnectionStatusViewModel.setConnectionStatus("inactive");
		mConnectionStatusViewModel.setStatusText(getString(R.string.socket_connection_text));

		// runServer opens a network connection, so it runs on a Needle background thread and not
		// on the main thread.
		Needle.onBackgroundThread()
				.withThreadPoolSize(2)
				.execute(new Runnable() {
					@Override
					public void run() {
						Log.i(TAG, "Starting socket");
						runServer();
					}
				});

		PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		if(powerManager != null) {
			// A partial wake lock keeps the CPU running while the screen is off, so the timer and
			// the socket keep working.
			mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ambApp:MyWakelockTag");
			if(mWakeLock != null){
				mWakeLock.acquire();
			}
		}

		// The boolean result is ignored here. The call only updates the status text.
		checkEssentials();
	}
	
	/**
	 * Runs on the Timer thread, first 20 seconds after login and then every 30 seconds. It acts
	 * only while a socket object exists and no mock location has been flagged. When disconnected
	 * is still 1 it also schedules a reconnect. It then refreshes stale location and posts the
	 * position, but only if a fix exists and the user is logged in.
	 */
	private void sendLocationTimer(){
		boolean isOndnd;
 		// If the DND lookup throws, the flag falls back to false so the position is still sent.
 		try {
			isOndnd = AmbassadorApp.getInstance().isONDND();
		}catch (Exception e){
			isOndnd = false;
			e.printStackTrace();
		}
		ConnectionStatusViewModel mConnectionStatusViewModel = new ConnectionStatusViewModel();

		if( mWebSocketFile != null && !AmbassadorApp.mMockLocationDetected ) {
			Log.w("sree", "Client Log - Inside the timer. Setting disconnected =1 and Server Retry to 20 seconds");
			// With no confirmed login, the status is set to inactive and serverRetry is posted 20
			// seconds later on the main-thread handler. The timer thread itself is not blocked.
			if (disconnected == 1) {
				mConnectionStatusViewModel = new ConnectionStatusViewModel();
				mConnectionStatusViewModel.setConnectionStatus("inactive");
				retryServer.postDelayed(serverRetry, (20 * 1000));
			}
			else {
				mConnectionStatusViewModel = new ConnectionStatusViewModel();
				mConnectionStatusViewModel.setConnectionStatus("active");
			}

			// Asks for a fresh location first if the last one is older than two minutes.
			calculateTime();

			// An exact 0 in either coordinate counts as "no fix". For example, latitude 12.9 with
			// longitude 0 sends nothing and marks the location status inactive.
			if (AmbassadorApp.mLatitude != 0 && AmbassadorApp.mLongitude != 0 && SessionManager.INSTANCE.isUserLoggedIn()) {
				mConnectionStatusViewModel.setLocationStatus("update");
				final JSONObject jsonObject = new JSONObject();

				try {
					jsonObject.put("amb_id", SessionManager.INSTANCE.getAmbassadorId());

					jsonObject.put("latitude", AmbassadorApp.mLatitude);
					jsonObject.put("longitude", AmbassadorApp.mLongitude);
					jsonObject.put("altitude", AmbassadorApp.mAltitude);
					jsonObject.put("speed", AmbassadorApp.mSpeed);
					jsonObject.put("course", AmbassadorApp.mBearing);
					jsonObject.put("device_id", SessionManager.INSTANCE.getUuid());
					jsonObject.put("android_version", "2.8.5");
					// The boolean is sent as 1 or 0.
					jsonObject.put("is_on_dnd", (isOndnd ? 1 : 0));

					// The queue and destination fields are added only while a task is active. The
					// destination is stored as strings and is parsed into doubles here.
					if(SessionManager.INSTANCE.isOnTask()){
						jsonObject.put("queue_id", SessionManager.INSTANCE.getQueueId());
						jsonObject.put("queue_stage", SessionManager.INSTANCE.getQueueState());
						jsonObject.put("destination_lat", Double.valueOf(SessionManager.INSTANCE.getDestinationLat()).doubleValue());
						jsonObject.put("destination_long", Double.valueOf(SessionManager.INSTANCE.getDestinationLong()).doubleValue());
					}

					// The HTTP call runs on a Needle pool so a slow request does not hold up the
					// Timer thread.
					Needle.onBackgroundThread().withThreadPoolSize(20).execute(new Runnable() {
						@Override
						public void run() {
							AmbassadorApp.getInstance().httpJsonRequest(Urls.REQUEST_POSITION, jsonObject.toString(), new OnHttpRequestCompleted() {

								@Override
								public void onSuccess(String json, String tag) {
									BaseModel baseModel = new Gson().fromJson(json, BaseModel.class);
									// Each successful post records the current time through
									// setSocketServiceRunning.
									SessionManager.INSTANCE.setSocketServiceRunning(Calendar.getInstance().getTimeInMillis());

								}

								// Failures are dropped. The next tick, 30 seconds later, sends a
								// fresh position.
								@Override
								public void onFailure(String error, String tag) {

								}
							});
						}
					});

				} catch (JSONException e){
					e.printStackTrace();
				}
			} else {
					// The else covers three cases: no fix, a zero coordinate, or a logged-out
					// user. In each, the location status is marked inactive.
					mConnectionStatusViewModel.setLocationStatus("inactive");
					return;
			}
		}
	}
	
	@SuppressLint("InvalidAnalyticsName")
	public void checkLocation() {
		mLocationManager = AmbassadorApp.getInstance().getLocationManager();
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			if (mLocationManager == null) {

				AmbassadorApp.getInstance().getCurrentLocation();

				ConnectionStatusViewModel mConnectionStatusViewModel = new ConnectionStatusViewModel();
				mConnectionStatusViewModel.setLocationStatus("inactive");
			}
		}
	}
  
	/**
	 * Gives bound clients a direct reference to this running service instance.
	 */
	public class SocketServiceBinder extends Binder
	{
		public SocketService getService() {
			return SocketService.this;
		}
	}

	/**
	 * Each call builds a new WebSocketFile, attaches the listener and connects. If the URI is
	 * invalid, the exception is printed and the previous socket object stays in mWebSocketFile.
	 * Any other exception from set-up or connect is printed the same way.
	 */
	public void runServer() {
		try {
			mWebSocketFile = new WebSocketFile(new URI(Urls.IP_ADDRESS));
			mWebSocketFile.setListener(new OnMessageReceived() {
				@Override
				public void messageReceived(String message) {
					ConnectionStatusViewModel mConnectionStatusViewModel = new ConnectionStatusViewModel();

					try {
						// A message without "res_type" makes getString throw JSONException. The
						// catch at the end handles it, so the message is ignored.
						final JSONObject jsonObject = new JSONObject(message);

						//if(json variable is login)
						if(jsonObject.getString("res_type").equals("login")){

							final String connection_id = jsonObject.getString("connection_id");
							System.out.println("Websocket opened connection");
							System.out.println("Websocket "+connection_id);

							// A login confirms the connection. The flag is cleared and any pending
							// serverRetry is cancelled so it will not reconnect an open socket.
							disconnected = 0;
							retryServer.removeCallbacksAndMessages(null);

							Log.d("Timer", "Decrypting the data from socket - Login: " + System.currentTimeMillis());
							// The same raw message is parsed a second time, with Gson, into the
							// Ambassador model.
							final Ambassador ambassadorLogin = new Gson().fromJson(message,Ambassador.class);

							if(ambassadorLogin == null || ambassadorLogin.getData() == null)
								return;

							final Ambassador.Data data = ambassadorLogin.getData();
							if(data != null) {

								final Ambassador.Data.AmbassadorDetails ambassadorDetails = data.getAmbassadorDetails();

								// The login is accepted only when the ambassador id is nonzero and
								// the server's device id matches the stored UUID, ignoring case.
								if(ambassadorDetails != null && ambassadorDetails.getAmbId() != 0 && ambassadorDetails.getDeviceId().equalsIgnoreCase(SessionManager.INSTANCE.getUuid())) {
									// Only an active device starts the position timer and stores
									// the session fields. The timer starts at a 20 second delay
									// and then fires at a fixed 30 second rate. The null check on
									// mTimer means a repeated login does not add a second timer.
									if(ambassadorDetails.isDeviceActive()) {

										if(mTimer == null){
											mTimer = new Timer();
											mTimer.scheduleAtFixedRate(new TimerTask() {
												@Override
												public void run() {
													sendLocationTimer();
												}
											}, (20*1000), (30*1000));
										}

										setSessionData(ambassadorDetails);
									}
									// These three calls run for any matching device, active or
									// not.
									AmbassadorApp.getInstance().bindFileService(0);
									SessionManager.INSTANCE.setTrainingStatus(ambassadorDetails.getTrainingModuleProgress());
									mConnectionStatusViewModel.setConnectionStatus("set_connection");

								} else if (ambassadorDetails != null && ambassadorDetails.getAmbId() != 0)
									mConnectionStatusViewModel.setConnectionStatus("change_device");
							}
						}
						//if(json variable is task)
						else if(jsonObject.getString("res_type").equals("task")){

							// A task message flags a push refresh and starts the alarm before
							// anything is parsed. It also asks the server to delete the pending
							// refresh for this ambassador.
							AmbassadorApp.setAppPushRefresh(1);

							UtilityMethods.startAlarm(getApplicationContext());

							final String url = String.format(Urls.REQUEST_DELETE_REFRESH, SessionManager.INSTANCE.getAmbassadorId());

							AmbassadorApp.getInstance().httpJsonRequest(url, null, new OnHttpRequestCompleted() {

								@Override
								public void onSuccess(String json, String tag) {
									BaseModel baseModel = new Gson().fromJson(json, BaseModel.class);
									if (!baseModel.getSuccess()) {
										Log.i("Delete api failure", baseModel.getMsg());
									}
								}

								@Override
								public void onFailure(String error, String tag) {

								}
							},4);

							Log.d("Timer", "Decrypting the data from socket  - TASK: " + System.currentTimeMillis());
							final Ambassador ambassador = new Gson().fromJson(message,Ambassador.class);
							if(ambassador == null || ambassador.getData() == null)
								return;

							final Ambassador.Data data = ambassador.getData();
							if(data != null) {

								final Ambassador.Data.AmbassadorDetails ambassadorDetails = data.getAmbassadorDetails();

								// A message without ambassador details, or with id 0, is dropped
								// after the alarm and the delete request have already gone out.
								if(ambassadorDetails == null || ambassadorDetails.getAmbId() == 0)
									return;

								// If the task is addressed to another device, this device is
								// logged out and its stored preferences are cleared.
								if (!ambassadorDetails.getDeviceId().equalsIgnoreCase(SessionManager.INSTANCE.getUuid())) {

									SessionManager.INSTANCE.setUserLoggedIn(false);
									SessionManager.INSTANCE.clearSharedPreferences();
									mConnectionStatusViewModel.setConnectionStatus("logout");
									return;
								}

								final ActiveTask task = data.getTask();
								// This condition reduces to: a task is present and either its
								// queue id is nonzero or its task list is non-null. For example,
								// queue 0 with an empty but non-null list still counts as on task.
								if ((task != null && task.getQueueId() != 0) || (task != null && task.getTask_list()!=null && task.getQueueId() == 0)) {
									//do of task actions
									SessionManager.INSTANCE.setOnTask(true);
									SessionManager.INSTANCE.setQueueId(task.getQueueId());
									SessionManager.INSTANCE.setQueueState(task.getQueueState());

									// A screen id of 0 stores the task state but sends no
									// broadcast.
									int intent_type = task.getScreenId();

									if (intent_type != 0) {
										// setPackage limits the broadcast to this app. It carries
										// the screen id and the full raw message to whichever
										// receiver handles this action.
										Intent intent = new Intent();
										intent.setAction("com.draleren.ambassador.main");
										intent.setPackage(getPackageName());
										intent.putExtra("intent_type", intent_type);
										intent.putExtra("data", message);
										intent.putExtra("outside_activity", true);

										Log.d("Timer", "sending broadcast based on socket data: "+ System.currentTimeMillis());
										AmbassadorApp.getInstance().sendBroadcast(intent);
									}
								} else {
									//stop all of the task actions
									SessionManager.INSTANCE.setOnTask(false);
									SessionManager.INSTANCE.setQueueId(0);
									SessionManager.INSTANCE.setQueueState(0);
									//your are not on task screen
									final Intent intent = new Intent();
									intent.setAction("com.draleren.ambassador.main");
									intent.setPackage(getPackageName());
									intent.putExtra("intent_type", 8);
									intent.putExtra("data", message);
									intent.putExtra("outside_activity", true);

									Log.d("Timer", "sending broadcast based on socket data: "+ System.currentTimeMillis());
									AmbassadorApp.getInstance().sendBroadcast(intent);
								}
							}
						}
						//if(json variable is push_notification)
						else if(jsonObject.getString("res_type").equals("push_notification")){
							// A push message always starts the alarm. The delete-refresh request
							// is sent at the end of this branch, whatever the content.
							UtilityMethods.startAlarm(getApplicationContext());

							final Ambassador ambassador = new Gson().fromJson(message,Ambassador.class);
							String url = String.format(Urls.REQUEST_DELETE_REFRESH, SessionManager.INSTANCE.getAmbassadorId());
							// A notification is shown only when its text is non-null and is not
							// the literal "0".
							if(ambassador.getData() != null && ambassador.getData().getAmbassadorDetails() != null && UtilityMethods.checkNotNull(ambassador.getData().getAmbassadorDetails().getNotification()) && !ambassador.getData().getAmbassadorDetails().getNotification().equals("0"))
								AmbassadorApp.getInstance().showNotification(ambassador.getData().getAmbassadorDetails().getNotification());

								// Any notification text containing "cancel" sets the global
								// isQueueCancelled flag.
								if(ambassador.getData() != null && ambassador.getData().getAmbassadorDetails() != null && UtilityMethods.checkNotNull(ambassador.getData().getAmbassadorDetails().getNotification()) && ambassador.getData().getAmbassadorDetails().getNotification().contains("cancel")){
									AppConstants.isQueueCancelled = true;
								}

								final Ambassador.Data.AmbassadorDetails ambassadorDetails = ambassador.getData() != null ? ambassador.getData().getAmbassadorDetails() : null;

								if (ambassadorDetails != null && ambassadorDetails.getAmbId() != 0) {
									final ActiveTask task = ambassador.getData().getTask();
									// This check is stricter than the task branch: a task list
									// must be non-empty. It also differs in that it does not store
									// the queue id and state when on task.
									if (task != null && (task.getQueueId() != 0 || (task.getTask_list() != null && task.getTask_list().size() > 0))) {
										SessionManager.INSTANCE.setOnTask(true);
										int intent_type = task.getScreenId();
										if (intent_type != 0) {
											Intent intent = new Intent();
											intent.setAction("com.draleren.ambassador.main");
											intent.setPackage(getPackageName());
											intent.putExtra("intent_type", intent_type);
											intent.putExtra("data", message);
											intent.putExtra("outside_activity", true);
											AmbassadorApp.getInstance().sendBroadcast(intent);
										}
									} else {
										SessionManager.INSTANCE.setOnTask(false);
										SessionManager.INSTANCE.setQueueId(0);
										SessionManager.INSTANCE.setQueueState(0);
										//your are not on task screen
										final Intent intent = new Intent();
										intent.setAction("com.draleren.ambassador.main");
										intent.setPackage(getPackageName());
										intent.putExtra("intent_type", 8);
										intent.putExtra("data", message);
										intent.putExtra("outside_activity", true);
										AmbassadorApp.getInstance().sendBroadcast(intent);
									}
								}

							// The delete uses the URL built before the message was handled.
							AmbassadorApp.getInstance().httpJsonRequest(url, null,new OnHttpRequestCompleted()
							{
								@Override
								public void onSuccess (String json, String tag){
								BaseModel baseModel = new Gson().fromJson(json, BaseModel.class);
								if (!baseModel.getSuccess()){
									Log.i("Delete api failure", baseModel.getMsg());
								}
							}

								@Override
								public void onFailure (String error, String tag){
								}
							},4);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void errorReceived(String error) {
					ConnectionStatusViewModel mConnectionStatusViewModel = new ConnectionStatusViewModel();

					if(error!=null) {
						disconnected = 1;
						retryServer.removeCallbacksAndMessages(null);

						// Strings that do not match any case fall back to the "network disabled"
						// text.
						switch (error) {
							case "Network unreachable":
								mConnectionStatusViewModel.setStatusText(getString(R.string.network_unreachable_error_msg));
								break;
							case "Connection refused":
								mConnectionStatusViewModel.setStatusText(getString(R.string.connection_refused_error_msg));
								break;
							case "Software caused connection abort":
								mConnectionStatusViewModel.setStatusText(getString(R.string.software_connection_error_msg));
								break;
							case "Failed":
								mConnectionStatusViewModel.setStatusText(getString(R.string.trying_again_in_five_sec));
								break;
							case "Closed":
								mConnectionStatusViewModel.setStatusText(getString(R.string.trying_again_in_five_sec));
								break;
							case "Server shutdown":
								mConnectionStatusViewModel.setStatusText(getString(R.string.server_shut_down_error_msg));
								break;
							case "Network Connection Fluctuation":
								mConnectionStatusViewModel.setStatusText(getString(R.string.network_fluctuating_error_msg));
								break;
							case "No route to host":
								mConnectionStatusViewModel.setStatusText(getString(R.string.no_route_error_msg));
								break;
							case "Broken pipe":
								mConnectionStatusViewModel.setStatusText(getString(R.string.broken_pipe_error_msg));
								break;
							case "Connection timed out":
								mConnectionStatusViewModel.setStatusText(getString(R.string.server_time_out_error));
								break;
							default:
								mConnectionStatusViewModel.setStatusText(getString(R.string.network_disabled_error_msg));
								break;
						}

						mConnectionStatusViewModel.setConnectionStatus("inactive");

						//all errors are trying to reconnect after 30 seconds
						retryServer.postDelayed(serverRetry, (30 * 1000));

						DataViewModel mDataViewModel = new DataViewModel();
						// The raw error string is also passed on through a new DataViewModel.
						mDataViewModel.setData(error);
					}
				}
			});

			// The listener must be set before connect so that no early message or error is missed.
			mWebSocketFile.connect();

		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
        catch (Exception e){
			e.printStackTrace();
		}
	}

	//checks network access, wifi state and location providers
	public boolean checkEssentials() {
		// Returns true only when the network is available, Wi-Fi is not reported disabled, and
		// either mLocationManager is null or the network, GPS and passive providers are all
		// enabled. For example, with the network on and GPS off it shows the GPS text and returns
		// false. With no location manager, the provider check is skipped and it returns true.
		ConnectionStatusViewModel mConnectionStatusViewModel = new ConnectionStatusViewModel();
		mConnectionStatusViewModel.setStatusText(getString(R.string.checking_network_text));

		if(UtilityMethods.isNetworkAvailable(SocketService.this)) {
			mConnectionStatusViewModel.setStatusText(getString(R.string.internet_available_msg));
			if(UtilityMethods.isWifiDisable(SocketService.this)) {
				mConnectionStatusViewModel.setStatusText(getString(R.string.wifi_enable_error_msg));
				return false;
			}
			else {
				if(null != mLocationManager && (!mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ||
						!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
						!mLocationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER))) {
					mConnectionStatusViewModel.setStatusText(getString(R.string.gps_disabled_error_msg));
					return false;
				}
				else
					return true;
			}
		}
		else {
			mConnectionStatusViewModel.setStatusText(getString(R.string.network_disabled_error_msg));
			return false;
		}
	}

    /**
     * Runs on the main-thread handler. It reconnects only while disconnected is 1, so a retry that
     * fires after a login does nothing.
     */
    private Runnable serverRetry = new Runnable()
	{
		@Override
		public void run()
		{
			try
			{
				retryServer.removeCallbacksAndMessages(null);

				if(disconnected == 1) {
					ConnectionStatusViewModel mConnectionStatusViewModel = new ConnectionStatusViewModel();
					mConnectionStatusViewModel.setConnectionStatus("inactive");

					Log.w("sree", "Client Log - Server retry");

					mWakeLock.acquire();
					mConnectionStatusViewModel.setStatusText(getString(R.string.try_again_text));

					// With no network, only the status text changes. No further retry is posted
					// here; the next one comes from a later error or timer tick.
					if(UtilityMethods.isNetworkAvailable(SocketService.this)) {
						mConnectionStatusViewModel.setStatusText(getString(R.string.restart_connection_text));

						// runServer is moved back onto a background thread because this runnable
						// runs on the main thread.
						Needle.onBackgroundThread()
								.withThreadPoolSize(2)
								.execute(new Runnable() {
									@Override
									public void run() {
										Log.i(TAG, "Server retry");
										runServer();
									}
								});
					}
					else {
						mConnectionStatusViewModel.setStatusText(getString(R.string.network_unavailable_text));
					}
				}
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
    };

    /**
     * Builds the ongoing "App is running." notification on the "TASKS" channel; tapping it opens
     * MainActivity. On Android O and later, it first creates the "TASKS" channel and a
     * high-importance "NOTIFICATION" channel, because a notification needs its channel to exist.
     * It then calls startForeground with a fixed notification id.
     */
    private void startNotificationBackground() 
    {
        Intent intent = new Intent(AmbassadorApp.getInstance(), MainActivity.class);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(AmbassadorApp.getInstance(), "TASKS")
				.setSmallIcon(R.mipmap.ic_launcher).setContentTitle(getString(R.string.app_name))
                .setContentText("App is running.").setOngoing(true).setAutoCancel(false);

        PendingIntent resultPendingIntent;
        // On API 19 and later, the pending intent is built with a back stack that includes
        // MainActivity's parents. Older versions open MainActivity directly.
        if (Build.VERSION.SDK_INT >= 19) {
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(AmbassadorApp.getInstance());
            stackBuilder.addParentStack(MainActivity.class);
            stackBuilder.addNextIntent(intent);
            resultPendingIntent = stackBuilder.getPendingIntent(0, 201326592);
        } else {
            resultPendingIntent = PendingIntent.getActivity(AmbassadorApp.getInstance(), 0, intent, 134217728);
        }
        notificationBuilder.setContentIntent(resultPendingIntent);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel serviceChannel = new NotificationChannel("TASKS", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			Objects.requireNonNull(manager).createNotificationChannel(serviceChannel);

			NotificationChannel notificationChannel = new NotificationChannel("NOTIFICATION", "Notification", NotificationManager.IMPORTANCE_HIGH);
			// The "NOTIFICATION" channel shows on the lock screen, allows badges, and allows
			// bubbles from Android Q.
			notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				notificationChannel.setAllowBubbles(true);
			}
			notificationChannel.setShowBadge(true);
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			Objects.requireNonNull(notificationManager).createNotificationChannel(notificationChannel);
		}
		startForeground(1337, notificationBuilder.build());
    }

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
		Log.d(TAG, "onTaskRemoved");

		if(SessionManager.INSTANCE.isUserLoggedIn()){
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

				if (!Settings.canDrawOverlays(this)) {
					startService(new Intent(this, FloatingViewService.class));
				} else {
					startService(new Intent(this, FloatingViewService.class));
				}
			}
			else{
				startService(new Intent(this, FloatingViewService.class));
			}
		}

		UtilityMethods.stopAlarm();
		AmbassadorApp.getInstance().startSocketService();
	}

	private void setSessionData(final Ambassador.Data.AmbassadorDetails ambassadorDetails){
		if (ambassadorDetails != null) {
			SessionManager.INSTANCE.setShowPaymentCycle(ambassadorDetails.getShowPaymentCycle());
			SessionManager.INSTANCE.setKeyEnableFaceRecognition(ambassadorDetails.getFace_recognition_enabled());
			SessionManager.INSTANCE.setKeyFacerecognitionThreshold(ambassadorDetails.getFace_recognition_threshold());
			if (ambassadorDetails.getMarkNextDayAttendance() != null){
				SessionManager.INSTANCE.setKeyMarkNextDayAttendance(ambassadorDetails.getMarkNextDayAttendance());
				SessionManager.INSTANCE.setKeyShowNextDayAttendance(ambassadorDetails.getShowAttendancePopup());
			}
			SessionManager.INSTANCE.setKeyShowBirthdayPopup(ambassadorDetails.getShow_birthday_popup());
			SessionManager.INSTANCE.setKeyDateOfBirth(ambassadorDetails.getDate_of_birth());
			SessionManager.INSTANCE.setKeyNextBirthdayUpdate(ambassadorDetails.getNext_birthday_update());
			SessionManager.INSTANCE.setGuidanceCodeEnabled(ambassadorDetails.getGuidance_code_enabled());
			SessionManager.INSTANCE.setShowVaccinationStatus(ambassadorDetails.getShow_vaccination_status());

			int amb_id = ambassadorDetails.getAmbId();
			String amb_name = ambassadorDetails.getAmbName();
			float amb_rating = ambassadorDetails.getAmbRating();
			SessionManager.INSTANCE.setUserLoggedIn(true);

			if (amb_id != 0) {
				SessionManager.INSTANCE.setAmbassadorId(amb_id);
				SessionManager.INSTANCE.setAmbImageUrl(String.valueOf(amb_id));
			}

			if (ambassadorDetails.getCityId() != 0) {
				SessionManager.INSTANCE.setKeyCityId(ambassadorDetails.getCityId());
			}

			SessionManager.INSTANCE.setCurrentSymbol(ambassadorDetails.getCurrencySymbol());
			SessionManager.INSTANCE.setAmbassadorName(amb_name);
			SessionManager.INSTANCE.setAmbRating(amb_rating);
			SessionManager.INSTANCE.setMSwipeId(ambassadorDetails.getPaymentDeviceId());
			SessionManager.INSTANCE.setMswipePassword(ambassadorDetails.getPaymentDevicePwd());
			SessionManager.INSTANCE.setAddress(ambassadorDetails.getAddress());
			SessionManager.INSTANCE.setNewAddress(ambassadorDetails.getNewAddress());
			SessionManager.INSTANCE.setAddressVerified(ambassadorDetails.getAddressVerified());
			SessionManager.INSTANCE.setMarkBusyTime(ambassadorDetails.getMarkBusyTime());
			SessionManager.INSTANCE.setAmbOnShift(ambassadorDetails.getAmbOnShift());

			SessionManager.INSTANCE.setShiftStartTime(ambassadorDetails.getLoginTime());

			if (ambassadorDetails.getLast_login_date() != null)
				SessionManager.INSTANCE.setLastLoginDate(ambassadorDetails.getLast_login_date());

			SessionManager.INSTANCE.setShiftEndTime(ambassadorDetails.getEndTime());
			SessionManager.INSTANCE.setPineMerchantId(ambassadorDetails.getPelneNixMerchantId());
			SessionManager.INSTANCE.setPineMerchantPosCode(ambassadorDetails.getPaymentDeviceId());
			SessionManager.INSTANCE.setPineSecurityToken(ambassadorDetails.getPelneNixSessionToken());
			SessionManager.INSTANCE.setCountryId(ambassadorDetails.getCountryId());
			SessionManager.INSTANCE.setIsAmbassador(ambassadorDetails.getIsAmbassador() == 1);
			SessionManager.INSTANCE.setIsAllowedLogout(ambassadorDetails.getIsAllowedLogout());
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.v(this.getClass().getName(), "onBind(..)");

		final Intent serviceIntent =  intent;

		if(serviceIntent.getStringExtra("data") != null) {
			Needle.onBackgroundThread()
					.withThreadPoolSize(20)
					.execute(new Runnable() {
						@Override
						public void run() {

							// runServer runs on this same thread and assigns mWebSocketFile before
							// connecting, so the second null check sees the new socket when set-up
							// succeeds.
							if (mWebSocketFile == null) {
								ConnectionStatusViewModel mConnectionStatusViewModel = new ConnectionStatusViewModel();
								mConnectionStatusViewModel.setConnectionStatus("active");
								mConnectionStatusViewModel.setStatusText(getString(R.string.socket_connection_text));

								runServer();
								if (mWebSocketFile != null) {
									mWebSocketFile.send(serviceIntent.getStringExtra("data"));
								}
							} else {
								mWebSocketFile.send(serviceIntent.getStringExtra("data"));
							}
						}
					});
		}
		return mBinder;
	}

	@Override
	public void onDestroy() {

		Log.v(this.getClass().getName(), "Service onDestroy(). Stop AlarmManager at " + new Timestamp(System.currentTimeMillis()).toString() );

		if(mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}

		if(mWebSocketFile!=null) {
			System.out.println("Stopping Client on Request");
			mWebSocketFile.close();
		}

		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered. That exception is caught so the remaining teardown and the restart still
		// run.
		if (myGpsLocationReceiver!=null){
			try {
				unregisterReceiver(myGpsLocationReceiver);
				myGpsLocationReceiver=null;
			}
			catch (IllegalArgumentException e){
				e.printStackTrace();
			}
		}

		if(myNetworkReceiver!=null){
			try {
				unregisterReceiver(myNetworkReceiver);
				myNetworkReceiver=null;
			}
			catch (IllegalArgumentException e){
				e.printStackTrace();
			}
		}

		if(myConnectivityReceiver!=null){
			try {
				unregisterReceiver(myConnectivityReceiver);
				myConnectivityReceiver=null;
			}
			catch (IllegalArgumentException e){
				e.printStackTrace();
			}
		}

		Intent serviceIntent = new Intent(this, SocketService.class);
		startService(serviceIntent);
	}
	
	/**
	 * Reads the stored time of the last location update. If more than two whole minutes have
	 * passed, it turns location requests on and asks for a current location. Integer division
	 * means 150 seconds gives 2 and does nothing, while 185 seconds gives 3 and triggers a
	 * request.
	 */
	private void calculateTime() {
		String relativeTime_calculated = String.valueOf(DateUtils.getRelativeTimeSpanString(SessionManager.INSTANCE.getLocationUpdateTime(), Calendar.getInstance().getTimeInMillis(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE));
		if(UtilityMethods.checkNotNull(relativeTime_calculated)) {
			// The minute count is computed directly from milliseconds. The relative-time string
			// only serves as a non-null check.
			long mins = (Calendar.getInstance().getTimeInMillis() - SessionManager.INSTANCE.getLocationUpdateTime()) / DateUtils.MINUTE_IN_MILLIS;
			if(mins > 2) {
				AmbassadorApp.mRequestingLocationUpdates = true;
				AmbassadorApp.getInstance().getCurrentLocation();
			}
		}
	}
}
