/*
 * Runs the digital inventory step of a queued task. The task JSON arrives in the "data" intent
 * extra and is parsed with Gson. Any screen id other than 14 is handed to another activity; for 14
 * this activity fills in the vehicle header, the call buttons, the accessory grid and the fuel
 * grid. The user ticks accessories, taps a fuel level from 1 to 10 and types six odometer digits.
 * submitData validates these and posts the next-stage request, and a successful reply goes back
 * through setData, which routes to whatever screen comes next. The call buttons follow a
 * two-minute cooldown counted from the session's last call time.
 */
package com.draleren.ambassador.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.draleren.ambassador.R;
import com.draleren.ambassador.adapters.AccessoryAdapter;
import com.draleren.ambassador.adapters.FuelMeterAdapter;
import com.draleren.ambassador.constants.Urls;
import com.draleren.ambassador.controllers.AmbassadorApp;
import com.draleren.ambassador.controllers.SessionManager;
import com.draleren.ambassador.datamodels.ActiveTask;
import com.draleren.ambassador.datamodels.Ambassador;
import com.draleren.ambassador.datamodels.BaseModel;
import com.draleren.ambassador.datamodels.Locations;
import com.draleren.ambassador.listeners.CallConfirmedListener;
import com.draleren.ambassador.listeners.OnHttpRequestCompleted;
import com.draleren.ambassador.listeners.OnItemSelectedListener;
import com.draleren.ambassador.receivers.ConnectivityReceiver;
import com.draleren.ambassador.utils.UtilityMethods;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The parent class supplies setData(ActiveTask data), callButtonClicked, the progress dialog, the
 * toolbar helpers and the shift timers used below.
 */
public class DigitalInventoryActivity extends BaseTaskActivity {
    private final static String TAG = DigitalInventoryActivity.class.getName();
    private Button call_advisor, call_customer;
    private ConstraintLayout cl_call_butttons;
    /**
     * mQueueId and mQueueState come from the task and are sent back with the next-move request.
     * mFuelCount stays 0 until a fuel cell is tapped, and 0 blocks submission.
     */
    private int mQueueId, mQueueState, mFuelCount = 0;
    private ConnectivityReceiver mConnectivityReceiver;
    private RecyclerView mCallRv, mFuelMeterRv;
    private LinearLayout mCallLayout;
    private BottomSheetBehavior<View> mBottomSheetBehavior;
    private TextView mCustomerNameTv, mModelNameTv, mRegNoTv, mBrandTv;
    private ImageView mFlagIv;
    /**
     * Set only when the task carries a non-empty locations list. The call button handlers search
     * it by tag.
     */
    private List<Locations> locationsList;
    private CallConfirmedListener callConfirmedListener;
    /**
     * Written by the cooldown logic: false while a recent call is still inside the two-minute
     * window, and true once the delayed runnable fires.
     */
    private boolean mAllowedToCallCustomer;
    private RecyclerView mAccessoryListRv;
    private ArrayList<ActiveTask.StageData.InventoryList> mInventoryList;
    /**
     * Ids of the accessories currently ticked. The accessory adapter callbacks add and remove ids,
     * and submitData sends the list as inventory_list.
     */
    private ArrayList<Integer> mSelectedInventoryList;
    /**
     * Holds the values 1 to 10, one per cell of the ten-column fuel grid.
     */
    private ArrayList<Integer> mFuelMeterList;
    private FuelMeterAdapter mFuelMeterAdapter;
    /**
     * Only the most recent handler and runnable are kept, so that onPause can cancel the pending
     * re-enable of the call buttons.
     */
    private Handler calltimerHandler;
    private Runnable calltimerRunnable;
    // Adding odometer View
    private EditText mOdometerEtv1, mOdometerEtv2, mOdometerEtv3, mOdometerEtv4, mOdometerEtv5, mOdometerEtv6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout goes into the base activity's content view rather than replacing it, so the
        // parent's toolbar stays in place.
        getLayoutInflater().inflate(R.layout.activity_digital_inventory_cl, getContentView(), true);
        setActionToolbarMenuIcon();
        setTitleTextColorAccent();
        AmbassadorApp.getInstance().bindFileService(0);
        mConnectivityReceiver = new ConnectivityReceiver();
        mInventoryList = new ArrayList<>();
        mSelectedInventoryList = new ArrayList<>();

