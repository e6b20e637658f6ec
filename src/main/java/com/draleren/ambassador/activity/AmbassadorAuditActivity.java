/*
 * Lets an ambassador take a photo for an audit, upload it, and then submit a comment with their
 * location. onCreate binds the file service and fixes the photo's file name. Tapping the preview
 * asks for permissions and opens the camera on that file, and onActivityResult shrinks and
 * rewrites the photo, shows it, and uploads it through AmbassadorApp. Only a successful upload
 * enables the submit button, whose confirmation dialog posts the ambassador id, coordinates and
 * comment as JSON and closes the screen when the server reports success. mImageFile and mSubmitBtn
 * carry the state between these steps.
 */
package com.draleren.ambassador.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.draleren.ambassador.R;
import com.draleren.ambassador.constants.Urls;
import com.draleren.ambassador.controllers.AmbassadorApp;
import com.draleren.ambassador.controllers.SessionManager;
import com.draleren.ambassador.datamodels.BaseModel;
import com.draleren.ambassador.listeners.OnHttpRequestCompleted;
import com.draleren.ambassador.listeners.S3FileUploaded;
import com.draleren.ambassador.utils.UtilityMethods;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AmbassadorAuditActivity extends NavigationDrawerActivity {

    private static final String TAG = "AmbassadorAuditActivity";

    private ImageView mAuditSelfieIv;
    private TextView mImageText;
    private Button mSubmitBtn;
    /**
     * Target of the current capture. It is set when the preview is tapped and read again by
     * onActivityResult and by the upload callbacks, so it links the camera launch to its result.
     */
    private File mImageFile;
    private EditText mAddComments;
    /**
     * Built once in onCreate, so every capture within one instance of the activity uses the same
     * name and overwrites the previous file.
     */
    private String mAuditFileName;
    Intent intent;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set content of navigation activity
        getLayoutInflater().inflate(R.layout.activity_ambassador_audit, getContentView(), true);

        // Set action toolbar options to show
        setActionToolbarHomeShow();

        // Set title of toolbar
        setToolbarTitle(getString(R.string.audit_lbl));

        mAddComments = findViewById(R.id.activity_audit_comment_etv);

        setViews();

        // bind service
        AmbassadorApp.getInstance().bindFileService(0);

        Date date = Calendar.getInstance().getTime();
        // The pattern gives the date, a colon, then hours, minutes and seconds as six digits with
        // no separators. The split that derives parentRefId in onActivityResult cuts at a colon.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd:HHmmss");
        String ambassadorNo = String.valueOf(SessionManager.INSTANCE.getAmbassadorId());
        mAuditFileName = getString(R.string.audit_ambassador_name, ambassadorNo, dateFormat.format(date));
    }

    /**
     * Initializing views and setting click listeners
     */
    private void setViews() {
        mSubmitBtn = findViewById(R.id.activity_ambassador_audit_btn);
        // Submit stays disabled until the S3 upload of a photo reports success, so an audit cannot
        // be sent before a photo has been uploaded.
        mSubmitBtn.setEnabled(false);
        View layout = findViewById(R.id.activity_audit_ambassador_layout);
        mAuditSelfieIv = layout.findViewById(R.id.activity_ambassador_audit_iv);
        mAuditSelfieIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the process-wide VM policy with one that enables no checks. It stays in
                // effect for the rest of the process, not only for this camera launch.
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());

                // get image directory
                File imageDirectory = UtilityMethods.getUploadDirectory(AmbassadorAuditActivity.this);
                // When no upload directory is available the tap does nothing: no file is created
                // and the camera is not opened.
                if (imageDirectory != null) {
                    // create new file to upload image
                    mImageFile = new File(imageDirectory, mAuditFileName);

                    Log.i("image_path", mImageFile.getPath());

                    // request permission and open camera
                    UtilityMethods.requestCameraAndStoragePermission(AmbassadorAuditActivity.this, mImageFile, true, true);
                }
            }
        });

        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A comment that fails checkNotNull never reaches the dialog; the else branch only
                // shows a toast asking for comments.
                if (UtilityMethods.checkNotNull(mAddComments.getText().toString())) {

                    // Create alert dialog to ask user to confirm submission of audit
                    AlertDialog.Builder builder = new AlertDialog.Builder(AmbassadorAuditActivity.this);
                    builder.setMessage(getString(R.string.confirm_text));
                    builder.setPositiveButton(getText(R.string.yes_lbl), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, int which) {
                            JSONObject jsonBody = new JSONObject();
                            try {
                                jsonBody.put("amb_id", SessionManager.INSTANCE.getAmbassadorId());
                                // The coordinates are whatever AmbassadorApp last stored in its
                                // static fields at the moment the user confirms, not values
                                // captured with the photo.
                                jsonBody.put("latitude", AmbassadorApp.mLatitude);
                                jsonBody.put("longitude", AmbassadorApp.mLongitude);
                                jsonBody.put("comment", mAddComments.getText().toString());
                                // The progress bar is shown before the request is sent, and both
                                // callbacks hide it again.
                                showProgressBar();
                                // make http request to submit audit
                                AmbassadorApp.getInstance().httpJsonRequest(AmbassadorAuditActivity.this, Urls.REQUEST_AUDIT, jsonBody.toString(), new OnHttpRequestCompleted() {
                                    @Override
                                    public void onFailure(String error, String singleUseToken) {
                                        // show error to user
                                        UtilityMethods.showToast(AmbassadorAuditActivity.this, error);
                                        hideProgressBar();
                                    }

                                    @Override
                                    public void onSuccess(String jsonResponse, String singleUseToken) {
                                        hideProgressBar();
                                        // parse jsonResponse to BaseModel object
                                        Gson gson = new Gson();
                                        // On success the dialog is cancelled and the activity
                                        // finishes. Otherwise the server's message is shown and
                                        // the screen stays open so the user can submit again.
                                        BaseModel base = gson.fromJson(jsonResponse, BaseModel.class);

                                        // check success of response
                                        if (base.getSuccess()) {
                                            //close dialog
                                            dialog.cancel();

                                            // close current activity
                                            finish();
                                        } else {
                                            UtilityMethods.showToast(AmbassadorAuditActivity.this, base.getMsg());
                                        }
                                    }
                                },2);

                            } catch (JSONException e) {
                                e.printStackTrace();

                            }
                        }
                    });
                    builder.setNegativeButton(getText(R.string.no_lbl), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, final int which) {
                            // close dialog
                            dialog.cancel();
                        }
                    });

                    // show alert dialog
                    builder.create().show();
                }
                else{
                    UtilityMethods.showToast(AmbassadorAuditActivity.this,getString(R.string.enter_comments));
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 701 is the camera request code
        if (requestCode == 701 && resultCode == Activity.RESULT_OK) {
            try {
                // mImageFile is only set by the preview tap. If it is null, a camera result is
                // ignored.
                if (mImageFile != null) {
                    // create bitmap using image path
                    Bitmap bitmap = BitmapFactory.decodeFile(mImageFile.getPath());
                    if (bitmap != null) {
                        // rotate image
                        bitmap = UtilityMethods.rotateImage(bitmap, mImageFile.getPath());
                        if (bitmap != null) {
                            // scale bitmap to save it in low resolution
                            bitmap = Bitmap.createScaledBitmap(bitmap, 480, 800, true);
                            if (bitmap != null) {
                                // create new file output stream to write image in file
                                FileOutputStream fileOutputStream = new FileOutputStream(mImageFile);
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);

                                // set bitmap to image view
                                mAuditSelfieIv.setImageBitmap(bitmap);

                                // hide text view on image
                                mImageText = findViewById(R.id.activity_imageview_tv);
                                mImageText.setVisibility(View.GONE);

                                // show message to inform user that image will be uploaded
                                UtilityMethods.showToast(AmbassadorAuditActivity.this, getString(R.string.uploading_text));

                                // set parentRefId

                                String parentRefId = mImageFile.getName().split("\\.")[0].split("_")[2].split(":")[0];

                                // parentRefId takes the name up to its first dot, then the third
                                // underscore-separated part, then the text before its first colon.
                                // A name shaped like a_b_c:d.jpg gives c. A name with fewer than
                                // three underscore parts throws ArrayIndexOutOfBoundsException out
                                // of this method, since only FileNotFoundException is caught.
                                AmbassadorApp.getInstance().uploadFileToS3("audit-ambassador", parentRefId, mImageFile.getName(), mImageFile, new S3FileUploaded() {
                                    @Override
                                    public void success() {
                                        // display message to user to inform user that image has been uploaded
                                        UtilityMethods.showToast(AmbassadorAuditActivity.this, getString(R.string.image_uploaded_text));
                                        // Enabling submit here is the only way the audit can be
                                        // sent. The local copy is deleted once the upload
                                        // succeeds.
                                        mSubmitBtn.setEnabled(true);
                                        // delete image file
                                        mImageFile.delete();
                                    }

                                    // The user is asked to recapture only when the file is empty.
                                    // Any other upload error shows nothing, and submit stays
                                    // disabled.
                                    @Override
                                    public void error() {
                                        // check image file has content
                                        if (mImageFile.length() <= 0) {
                                            // display toast to user to recapture image
                                            UtilityMethods.showToast(AmbassadorAuditActivity.this, getString(R.string.recapture_image_text));
                                        }
                                    }

                                    @Override
                                    public void setProgress(final int progress) {
                                    }
                                }, null);
                            }
                        }
                    }
                }

            } catch (FileNotFoundException e) {
                // Raised when the file cannot be opened for writing. The preview, the toast and
                // the upload are then all skipped.
                e.printStackTrace();
            }
        }
    }
}
