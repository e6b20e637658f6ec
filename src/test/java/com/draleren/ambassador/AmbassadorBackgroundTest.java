package com.draleren.ambassador;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Instrumentation;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.test.platform.app.InstrumentationRegistry;

import com.draleren.ambassador.activity.AcceptTaskActivity;
import com.draleren.ambassador.activity.ActiveTaskActivity;
import com.draleren.ambassador.activity.DisableLocationSpoofingActivity;
import com.draleren.ambassador.activity.LoginActivity;
import com.draleren.ambassador.activity.MainActivity;
import com.draleren.ambassador.constants.AppConstants;
import com.draleren.ambassador.controllers.AmbassadorApp;
import com.draleren.ambassador.services.FileUploadServices;
import com.draleren.ambassador.services.FloatingViewService;
import com.draleren.ambassador.services.SocketService;
import com.draleren.ambassador.utils.UtilityMethods;
import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Timer;
import java.util.TimerTask;

import stubs.backend.S3;

/** The app's background work: location, mock locations, position reports, the speed bubble, uploads, notifications. */
public class AmbassadorBackgroundTest extends AmbassadorTestBase {

    /** What is fed here stays in the app's statics: the next tests start without a position or a cancelled task. */
    @After
    public void noLocation() throws Exception {
        stopPositionTimer();
        AmbassadorApp.mMockLocationDetected = AppConstants.isQueueCancelled = false;
        AmbassadorApp.mLatitude = AmbassadorApp.mLongitude = AmbassadorApp.mSpeed = 0;
        field(AmbassadorApp.class, "mLocationManager").set(null, null);
    }

    /** Grants the location permissions and lets the app ask LocationManager for updates, as home does once granted. */
    static LocationManager locations() {
        AmbassadorApp app = AmbassadorApp.getInstance();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, "0"); // a device's setting: off
        app.getCurrentLocation();
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    /** A GPS fix through LocationManager, 10 s after the last one. */
    static void fix(LocationManager lm, double lat, double lon, float metresPerSecond, boolean mock) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setSpeed(metresPerSecond);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        l.setMock(mock);
        shadowOf(lm).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Puts task 5001 under way (screen 1) with the ambassador checked in and on shift, and lets the backend push it. */
    static Intent pushTask() throws Exception {
        JsonObject det = backend.amb(101).getAsJsonObject("amb_details");
        det.addProperty("amb_on_shift", true);
        det.addProperty("daily_check_in_status", true);
        JsonObject task = backend.db.getAsJsonArray("tasks").get(0).getAsJsonObject();
        task.addProperty("stage", 1);
        task.getAsJsonObject("task").addProperty("flag_url", backend.url + "/files/seed/sample_1.jpg");
        backend.push(101);
        return started(ActiveTaskActivity.class);
    }

