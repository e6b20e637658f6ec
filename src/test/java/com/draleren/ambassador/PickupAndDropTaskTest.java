package com.draleren.ambassador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.draleren.ambassador.activity.AcceptTaskActivity;
import com.draleren.ambassador.activity.AcceptTaskListActivity;
import com.draleren.ambassador.activity.SafetyPhotographActivity;
import com.draleren.ambassador.activity.ActiveTaskActivity;
import com.draleren.ambassador.activity.CallAndConfirmActivity;

import android.graphics.Color;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.draleren.ambassador.activity.CapturePhotosActivity;
import com.draleren.ambassador.activity.NumberPlateActivity;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.draleren.ambassador.activity.DigitalInventoryActivity;
import com.draleren.ambassador.activity.ServiceJobsActivity;
import com.draleren.ambassador.activity.SvcOtpActivity;
import com.google.gson.JsonObject;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.draleren.ambassador.activity.DigitalSignatureActivity;
import com.draleren.ambassador.activity.MainActivity;
import com.draleren.ambassador.activity.PaymentActivity;
import com.draleren.ambassador.activity.ReviewActivity;
import com.draleren.ambassador.activity.SwipeScreenCustOTP;

import java.time.Duration;

import org.junit.Test;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.bbpos.bbdevice.BBDeviceController;
import com.draleren.ambassador.activity.MswipeActivity;
import com.draleren.ambassador.controllers.AmbassadorApp;
import androidx.test.platform.app.InstrumentationRegistry;
import com.mivanor.standin.GatewayStandIn;
import com.mivanor.wisepad.sdk.device.MSWisepadDeviceController;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.S3;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Task 5001 (pickup and drop) from the push, screen by screen. */
public class PickupAndDropTaskTest extends TaskFlowBase {

    static final double LAT = 12.9719, LNG = 77.6412, SVC_LAT = 12.9352, SVC_LNG = 77.6245;

    @Test
    public void acceptedTaskOpensTheActiveTaskWhoseArrivalWaitsForTheCustomersPlace() throws Exception {
        AcceptTaskActivity accept = pushed(5001, 0, LAT - 0.05, LNG, AcceptTaskActivity.class);
        accept.findViewById(R.id.activity_accept_task_accept_btn).performClick();
        yes();
        ActiveTaskActivity active = next(accept, ActiveTaskActivity.class);
        assertFalse(active.findViewById(R.id.activity_active_task_stop_btn).isEnabled());
        at(LAT - 0.01, LNG);
        await(() -> ((Button) active.findViewById(R.id.activity_active_task_stop_btn)).getText().toString().endsWith("m from customer"));
        at(LAT, LNG);
        await(() -> active.findViewById(R.id.activity_active_task_stop_btn).isEnabled());
        active.findViewById(R.id.activity_active_task_stop_btn).performClick();
        yes();
        next(active, CallAndConfirmActivity.class);
        assertEquals(110, sent(5001).get("queue_stage").getAsInt());
    }

    @Test
    public void activeTaskCoveredAndShownAgainListensForPushesOnce() throws Exception {
        ActiveTaskActivity active = pushed(5001, 1, LAT, LNG, ActiveTaskActivity.class);
        int once = opened(ActiveTaskActivity.class);
        // a screen over it (a ticket's, the ticket history) and back: the next push opens the task as often as before
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(active);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(active);
        assertEquals(once, opened(ActiveTaskActivity.class));
    }

