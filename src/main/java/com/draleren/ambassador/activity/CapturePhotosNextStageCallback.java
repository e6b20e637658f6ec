package com.draleren.ambassador.activity;

import com.google.gson.Gson;
import com.draleren.ambassador.datamodels.BaseModel;
import com.draleren.ambassador.listeners.OnHttpRequestCompleted;
import com.draleren.ambassador.utils.UtilityMethods;

/**
 * Callback class to handle success and failure of photo submit request
 */
class CapturePhotosNextStageCallback implements OnHttpRequestCompleted {

    private final CapturePhotosActivity activity;

    CapturePhotosNextStageCallback(CapturePhotosActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(final String error, final String singleUseToken) {
        // display message to user
        UtilityMethods.showToast(activity, error);
        activity.hideProgressDialog();

        // enable submit button to retry upload
        activity.mSubmitBtn.setEnabled(true);
    }

    @Override
    public void onSuccess(final String jsonResponse, final String singleUseToken) {
        activity.hideProgressDialog();

        // parse jsonResponse to BaseModel object
        Gson gson = new Gson();
        BaseModel base = gson.fromJson(jsonResponse, BaseModel.class);

        // check success of response
        if (base.getSuccess()) {
            // hand response over to activity
            CapturePhotosActivity.applyNextStage(activity, jsonResponse);
        } else {
            // enable upload button to try to upload photos again
            activity.mSubmitBtn.setEnabled(true);
            UtilityMethods.showToast(activity, base.getMsg());
        }
    }
}
