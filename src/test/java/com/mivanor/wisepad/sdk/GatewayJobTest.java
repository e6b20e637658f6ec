package com.mivanor.wisepad.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.mivanor.standin.GatewayStandIn;
import com.mivanor.wisepad.sdk.data.AppConfig;
import com.mivanor.wisepad.sdk.data.MSDataStore;
import com.mivanor.wisepad.sdk.device.MSWisepadDeviceControllerResponseListener;
import com.mivanor.wisepad.sdk.listeners.MSWisepadControllerResponseListener;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** Base of the payment SDK job tests: a gateway stand-in on localhost and the SDK pointed at it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public abstract class GatewayJobTest {
    protected GatewayStandIn gateway;
    /** result code of the last screen run by runAction */
    protected int resultCode;
    protected Application app;
    protected com.mivanor.wisepad.sdk.device.MSWisepadDeviceController reader;

    @Before public void startGateway() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppConfig.requestInProgress = false; // a fresh app start (Robolectric keeps statics between test classes)
        // the device's SIM (the SDK screens identify the device by its SIM)
        // the card reader service, for the screens that bind it
        reader = org.robolectric.Robolectric.setupService(com.mivanor.wisepad.sdk.device.MSWisepadDeviceController.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, com.mivanor.wisepad.sdk.device.MSWisepadDeviceController.class), reader.onBind(null));
        // the approval sound the sale screens play
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(
                "android.resource://" + app.getPackageName() + "/" + R.raw.approved), new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(100, 0));
        shadowOf((android.telephony.TelephonyManager) app.getSystemService(android.content.Context.TELEPHONY_SERVICE)).setSimSerialNumber("8991000000000000001");
        gateway = GatewayStandIn.start();
        gateway.pointSdkAt();
        AppConfig.getInstance().init(app);
        MSWisepadController.getSharedMSWisepadController(app, MSWisepadController.GATEWAY_ENVIRONMENT.LABS, MSWisepadController.NETWORK_SOURCE.SIM, null);
        MSWisepadController.setGatewaySource(MSWisepadController.GATEWAY_ENVIRONMENT.LABS);
        MSWisepadController.getSharedMSWisepadController(app, MSWisepadController.GATEWAY_ENVIRONMENT.LABS, MSWisepadController.NETWORK_SOURCE.SIM, null).startMSGatewayConnection(app);
    }

    @After public void stopGateway() throws Exception {
        MSWisepadController.getSharedMSWisepadController(app, MSWisepadController.GATEWAY_ENVIRONMENT.LABS, MSWisepadController.NETWORK_SOURCE.SIM, null).stopMSGatewayConnection();
        gateway.stop();
    }

    /** Runs the main looper until the condition holds (the gateway answers on other threads). */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The controller lets one request through every two seconds. */
    protected static MSWisepadController controller() throws InterruptedException {
        for (int i = 0; i < 300 && (AppConfig.requestInProgress || System.currentTimeMillis() - AppConfig.lastRequestTimeMs < 2100); i++) Thread.sleep(50);
        return MSWisepadController.getSharedMSWisepadController(RuntimeEnvironment.getApplication(), MSWisepadController.GATEWAY_ENVIRONMENT.LABS, MSWisepadController.NETWORK_SOURCE.SIM, null);
    }

    /** A card sale with the reader through MSAPKHandlerActivity (no signature asked, notes "order 7"): the sale the gateway keeps. */
    protected java.util.Map<String, String> cardSale(String amount) throws InterruptedException {
        com.bbpos.bbdevice.BBDeviceController.insertedCard = com.bbpos.bbdevice.BBDeviceController.testCard("4111111111111111");
        runAction(new Intent("mswipe.wisepad.sdk.CardSaleAction").putExtra("username", "9876543210").putExtra("password", "123456").putExtra("Amount", amount)
                .putExtra("Notes", "order 7"));
        return gateway.sales.get(gateway.sales.size() - 1);
    }

    /** The reader reads an inserted card for the amount, until it asks to go online (the sale then goes out through the controller). */
    protected void readCard(String amount) throws InterruptedException {
        com.bbpos.bbdevice.BBDeviceController.insertedCard = com.bbpos.bbdevice.BBDeviceController.testCard("4111111111111111");
        java.util.concurrent.atomic.AtomicBoolean online = new java.util.concurrent.atomic.AtomicBoolean();
        reader.initMswipeWisepadDeviceController((MSWisepadDeviceControllerResponseListener) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {MSWisepadDeviceControllerResponseListener.class}, (p, m, a) -> {
                    if (a != null && a[0] == MSWisepadDeviceControllerResponseListener.CheckCardProcess.CheckCardProcess_SET_AMOUNT) reader.setAmount(amount);
                    if (a != null && a[0] == MSWisepadDeviceControllerResponseListener.CheckCardProcessResults.ON_REQUEST_ONLINEPROCESS) online.set(true);
                    return null;
                }), true, false, true, false, com.mivanor.wisepad.sdk.device.MSWisepadDeviceController.WisepadCheckCardMode.SWIPE_OR_INSERT);
        waitFor(online::get);
    }

    /** A listener that keeps what the controller returns. */
    protected static class Result implements MSWisepadControllerResponseListener {
        final AtomicReference<MSDataStore> data = new AtomicReference<MSDataStore>();
        @Override public void onReponseData(MSDataStore d) { data.set(d); }
        @SuppressWarnings("unchecked") <T extends MSDataStore> T await() throws InterruptedException {
            waitFor(() -> data.get() != null);
            return (T) data.get();
        }
    }

    /** Starts MSAPKHandlerActivity with an action, as another app would, and returns its result once it finishes. */
    protected Intent runAction(Intent intent) throws InterruptedException {
        controller();
        ActivityController<?> c = org.robolectric.Robolectric.buildActivity(com.mivanor.wisepad.sdk.view.MSAPKHandlerActivity.class, intent).setup();
        return followResults(c.get());
    }

    /** Plays the started screens (each answers through its own finish) until the first activity finishes. */
    protected Intent followResults(Activity first) throws InterruptedException {
        ShadowActivity s = shadowOf(first);
        waitFor(() -> first.isFinishing() || s.peekNextStartedActivityForResult() != null);
        while (!first.isFinishing()) {
            ShadowActivity.IntentForResult next = s.getNextStartedActivityForResult();
            if (next == null) throw new AssertionError(first.getClass().getSimpleName() + " neither finished nor opened a screen");
            Activity child = org.robolectric.Robolectric.buildActivity(activityClass(next.intent), next.intent).setup().get();
            onScreen(child);
            ShadowActivity cs = shadowOf(child);
            waitFor(child::isFinishing);
            if (!child.isFinishing()) throw new AssertionError(child.getClass().getSimpleName() + " did not finish");
            s.receiveResult(next.intent, cs.getResultCode(), cs.getResultIntent());
            waitFor(() -> first.isFinishing() || s.peekNextStartedActivityForResult() != null);
        }
        resultCode = s.getResultCode();
        return s.getResultIntent() == null ? new Intent() : s.getResultIntent();
    }

    /** What a user does on a screen the SDK opens: takes a void's details with Next, signs a cash or cheque receipt and presses its Submit (nothing on other screens). */
    protected void onScreen(Activity screen) throws InterruptedException {
        if (screen instanceof com.mivanor.wisepad.sdk.view.voidsale.MSVoidSaleTxtDetailsActivity) {
            controller();
            screen.findViewById(R.id.voidsaletxtdetails_BTN_next).performClick();
        }
        if (!(screen instanceof com.mivanor.wisepad.sdk.view.cashorbanksale.MSCashSaleSignatureView)) return;
        android.view.View receipt = screen.findViewById(R.id.cashsalereceiptview_CSRV_receipt);
        sign(receipt);
        java.util.ArrayList<android.view.View> submit = new java.util.ArrayList<android.view.View>();
        receipt.findViewsWithText(submit, "Submit", android.view.View.FIND_VIEWS_WITH_TEXT);
        controller(); // the controller takes one request every two seconds
        submit.get(0).performClick();
    }

    /** The customer signs on the receipt's signature pad. */
    protected static void sign(android.view.View v) {
        if (v.getClass().getSimpleName().equals("SignatureView")) {
            long t = android.os.SystemClock.uptimeMillis();
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, 60, 40, 0));
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, 90, 30, 0));
        } else if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) sign(((android.view.ViewGroup) v).getChildAt(i));
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent i) {
        try { return (Class<? extends Activity>) Class.forName(i.getComponent().getClassName()); } catch (ClassNotFoundException e) { throw new IllegalStateException(e); }
    }
}