    /** Has the backend push the task again and counts the starts of the screen it opens. */
    static int opened(Class<? extends Activity> screen) throws Exception {
        backend.push(101);
        int[] n = new int[1];
        await(() -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) n[0]++;
            return n[0] > 0;
        });
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) n[0]++;
        return n[0];
    }

    @Test
    public void callAndConfirmWantsTheAddressAmountAndPaymentMode() throws Exception {
        CallAndConfirmActivity call = pushed(5001, 2, LAT, LNG, CallAndConfirmActivity.class);
        assertEquals("Prime Honda Service", ((TextView) call.findViewById(R.id.activity_cc_name_tv)).getText().toString());
        assertEquals("₹4200.0", ((TextView) call.findViewById(R.id.activity_cc_amount_tv)).getText().toString());
        ((CompoundButton) call.findViewById(R.id.activity_cc_confirm_address_sw)).setChecked(true);
        call.findViewById(R.id.activity_cc_submit_btn).performClick();
        assertEquals(call.getString(R.string.check_in_error_msg, call.getString(R.string.confirm_amount_lbl)), ShadowToast.getTextOfLatestToast());
        ((CompoundButton) call.findViewById(R.id.activity_cc_confirm_amount_sw)).setChecked(true);
        ((CompoundButton) call.findViewById(R.id.activity_cc_online_payment_rb)).setChecked(true);
        call.findViewById(R.id.activity_cc_submit_btn).performClick();
        yes();
        next(call, CapturePhotosActivity.class);
        assertEquals(1, sent(5001).get("payment_mode").getAsInt());
    }

    @Test
    public void capturePhotosTakesEachPictureAgainWhenTheCameraGaveNone() throws Exception {
        CapturePhotosActivity photos = pushed(5001, 3, LAT, LNG, CapturePhotosActivity.class);
        item(photos, R.id.activity_take_photos_recycler_view, 0).performClick();
        shoot(photos, null);
        await(() -> photos.getString(R.string.recapture_vehicle_image_text).equals(ShadowToast.getTextOfLatestToast()));
        for (int k = 0; k < 4; k++) {
            item(photos, R.id.activity_take_photos_recycler_view, k).performClick();
            shoot(photos, Color.GRAY);
            String count = "" + (k + 1);
            await(() -> count.contentEquals(((TextView) photos.findViewById(R.id.clicked_photo_count_tv)).getText()));
        }
        Button submit = photos.findViewById(R.id.activity_take_photos_submit_btn);
        assertTrue(submit.isEnabled());
        submit.performClick();
        yes();
        next(photos, NumberPlateActivity.class);
    }

    @Test
    public void numberPlatePictureGoesToS3BeforeTheTaskMovesOn() throws Exception {
        NumberPlateActivity plate = pushed(5001, 4, LAT, LNG, NumberPlateActivity.class);
        plate.findViewById(R.id.activity_ocr_image_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.number_plate_info_take_pic_btn).performClick();
        shoot(plate, Color.WHITE);
        plate.submitOcr(null);
        next(plate, DigitalInventoryActivity.class);
        String name = plate.getString(R.string.number_plate_file, "5001", "140");
        assertEquals("140", S3.store.blobMetadata("queue-images", "5001/" + name).getUserMetadata().get("queue_stage"));
    }

    @Test
    public void digitalInventoryPostsAccessoriesFuelAndOdometer() throws Exception {
        DigitalInventoryActivity inv = pushed(5001, 5, LAT, LNG, DigitalInventoryActivity.class);
        for (int k : new int[]{0, 2})
            item(inv, R.id.activity_digital_inventory_accessories_rv, k).findViewById(R.id.accessory_title_tv).performClick();
        inv.submitData(null);
        assertEquals(inv.getString(R.string.inventory_distance_error_text), ShadowToast.getTextOfLatestToast());
        int[] ids = {R.id.activity_digital_inventory_number_1_etv, R.id.activity_digital_inventory_number_2_etv, R.id.activity_digital_inventory_number_3_etv,
                R.id.activity_digital_inventory_number_4_etv, R.id.activity_digital_inventory_number_5_etv, R.id.activity_digital_inventory_number_6_etv};
        for (int k = 0; k < 6; k++) ((EditText) inv.findViewById(ids[k])).setText("" + k);
        item(inv, R.id.activity_digital_inventory_fuel_rv, 5).findViewById(R.id.fuel_meter_item_layout).performClick();
        inv.submitData(null);
        ActiveTaskActivity toCentre = next(inv, ActiveTaskActivity.class);
        assertEquals("[1,3]", sent(5001).get("inventory_list").toString());
        assertEquals(6, sent(5001).get("fuel_count").getAsInt());
        assertEquals(12345, sent(5001).get("odometer_distance").getAsInt());
        // the way to the service centre: its arrival waits for the service centre's place
        reach(toCentre, SVC_LAT - 0.007, SVC_LNG, "m from service centre", SVC_LAT, SVC_LNG);
        next(toCentre, ServiceJobsActivity.class);
    }

    /** Drives near the leg's place (the button tells the distance, still disabled), then to it, and presses the enabled button. */
    static void reach(ActiveTaskActivity active, double nearLat, double nearLng, String label, double lat, double lng) throws Exception {
        Button reached = active.findViewById(R.id.activity_active_task_stop_btn);
        at(nearLat, nearLng);
        await(() -> reached.getText().toString().endsWith(label));
        assertFalse(reached.isEnabled());
        at(lat, lng);
        await(reached::isEnabled);
        reached.performClick();
        yes();
    }

    @Test
    public void serviceJobsPostsTheAdditionalService() throws Exception {
        ServiceJobsActivity jobs = pushed(5001, 7, LAT, LNG, ServiceJobsActivity.class);
        jobs.findViewById(R.id.layout_new_service_jobs_btn).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.additional_service_jobs_etv)).setText("Wheel alignment");
        add.findViewById(R.id.additional_service_jobs_add_btn).performClick();
        yes();
        next(jobs, SvcOtpActivity.class);
        assertEquals("Wheel alignment", sent(5001).get("additional_services").getAsString());
    }

    @Test
    public void serviceCentreOtpGoesToTheRecipientAndConfirmsTheHandover() throws Exception {
        SvcOtpActivity otp = pushed(5001, 8, SVC_LAT, SVC_LNG, SvcOtpActivity.class);
        ((EditText) otp.findViewById(R.id.activity_svc_otp_name_etv)).setText("Kiran");
        ((EditText) otp.findViewById(R.id.activity_svc_otp_mobile_etv)).setText("9811100011");
        otp.findViewById(R.id.activity_svc_otp_send_btn).performClick();
        await(() -> backend.db.has("sms"));
        JsonObject sms = backend.db.getAsJsonArray("sms").get(0).getAsJsonObject();
        assertEquals("9811100011", sms.get("to").getAsString());
        int[] ids = {R.id.activity_otp_number_1_etv, R.id.activity_otp_number_2_etv, R.id.activity_otp_number_3_etv, R.id.activity_otp_number_4_etv};
        for (int k = 0; k < 4; k++) ((EditText) otp.findViewById(ids[k])).setText(sms.get("otp").getAsString().substring(k, k + 1));
        otp.confirm_otp(null);
        ActiveTaskActivity back = next(otp, ActiveTaskActivity.class);
        assertEquals("Kiran", sent(5001).get("vehicle_handover_name").getAsString());
        assertEquals("9811100011", sent(5001).get("vehicle_handover_mobile").getAsString());
        // the way back: its arrival waits for the customer's place
        reach(back, LAT - 0.01, LNG, "m from customer", LAT, LNG);
        next(back, SwipeScreenCustOTP.class);
    }

    @Test
    public void customerOtpIsSentResentAfterItsTimerAndAWrongOneRefusedThenTheSignatureUploaded() throws Exception {
        SwipeScreenCustOTP swipe = pushed(5001, 10, LAT, LNG, SwipeScreenCustOTP.class);
        assertEquals(swipe.getString(R.string.qr_otp_message, "Anita Rao"), ((TextView) swipe.findViewById(R.id.tv_message)).getText().toString());
        ((ViewPager2) swipe.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        item(swipe, R.id.viewpager, 0);
        View confirm = swipe.findViewById(R.id.activity_otp_confirm_btn), resend = swipe.findViewById(R.id.activity_otp_resend_tv);
        confirm.performClick();
        await(() -> backend.db.has("sms"));
        await(() -> !resend.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(resend.isEnabled());
        resend.performClick();
        await(() -> backend.db.getAsJsonArray("sms").size() == 2);
        String code = backend.db.getAsJsonArray("sms").get(1).getAsJsonObject().get("otp").getAsString();
        typeOtp(swipe, String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        confirm.performClick();
        await(() -> "Incorrect OTP".equals(ShadowToast.getTextOfLatestToast()));
        typeOtp(swipe, code);
        confirm.performClick();
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.continue_btn) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.continue_btn).performClick();
        // the signature goes out at the stage of the task pushed after the OTP's move
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(i -> i.getIntExtra("intent_type", 0) == 3));
        DigitalSignatureActivity sign = next(swipe, DigitalSignatureActivity.class);
        ((EditText) sign.findViewById(R.id.activity_digital_signature_name_etv)).setText("Anita Rao");
        ((EditText) sign.findViewById(R.id.activity_digital_signature_mobile_etv)).setText("9845012345");
        View pad = ((ViewGroup) sign.findViewById(R.id.activity_signature_sign_layout)).getChildAt(0);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
            pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 20 + action * 30, 40, 0));
        // uploaded while the phone has no fix: the screen is free again to submit once it has one
        AmbassadorApp.mLatitude = 0;
        sign.acceptSignature(null);
        yes();
        await(() -> sign.getString(R.string.digital_signature_submitted_successfully).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        at(LAT, LNG);
        sign.acceptSignature(null);
        yes();
        next(sign, PaymentActivity.class);
        assertEquals("Anita Rao", sent(5001).get("vehicle_handover_name").getAsString());
        assertTrue(backend.files.keySet().stream().anyMatch(k -> k.startsWith("queue-images/5001/sign/")));
    }

    static void typeOtp(Activity screen, String code) {
        int[] ids = {R.id.activity_otp_number_1_etv, R.id.activity_otp_number_2_etv, R.id.activity_otp_number_3_etv, R.id.activity_otp_number_4_etv};
        for (int k = 0; k < 4; k++) ((EditText) screen.findViewById(ids[k])).setText(code.substring(k, k + 1));
    }

    @Test
    public void paymentPaidOnlineMovesOnToTheReview() throws Exception {
        JsonObject task = backend.db.getAsJsonArray("tasks").get(0).getAsJsonObject().getAsJsonObject("task");
        task.addProperty("payment_done", true);
        task.addProperty("payment_status", "Paid online");
        PaymentActivity pay = pushed(5001, 12, LAT, LNG, PaymentActivity.class);
        assertEquals("Paid online", ((TextView) pay.findViewById(R.id.activity_payment_status_tv)).getText().toString());
        pay.findViewById(R.id.activity_payment_btn).performClick();
        yes();
        next(pay, ReviewActivity.class);
    }

    @Test
    public void paymentInCashMovesOnWithoutATransaction() throws Exception {
        PaymentActivity pay = pushed(5001, 12, LAT, LNG, PaymentActivity.class);
        pay.findViewById(R.id.activity_payment_btn).performClick();
        yes();
        next(pay, ReviewActivity.class);
        assertFalse(sent(5001).has("transaction_id"));
        assertEquals("Paid in cash", backend.db.getAsJsonArray("tasks").get(0).getAsJsonObject().getAsJsonObject("task").get("payment_status").getAsString());
    }

    @Test
    public void paymentByCardTakesTheSaleOnTheReader() throws Exception {
        backend.db.getAsJsonArray("tasks").get(0).getAsJsonObject().getAsJsonObject("task").addProperty("payment_method", 2);
        Application app = RuntimeEnvironment.getApplication();
        GatewayStandIn gateway = GatewayStandIn.start();
        gateway.pointSdkAt();
        // the merchant login of the ambassador's login data (payment_device_id, payment_device_pwd)
        gateway.merchants.put("MSW1001", gateway.merchants.get("9876543210"));
        gateway.merchants.get("MSW1001").password = "1234";
        MSWisepadDeviceController reader = Robolectric.setupService(MSWisepadDeviceController.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, MSWisepadDeviceController.class),
                new ComponentName(app, MSWisepadDeviceController.class), reader.onBind(null));
        PaymentActivity pay = pushed(5001, 12, LAT, LNG, PaymentActivity.class);
        pay.findViewById(R.id.activity_payment_btn).performClick();
        MswipeActivity swipe = next(pay, MswipeActivity.class);
        // the reader is bound a second after the start and connects: the merchant logs in, no card yet
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> "Login Done".contentEquals(((TextView) swipe.findViewById(R.id.layout_mswipe_info)).getText()));
        Thread.sleep(2100); // the SDK takes one request every two seconds
        BBDeviceController.insertedCard = BBDeviceController.testCard("4111111111111111");
        MswipeActivity.mMSWisePadDeviceController.checkCard();
        next(swipe, ReviewActivity.class);
        assertEquals(gateway.sales.get(0).get("auth"), sent(5001).get("transaction_id").getAsString());
        assertEquals("4200.00", gateway.sales.get(0).get("amount"));
        gateway.stop();
    }

    @Test
    public void reviewAnsweredEndsTheTaskAtHome() throws Exception {
        ReviewActivity review = pushed(5001, 13, LAT, LNG, ReviewActivity.class);
        item(review, R.id.activity_review_rv, 0).findViewById(R.id.decisionOneBtn).performClick();
        item(review, R.id.activity_review_rv, 1).findViewById(R.id.ratingTwoBt).performClick();
        next(review, MainActivity.class);
        assertEquals("[\"Good\"]", sent(5001).getAsJsonArray("review").get(0).getAsJsonObject().get("ans_values").toString());
        assertEquals("[\"5\"]", sent(5001).getAsJsonArray("review").get(1).getAsJsonObject().get("value").toString());
        assertEquals("done", backend.db.getAsJsonArray("tasks").get(0).getAsJsonObject().get("status").getAsString());
    }

    @Test
    public void taskEndedWithOneTaskWaitingOffersItToAccept() throws Exception {
        ReviewActivity review = pushed(5001, 13, LAT, LNG, ReviewActivity.class);
        backend.db.getAsJsonArray("tasks").get(1).getAsJsonObject().remove("status");
        item(review, R.id.activity_review_rv, 0).findViewById(R.id.decisionOneBtn).performClick();
        item(review, R.id.activity_review_rv, 1).findViewById(R.id.ratingTwoBt).performClick();
        AcceptTaskListActivity list = next(review, AcceptTaskListActivity.class);
        View waiting = item(((ViewGroup) list.findViewById(R.id.accept_task_list_layout)).getChildAt(0), 0);
        assertEquals("5002", ((TextView) waiting.findViewById(R.id.tv_queue_id)).getText().toString());
        waiting.findViewById(R.id.accept_task_btn).performClick();
        yes();
        next(list, SafetyPhotographActivity.class);
        assertEquals(100, sent(5002).get("queue_stage").getAsInt());
    }
}