        mFuelMeterList = new ArrayList<>();
        // Ten entries to match the ten spans of the fuel GridLayoutManager, so every level fits on
        // one row.
        for (int i = 1; i <= 10; i++) {
            mFuelMeterList.add(i);
        }
        // setViews must run before initCallConfirmedListener and setData, because both write to
        // the buttons, text views and recyclers that it looks up.
        setViews();
        initCallConfirmedListener();
        Intent intent = getIntent();
        if (intent != null) {
            String data = intent.getStringExtra("data");
            // Without a payload the screen keeps its empty views; nothing is loaded from
            // elsewhere.
            if (UtilityMethods.checkNotNull(data)) {
                setData(data);
            }
        }
        UtilityMethods.checkMockLocation(DigitalInventoryActivity.this);
        // starting Shift timer
        startEndShiftTimer(this);
        // start next day attendance timer
        startNextDayAttendanceTimer(this);
        //show birthdayDialog
        showbirthdayDialog(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The registration is paired with unregisterReceiver in onPause, so the receiver is only
        // active while the screen is in the foreground.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.draleren.ambassador.main");
        registerReceiver(mConnectivityReceiver, intentFilter);
        // The cooldown is recomputed on each resume because time passed while paused. Example: if
        // the last call was 100 s before resuming, the buttons re-enable 20 s later.
        initCallConfirmedListener();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the pending runnable stops it from enabling the buttons while the screen is
        // paused; onResume posts a new one for the time that remains.
        unregisterReceiver(mConnectivityReceiver);
        if (calltimerHandler != null) {
            if (calltimerRunnable != null) {
                calltimerHandler.removeCallbacks(calltimerRunnable);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent is required because the next lines read the payload through
        // getIntent(), which would otherwise return the original launch intent.
        setIntent(intent);
        if (intent != null) {
            String data = getIntent().getStringExtra("data");
            if (UtilityMethods.checkNotNull(data)) {
                setData(data);
            }
        }
    }

    private void setViews() {
        cl_call_butttons = findViewById(R.id.cl_call_buttons);
        call_advisor = findViewById(R.id.call_advisor);
        call_customer = findViewById(R.id.call_customer);
        // Uses the last location whose tag contains "cust", ignoring case, or null when none
        // matches. The base class then handles the call and reports back through
        // callConfirmedListener.
        call_customer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Locations locations = null;
                if (locationsList != null) {
                    for (Locations location : locationsList) {
                        if (location.getTag().toLowerCase().contains("cust")) {
                            locations = location;
                        }
                    }
                }
                DigitalInventoryActivity.super.callButtonClicked(locations, callConfirmedListener);
            }
        });
        // Same search as the customer button, but it matches tags containing "serv".
        call_advisor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Locations locations = null;
                if (locationsList != null) {
                    for (Locations location : locationsList) {
                        if (location.getTag().toLowerCase().contains("serv")) {
                            locations = location;
                        }
                    }
                }
                DigitalInventoryActivity.super.callButtonClicked(locations, callConfirmedListener);
            }
        });
        mCallRv = findViewById(R.id.call_rv);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mCallRv.setLayoutManager(mLayoutManager);
        mCallLayout = findViewById(R.id.call_bottom_layout);
        mCustomerNameTv = mCallLayout.findViewById(R.id.call_list_name_tv);
        mBottomSheetBehavior = BottomSheetBehavior.from(mCallLayout);
        // While collapsed, the call list bottom sheet shows a 500-pixel strip.
        mBottomSheetBehavior.setPeekHeight(500);
        mFlagIv = findViewById(R.id.plate_flag_iv);
        mModelNameTv = findViewById(R.id.model_name_tv);
        mRegNoTv = findViewById(R.id.registration_no_tv);
        mBrandTv = findViewById(R.id.brand_name_tv);
        // Adding Odometer ETVs
        mOdometerEtv1 = findViewById(R.id.activity_digital_inventory_number_1_etv);
        mOdometerEtv2 = findViewById(R.id.activity_digital_inventory_number_2_etv);
        mOdometerEtv3 = findViewById(R.id.activity_digital_inventory_number_3_etv);
        mOdometerEtv4 = findViewById(R.id.activity_digital_inventory_number_4_etv);
        mOdometerEtv5 = findViewById(R.id.activity_digital_inventory_number_5_etv);
        mOdometerEtv6 = findViewById(R.id.activity_digital_inventory_number_6_etv);

        //Fuel rv
        mFuelMeterRv = findViewById(R.id.activity_digital_inventory_fuel_rv);
        GridLayoutManager fuelLayoutManager = new GridLayoutManager(this, 10);
        mFuelMeterRv.setLayoutManager(fuelLayoutManager);
        // Accessories rv
        mAccessoryListRv = findViewById(R.id.activity_digital_inventory_accessories_rv);
        GridLayoutManager accessoriesLayoutManager = new GridLayoutManager(this, 2);
        mAccessoryListRv.setLayoutManager(accessoriesLayoutManager);

        // Every change in a digit field, deletions included, moves focus to the next field, so
        // typing runs through the six boxes from left to right. The chain ends at the sixth field,
        // which has no watcher.
        mOdometerEtv1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mOdometerEtv2.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable s) {
                mOdometerEtv2.requestFocus();
            }
        });
        mOdometerEtv2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mOdometerEtv3.requestFocus();
            }


            @Override
            public void afterTextChanged(Editable s) {
                mOdometerEtv3.requestFocus();
            }
        });
        mOdometerEtv3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mOdometerEtv4.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable s) {
                mOdometerEtv4.requestFocus();
            }
        });
        mOdometerEtv4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mOdometerEtv5.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable s) {
                mOdometerEtv5.requestFocus();
            }
        });

        mOdometerEtv5.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mOdometerEtv6.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable s) {
                mOdometerEtv6.requestFocus();
            }
        });

    }

    /**
     * Parses the full reply or payload. Nothing happens when the queue id is 0. The screen id
     * decides whether this activity renders the task or forwards the same JSON to another activity
     * and closes itself.
     */
    private void setData(String data) {
        Gson gson = new Gson();
        Ambassador ambassador = gson.fromJson(data, Ambassador.class);
        if (ambassador != null) {
            ambassador.getData();
            ActiveTask task = ambassador.getData().getTask();
            if (task != null) {
                if (task.getQueueId() != 0) {
                    int screenId = task.getScreenId();
                    if (screenId != 14) {
                        // If no activity is mapped to the screen id, the intent is null and this
                        // screen stays open unchanged.
                        Intent intent = UtilityMethods.getIntent(this, screenId);
                        if (intent != null) {
                            intent.putExtra("data", data);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        // The base class receives the data before the local fields are set, so its
                        // shared handling sees the same task that this screen shows.
                        super.setData(ambassador.getData());
                        mQueueId = task.getQueueId();
                        mQueueState = task.getQueueState();
                        mRegNoTv.setText(task.getVehicleRegNo());
                        mBrandTv.setText(task.getVehicleBrandName());
                        mModelNameTv.setText(task.getVehicleModel());
                        SessionManager.INSTANCE.setHasCustomerVehicle(false);
                        String imgUrl = task.getFlagUrl();
                        // Picasso loads the flag image asynchronously into the image view.
                        Picasso.get().load(imgUrl).into(mFlagIv);
                        setToolbarTitle(getString(R.string.service_name, task.getServiceMainType(), task.getServiceSubType()));
                        // The call buttons are shown only when the task has locations. Otherwise
                        // they are hidden and locationsList is left as it was.
                        if (task.getLocationsList() != null && task.getLocationsList().size() > 0) {
                            locationsList = task.getLocationsList();
                            cl_call_butttons.setVisibility(View.VISIBLE);
                        } else {
                            cl_call_butttons.setVisibility(View.GONE);
                        }

                        if (task.getStageData() != null) {
                            if (task.getStageData().getInventoryList() != null) {
                                // Accessory ticks map from an adapter position to the inventory
                                // item's id. Unticking removes the stored entries equal to that
                                // item's id.
                                mInventoryList = task.getStageData().getInventoryList();
                                AccessoryAdapter adapter = new AccessoryAdapter(mInventoryList,
                                        new OnItemSelectedListener() {
                                            @Override
                                            public void onItemSelected(int position, boolean isChecked) {
                                                mSelectedInventoryList.add(mInventoryList.get(position).getId());
                                            }

                                            @Override
                                            public void onItemRemoved(int position) {
                                                for (int i = 0; i < mSelectedInventoryList.size(); i++) {
                                                    if (mInventoryList.get(position).getId() == mSelectedInventoryList.get(i)) {
                                                        mSelectedInventoryList.remove(i);
                                                    }
                                                }
                                            }
                                        });
                                mAccessoryListRv.setAdapter(adapter);
                            }
                        }

                        // Tapping the cell at position p gives a fuel level of p + 1. For example,
                        // the fifth cell (position 4) gives 5, and the adapter is told that level
                        // and redraws so the selection shows.
                        mFuelMeterAdapter = new FuelMeterAdapter(this, mFuelMeterList,
                                new OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(int position, boolean isRemove) {
                                        mFuelCount = position + 1;
                                        mFuelMeterAdapter.setPosition(mFuelCount);
                                        mFuelMeterAdapter.notifyDataSetChanged();

                                    }

                                    @Override
                                    public void onItemRemoved(int position) {

                                    }
                                });
                        mFuelMeterRv.setAdapter(mFuelMeterAdapter);
                    }
                }
            }
        }
    }

    public void submitData(View view) {
        // If either coordinate is exactly 0.0, the method only asks for a location fix and stops.
        // The user has to submit again once a fix arrives.
        if (AmbassadorApp.mLatitude != 0.0 && AmbassadorApp.mLongitude != 0.0) {
            // The checks run in this order: location, at least one accessory, odometer text, then
            // fuel level. The first check that fails shows its own toast.
            if (mSelectedInventoryList.size() > 0) {
                JSONArray inventoryList = new JSONArray();
                for (int i = 0; i < mSelectedInventoryList.size(); i++) {
                    inventoryList.put(mSelectedInventoryList.get(i));
                }
                // The six digit fields are joined in order. Example: "0","1","2","3","4","5" gives
                // "012345", which parseInt below turns into 12345. An empty field adds nothing.
                String odometerNumber = mOdometerEtv1.getText().toString() + mOdometerEtv2.getText().toString()
                        + mOdometerEtv3.getText().toString() + mOdometerEtv4.getText().toString()
                        + mOdometerEtv5.getText().toString() + mOdometerEtv6.getText().toString();
                if (UtilityMethods.checkNotNull(odometerNumber)) {
                    if (mFuelCount > 0) {
                        try {
                            // The shared next-move body, built from queue id, position and queue
                            // state, is extended with the three inventory fields.
                            JSONObject jsonObject = UtilityMethods.getNextMoveJson(mQueueId, AmbassadorApp.mLatitude, AmbassadorApp.mLongitude, mQueueState);
                            jsonObject.put("fuel_count", mFuelCount);
                            jsonObject.put("odometer_distance", Integer.parseInt(odometerNumber));
                            jsonObject.put("inventory_list", inventoryList);
                            showProgressDialog(getResources().getString(R.string.nextmove_dialog_message));
                            // The progress dialog shown just above is hidden in both callbacks, so
                            // it closes whether the request succeeds or fails.
                            AmbassadorApp.getInstance().httpJsonRequest(this,
                                    Urls.REQUEST_NEXT_STAGE,
                                    jsonObject.toString(),
                                    new OnHttpRequestCompleted() {
                                        @Override
                                        public void onFailure(String message, String data) {
                                            UtilityMethods.showToast(DigitalInventoryActivity.this, message);
                                            hideProgressDialog();
                                        }

                                        @Override
                                        public void onSuccess(String response, String data) {
                                            hideProgressDialog();
                                            Gson gson = new Gson();
                                            BaseModel baseModel = gson.fromJson(response, BaseModel.class);
                                            // On success the full reply goes to setData(String),
                                            // which either forwards to the next stage's activity
                                            // or re-renders this screen for screen 14.
                                            if (baseModel.getSuccess()) {
                                                setData(response);
                                            } else {
                                                UtilityMethods.showToast(DigitalInventoryActivity.this, baseModel.getMsg());
                                            }
                                        }
                                    },
                                    2);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        UtilityMethods.showToast(this, getString(R.string.inventory_fuel_error_text));
                    }
                } else {
                    UtilityMethods.showToast(this, getString(R.string.inventory_distance_error_text));
                }
            } else {
                UtilityMethods.showToast(this, getString(R.string.inventory_empty_error_text));
            }
        } else {
            AmbassadorApp.getInstance().getCurrentLocation();
        }
    }

    private void initCallConfirmedListener() {
        // Example: a last call 30 s ago gives diff = 30000, so calls are blocked and the buttons
        // re-enable after 120000 − 30000 = 90000 ms. Once diff reaches two minutes the delay is
        // zero or negative, and the runnable runs on the handler's next turn.
        final long diff = System.currentTimeMillis() - SessionManager.INSTANCE.getLastCallTime();
        if (diff >= 2 * 60 * 1000) {
            mAllowedToCallCustomer = true;
        } else {
            mAllowedToCallCustomer = false;
        }
        setCallButtonEnableDelay(2 * 60 * 1000 - diff);
        // A confirmed call restarts the cooldown with the delay the base class supplies. For a
        // customer call, allowToPlaceCall opens the call list sheet fully expanded.
        callConfirmedListener = new CallConfirmedListener() {
            @Override
            public void onCallConfirmed(long delay) {
                mAllowedToCallCustomer = false;
                setCallButtonEnableDelay(delay);
            }

            @Override
            public void allowToPlaceCall(int mCount, boolean isCustomerCall) {
                mAllowedToCallCustomer = true;
                if (mAllowedToCallCustomer) {
                    if (isCustomerCall) {
                        mCallLayout.setVisibility(View.VISIBLE);
                        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                } else {
                    UtilityMethods.callCustomerDialog(DigitalInventoryActivity.this);
                }
            }
        };
    }

    /**
     * Acts only on replies whose URL contains the call request path. It shows the server message
     * and hides the call sheet. Malformed JSON produces a toast that includes the parse error
     * text.
     */
    private void setData(String response, String url) {
        Log.i(TAG, response);
        try {
            Gson gson = new Gson();
            BaseModel baseModel = gson.fromJson(response, BaseModel.class);
            if (url.contains(Urls.REQUEST_EXOTEL_CALL)) {
                UtilityMethods.showToast(this, baseModel.getMsg());
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        } catch (JsonSyntaxException e) {
            Log.i(TAG, e.getMessage());
            UtilityMethods.showToast(DigitalInventoryActivity.this, getString(R.string.json_data_error, e.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, e.getMessage());
        }
    }

    /**
     * Both buttons are disabled at once. A new handler and runnable replace the stored ones, so
     * onPause can only cancel the most recently scheduled re-enable.
     */
    private void setCallButtonEnableDelay(long delay) {
        call_advisor.setEnabled(false);
        call_customer.setEnabled(false);
        // A Handler built this way uses the calling thread's looper, which is the main thread in
        // these callers, so the runnable can touch the views.
        calltimerHandler = new Handler();
        calltimerRunnable = new Runnable() {
            @Override
            public void run() {
                mAllowedToCallCustomer = true;
                call_advisor.setEnabled(true);
                call_customer.setEnabled(true);
            }
        };
        calltimerHandler.postDelayed(calltimerRunnable, delay);
    }
}
