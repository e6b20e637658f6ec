package com.draleren.ambassador.activity;

import com.draleren.ambassador.R;
import com.draleren.ambassador.utils.UtilityMethods;

class SafetyPhotographActivityClosure9 implements Runnable {
    final SafetyPhotographActivity activity;

    SafetyPhotographActivityClosure9(SafetyPhotographActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.mPhotosAdapter.notifyDataSetChanged();
        this.activity.getPhotoCount();
        UtilityMethods.showToast(this.activity, this.activity.getString(R.string.recapture_vehicle_image_text));
    }
}
