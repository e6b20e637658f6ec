// Stand-in for the Google Maps renderer (the map engine Google Play services loads at run time, absent here):
// Robolectric shadows of the maps API the app calls. The map fragment shows a blank view and hands the app a
// map at once; the map keeps its camera position and markers (their position, title, visibility). Tests run
// with @Config(instrumentedPackages = "com.google.android.gms.maps", shadows = {MapRenderer.Fragment.class, ...}).
package stubs.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Constructor;

public class MapRenderer {

    @Implements(SupportMapFragment.class)
    public static class Fragment {
        @Implementation
        public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
            return new FrameLayout(inflater.getContext());
        }

        @Implementation
        public void getMapAsync(OnMapReadyCallback callback) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(new GoogleMap(null)));
        }
    }

    @Implements(GoogleMap.class)
    public static class Map {
        public CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);

        @Implementation
        protected void __constructor__(IGoogleMapDelegate delegate) {
        }

        @Implementation
        public com.google.android.gms.maps.model.Marker addMarker(MarkerOptions options) {
            com.google.android.gms.maps.model.Marker m = new com.google.android.gms.maps.model.Marker(null);
            Marker shadow = Shadow.extract(m);
            shadow.position = options.getPosition();
            shadow.title = options.getTitle();
            return m;
        }

        @Implementation
        public void animateCamera(CameraUpdate update) {
            camera = (CameraPosition) ObjectWrapper.unwrap(update.zzb());
        }

        @Implementation
        public CameraPosition getCameraPosition() {
            return camera;
        }
    }

    @Implements(com.google.android.gms.maps.model.Marker.class)
    public static class Marker {
        public LatLng position;
        public String title;
        public boolean visible = true, removed;

        @Implementation
        protected void __constructor__(zzt delegate) {
        }

        @Implementation
        public LatLng getPosition() {
            return position;
        }

        @Implementation
        public void setVisible(boolean v) {
            visible = v;
        }

        @Implementation
        public void remove() {
            removed = true;
        }
    }

    @Implements(com.google.android.gms.maps.CameraUpdateFactory.class)
    public static class CameraUpdateFactory {
        @Implementation
        public static CameraUpdate newCameraPosition(CameraPosition position) throws Exception {
            Constructor<CameraUpdate> c = CameraUpdate.class.getDeclaredConstructor(com.google.android.gms.dynamic.IObjectWrapper.class);
            c.setAccessible(true);
            return c.newInstance(ObjectWrapper.wrap(position));
        }

        @Implementation
        public static CameraUpdate newLatLngZoom(LatLng target, float zoom) throws Exception {
            return newCameraPosition(CameraPosition.fromLatLngZoom(target, zoom));
        }
    }
}
