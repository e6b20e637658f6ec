/*
 * Lets the user choose a location on a Google map, checks it against the city's geofence through
 * the backend, and sends it as a new ticket. The intent supplies the starting point and address,
 * and onMapReady centres the camera there and places a hidden marker. Two paths lead to a geofence
 * check. Releasing a drag checks the camera target. Typing in the search bar fetches autocomplete
 * suggestions, and tapping one geocodes that place. An accepted point moves the hidden marker, so
 * the marker always holds the last accepted location. The Set Location button sends the address
 * text with the marker's coordinates.
 */
package com.draleren.ambassador.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.gson.Gson;
import com.mancj.materialsearchbar.MaterialSearchBar;
import com.mancj.materialsearchbar.adapter.SuggestionsAdapter;
import com.draleren.ambassador.R;
import com.draleren.ambassador.constants.Urls;
import com.draleren.ambassador.controllers.AmbassadorApp;
import com.draleren.ambassador.controllers.SessionManager;
import com.draleren.ambassador.datamodels.BaseModel;
import com.draleren.ambassador.datamodels.GeoFence;
import com.draleren.ambassador.datamodels.GeocodeAPIModel;
import com.draleren.ambassador.datamodels.MapAPIModel;
import com.draleren.ambassador.datamodels.MapApiGeoCodeModel;
import com.draleren.ambassador.datamodels.Ticket;
import com.draleren.ambassador.listeners.OnHttpRequestCompleted;
import com.draleren.ambassador.utils.TouchableMapFragment;
import com.draleren.ambassador.utils.TouchableWrapper;
import com.draleren.ambassador.utils.UtilityMethods;

