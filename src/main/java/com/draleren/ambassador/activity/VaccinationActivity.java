/*
 * Shows the signed-in ambassador's vaccination record and lets them photograph and upload a
 * certificate for each of two doses. On creation it posts the ambassador id to the status endpoint
 * and, on success, reads the first data entry to load the dose images and colour-coded statuses.
 * Tapping a dose image marks which dose is active, picks that dose's file and starts camera
 * capture. onActivityResult then rotates, scales and rewrites the capture off the UI thread and
 * queues its name in mDoseImages. The submit button is enabled only after a usable capture, and it
 * uploads every queued file.
 */
package com.draleren.ambassador.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.draleren.ambassador.R;
import com.draleren.ambassador.constants.Urls;
import com.draleren.ambassador.controllers.AmbassadorApp;
import com.draleren.ambassador.controllers.SessionManager;
import com.draleren.ambassador.datamodels.BaseModel;
import com.draleren.ambassador.datamodels.VaccinationDetails;
import com.draleren.ambassador.listeners.OnHttpRequestCompleted;
import com.draleren.ambassador.listeners.S3FileUploaded;
import com.draleren.ambassador.utils.UtilityMethods;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import needle.Needle;

import org.json.JSONException;
import org.json.JSONObject;

public class VaccinationActivity extends NavigationDrawerActivity {

    /**
     * Names (not paths) of captured files waiting for upload. Each dose has one fixed file name
     * and entries are deduplicated, so at most two distinct names build up and a retake of the
     * same dose adds nothing.
     */
    private final List<String> mDoseImages = new ArrayList<>();
    /**
     * Marks which dose the pending camera capture belongs to. The image click listeners set it,
     * and onActivityResult reads it and then clears it to choose the preview that shows the
     * result. When both flags are false, the result updates no preview.
     */
    private boolean isDose1 = false;
    private boolean isDose2 = false;
    private Button mSubmitBtn;
    private ImageView mDose1Iv, mDose2Iv;
    private TextView mDose1StatusReasonTv, mDose2StatusReasonTv,mVaccinationStatus;
    private ConstraintLayout mDose1Layout, mDose2Layout;
    /**
     * mImageFile is the capture target shared by takeDoseImages, the background processing in
     * onActivityResult and uploadImages. mDirectory is the upload directory, resolved once in
     * setViews.
     */
    private File mImageFile, mDirectory;
    private String dose1FileName, dose2FileName;
    private ImageView mDose1StatusIv, mDose2StatusIv;
    /**
     * Starts as an empty model and is replaced when the status response arrives. takeDoseImages
     * reads its first data entry to block recapture of accepted or pending doses.
     */
    private VaccinationDetails vaccinationDetails = new VaccinationDetails();
    /**
     * Dose selectors passed to takeDoseImages.
     */
    private static final int DOSE1 = 0;
    private static final int DOSE2 = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Attaches this screen's layout inside the container returned by getContentView instead of
        // calling setContentView.
        getLayoutInflater().inflate(R.layout.activity_vaccination_status, getContentView(), true);
        setActionToolbarHomeShow();
        setToolbarTitle(getString(R.string.vaccination_status));

        // Views and listeners are bound before the request below is sent, because its callback
        // writes into them.
        setViews();

