package com.draleren.ambassador.activity;

import com.draleren.ambassador.R;
import com.draleren.ambassador.utils.UtilityMethods;

/**
 * Runnable to refresh photos and ask user to recapture vehicle image
 */
class CapturePhotosRecapturePrompt implements Runnable {
    private final CapturePhotosActivity activity;

    CapturePhotosRecapturePrompt(CapturePhotosActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // notify photo adapter that data of local photo array has been change
        activity.mPhotosAdapter.notifyDataSetChanged();
        activity.getPhotoCount();
        UtilityMethods.showToast(activity, activity.getString(R.string.recapture_vehicle_image_text));
    }
}
