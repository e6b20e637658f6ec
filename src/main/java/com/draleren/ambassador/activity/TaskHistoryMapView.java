/*
 * Shows a task history on an osmdroid map. onCreate configures osmdroid and the map view, then
 * parses the "data" intent extra as JSON into a TaskhistoryMapModel. For each task group, setData
 * builds a numbered text block from the first entry's properties and parses that entry's
 * coordinates into a GeoPoint. Blocks that share an exact latitude and longitude are grouped in
 * hash_geo_desc. After the loop, addlocations handles each distinct point: it refits the map to
 * every point placed so far and adds one marker whose info window joins that point's blocks.
 */
package com.draleren.ambassador.activity;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.draleren.ambassador.R;
import com.draleren.ambassador.datamodels.Locationproperties;
import com.draleren.ambassador.datamodels.TaskhistoryMapModel;
import com.draleren.ambassador.utils.UtilityMethods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.osmdroid.api.IMapController;
import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.CustomZoomButtonsController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.infowindow.MarkerInfoWindow;

public class TaskHistoryMapView extends NavigationDrawerActivity implements LocationListener {
    private static final String TAG = "TaskHistoryMapView";

    private String mQueueId;
    private int mQueueState;
    private MapView map;
    private IMapController mapController;
    /**
     * Collects every point placed by addlocations; the bounding box is rebuilt from the whole list
     * on each call, so the last fit covers all markers.
     */
    ArrayList<GeoPoint> geoPointArrayList = new ArrayList<>();