        AmbassadorApp.getInstance().bindFileService(0);
        JSONObject object = new JSONObject();
        try {
            object.put("ambid", String.valueOf(SessionManager.INSTANCE.getAmbassadorId()));
            String url = Urls.VACCINATION_STATUS;
            // The response is parsed twice: first as BaseModel, only for the success flag and
            // message, then in setVaccinationData as VaccinationDetails. The progress bar is
            // hidden on both outcomes.
            AmbassadorApp.getInstance().httpJsonRequest(VaccinationActivity.this, url, object.toString(), new OnHttpRequestCompleted() {
                @Override
                public void onSuccess(String responseString, String requestJson) {
                    hideProgressBar();
                    BaseModel baseModel = new Gson().fromJson(responseString, BaseModel.class);
                    if (baseModel.getSuccess()) {
                        setVaccinationData(responseString);
                    } else {
                        UtilityMethods.showToast(VaccinationActivity.this, baseModel.getMsg());
                    }
                }

                @Override
                public void onFailure(String errorMessage, String requestJson) {
                    UtilityMethods.showToast(VaccinationActivity.this, errorMessage);
                    hideProgressBar();
                }
            }, 2);
        } catch (JSONException e) {
            // If building the request body fails, no request is sent and the screen keeps its
            // default views.
            e.printStackTrace();
        }

    }

    /**
     * Fills the dose previews and status rows from the first entry of the response's data list. A
     * missing or empty list leaves every view untouched.
     */
    private void setVaccinationData(String responseString) {
        vaccinationDetails = new Gson().fromJson(responseString, VaccinationDetails.class);
        if (vaccinationDetails != null && vaccinationDetails.getData() != null && vaccinationDetails.getData().size() > 0) {
            VaccinationDetails.Data vaccinationData = vaccinationDetails.getData().get(0);

            String dose1Url = vaccinationData.getDoseOneLink();
            String dose2Url = vaccinationData.getDoseTwoLink();

            // Both the memory and network caches are bypassed, so each load fetches the current
            // file at that link instead of an earlier copy.
            if (dose1Url != null)
                Picasso.get().load(dose1Url).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).into(mDose1Iv);
            if (dose2Url != null)
                Picasso.get().load(dose2Url).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).into(mDose2Iv);

            // Status matching ignores case. An accepted dose makes its layout non-clickable, while
            // pending and rejected keep it clickable. Any value other than the three listed leaves
            // the row as it was.
            if (vaccinationData.getDoseOneStatus() != null) {
                if (vaccinationData.getDoseOneStatus().equalsIgnoreCase("accept")) {
                    mDose1StatusIv.setImageDrawable(ContextCompat.getDrawable(VaccinationActivity.this, R.drawable.ic_tick_green));
                    mDose1StatusReasonTv.setText(R.string.status_accepted);
                    mDose1StatusReasonTv.setTextColor(ContextCompat.getColor(VaccinationActivity.this,R.color.accepted_text));
                    mDose1Layout.setClickable(false);
                } else if (vaccinationData.getDoseOneStatus().equalsIgnoreCase("pending")) {
                    mDose1StatusIv.setImageDrawable(ContextCompat.getDrawable(VaccinationActivity.this, R.drawable.ic_under_review));
                    mDose1StatusReasonTv.setText(R.string.status_pending_review);
                    mDose1StatusReasonTv.setTextColor(ContextCompat.getColor(VaccinationActivity.this,R.color.pending_text));
                    mDose1Layout.setClickable(true);
                } else if (vaccinationData.getDoseOneStatus().equalsIgnoreCase("reject")) {
                    mDose1StatusIv.setImageDrawable(ContextCompat.getDrawable(VaccinationActivity.this, R.drawable.ic_rejected));
                    mDose1StatusReasonTv.setText(R.string.status_rejected);
                    mDose1StatusReasonTv.setTextColor(ContextCompat.getColor(VaccinationActivity.this,R.color.rejected_text));
                    mDose1Layout.setClickable(true);
                }
            }
            // Same status mapping as above, applied to the second dose.
            if (vaccinationData.getDoseTwoStatus() != null) {
                if (vaccinationData.getDoseTwoStatus().equalsIgnoreCase("accept")) {
                    mDose2StatusIv.setImageDrawable(ContextCompat.getDrawable(VaccinationActivity.this, R.drawable.ic_tick_green));
                    mDose2StatusReasonTv.setText(R.string.status_accepted);
                    mDose2StatusReasonTv.setTextColor(ContextCompat.getColor(VaccinationActivity.this,R.color.accepted_text));
                    mDose2Layout.setClickable(false);
                } else if (vaccinationData.getDoseTwoStatus().equalsIgnoreCase("pending")) {
                    mDose2StatusIv.setImageDrawable(ContextCompat.getDrawable(VaccinationActivity.this, R.drawable.ic_under_review));
                    mDose2StatusReasonTv.setText(R.string.status_pending_review);
                    mDose2StatusReasonTv.setTextColor(ContextCompat.getColor(VaccinationActivity.this,R.color.pending_text));
                    mDose2Layout.setClickable(true);
                } else if (vaccinationData.getDoseTwoStatus().equalsIgnoreCase("reject")) {
                    mDose2StatusIv.setImageDrawable(ContextCompat.getDrawable(VaccinationActivity.this, R.drawable.ic_rejected));
                    mDose2StatusReasonTv.setText(R.string.status_rejected);
                    mDose2StatusReasonTv.setTextColor(ContextCompat.getColor(VaccinationActivity.this,R.color.rejected_text));
                    mDose2Layout.setClickable(true);
                }
            }
            // The overall status reuses the dose colours: not vaccinated takes the rejected
            // colour, partially vaccinated the pending colour and fully vaccinated the accepted
            // colour.
            if (vaccinationData.getVaccinationStatus() != null) {
                if (vaccinationData.getVaccinationStatus().equalsIgnoreCase("not_vaccinated")) {
                    mVaccinationStatus.setTextColor(ContextCompat.getColor(VaccinationActivity.this,R.color.rejected_text));
                    mVaccinationStatus.setText(getString(R.string.not_vaccinated));
                } else if (vaccinationData.getVaccinationStatus().equalsIgnoreCase("partially_vaccinated")) {
                    mVaccinationStatus.setTextColor(ContextCompat.getColor(VaccinationActivity.this,R.color.pending_text));
                    mVaccinationStatus.setText(getString(R.string.partially_vaccinated));
                } else if (vaccinationData.getVaccinationStatus().equalsIgnoreCase("fully_vaccinated")) {
                    mVaccinationStatus.setTextColor(ContextCompat.getColor(VaccinationActivity.this,R.color.accepted_text));
                    mVaccinationStatus.setText(getString(R.string.fully_vaccinated));
                }
            }
        }
    }

    /**
     * Resolves the upload directory and the two per-dose file names, binds the views and wires the
     * listeners. Both file names are formatted from string resources with the ambassador id, so a
     * given ambassador always writes to the same two files.
     */
    private void setViews() {
        mDirectory = UtilityMethods.getUploadDirectory(this);

        dose1FileName = getString(R.string.vaccination_dose1_fileName, String.valueOf(SessionManager.INSTANCE.getAmbassadorId()));
        dose2FileName = getString(R.string.vaccination_dose2_fileName, String.valueOf(SessionManager.INSTANCE.getAmbassadorId()));

        mDose1Iv = findViewById(R.id.layout_vaccination_status_dose1_iv);
        mDose2Iv = findViewById(R.id.layout_vaccination_status_dose2_iv);

        mDose1StatusIv = findViewById(R.id.dose1_status_iv);
        mDose2StatusIv = findViewById(R.id.dose2_status_iv);

        mDose1StatusReasonTv = findViewById(R.id.dose_1_label_reason);
        mDose2StatusReasonTv = findViewById(R.id.dose_2_label_reason);

        mDose1Layout = findViewById(R.id.layout_vaccination_status_dose1_layout);
        mDose2Layout = findViewById(R.id.layout_vaccination_status_dose2_layout);

        mVaccinationStatus = findViewById(R.id.vaccination_status_value_tv);

        mSubmitBtn = findViewById(R.id.submit_vaccination_status_btn);
        // Stays disabled until onActivityResult has stored at least one non-empty capture.
        mSubmitBtn.setEnabled(false);
        mSubmitBtn.setOnClickListener(x -> {
            UtilityMethods.showToast(VaccinationActivity.this, getString(R.string.uploading_text));
            uploadImages();
        });
        // Each dose image sets exactly one dose flag before starting capture, so the result lands
        // in the matching preview.
        mDose1Iv.setOnClickListener(x -> {
            isDose1 = true;
            isDose2 = false;
            takeDoseImages(DOSE1);
        });
        mDose2Iv.setOnClickListener(x -> {
            isDose1 = false;
            isDose2 = true;
            takeDoseImages(DOSE2);
        });
    }

    /**
     * Only request code 701 with RESULT_OK and a chosen target file is processed; any other result
     * is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 701 && resultCode == RESULT_OK && mImageFile != null) {
            // Decoding, rotating and scaling run on a background thread. If any step returns null,
            // processing stops with no preview and no message.
            Needle.onBackgroundThread()
                    .withThreadPoolSize(20).execute(() -> {
                try {
                    Bitmap outBitmap = BitmapFactory.decodeFile(mImageFile.getPath());
                    if (outBitmap != null) {
                        Bitmap rotatedBitmap = UtilityMethods.rotateImage(outBitmap, mImageFile.getPath());
                        if (rotatedBitmap != null) {
                            Bitmap actualImage = UtilityMethods.scaleImage(rotatedBitmap, mImageFile.getPath());
                            if (actualImage != null) {
                                // Overwrites the captured file with the rotated and scaled image
                                // as JPEG at quality 90, so the upload sends the processed image
                                // rather than the raw capture.
                                FileOutputStream outputStream =
                                        new FileOutputStream(mImageFile);
                                actualImage.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                                outputStream.close();

                                // View updates and shared-state changes return to the UI thread.
                                // If the file is empty after the rewrite, a recapture toast is
                                // shown and the flags and submit button stay unchanged.
                                runOnUiThread(() -> {
                                    if (mImageFile.length() > 0) {
                                        if(isDose1) {
                                            mDose1Iv.setImageBitmap(actualImage);
                                        }else if(isDose2) {
                                            mDose2Iv.setImageBitmap(actualImage);
                                        }
                                        // Deduplicated by name. Capturing dose 1 twice keeps one
                                        // entry, and the file on disk holds the latest image.
                                        if (!mDoseImages.contains(mImageFile.getName()))
                                            mDoseImages.add(mImageFile.getName());

                                        // Clearing both flags means a later result without a new
                                        // tap updates no preview.
                                        isDose1 = false;
                                        isDose2 = false;
                                        mSubmitBtn.setEnabled(true);
                                    } else {
                                        UtilityMethods.showToast(VaccinationActivity.this, getString(R.string.recapture_vehicle_image_text));
                                    }
                                });
                            }
                        }
                    }
                } catch (IOException e) {
                    // An IOException from opening or writing the file is only logged, and the
                    // preview stays as it was.
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * Starts a capture for one dose unless the first data entry already lists that dose as
     * accepted or pending; in that case a toast explains why and nothing is captured. For example,
     * with dose two at "Pending", tapping dose two shows the pending message, while dose one can
     * still be captured.
     */
    private void takeDoseImages(int dose) {

        if (dose == DOSE1) {
            if (vaccinationDetails.getData().size() > 0 && vaccinationDetails.getData().get(0).getDoseOneStatus() != null && vaccinationDetails.getData().get(0).getDoseOneStatus().equalsIgnoreCase("accept")) {
                UtilityMethods.showToast(VaccinationActivity.this,getString(R.string.certificate_approved));
                return;
            }
        } else if (dose == DOSE2) {
            if (vaccinationDetails.getData().size() > 0 && vaccinationDetails.getData().get(0).getDoseTwoStatus() != null && vaccinationDetails.getData().get(0).getDoseTwoStatus().equalsIgnoreCase("accept")) {
                UtilityMethods.showToast(VaccinationActivity.this,getString(R.string.certificate_approved));
                return;
            }
        }
        if (dose == DOSE1) {
            if (vaccinationDetails.getData().size() > 0 && vaccinationDetails.getData().get(0).getDoseOneStatus() != null && vaccinationDetails.getData().get(0).getDoseOneStatus().equalsIgnoreCase("pending")) {
                UtilityMethods.showToast(VaccinationActivity.this,getString(R.string.certificate_pending));
                return;
            }
        } else if (dose == DOSE2) {
            if (vaccinationDetails.getData().size() > 0 && vaccinationDetails.getData().get(0).getDoseTwoStatus() != null && vaccinationDetails.getData().get(0).getDoseTwoStatus().equalsIgnoreCase("pending")) {
                UtilityMethods.showToast(VaccinationActivity.this,getString(R.string.certificate_pending));
                return;
            }
        }


        // Installs a VM policy built with no detections, replacing any StrictMode VM checks that
        // were active before the file is handed to the capture flow.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // Without an upload directory, no file is chosen and no capture starts.
        if (mDirectory != null) {

            // Any selector other than DOSE1 maps to the dose-two file name.
            if(dose == DOSE1)
                mImageFile = new File(mDirectory, dose1FileName);
            else
                mImageFile = new File(mDirectory, dose2FileName);

            Log.i("image_path",mImageFile.getPath());
            // Hands the chosen file to the camera and storage permission helper. onActivityResult
            // later reads the same mImageFile field.
            UtilityMethods.requestCameraAndStoragePermission(this,mImageFile,true);

        }

    }

    /**
     * Uploads each queued file from the upload directory; a file that is empty on disk is deleted
     * instead of uploaded. Each file gets its own callback, so two queued doses can produce two
     * success dialogs or two error toasts.
     */
    private void uploadImages() {
        try {

            if (mDirectory.exists()) {
                for (int i = 0; i < mDoseImages.size(); i++) {
                    final File imageFile = new File(mDirectory, mDoseImages.get(i));
                    String data_file_name = imageFile.getName();
                    // The id is the token between the first and second underscores of the file
                    // name; for example, a name a_7_b.jpg gives 7. A name with no underscore
                    // throws here.
                    String ambassador_id = data_file_name.split("_")[1];
                    if (mImageFile.getName().contains(".jpg")) {
                        if (imageFile.length() > 0) {
                            // The folder path, the ambassador id and the file name are passed
                            // separately to the app-level S3 upload helper. Progress updates are
                            // ignored.
                            AmbassadorApp.getInstance().uploadFileToS3("ambassador-vaccination/stage",
                                    ambassador_id,data_file_name, imageFile, new S3FileUploaded() {
                                        @Override
                                        public void setProgress(int percentUploaded) {
                                        }

                                        @Override
                                        public void success() {
                                            // On success a dialog is shown, and its callback
                                            // finishes the activity.
                                            UtilityMethods.successDialog(VaccinationActivity.this, getString(R.string.image_uploaded_text), () -> {
                                                finish();
                                            });
                                        }

                                        @Override
                                        public void error() {
                                            UtilityMethods.showToast(VaccinationActivity.this, getString(R.string.not_uploaded_text));
                                        }
                                    },null);
                        } else {
                            imageFile.delete();
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Finishes explicitly after the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
