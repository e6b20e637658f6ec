/*
 * Publishes a file-count status string and a file name through two static LiveData streams shared
 * by every instance. Setters post from any thread and drop values that UtilityMethods.checkNotNull
 * rejects. Clearing an instance resets only the count stream.
 */
package com.draleren.ambassador.viewmodels;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.draleren.ambassador.utils.UtilityMethods;

public class FileCountStatusViewModel extends ViewModel {

    private static MutableLiveData<String> countStatusMutableLiveData = new MutableLiveData<>();
    private static MutableLiveData<String> fileNameMutableLiveData = new MutableLiveData<>();

    public MutableLiveData<String> getFileCountStatusData() {
        if (countStatusMutableLiveData != null) {
            return countStatusMutableLiveData;
        }
        return null;
    }

    /**
     * Posting is asynchronous. A rejected value leaves the earlier count visible instead of
     * clearing it.
     */
    public void setFileCountData(String countStatusData) {
        if(UtilityMethods.checkNotNull(countStatusData)) {
            countStatusMutableLiveData.postValue(countStatusData);
        }
    }


    public MutableLiveData<String> getFileName() {
        if (fileNameMutableLiveData != null) {
            return fileNameMutableLiveData;
        }
        return null;
    }

    /**
     * Same gate as the count setter. The file name is not reset in onCleared, so it survives after
     * this ViewModel is cleared.
     */
    public void setFileName(String fileName) {
        if(UtilityMethods.checkNotNull(fileName)) {
            fileNameMutableLiveData.postValue(fileName);
        }
    }

    /**
     * The count stream is static, so this "" reaches observers through every instance, not only
     * this one.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        countStatusMutableLiveData.postValue("");
    }
}
