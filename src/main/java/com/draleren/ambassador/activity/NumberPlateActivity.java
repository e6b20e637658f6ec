/*
 * Drives a task screen where the ambassador photographs a vehicle's number plate, uploads it to S3
 * with queue metadata and then asks the server for the next stage. Order JSON arrives in the
 * "data" extra or in a server reply, and setData either forwards it to another screen by screen id
 * or fills the toolbar, the customer call list, the vehicle image and the ticket grid. A captured
 * photo returns through onActivityResult, where it is rotated, scaled and rewritten to mImageFile.
 * submitOcr then uploads that file, and sendChat posts the next-stage request. Customer calls are
 * gated by mAllowedToCallCustomer and a delayed runnable, and an open ticket disables submit while
 * a count-up timer shows its age.
 */
package com.draleren.ambassador.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.services.s3.model.ObjectMetadata;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.draleren.ambassador.R;
import com.draleren.ambassador.adapters.CallAdapter;
import com.draleren.ambassador.adapters.TicketAdapter;
import com.draleren.ambassador.constants.Urls;
import com.draleren.ambassador.controllers.AmbassadorApp;
import com.draleren.ambassador.controllers.SessionManager;
import com.draleren.ambassador.datamodels.ActiveTask;
import com.draleren.ambassador.datamodels.Ambassador;
import com.draleren.ambassador.datamodels.BaseModel;
import com.draleren.ambassador.datamodels.CallList;
import com.draleren.ambassador.datamodels.Locations;
import com.draleren.ambassador.datamodels.Ticket;
import com.draleren.ambassador.listeners.CallConfirmedListener;
import com.draleren.ambassador.listeners.OnHttpRequestCompleted;
import com.draleren.ambassador.listeners.ProgressListener;
import com.draleren.ambassador.listeners.S3FileUploaded;
import com.draleren.ambassador.receivers.ConnectivityReceiver;
import com.draleren.ambassador.utils.UtilityMethods;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NumberPlateActivity extends BaseTaskActivity implements TicketAdapter.TicketGeneratedListener {

    private static final String TAG = NumberPlateActivity.class.getName();
    private ImageView mVehicleIv;
    private TextView mTicketsInfoTv;
    private FrameLayout mTicketLayout;
    private TextView mTicketsArrowTv;
    private RecyclerView mTicketsRv;
    private TextView mCustomerNameTv;
    private RelativeLayout mTicketTransparentLayout;
    private Button mSubmitBtn;
    /**
     * Queue id and stage come from the last parsed task. They label the S3 upload metadata, the
     * next-stage request and the image file names.
     */
    private int mQueueId;
    private int mQueueState;
    private ArrayList<Ticket> mTicketList;
    private TicketAdapter mTicketAdapter;
    /**
     * Photo location, built in setData as the OCR directory plus a name formatted from queue id
     * and stage. It stays null, or keeps its earlier value, when that directory is unavailable.
     */
    private File mImageFile;
    private Bitmap mBitmap;
    private RecyclerView mCallRv;
    private BottomSheetBehavior<View> mBottomSheetBehavior;
    private LinearLayout mCallLayout;
    private ConnectivityReceiver mConnectivityReceiver;
    private CountDownTimer mCountDownTimer;
    /**
     * mCountDown is not read or written anywhere in this class.
     */
    private int mCountDown;
    /**
     * Ticket age in seconds as sent by the server. The count-up timer splits it into minutes and
     * seconds when it starts.
     */
    private int mTicketTime;
    /**
     * Zero means no ticket is open. A nonzero value blocks new photos in openNumberPlateInfoDialog
     * and disables submit.
     */
    private int mTicketId;
    private Button mPrimaryCallBtn;
    /**
     * Set by the two-minute check in initCallConfirmedListener and by the delayed runnable in
     * setCallButtonEnableDelay. It is handed to CallAdapter when the primary call button is
     * tapped.
     */
    private boolean mAllowedToCallCustomer;
    private CallConfirmedListener callConfirmedListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen layout is inflated into the base activity's content container rather than set
        // as the whole content view.
        getLayoutInflater().inflate(R.layout.activity_number_plate, getContentView(), true);
        setActionToolbarMenuIcon();
        setTitleTextColorAccent();
        mTicketList = new ArrayList<>();
        mConnectivityReceiver = new ConnectivityReceiver();
        // setView must run before initCallConfirmedListener, because that method greys
        // mPrimaryCallBtn at once and would dereference a null button otherwise.
        setView();
        initCallConfirmedListener();
        AmbassadorApp.getInstance().bindFileService(0);
        Intent intent = getIntent();
        if (intent != null) {
            String data = intent.getStringExtra("data");
            // Parsing comes after the listener is built, since setData passes
            // callConfirmedListener into the CallAdapter it creates.
            if (UtilityMethods.checkNotNull(data)) setData(data);
        }

        UtilityMethods.checkMockLocation(this);
        startEndShiftTimer(this);
        startNextDayAttendanceTimer(this);
        showbirthdayDialog(this);
    }

    private void initCallConfirmedListener() {
        // Milliseconds since the last recorded customer call. Calls are allowed again once this
        // reaches 120000, which is two minutes.
        long diff = System.currentTimeMillis() - SessionManager.INSTANCE.getLastCallTime();

        if (diff >= 120000) {
            mAllowedToCallCustomer = true;
        } else {
            mAllowedToCallCustomer = false;
        }

        // The remaining wait feeds the re-enable delay. For example, diff 45000 gives a delay of
        // 75000 ms. When diff exceeds 120000 the delay is negative, so the runnable is already due
        // and runs on the next pass of the main looper.
        setCallButtonEnableDelay(120000 - diff);

        callConfirmedListener = new CallConfirmedListener() {
            @Override
            public void onCallConfirmed(long callConfirmedTime) {
                // After a confirmed call, calling is blocked again. The value received is used
                // directly as the delay in milliseconds before the button turns active.
                mAllowedToCallCustomer = false;
                setCallButtonEnableDelay(callConfirmedTime);
            }

            @Override
            public void allowToPlaceCall(int position, boolean allowToPlaceCall) {
                // When calling is permitted, the bottom sheet with the customer's numbers is shown
                // and expanded. When it is not, nothing happens here.
                if (allowToPlaceCall) {
                    mCallLayout.setVisibility(View.VISIBLE);
                    mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        };
    }

    /**
     * On resume setup connectivity receiver
     */
    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.draleren.ambassador.main");
        // The receiver is registered with the custom action only while the screen is resumed. It
        // must stay paired with the unregister in onPause, because unregistering a receiver that
        // was never registered throws IllegalArgumentException.
        registerReceiver(mConnectivityReceiver, filter);

        // The two-minute call window is recomputed on every resume, and each pass posts another
        // re-enable runnable. Because this also replaces the listener object, adapters built
        // earlier keep the previous instance.
        initCallConfirmedListener();
    }

    /**
     * On pause un register broadcast receiver
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mConnectivityReceiver);
    }

    /**
     * Set view
     */
    private void setView() {
        mVehicleIv = findViewById(R.id.activity_ocr_image_iv);
        mTicketsInfoTv = findViewById(R.id.activity_ocr_ticket_info_tv);
        mSubmitBtn = findViewById(R.id.activity_ocr_submit_btn);
        mCallRv = findViewById(R.id.call_rv);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        mCallRv.setLayoutManager(llm);
        mCallLayout = findViewById(R.id.call_bottom_layout);
        mCustomerNameTv = mCallLayout.findViewById(R.id.call_list_name_tv);
        mBottomSheetBehavior = BottomSheetBehavior.from(mCallLayout);
        // Peek height is given in raw pixels, not dp.
        mBottomSheetBehavior.setPeekHeight(500);
        mBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

            }
        });

        mPrimaryCallBtn = findViewById(R.id.activity_ocr_customer_no_tv);
        mTicketTransparentLayout = findViewById(R.id.activity_ocr_ticket_info_layout);
        mTicketLayout = findViewById(R.id.activity_ocr_ticket_layout);
        mTicketsArrowTv = findViewById(R.id.activity_ocr_view_ticket_arrow_tv);
        AmbassadorApp.getInstance().setTypeface(mTicketsArrowTv);
        mTicketsRv = findViewById(R.id.activity_ocr_tickets_rv);
        GridLayoutManager glm = new GridLayoutManager(this, 2);
        mTicketsRv.setLayoutManager(glm);

        findViewById(R.id.activity_ocr_ticket_cv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the ticket card toggles the ticket grid, and the arrow glyph is kept in
                // step with its visibility.
                if (mTicketLayout.getVisibility() == View.GONE) {
                    mTicketLayout.setVisibility(View.VISIBLE);
                    mTicketsArrowTv.setText(getString(R.string.up_arrow));
                } else {
                    mTicketLayout.setVisibility(View.GONE);
                    mTicketsArrowTv.setText(getString(R.string.down_arrow));
                }
            }
        });

        mPrimaryCallBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Call permission is decided by CallAdapter using the current
                // mAllowedToCallCustomer flag and this screen's listener.
                CallAdapter.canMakeCallConfirm(callConfirmedListener, NumberPlateActivity.this, mAllowedToCallCustomer, 0, true );
            }
        });
    }

    /**
     * Set Data if new intent arrives
     *
     * @param intent Intent
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Updating the stored intent makes later getIntent calls return the new one, so the extra
        // read below comes from it.
        setIntent(intent);
        if (intent != null) {
            String data = getIntent().getStringExtra("data");
            if (UtilityMethods.checkNotNull(data)) setData(data);
        }
    }

    /**
     * Block back press and only show a toast
     */
    @Override
    public void onBackPressed() {
        // super is not called, so the back key never closes this screen; the user only gets a
        // toast.
        UtilityMethods.showToast(this, getString(R.string.back_press_not_allowed));
    }

    /**
     * Show info dialog to click pictures
     *
     * @param view View
     */
    public void openNumberPlateInfoDialog(View view) {
        // A new photo can be taken only while no ticket is open. Otherwise a toast says a ticket
        // was already generated.
        if (mTicketId == 0) {
            findViewById(R.id.activity_ocr_image_info_tv).setVisibility(View.GONE);
            AlertDialog.Builder infoDialog = new AlertDialog.Builder(this);
            View infoDialogView =
                    LayoutInflater.from(this).inflate(R.layout.number_plate_info_layout, null);
            infoDialog.setView(infoDialogView);
            final AlertDialog alertDialog = infoDialog.create();
            alertDialog.show();

            final View timerView = infoDialogView.findViewById(R.id.number_plate_info_timer_layout);
            // This layout also holds a timer section. Here it is hidden and only the instructions
            // with the take-picture button are shown.
            timerView.setVisibility(View.GONE);
            final View layoutView = infoDialogView.findViewById(R.id.number_plate_info_layout);
            layoutView.setVisibility(View.VISIBLE);
            Button takePicBtn = infoDialogView.findViewById(R.id.number_plate_info_take_pic_btn);
            takePicBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    // Installs a VM policy built with no checks enabled, replacing any earlier
                    // policy, just before the camera and storage request receives mImageFile.
                    StrictMode.setVmPolicy(builder.build());
                    UtilityMethods.requestCameraAndStoragePermission(NumberPlateActivity.this, mImageFile, true);
                    // The dialog is dismissed after the permission request is started, so the
                    // result comes back to onActivityResult.
                    alertDialog.dismiss();
                }
            });
        } else {
            UtilityMethods.showToast(this, getString(R.string.ticket_generated_success_text));
        }
    }

    /**
     * Submit button click. Image will be uploaded and then
     * the next stage will be requested on successful upload.
     *
     * @param view View
     */
    public void submitOcr(View view) {
        // The progress bar is shown before the network check, so each branch below must hide it
        // again.
        showProgressBar();
        if (UtilityMethods.isNetworkAvailable(this)) {
            ObjectMetadata metadata = new ObjectMetadata();
            metadata.setContentType("plain/text");
            metadata.addUserMetadata("amb_id",
                    String.valueOf(SessionManager.INSTANCE.getAmbassadorId()));
            metadata.addUserMetadata("queue_id", String.valueOf(mQueueId));
            metadata.addUserMetadata("queue_stage", String.valueOf(mQueueState));
            metadata.addUserMetadata("latitude", String.valueOf(AmbassadorApp.mLatitude));
            metadata.addUserMetadata("longitude", String.valueOf(AmbassadorApp.mLongitude));
            // mImageFile is dereferenced here, so this relies on setData having built it. The
            // object goes under the "queue-images" bucket path for this queue id, using the file's
            // own name.
            AmbassadorApp.getInstance().uploadFileToS3("queue-images",
                    String.valueOf(mQueueId), mImageFile.getName(), mImageFile, new S3FileUploaded() {
                        @Override
                        public void success() {
                            hideProgressBar();
                            UtilityMethods.showToast(NumberPlateActivity.this,
                                    getString(R.string.image_uploaded_text));
                            UtilityMethods.showToast(NumberPlateActivity.this,
                                    getString(R.string.waiting_next_stage_text));
                            // The next-stage request is sent only after the upload succeeds. A
                            // failed upload never advances the order.
                            sendChat();
                        }

                        @Override
                        public void error() {
                            hideProgressBar();
                            // On a failed upload the user is asked to recapture only when the
                            // local file is empty. Other failures just hide the progress bar.
                            if (mImageFile.length() <= 0)
                                UtilityMethods.showToast(NumberPlateActivity.this,
                                        getString(R.string.recapture_image_text));
                        }

                        @Override
                        public void setProgress(int progress) {

                        }
                    }, metadata);
        } else {
            hideProgressBar();
            UtilityMethods.showToast(this, getString(R.string.network_unavailable_text));
        }
    }

    /**
     * Send request for the next stage of the order
     */
    private void sendChat() {
        // The request body holds queue id, current coordinates and stage. A fixed accuracy_rate of
        // 0.0 is added below; if put throws, the body is sent without it.
        JSONObject jObject = UtilityMethods.getNextMoveJson(mQueueId, AmbassadorApp.mLatitude, AmbassadorApp.mLongitude, mQueueState);
        try {
            jObject.put("accuracy_rate", 0.0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        showProgressBar();
        // Submit stays disabled while the request is in flight, so it cannot be posted twice. It
        // is re-enabled on failure or on a reply the server marks as unsuccessful.
        mSubmitBtn.setEnabled(false);
        AmbassadorApp.getInstance().httpJsonRequest(this, Urls.REQUEST_NEXT_STAGE, jObject.toString(), new OnHttpRequestCompleted() {
            @Override
            public void onFailure(String response, String url) {
                UtilityMethods.showToast(NumberPlateActivity.this, response);
                hideProgressBar();
                mSubmitBtn.setEnabled(true);
            }

            @Override
            public void onSuccess(String response, String url) {
                hideProgressBar();
                Gson gson = new Gson();
                BaseModel baseModel = gson.fromJson(response, BaseModel.class);
                if (baseModel.getSuccess()) {
                    // A successful reply is parsed as new order data. If its screen id is not 10,
                    // that can move the user to another activity and finish this one.
                    setData(response);
                } else {
                    mSubmitBtn.setEnabled(true);
                    UtilityMethods.showToast(NumberPlateActivity.this, baseModel.getMsg());
                }
            }
        }, 2);
    }

    /**
     * On image capture success compress and resize image
     *
     * @param requestCode int
     * @param resultCode  int
     * @param data        Intent
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result with request code 701 and RESULT_OK is processed. A cancelled or failed
        // result leaves the previous image and the submit state unchanged.
        if (requestCode == 701 && resultCode == RESULT_OK) {
            Bitmap bitmap = BitmapFactory.decodeFile(mImageFile.getPath());
            if (bitmap != null) {
                // The decoded bitmap goes through rotateImage and then scaleImage, both given the
                // file path. A null from either step stops processing silently.
                Bitmap rotatedBitmap = UtilityMethods.rotateImage(bitmap, mImageFile.getPath());
                if (rotatedBitmap != null) {
                    mBitmap = UtilityMethods.scaleImage(rotatedBitmap, mImageFile.getPath());
                    if (mBitmap != null) {
                        try {
                            FileOutputStream fos = new FileOutputStream(mImageFile);
                            // The processed bitmap overwrites the original file as JPEG at quality
                            // 90, and that file is what submitOcr later uploads.
                            mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                            // Clearing the image first makes setImageURI reload even when the path
                            // is the same as before, because ImageView skips a reload for an
                            // unchanged URI.
                            mVehicleIv.setImageResource(0);
                            mVehicleIv.setImageURI(Uri.parse(mImageFile.getPath()));
                            findViewById(R.id.activity_ocr_image_info_tv).setVisibility(View.GONE);

                            File uploadDirectory = UtilityMethods.getUploadDirectory(this);
                            if (uploadDirectory != null) {
                                // A second JPEG copy with the same queue and stage name is written
                                // to the upload directory. That step is skipped when the directory
                                // is null.
                                File file = new File(uploadDirectory, getString(R.string.number_plate_file, String.valueOf(mQueueId),
                                        String.valueOf(mQueueState)));
                                FileOutputStream outputStream = new FileOutputStream(file);
                                mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                                outputStream.flush();
                                outputStream.close();
                            }

                            // Submit is enabled only after both writes finish. An I/O failure is
                            // printed and leaves submit as it was.
                            mSubmitBtn.setEnabled(true);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Set order data
     *
     * @param data data
     */
    private void setData(final String data) {
        try {
            Gson gson = new Gson();
            Ambassador Ambassador = gson.fromJson(data, Ambassador.class);
            if (Ambassador != null) {
                ActiveTask task = Ambassador.getData().getTask();
                // Data without a task, or with queue id 0, is ignored. A null Ambassador or a null
                // getData() are not guarded against.
                if (task != null && task.getQueueId() != 0) {
                    int screenId = task.getScreenId();

                    /*
                     * If any other screen ID is returned then go to that activity
                     * else data will be parsed here
                     */
                    if (screenId != 10) {
                        // When UtilityMethods.getIntent returns null for an unknown screen id,
                        // nothing happens and this screen stays open with its old data.
                        Intent intent = UtilityMethods.getIntent(this, screenId);
                        if (intent != null) {
                            // The same raw JSON is passed on, so the target activity can parse it
                            // the way this one does.
                            intent.putExtra("data", data);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        // Parsing and setting data here for number plate screen
                        super.setData(Ambassador.getData());
                        mQueueId = task.getQueueId();
                        mQueueState = task.getQueueState();
                        // The customer-vehicle flag in the session is cleared each time this
                        // screen takes on a task.
                        SessionManager.INSTANCE.setHasCustomerVehicle(false);
                        setToolbarTitle(getString(R.string.service_name,
                                task.getServiceMainType(), task.getServiceSubType()));

                        // Show primary and secondary numbers
                        if (task.getLocationsList() != null && task.getLocationsList().size() > 0) {
                            // Only the first location supplies the customer name and phone
                            // numbers.
                            Locations Locations = task.getLocationsList().get(0);
                            mCustomerNameTv.setText(Locations.getName());
                            ArrayList<CallList> callLists = new ArrayList<>();

                            CallList cl = new CallList();
                            cl.setName(getString(R.string.primary_no));
                            cl.setPhone(Locations.getPhone1());
                            callLists.add(cl);

                            // The secondary-number row is added only when the task's phone2 is
                            // nonzero. Its number, though, is read from the location, while the
                            // primary row is always added.
                            if (task.getPhone2() != 0) {
                                cl = new CallList();
                                cl.setName(getString(R.string.secondary_no));
                                cl.setPhone(Locations.getPhone2());
                                callLists.add(cl);
                            }

                            if (callLists.size() > 0) {
                                // Show customer contact numbers
                                CallAdapter adapter = new CallAdapter(this, callLists, callConfirmedListener, new ProgressListener() {
                                    @Override
                                    public void onShowProgress() {
                                        showProgressBar();
                                    }

                                    @Override
                                    public void onHideProgress(String response, String url) {
                                        hideProgressBar();
                                        // Replies from call requests go to the two-argument
                                        // setData, which acts only on the call URL.
                                        setData(response, url);
                                    }
                                });
                                mCallRv.setAdapter(adapter);
                            } else {
                                mPrimaryCallBtn.setVisibility(View.GONE);
                            }
                        } else {
                            mPrimaryCallBtn.setVisibility(View.GONE);
                        }

                        File ocrDirectory = UtilityMethods.getOcrDirectory(this);
                        if (ocrDirectory != null) {
                            mImageFile = new File(ocrDirectory, getString(R.string.number_plate_file,
                                    String.valueOf(mQueueId), String.valueOf(mQueueState)));
                        }

                        // A photo already on disk for this queue and stage is shown instead of the
                        // server's vehicle image. This keeps a capture across re-parsing, such as
                        // after onNewIntent.
                        if (mImageFile != null && mImageFile.isFile()) {
                            findViewById(R.id.activity_ocr_image_info_tv).setVisibility(View.GONE);
                            mVehicleIv.setImageURI(Uri.parse(mImageFile.getPath()));
                        } else {
                            Picasso.get().load(task.getVehicleUrl()).into(mVehicleIv);
                        }

                        // The shared list is cleared and refilled in place, so a reply without
                        // tickets leaves it empty. In that case the block below is skipped, and
                        // mTicketId and the timer keep their previous values.
                        mTicketList.clear();

                        if (Ambassador.getData().getTask().getTicketsList() != null && Ambassador.getData().getTask().getTicketsList().size() > 0) {
                            mTicketList.addAll(Ambassador.getData().getTask().getTicketsList());
                        }

                        if (mTicketList != null && mTicketList.size() > 0) {
                            mTicketId = task.getTicketId();
                            mTicketTime = (int) task.getTicketTime();
                            mTicketAdapter = new TicketAdapter(this, mTicketList, mQueueId, mQueueState
                                    , NumberPlateActivity.this, mTicketId, new ProgressListener() {
                                @Override
                                public void onShowProgress() {
                                    showProgressBar();
                                }

                                @Override
                                public void onHideProgress(String response, String url) {
                                    hideProgressBar();
                                    Gson gson = new Gson();
                                    BaseModel baseModel = gson.fromJson(response, BaseModel.class);
                                    // When the ticket adapter reports success, submit is disabled.
                                    // Whether a ticket is open is then tracked through
                                    // onTicketAdded.
                                    if (baseModel.getSuccess()) mSubmitBtn.setEnabled(false);
                                }
                            });
                            mTicketsRv.setAdapter(mTicketAdapter);
                            // A nonzero ticket id means a ticket is open. The grid is expanded,
                            // the count-up timer starts and submit is disabled.
                            boolean openTickets = (mTicketId != 0);
                            if (openTickets) {
                                mTicketLayout.setVisibility(View.VISIBLE);
                                mTicketsArrowTv.setText(getString(R.string.up_arrow));
                                showTicketInfo();
                                mSubmitBtn.setEnabled(false);
                            } else {
                                mTicketTransparentLayout.setVisibility(View.GONE);
                                if (mCountDownTimer != null) {
                                    mCountDownTimer.cancel();
                                }
                                // With no open ticket, the timer is stopped and its base is reset.
                                // Submit is enabled only if the photo file already exists.
                                mTicketTime = 0;
                                if (mImageFile != null && mImageFile.exists())
                                    mSubmitBtn.setEnabled(true);
                            }
                        }
                    }
                }
            }
        } catch (JsonSyntaxException e) {
            Log.i(TAG, e.getMessage());
            UtilityMethods.showToast(this, getString(R.string.json_data_error, e.getMessage()));
        }
    }

    private void setCallButtonEnableDelay(long delay) {
        // The button is greyed at once and turns active again only when the delayed runnable
        // fires. Several pending runnables can each set the flag and restore the drawable.
        mPrimaryCallBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_call_button_grey));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mAllowedToCallCustomer = true;
                mPrimaryCallBtn.setBackground(ContextCompat.getDrawable(NumberPlateActivity.this, R.drawable.ic_call_button));
            }
        }, delay);
    }

    private void setData(String data, String url) {
        try {
            Log.i(TAG, data);
            Gson gson = new Gson();
            BaseModel model = gson.fromJson(data, BaseModel.class);
            // Only replies from the call URL cause an action: the server message is shown and the
            // call sheet is hidden. Replies from any other URL are parsed and then ignored.
            if (url.contains(Urls.REQUEST_EXOTEL_CALL)) {
                UtilityMethods.showToast(this, model.getMsg());
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        } catch (JsonSyntaxException e) {
            Log.i(TAG, e.getMessage());
            UtilityMethods.showToast(this, getString(R.string.json_data_error, e.getMessage()));
        } catch (Exception e1) {
            // Other exceptions, for example from a null data or url, are only logged, and the
            // screen carries on.
            Log.i(TAG, e1.getMessage());
        }
    }

    private void showTicketInfo() {
        mTicketTransparentLayout.setVisibility(View.VISIBLE);
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        // A countdown of 500000 ms that ticks each second is used as a count-up clock. The display
        // therefore stops updating after about 500 ticks. Any running timer is cancelled first, so
        // two never update the text at once.
        mCountDownTimer = new CountDownTimer(500000, 1000) {
            // The start values are taken from mTicketTime when the timer is built. For example,
            // 125 seconds gives 2 minutes and 5 seconds.
            int countUpTimerSecs = mTicketTime % 60;
            int countUpTimerMins = mTicketTime / 60;

            @Override
            public void onTick(long l) {
                // When the seconds reach 60, the minutes go up by one and the seconds reset. For
                // example, 2:59 shows next as 3:0, because values are shown without zero padding.
                if (countUpTimerSecs != 0 && countUpTimerSecs % 60 == 0) {
                    countUpTimerMins++;
                    countUpTimerSecs = 0;
                }
                mTicketsInfoTv.setText(getString(R.string.ticket_generated_text
                        , String.valueOf(countUpTimerMins), String.valueOf(countUpTimerSecs)));
                countUpTimerSecs++;
            }

            @Override
            public void onFinish() {
            }
        }.start();
    }

    @Override
    public void onTicketAdded(int ticketId) {
        // The new ticket id blocks further photos. The timer then restarts from the current
        // mTicketTime, which is only reset to 0 by setData when no ticket is open.
        mTicketId = ticketId;
        showTicketInfo();
    }

    @Override
    public void onImageUpload(String path) {

    }
}