    /** Waits until the app starts the screen and returns its intent. */
    static Intent started(Class<?> screen) throws InterruptedException {
        Intent[] found = new Intent[1];
        await(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(AmbassadorApp.getInstance()).getNextStartedActivity()) != null; )
                if (i.getComponent().getClassName().equals(screen.getName())) found[0] = i;
            return found[0] != null;
        });
        return found[0];
    }

    /** Logs in and opens home, the finished login screen then stopped as on a device; the controller lets a test send home to the background. */
    static ActivityController<MainActivity> home() throws Exception {
        LoginActivity login = logIn("9876543210", "drive123");
        await(login::isFinishing);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        Instrumentation device = InstrumentationRegistry.getInstrumentation();
        device.callActivityOnPause(login);
        device.callActivityOnStop(login);
        return home;
    }

    @Test
    public void overSpeedWhileCarryingTheCustomersVehicleRaisesTheAlarmAndReportsIt() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0)); // alarm.mp3 plays
        ActivityController<MainActivity> home = home();
        LocationManager lm = locations();
        Intent pushed = pushTask();
        home.pause().stop();
        ActiveTaskActivity task = Robolectric.buildActivity(ActiveTaskActivity.class, pushed).setup().get();
        fix(lm, 12.9719, 77.6412, 5, false);
        assertEquals(12.9719, AmbassadorApp.mLatitude, 0);
        assertEquals(5, AmbassadorApp.mSpeed, 0);
        assertFalse(backend.db.has("speeding"));
        fix(lm, 12.9729, 77.6412, 20, false); // 72 km/h, over India's 50
        await(() -> backend.db.has("speeding"));
        JsonObject speeding = backend.db.getAsJsonArray("speeding").get(0).getAsJsonObject();
        assertEquals(72, speeding.get("speed").getAsInt());
        assertEquals(5001, speeding.get("queue_id").getAsInt());
        assertEquals(task.getString(R.string.speed_alert_text), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        NotificationManager nm = (NotificationManager) task.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(task.getString(R.string.speed_alert_lbl), shadowOf(shadowOf(nm).getNotification(201)).getContentTitle());
        assertTrue(((MediaPlayer) get(field(UtilityMethods.class, "mediaPlayer"))).isPlaying());
    }

    @Test
    public void aMockedFixStopsServerUpdatesAndOpensTheSpoofingScreen() throws Exception {
        home();
        fix(locations(), 13.0, 77.0, 0, true);
        assertTrue(AmbassadorApp.mMockLocationDetected); // SocketService's reports skip while it is set
        assertNotEquals(13.0, AmbassadorApp.mLatitude, 0);
        started(DisableLocationSpoofingActivity.class);
    }

    @Test
    public void afterLoginThePositionIsReportedEvery30SecondsAndALostSocketIsReopened() throws Exception {
        logIn("9876543210", "drive123");
        Field timer = field(SocketService.class, "mTimer");
        await(() -> get(timer) != null);
        fix(locations(), 12.9719, 77.6412, 3, false);
        // SocketService's timer: its task, run here as the timer runs it every 30 s
        Object queue = field(Timer.class, "queue").get(timer.get(null));
        TimerTask report = ((TimerTask[]) field(queue.getClass(), "queue").get(queue))[1];
        assertEquals(30000L, field(TimerTask.class, "period").getLong(report));
        report.run();
        await(() -> backend.db.has("positions"));
        JsonObject position = backend.db.getAsJsonArray("positions").get(0).getAsJsonObject();
        assertEquals(101, position.get("amb_id").getAsInt());
        assertEquals(12.9719, position.get("latitude").getAsDouble(), 0);
        assertEquals(3, position.get("speed").getAsDouble(), 0);

        // the backend drops the socket: 30 s later the service opens it again and logs in
        Field disconnected = field(SocketService.class, "disconnected");
        backend.getConnections().forEach(WebSocket::close);
        await(() -> get(disconnected).equals(1));
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            return get(disconnected).equals(0);
        });
        report.run();
        await(() -> backend.db.getAsJsonArray("positions").size() > 1);
    }

    @Test
    public void withoutAPositionYetTheReportIsSkippedAndTheAppGoesOn() throws Exception {
        logIn("9876543210", "drive123");
        Field timer = field(SocketService.class, "mTimer");
        await(() -> get(timer) != null);
        Object queue = field(Timer.class, "queue").get(timer.get(null));
        ((TimerTask[]) field(queue.getClass(), "queue").get(queue))[1].run(); // no fix yet: the app ended here
        assertFalse(backend.db.has("positions"));
    }

    @Test
    public void aDestroyedSocketServiceClosesItsSocket() throws Exception {
        java.util.Collection<WebSocket> earlier = backend.getConnections();
        ServiceController<SocketService> service = Robolectric.buildService(SocketService.class).create();
        WebSocket[] opened = new WebSocket[1];
        await(() -> (opened[0] = backend.getConnections().stream().filter(c -> !earlier.contains(c)).findFirst().orElse(null)) != null);
        service.destroy();
        await(() -> !opened[0].isOpen());
    }

    static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static Object get(Field f) {
        try {
            return f.get(null);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void inTheBackgroundOnShiftTheSpeedBubbleShowsTheSpeedAndATapBringsHomeBack() throws Exception {
        backend.amb(101).getAsJsonObject("amb_details").addProperty("amb_on_shift", true);
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class); // as the merged manifest's provider does
        ActivityController<MainActivity> home = home();
        AmbassadorApp app = AmbassadorApp.getInstance();
        home.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null && !started.getComponent().getClassName().equals(FloatingViewService.class.getName())) {
        }
        assertNotNull("home in the background started no speed bubble", started);
        ServiceController<FloatingViewService> bubble = Robolectric.buildService(FloatingViewService.class, started).create();
        View view = (View) field(FloatingViewService.class, "mFloatingView").get(bubble.get());
        fix(locations(), 12.9719, 77.6412, 10, false);
        assertEquals("36.0", ((TextView) view.findViewById(R.id.speed_tv)).getText().toString());

        View bubbleView = view.findViewById(R.id.root_container);
        bubbleView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        bubbleView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        started(MainActivity.class);
        assertTrue(shadowOf(bubble.get()).isStoppedBySelf());

        home.start();
        assertEquals(FloatingViewService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void aMessagePushedInTheBackgroundOpensItsScreenAndShowsOnHome() throws Exception {
        home().pause().stop();
        Robolectric.buildService(FloatingViewService.class).create();
        JsonObject det = backend.amb(101).getAsJsonObject("amb_details");
        det.addProperty("amb_on_shift", true);
        det.addProperty("daily_check_in_status", true);
        backend.cancel(5002);
        assertTrue((started(AcceptTaskActivity.class).getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Task 5002 was cancelled by the customer", ((TextView) home.findViewById(R.id.tv_notification_body)).getText().toString());
    }

    @Test
    public void uploadServiceSendsTheUploadFolderToS3ByPrefixAndEmptiesIt() throws Exception {
        AmbassadorApp app = AmbassadorApp.getInstance();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File folder = UtilityMethods.getUploadDirectory(app);
        Files.write(new File(folder, "queue_5001_front.jpg").toPath(), new byte[]{1, 2, 3});
        Files.write(new File(folder, "audit_101_7788:1.jpg").toPath(), new byte[]{4, 5});
        Files.write(new File(folder, "selfie_101.jpg").toPath(), new byte[]{6});
        Robolectric.buildService(FileUploadServices.class, new Intent(app, FileUploadServices.class).putExtra("data", 1)).create().bind();
        await(() -> folder.list().length == 0);
        assertArrayEquals(new byte[]{1, 2, 3}, S3.store.getBlob("queue-images", "5001/queue_5001_front.jpg").getPayload().openStream().readAllBytes());
        assertEquals(2, S3.store.getBlob("audit-ambassador", "7788/audit_101_7788:1.jpg").getMetadata().getSize().longValue());
        assertEquals(1, S3.store.getBlob("ambassador-misc", "selfie_101.jpg").getMetadata().getSize().longValue());
    }
}