import java.util.ArrayList;
import java.util.List;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapActivity extends NavigationDrawerActivity implements OnMapReadyCallback {

    private static final String TAG = MapActivity.class.getName();
    /**
     * Parcelable ticket passed in the intent; only its id is used, as the ticket_type sent by the
     * Set Location button.
     */
    private Ticket mTicket;
    /**
     * Starting camera position, read from the intent, or the app-wide last known coordinates when
     * the extras are absent.
     */
    private double lat,lng;
    /**
     * Address shown for the current point; it comes from the intent and is cleared whenever the
     * user drags the map.
     */
    private String locationaddress = "";
    /**
     * Queue id from the intent (0 when absent), sent as queue_id with the new ticket.
     */
    private int mQueueId;
    private TextView tv_address;
    private Button bt_set_location;
    private LinearLayout llFooter;
    /**
     * Invisible marker whose position is the last accepted location; geofence rejection returns
     * the camera to it and ticket submission reads its coordinates.
     */
    private Marker markerName;
    GoogleMap map;
    TouchableMapFragment mapFragment;
    MaterialSearchBar searchView;
    String country_code = "";
    private MapActivity mapActivityContext;
    /**
     * Single "outside city limits" dialog kept across checks so that repeated rejections reuse or
     * replace one dialog.
     */
    private AlertDialog errorDialog;
    private boolean session_created;
    private List<AutocompletePrediction> suggestions;
    /**
     * Suggestion texts shown in the search bar; index i matches place_ids entry i.
     */
    private List<String> searches;
    /**
     * Place ids for the current suggestions, rebuilt by setdata on every autocomplete response.
     */
    ArrayList place_ids;
    private boolean setOnIdle = false;
    private StringBuilder mResult;
    private int countMap = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Inflates the map layout into the drawer activity's content area instead of replacing the
        // whole window.
        getLayoutInflater().inflate(R.layout.activity_map, getContentView(), true);
        setActionToolbarHomeShow();
        mapActivityContext = this;
        // The session request is fired first; on failure it leaves the screen through
        // onBackPressed.
        create_session();
        mTicket = getIntent().getParcelableExtra("ticket");
        mQueueId = getIntent().getIntExtra("queue",0);
        lat = getIntent().getDoubleExtra("lat", AmbassadorApp.getInstance().mLatitude);
        lng = getIntent().getDoubleExtra("long", AmbassadorApp.getInstance().mLongitude);
        // getStringExtra returns null when the caller sent no "address" extra.
        locationaddress = getIntent().getStringExtra("address");
        bt_set_location = findViewById(R.id.bt_set_location);
        llFooter = findViewById(R.id.ll_footer);
        tv_address = findViewById(R.id.tv_address);
        searchView = findViewById(R.id.sv_location);
        // Clearing the search also closes the suggestion list, so stale suggestions from the old
        // text are not left on screen.
        searchView.findViewById(R.id.mt_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.setText("");
                searchView.hideSuggestionsList();
            }
        });
        mapFragment = (TouchableMapFragment) getSupportFragmentManager().findFragmentById(R.id.google_map);
        mapFragment.setTouchListener(new TouchableWrapper.OnTouchListener() {
            @Override
            public void onTouch() { }
            @Override
            public void onRelease() {
                // The user picked a point by moving the map; check the new camera target
                locationaddress = "";
                try {
                    // The camera target is where the map stopped, not where the finger lifted. The
                    // empty name makes checkForGeoFencing reverse-geocode the point instead of
                    // reusing an old address.
                    checkForGeoFencing(map.getCameraPosition().target, locationaddress);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        });
        searchView.addTextChangeListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke sends one autocomplete request, with no debounce.
                google_location_places_api(s.toString());
            }
            @Override
            public void afterTextChanged(Editable s) { }
        });
        bt_set_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The city argument is null, so data_2 is left out of the request body.
                // ticket_type is the incoming ticket's id.
                executeTicketApi(tv_address.getText().toString(), null, mTicket.getId(), false, null);
            }
        });
        // Map setup continues asynchronously in onMapReady. markerName stays null until then, and
        // executeTicketApi reads it.
        mapFragment.getMapAsync(this);
        KeyboardVisibilityEvent.setEventListener( mapActivityContext, new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                // The footer is hidden while the soft keyboard is open so it does not take space
                // above the keyboard.
                if (isOpen) {
                    llFooter.setVisibility(View.GONE);
                } else {
                    llFooter.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        LatLng latlong = new LatLng(lat, lng);
        // With a String argument, the String overload is chosen: the intent address is shown as-is
        // and no reverse-geocode request is made.
        getAddress(locationaddress);
        // The starting point is not geofence-checked; it becomes the first accepted location
        // directly.
        animateCameraonMap(latlong, locationaddress);
    }


    /**
     * Drops the previous marker so that only one marker, the latest accepted point, exists on the
     * map.
     */
    private void removeMarker() {
        if(markerName!=null) {
            markerName.remove();
        }
    }

    /**
     * Reverse-geocodes a point through the backend and shows the first returned description in
     * tv_address. When the list is empty or missing, the label is set to "".
     */
    private void getAddress(LatLng latlong) {
        // One-element array so the anonymous callback can write the result into a variable the
        // enclosing method holds.
        final String[] result = {""};
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("lat", String.valueOf(latlong.latitude));
            jsonObject.put("lng", String.valueOf(latlong.longitude));
            showProgressBar();
            AmbassadorApp.getInstance().httpJsonRequest(MapActivity.this, Urls.GOOGLE_LOCATION_GEOCODE_DETAILS,
                    jsonObject.toString(), new OnHttpRequestCompleted() {
                        @Override
                        public void onSuccess(String response, String requestMethod) {
                            try {
                                MapApiGeoCodeModel map = new Gson().fromJson(response, MapApiGeoCodeModel.class);
                                if (map != null) {
                                    List<MapApiGeoCodeModel.Description> description = map.getDescriptionList();
                                    if (description != null && description.size() > 0) {
                                        result[0] = description.get(0).getDescription();
                                    }
                                    // The label update is posted with runOnUiThread so the view is
                                    // changed on the UI thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            tv_address.setText(result[0]);
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(String error, String requestMethod) {
                            hideProgressBar();
                            UtilityMethods.showToast(mapActivityContext, error);
                        }
                    }, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a known address without any network call and returns it unchanged.
     */
    private String getAddress(String name) {
        tv_address.setText(name);
        return name;
    }

    /**
     * Records latlong as the new accepted location by replacing the marker. The camera animates to
     * zoom 15.5, bearing 90 and tilt 30.
     */
    private void animateCameraonMap(LatLng latlong, String REF) {
            removeMarker();
            markerName = map.addMarker(new MarkerOptions().position(latlong).title(REF));
            // The marker only stores the position; it is kept invisible on the map.
            markerName.setVisible(false);
            CameraPosition cameraPosition;
            cameraPosition = new CameraPosition.Builder()
                    .target(latlong)
                    .zoom(15.5f)
                    .bearing(90)
                    .tilt(30)
                    .build();
            map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            searchView.hideSuggestionsList();
    }

    /**
     * Asks the backend whether a point lies inside the session's city. If it does not, an error
     * dialog appears and the camera returns to markerName. If it does, the address label is
     * updated and the point becomes the new marker position. An empty name triggers a reverse
     * geocode; a non-empty name is shown directly.
     */
    private void checkForGeoFencing(LatLng latlong, String name) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("lat", String.valueOf(latlong.latitude));
            jsonObject.put("long", String.valueOf(latlong.longitude));
            // The city id comes from the session, so the same point can pass for one city and fail
            // for another.
            jsonObject.put("city_id", SessionManager.INSTANCE.getKeyCityId());
            showProgressBar();
            AmbassadorApp.getInstance().httpJsonRequest(MapActivity.this, Urls.GEOFENCE, jsonObject.toString(),
                    new OnHttpRequestCompleted() {
                        @Override
                        public void onSuccess(String response, String requestMethod) {
                            try {
                                GeoFence geofence = new Gson().fromJson(response, GeoFence.class);
                                // A missing nested object in the response throws here; the catch
                                // below logs it and hides the progress bar.
                                if (!geofence.getGeofenceData().getAddressWithinLimits().getAddress_within_limits()) {
                                    final AlertDialog.Builder builder = new AlertDialog.Builder(mapActivityContext);
                                    builder.setMessage("Selected location is outside city limits");
                                    builder.setCancelable(true);
                                    builder.setPositiveButton(mapActivityContext.getString(R.string.ok_lbl), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            if (errorDialog != null && errorDialog.isShowing()) {
                                                errorDialog.dismiss();
                                            }
                                        }
                                    });
                                    // The dialog is created on first use.
                                    if(errorDialog ==null){
                                        errorDialog = builder.create();
                                    }
                                    // While the activity is not finishing and the dialog is not
                                    // showing, a fresh dialog replaces the old one. A dialog
                                    // already on screen is kept, so show() only brings it forward.
                                    if (!mapActivityContext.isFinishing()) {
                                        if(errorDialog.isShowing()){

                                        }else {
                                            errorDialog = builder.create();
                                        }
                                    }
                                    errorDialog.show();
                                    // Move back to the last accepted location
                                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(markerName.getPosition(), 15.5f));
                                } else {
                                    // An empty name comes from a map drag or a place with no
                                    // address, so the address is fetched for the coordinates.
                                    if (name.equals("")) {
                                        getAddress(latlong);
                                    } else {
                                        getAddress(name);
                                    }
                                    // Only a point inside the limits reaches this line, so
                                    // markerName only ever holds accepted positions.
                                    animateCameraonMap(latlong, name);
                                }
                                hideProgressBar();
                            } catch (Exception e) {
                                e.printStackTrace();
                                hideProgressBar();
                            }
                        }

                        @Override
                        public void onFailure(String error, String requestMethod) {
                            hideProgressBar();
                            UtilityMethods.showToast(mapActivityContext, error);
                        }
                    }, 2);
        } catch (Exception e) {
        }
    }


    /**
     * Sends a new ticket for the marker's position. The button is disabled until the server
     * answers, so repeated taps cannot queue duplicate requests. Precondition: markerName must be
     * set, which onMapReady ensures.
     */
    private void executeTicketApi(String address, String city, int ticketType, boolean water, TextView tv_address) {
        try {
            bt_set_location.setEnabled(false);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("amb_id", SessionManager.INSTANCE.getAmbassadorId());
            jsonObject.put("queue_id", mQueueId);
            jsonObject.put("ticket_type", ticketType);
            jsonObject.put("data_1", address);

            // A null value makes JSONObject.put remove the key, so data_2 is omitted when city is
            // null.
            jsonObject.put("data_2", city);
            jsonObject.put("lat", markerName.getPosition().latitude);
            jsonObject.put("long", markerName.getPosition().longitude);
            AmbassadorApp.getInstance().httpJsonRequest(MapActivity.this, Urls.REQUEST_GENERATE_NEW_TICKET, jsonObject.toString(),
                    new OnHttpRequestCompleted() {
                        @Override
                        public void onSuccess(String response, String requestMethod) {
                            // Re-enabled on both success and failure so the user can retry.
                            bt_set_location.setEnabled(true);
                            Log.i("ticket api", response);
                            // The server's own message is shown; an empty or null body shows
                            // nothing.
                            if (UtilityMethods.checkNotNull(response)) {
                                try {
                                    BaseModel ticketGenerate = new Gson().fromJson(response, BaseModel.class);
                                    UtilityMethods.showToast(mapActivityContext, ticketGenerate.getMsg());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(String response, String requestMethod) {
                            bt_set_location.setEnabled(true);
                            UtilityMethods.showToast(mapActivityContext, getString(R.string.gen_ticket_error_text));
                        }
                    }, 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests a session token for the ambassador before any search is made; the URL is built by
     * formatting the ambassador id into the template.
     */
    private void create_session() {
        String url = String.format(Urls.CREATE_SESSION_TOKEN, SessionManager.INSTANCE.getAmbassadorId());
        AmbassadorApp.getInstance().httpJsonRequest(mapActivityContext, url, null,
                new OnHttpRequestCompleted() {
                    @Override
                    public void onSuccess(String response, String requestMethod) {
                        session_created = true;
                        Log.d("SESSION RESPONSE : ",response);
                    }
                    @Override
                    public void onFailure(String error, String requestMethod) {
                        // A failed session makes the screen unusable, so the user is sent back
                        // after the toast.
                        session_created = false;
                        UtilityMethods.showToast(MapActivity.this,error+"Please relaunch the Map");
                        hideProgressBar();
                        onBackPressed();
                    }
                }, 1);
    }

        /**
         * Sends the typed text as an autocomplete query restricted to the session's city. It asks
         * for the formatted_address, geometry and name fields and passes a successful response to
         * setdata.
         */
        private void google_location_places_api(String srch_string) {
            List<String> fieldList = new ArrayList<>();
            JSONArray fieldList_json = new JSONArray();
            fieldList.add("formatted_address");
            fieldList.add("geometry");
            fieldList.add("name");
        try{
            JSONObject maps = new JSONObject();
            for(int i = 0 ; i < fieldList.size();i++){
                fieldList_json.put(fieldList.get(i));
            }
            maps.put("type","autocomplete");
            maps.put("address",srch_string);
            maps.put("fields",fieldList_json);
            maps.put("cityid", SessionManager.INSTANCE.getKeyCityId());
            Log.d("",maps.toString());
            AmbassadorApp.getInstance()
                    .httpJsonRequest(MapActivity.this,Urls.GOOGLE_LOCATION_PLACES,maps.toString(), new OnHttpRequestCompleted() {
                        @Override
                        public void onSuccess(String response, String requestMethod) {
                            BaseModel baseResponse = new Gson().fromJson(response, BaseModel.class);
                            // Unsuccessful responses show the server message and leave the current
                            // suggestion list unchanged.
                            if (baseResponse.getSuccess()) {
                                setdata(response);
                            }else {
                                UtilityMethods.showToast(MapActivity.this,baseResponse.getMsg());
                            }
                        }

                        @Override
                        public void onFailure(String error, String requestMethod) {
                            UtilityMethods.showToast(MapActivity.this, error);
                            hideProgressBar();
                        }
                    }, 2);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Parses autocomplete results into the parallel searches and place_ids lists, shows them in
     * the search bar, and installs a click handler that geocodes the chosen place.
     */
    private void setdata(String response) {
        searches = new ArrayList<>();
        place_ids = new ArrayList();
        try {
            MapAPIModel maps = new Gson().fromJson(response,MapAPIModel.class);
            if (maps.getSuccess()){
                final ArrayList<MapAPIModel.Description> descriptionList = maps.getDescriptionList();
                // The inner loop appends the whole id list once per outer pass. For three results
                // a, b, c, place_ids becomes [a,b,c,a,b,c,a,b,c]. Its first three entries still
                // line up with searches, so position 1 picks b.
                for (int i=0;i<(descriptionList.size());i++) {
                    searches.add(descriptionList.get(i).getDescription());
                    for(int j= 0;j<descriptionList.size();j++){
                        place_ids.add(descriptionList.get(j).getPlaceId());
                    }

                    // Called on each pass; after the last one the bar shows the full list of
                    // descriptions.
                    searchView.showSuggestionsList();
                    searchView.setLastSuggestions(searches);
                }
                // With zero results nothing is shown, but the listener is still replaced with one
                // bound to the empty list.
                searchView.setSuggestionsClickListener(new SuggestionsAdapter.OnItemViewClickListener() {
                    @Override
                    public void OnItemClickListener(int position, View v) {
                        // position indexes the shown suggestions, which match the first entries of
                        // place_ids.
                        String PlaceId = place_ids.get(position).toString();
                        // Putting the chosen text in the bar fires the TextWatcher, which sends
                        // one more autocomplete request.
                        searchView.setText(descriptionList.get(position).getDescription());
                        google_location_geocode_api(PlaceId);
                        searchView.hideSuggestionsList();
                        hideKeyboard();
                    }

                    @Override
                    public void OnItemDeleteListener(int position, View v) {

                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Closes the soft keyboard using the window token of the focused view.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Turns a place id into coordinates and an address, then sends them to checkForGeoFencing. A
     * place passes through the same city check as a dragged point.
     */
    private void google_location_geocode_api(String placeId) {
        JSONObject geocode = new JSONObject();
        try {
            geocode.put("place_id", placeId);
            AmbassadorApp.getInstance().httpJsonRequest(MapActivity.this, Urls.GOOGLE_LOCATION_GEOCODE, geocode.toString(),
                    new OnHttpRequestCompleted() {
                        @Override
                        public void onSuccess(String response, String requestMethod) {
                            BaseModel baseResponse = new Gson().fromJson(response, BaseModel.class);
                            Log.d("RESP","RESPONSE FOR GEOCODE API"+response);
                            try{
                                GeocodeAPIModel enclosingCls = new Gson().fromJson(response,GeocodeAPIModel.class);
                                if(enclosingCls != null){
                                    // Defaults to "" so that a place without an address makes
                                    // checkForGeoFencing reverse-geocode its coordinates.
                                    String formattdAdr = "";
                                    GeocodeAPIModel.Description description = enclosingCls.getData();
                                    if(description != null){
                                        if(description.getAddress() !=null){
                                            formattdAdr = enclosingCls.getData().getAddress();
                                        }
                                        // Unboxing a missing lat or lng throws; the catch below
                                        // only logs it, and no check is made.
                                        Double lng = description.getLng();
                                        Double lat = description.getLat();
                                        LatLng latLng = new LatLng(lat,lng);
                                        checkForGeoFencing(latLng,formattdAdr);
                                    }

                                }else {
                                    UtilityMethods.showToast(MapActivity.this,baseResponse.getMsg());
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(String error, String requestMethod) {
                            UtilityMethods.showToast(MapActivity.this, error);
                            hideProgressBar();
                        }
                    }, 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



}
