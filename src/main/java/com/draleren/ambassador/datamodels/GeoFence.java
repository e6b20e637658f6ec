package com.draleren.ambassador.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GeoFence extends BaseModel {
    @SerializedName("data")
    @Expose
    private GeofenceData geofenceData;

    public GeofenceData getGeofenceData() {
        return geofenceData;
    }


    public static class GeofenceData {
        @SerializedName("address_within_limits")
        @Expose
        private AddressWithinLimits addressWithinLimits;

        public AddressWithinLimits getAddressWithinLimits() {
            return addressWithinLimits;
        }


        public static class AddressWithinLimits {
            @SerializedName("address_within_limits")
            @Expose
            private boolean address_within_limits;

            public boolean getAddress_within_limits() {
                return address_within_limits;
            }
        }
    }
}
