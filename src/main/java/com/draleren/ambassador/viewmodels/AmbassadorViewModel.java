/*
 * Parses a JSON response and publishes the active task and its ticket list through LiveData
 * holders that observers read. The holders are static, so every instance of this ViewModel, in any
 * screen, shares the same three streams. A value posted through one instance reaches observers
 * registered through any other. setData is the only writer shown, and it fills only the task and
 * ticket streams.
 */
package com.draleren.ambassador.viewmodels;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.draleren.ambassador.datamodels.ActiveTask;
import com.draleren.ambassador.datamodels.Ambassador;
import com.draleren.ambassador.datamodels.Ticket;

import java.util.ArrayList;

public class AmbassadorViewModel extends ViewModel {

    /**
     * Static, so this outlives any single ViewModel and is shared by all of its instances.
     */
    private static MutableLiveData<Ambassador.Data.AmbassadorDetails> ambassadorDetailsMutableLiveData = new MutableLiveData<>();
    private static MutableLiveData<ActiveTask> activeTaskMutableLiveData = new MutableLiveData<>();
    private static MutableLiveData<ArrayList<Ticket>> ticketMutableLiveData = new MutableLiveData<>();


    /**
     * Each field is assigned once when the class loads, so this getter returns the same shared
     * object on every call.
     */
    public MutableLiveData<Ambassador.Data.AmbassadorDetails> getAmbassadorDetails() {
        if (ambassadorDetailsMutableLiveData != null){
            return ambassadorDetailsMutableLiveData;
        }
        return null;
    }

    /**
     * postValue can be called from a background thread. If several posts come before the main
     * thread runs, observers see only the last one.
     */
    public void setData(String responseData) {
        try {
            // Gson returns null for null or empty input. The next line then throws a
            // NullPointerException, which the catch below absorbs, so nothing is posted.
            Ambassador mAmbassador = new Gson().fromJson(responseData, Ambassador.class);
            activeTaskMutableLiveData.postValue(mAmbassador.getData().getTask());
            // This runs after the task is posted. If getting the ticket list throws, the task
            // update has already gone out and the ticket stream keeps its old value.
            ticketMutableLiveData.postValue(mAmbassador.getData().getTask().getTicketsList());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public MutableLiveData<ActiveTask> getActiveTask() {
        if (activeTaskMutableLiveData != null){
            return activeTaskMutableLiveData;
        }
        return null;
    }

    public MutableLiveData<ArrayList<Ticket>> getTicketList() {
        if (ticketMutableLiveData != null){
            return ticketMutableLiveData;
        }
        return null;
    }
}
