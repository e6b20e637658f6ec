/*
 * Holds three string streams for connection state, location state and a status text, shared by
 * every instance through static fields. Setters post from any thread and skip values that
 * UtilityMethods.checkNotNull rejects. Clearing an instance blanks two of the streams for all
 * observers.
 */
package com.draleren.ambassador.viewmodels;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.draleren.ambassador.utils.UtilityMethods;

public class ConnectionStatusViewModel extends ViewModel {

    private static MutableLiveData<String> connectionStatusMutableLiveData = new MutableLiveData<>();
    private static MutableLiveData<String> locationStatusMutableLiveData = new MutableLiveData<>();
    private static MutableLiveData<String> connectionStatusTextMutableLiveData = new MutableLiveData<>();

    public MutableLiveData<String> getConnectionStatus() {
        if (connectionStatusMutableLiveData != null) {
            return connectionStatusMutableLiveData;
        }
        return null;
    }
    public MutableLiveData<String> getLocationStatus() {
        if (locationStatusMutableLiveData != null) {
            return locationStatusMutableLiveData;
        }
        return null;
    }
    public MutableLiveData<String> getStatusText() {
        if (connectionStatusTextMutableLiveData != null) {
            return connectionStatusTextMutableLiveData;
        }
        return null;
    }

    /**
     * A rejected value is dropped silently, so the stream keeps its previous value rather than
     * being cleared.
     */
    public void setConnectionStatus(String connectionStatus) {
        if(UtilityMethods.checkNotNull(connectionStatus)) {
            connectionStatusMutableLiveData.postValue(connectionStatus);
        }
    }
    public void setLocationStatus(String locationStatus) {
        if(UtilityMethods.checkNotNull(locationStatus)) {
            locationStatusMutableLiveData.postValue(locationStatus);
        }
    }
    public void setStatusText(String statusText) {
        if(UtilityMethods.checkNotNull(statusText)) {
            connectionStatusTextMutableLiveData.postValue(statusText);
        }
    }

    /**
     * Only the text and location streams are reset; the connection status keeps its last value.
     * Because the fields are static, clearing one ViewModel also blanks these values for observers
     * of any other instance.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        connectionStatusTextMutableLiveData.postValue("");
        locationStatusMutableLiveData.postValue("");
    }
}
