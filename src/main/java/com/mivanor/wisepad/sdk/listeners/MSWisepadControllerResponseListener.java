package com.mivanor.wisepad.sdk.listeners;

import com.mivanor.wisepad.sdk.data.MSDataStore;

public interface MSWisepadControllerResponseListener {

    void onReponseData(MSDataStore responseData);
}