    // Data Variables
    String Description, ETA, qtime, status, reached_time;
    Double Distance, first_photodistance;
    Integer morning_cond;
    String morning_cutoff, evening_cutoff;
    /**
     * Each key is a distinct location, mapped to the text blocks of all groups found there;
     * addInHashGeoDesc matches keys by exact latitude and longitude and does not use GeoPoint
     * equality.
     */
    HashMap<GeoPoint, List<String>> hash_geo_desc = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_task_history_map_view, getContentView(), true);

        setActionToolbarHomeShow();
        setToolbarTitle(getString(R.string.task_details_btn_lbl));

        //load the osmdroid configuration
        Context ctx = getApplicationContext();
        // osmdroid settings are read from the default shared preferences before the MapView is
        // configured in setviews.
        Configuration.getInstance().load(ctx, PreferenceManager.getDefaultSharedPreferences(ctx));
        UtilityMethods.requestPermissions(this);

        // setviews must run before setData, because the markers and zoom calls in setData use map
        // and mapController.
        setviews();
        // Without the extra, the map stays at its initial zoom and shows no markers.
        if (getIntent().hasExtra("data")) {
            try {
                setData(getIntent().getStringExtra("data"));
            } catch (Exception e) {

            }
        }
    }


    /**
     * Uses MAPNIK tiles, pinch zoom and always-visible zoom buttons, starts at zoom 10 and stops
     * zooming out below level 4.
     */
    private void setviews() {
        map = (MapView) findViewById(R.id.mapView);

        map.setTileSource(TileSourceFactory.MAPNIK);
        map.setMultiTouchControls(true);

        map.getZoomController().setVisibility(CustomZoomButtonsController.Visibility.ALWAYS);
        mapController = map.getController();
        mapController.setZoom(10d);

        //setting min zoom lvl
        map.setMinZoomLevel(4d);
    }

    private void setData(String data) {
        try {
            // throws if the data is not valid JSON
            new JSONObject(data);
            Gson gson = new Gson();
            TaskhistoryMapModel model = gson.fromJson(data, TaskhistoryMapModel.class);
            if (model != null) {
                TaskhistoryMapModel.Data mdata = model.getData();
                if (mdata != null) {
                    ArrayList<ArrayList<TaskhistoryMapModel.TaskDetail>> taskDetails = mdata.getTaskDetails();
                    if (taskDetails != null && taskDetails.size() > 0) {
                        // Blocks are numbered from 1 in group order. A group whose coordinates are
                        // null still uses up a number, so the labels on the map can skip values.
                        int itercount = 1;
                        for (int i = 0; i < taskDetails.size(); i++) {
                            // Only the first TaskDetail of each inner list is read. An empty inner
                            // list, a null geometry or null properties throws, and the outer catch
                            // then skips the marker loop, so no markers appear at all.
                            TaskhistoryMapModel.Geometry geometry = taskDetails.get(i).get(0).getGeometry();
                            TaskhistoryMapModel.Properties properties = taskDetails.get(i).get(0).getProperties();

                            // Example: a second group with only description "A" and status "done"
                            // gives "2\nDescription: A\nStatus: done\n". Empty or null strings add
                            // no line.
                            String locationData = itercount + "\n";


                            Locationproperties locationproperties = new Locationproperties();
                            locationproperties.setDescription(Description = properties.getDescription());
                            if (locationproperties.getDescription() != null &&
                                    locationproperties.getDescription().length() > 0) {
                                String x = "Description: " + Description;
                                Log.d(TAG, x);
                                locationData = locationData + x + "\n";
                            }

                            locationproperties.setEta(ETA = properties.getEta());
                            if (locationproperties.getEta() != null &&
                                    locationproperties.getEta().length() > 0) {
                                String x = "ETA: " + ETA;
                                locationData = locationData + x + "\n";
                            }

                            locationproperties.setQtime(qtime = properties.getQtime());
                            if (locationproperties.getQtime() != null &&
                                    locationproperties.getQtime().length() > 0) {
                                String x = "Slot: " + qtime;
                                locationData = locationData + x + "\n";
                            }

                            locationproperties.setReached(reached_time = properties.getReached());
                            if (locationproperties.getReached() != null &&
                                    locationproperties.getReached().length() > 0) {
                                String x = "Reached: " + reached_time;
                                locationData = locationData + x + "\n";
                            }

                            //status
                            locationproperties.setStatus(status = properties.getStatus());
                            if (locationproperties.getStatus() != null &&
                                    locationproperties.getStatus().length() > 0) {
                                String x = "Status: " + status;
                                locationData = locationData + x + "\n";
                            }

                            // Distance is shown only when it is strictly positive, so a zero
                            // distance is hidden.
                            locationproperties.setDistance(Distance = properties.getDistance());
                            if (locationproperties.getDistance() != null &&
                                    locationproperties.getDistance() > 0) {
                                String x = "Distance: " + Distance;
                                locationData = locationData + x + "\n";
                            }

                            //first_photodistance
                            locationproperties.setPhoto_distance(first_photodistance = properties.getPhotoDistance());
                            if (locationproperties.getPhoto_distance() != null &&
                                    locationproperties.getPhoto_distance() > 0) {
                                String x = "First Photo Distance: " + first_photodistance;
                                locationData = locationData + x + "\n";
                            }

                            //morning_cond
                            locationproperties.setMorning_task_suggested(morning_cond = properties.getMorningTaskSuggested());
                            // Unlike the two distances, this value is shown when it is zero, and
                            // hidden only when it is null or negative.
                            if (locationproperties.getMorning_task_suggested() != null &&
                                    locationproperties.getMorning_task_suggested() >= 0) {
                                String x = "Morning cond 1: " + morning_cond;
                                locationData = locationData + x + "\n";
                            }

                            //morning_cutoff
                            locationproperties.setMorning_time_cut_off(morning_cutoff = properties.getMorningTimeCutOff());
                            if (locationproperties.getMorning_time_cut_off() != null &&
                                    locationproperties.getMorning_time_cut_off().length() > 0) {
                                String x = "Morning Cut off: " + morning_cutoff;
                                locationData = locationData + x + "\n";
                            }

                            //evening_cutoff
                            locationproperties.setEvening_time_cut_off(evening_cutoff = properties.getEveningTimeCutOff());
                            if (locationproperties.getEvening_time_cut_off() != null &&
                                    locationproperties.getEvening_time_cut_off().length() > 0) {
                                String x = "Evening Cut off: " + evening_cutoff;
                                locationData = locationData + x + "\n";
                            }

                            String temp_geo;
                            // The coordinates object is turned into text by string concatenation,
                            // and convertgeopoints parses that text.
                            temp_geo = geometry.getCoordinates() + "";
                            GeoPoint geoPoint = convertgeopoints(temp_geo);

                            // A null point comes from a literal "null" coordinate; its block is
                            // logged but never placed on the map.
                            if (geoPoint != null) {
                                addInHashGeoDesc(geoPoint, locationData);
                            }
                            Log.d(TAG, "" + locationData);
                            itercount++;
                        }
                    }
                }
            }

            // Markers are placed only after all groups are merged, so each location gets a single
            // marker. HashMap iteration order decides the order of the markers, not the order of
            // the groups.
            for (GeoPoint geoPoint : hash_geo_desc.keySet()) {
                addlocations(geoPoint, hash_geo_desc.get(geoPoint));

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends data to the list of the key with the same exact latitude and longitude, or adds a
     * new key with a one-element list. A null point is ignored, and null data is stored as an
     * empty string.
     */
    private void addInHashGeoDesc(GeoPoint geoPoint, String data) {
        Log.d(TAG, "addInHashGeoDesc " + geoPoint + "\n" + data);
        if (hash_geo_desc == null) {
            hash_geo_desc = new HashMap<>();
        }

        if (geoPoint != null) {
            if (data == null) {
                data = "";
            }

            GeoPoint matchedGp = null;
            List<String> list = null;

            // matchedGp is cleared on every mismatch, so after the loop it is non-null only if the
            // loop stopped at a match.
            for (GeoPoint gp : hash_geo_desc.keySet()) {
                matchedGp = gp;
                if (geoPoint.getLatitude() == gp.getLatitude() &&
                        geoPoint.getLongitude() == gp.getLongitude()) {
                    list = hash_geo_desc.get(gp);
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    list.add(data);
                    break;
                } else {
                    matchedGp = null;
                    list = null;
                }
            }

            // Both are null when no key matched, including when the map is still empty.
            if (matchedGp == null && list == null) {
                list = new ArrayList<>();
                list.add(data);
            } else {
                // Reusing the stored key makes the put below replace that entry instead of adding
                // a second key for the same place.
                geoPoint = matchedGp;
            }

            hash_geo_desc.put(geoPoint, list);
        }
    }

    /**
     * Strips the brackets and splits on commas. The first part is longitude and the second is
     * latitude, so "[77.5,12.9]" becomes a GeoPoint with latitude 12.9 and longitude 77.5.
     */
    private GeoPoint convertgeopoints(String s) {
        s = s.replaceAll("\\[", "");
        s = s.replaceAll("\\]", "");
        s = s.replaceAll("\"", "\\\\\"");
        String[] parts = s.split(",");
        // Input with fewer than two parts throws here, and a part that is not a number throws in
        // parseDouble; setData's catch handles both.
        if (!parts[0].equals("null") && !parts[1].equals("null")) {
            Double x = Double.parseDouble(parts[0]);
            System.out.println(x);
            Double y = Double.parseDouble(parts[1]);
            System.out.println(y);
            return new GeoPoint(y, x);
        } else
            return null;
    }

    private void addlocations(GeoPoint gp, List<String> description) {
        // The point is added before the emptiness check, so the list is never empty at that check.
        // With only one point, the box has zero span.
        geoPointArrayList.add(gp);
        Log.d(TAG, "Geo Points " + gp);

        if (!geoPointArrayList.isEmpty()) {
            BoundingBox bb = BoundingBox.fromGeoPoints(geoPointArrayList);
            map.zoomToBoundingBox(bb, false);
            mapController.zoomToSpan(bb.getLatitudeSpanE6(), bb.getLongitudeSpanE6());
            GeoPoint center = bb.getCenter();
            mapController.setCenter(center);

            Log.d(TAG, String.format("North %f, south %f, west %f, east %f", 0.0, 0.0, 0.0, 0.0));
        }

        String str = "";

        // Blocks are joined with a blank line between them, so "1\nETA: x\n" and "3\nETA: y\n"
        // become "1\nETA: x\n\n\n3\nETA: y\n".
        for (String desc : description) {
            if (str.equals("")) {
                str = str + desc;
            } else {
                str = str + "\n\n" + desc;
            }
        }
        addMarker(gp, str);
    }

    /**
     * The marker is centred on the point and uses a custom info-window layout that opens at once,
     * so its text is visible without a tap.
     */
    private void addMarker(GeoPoint geoPoint, String title) {
        System.out.println(geoPoint);
        Marker marker = new Marker(map);
        marker.setPosition(geoPoint);
        marker.setAnchor(.5f, .5f);

        marker.setIcon(getResources().getDrawable(R.drawable.ic_baseline_location_on_24));
        marker.setTitle(title);

        MarkerInfoWindow mdMarkerInfoWindow = new MarkerInfoWindow(R.layout.taskhistory_mapview_infowindow,map);
        marker.setInfoWindow(mdMarkerInfoWindow);
        marker.showInfoWindow();
        map.getOverlays().add(marker);
    }

    /**
     * Each update pans the map with animation and adds a new untitled marker; earlier markers are
     * never removed.
     */
    @Override
    public void onLocationChanged(Location location) {
        GeoPoint startPoint = new GeoPoint(location.getLatitude(), location.getLongitude());
        mapController.animateTo(startPoint);
        addMarker(startPoint, null);


    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    @Override
    public void onProviderEnabled(String provider) {
        LocationListener.super.onProviderEnabled(provider);
    }

    @Override
    public void onProviderDisabled(String provider) {
        LocationListener.super.onProviderDisabled(provider);
    }

}
