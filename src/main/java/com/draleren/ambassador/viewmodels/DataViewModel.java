/*
 * Relays a raw response string to observers through a static, process-wide LiveData. Callers post
 * with setData and observe through getData, and clearing any instance resets the shared value to
 * an empty string.
 */
package com.draleren.ambassador.viewmodels;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.draleren.ambassador.datamodels.Ambassador;

public class DataViewModel extends ViewModel {

    private static MutableLiveData<String> stringMutableLiveData = new MutableLiveData<>();
    private static MutableLiveData<String> errorMutableLiveData = new MutableLiveData<>();
    private static MutableLiveData<Ambassador.Data> ambassadorDataMutableLive = new MediatorLiveData<>();


    /**
     * The string is posted unparsed. postValue allows a call from a worker thread, and
     * back-to-back posts may collapse into the last one.
     */
    public void setData(String responseData) {
        try {
            stringMutableLiveData.postValue(responseData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public MutableLiveData<String> getData() {
        if (stringMutableLiveData != null)
            return stringMutableLiveData;
        return null;
    }

    /**
     * Observers still attached through another instance receive "" after this, so they must treat
     * an empty string as "no data".
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        stringMutableLiveData.postValue("");
    }
}
