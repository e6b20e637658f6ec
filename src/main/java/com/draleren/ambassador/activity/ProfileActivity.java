/*
 * Shows the signed-in ambassador's profile and lets them manage their driving licence images and
 * app language. onCreate inflates the layout into the drawer content, binds views in setViews,
 * then fetches the profile JSON; setProfileData fills the text views and picks any server-side
 * licence files. A licence image flows from openDialog, which chooses the target file, through the
 * permission helpers to onActivityResult, which decodes, rotates, scales and writes it to the
 * internal file and an upload copy. The licence file names and mDialog are shared state: showDL or
 * setProfileData must set the names before openDialog or deleteDl use them, and onBackPressed
 * closes whichever dialog mDialog holds. Language change runs getLanguage, then setLanguageData,
 * then selectLanguage, which saves the choice, posts it and offers a restart.
 */
package com.draleren.ambassador.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import com.google.gson.Gson;
import com.draleren.ambassador.R;
import com.draleren.ambassador.constants.Urls;
import com.draleren.ambassador.controllers.AmbassadorApp;
import com.draleren.ambassador.controllers.SessionManager;
import com.draleren.ambassador.datamodels.BaseModel;
import com.draleren.ambassador.datamodels.Languages;
import com.draleren.ambassador.datamodels.Profile;
import com.draleren.ambassador.listeners.OnHttpRequestCompleted;
import com.draleren.ambassador.utils.UtilityMethods;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends NavigationDrawerActivity {
    private static final String TAG = "ProfileActivity";

    /**
     * Kept so anonymous listeners and callbacks can pass the activity, because inside them `this`
     * is the listener object.
     */
    private Activity mActivity = this;

    /**
     * Bound only when showDL builds the licence dialog, so these stay null until that dialog has
     * been shown once.
     */
    private ImageView mFrontDlIv, mDeleteFrontDlIv;
    private ImageView mBackDlIv, mDeleteBackDlIv;

    /**
     * Holds whichever full-screen dialog showDL or showID built most recently; onBackPressed
     * cancels it and clears it.
     */
    private Dialog mDialog;
    /**
     * The file chosen in openDialog as the target for a new licence image; onActivityResult writes
     * to it and uses its path to tell front from back.
     */
    private File mImageFile;
    /**
     * Formatted from string resources with the ambassador id; set in showDL and, when the profile
     * has documents, in setProfileData.
     */
    private String frontDlFileName, backDlFileName;
    /**
     * Files derived from the server document list (type 1 front, type 2 back); showDL falls back
     * to them when no local licence file exists.
     */
    private File frontDlFile, backDlFile;

    private TextView mShiftTypeTv, mShiftTimingsTv;

    /**
     * Null until the profile request succeeds; showID checks it before filling the ID card.
     */
    private Profile.Data mProfileDetails;

    private TextView mBankNameEtv, mIfscCodeEtv, mAccountNoEtv;
    private TextView mRatingTv, mAddressTv, mPhoneTv, mRegionTv, mVaccinationStatus;
    private TextView mCompanyNameTv, mTeamLeaderNameTv, mTeamLeaderPhoneTv;
    private TextView mJoiningDateTv, mWeekOffsTv;
    private ConstraintLayout mProfessionalDetailsLayout;

    private boolean mReload;

    /**
     * Scheme prefix joined to the team leader's number to build the dial URI.
     */
    private static final String ACTION_TEL = "tel:";

    /**
     * Flipper inside the ID card dialog, replaced each time showID runs.
     */
    private ViewFlipper mViewFlipper;

    /**
     * Initializes the views.
     *
     * @param savedInstanceState for saveInstanceState.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Attaches the profile layout to the drawer activity's content view; the findViewById
        // calls in setViews depend on this running first.
        getLayoutInflater().inflate(R.layout.activity_profile, getContentView(), true);

        setActionToolbarHomeShow();
        setToolbarTitle(getString(R.string.profile_lbl));

        // Views must be bound before the request below, because its success callback writes
        // straight into these fields.
        setViews();

        showProgressBar();
        // The request URL is a format string filled with the session's ambassador id.
        String url = String.format(Urls.REQUEST_PROFILE, SessionManager.INSTANCE.getAmbassadorId());
        AmbassadorApp.getInstance().httpJsonRequest(mActivity, url, null, new OnHttpRequestCompleted() {
            @Override
            public void onSuccess(String response, String apiCode) {
                hideProgressBar();
                Gson gson = new Gson();
                BaseModel baseModel = gson.fromJson(response, BaseModel.class);
                // The response is parsed once as BaseModel only to read the success flag and
                // message; setProfileData parses the same text again as Profile.
                if (baseModel.getSuccess()) {
                    setProfileData(response);
                } else {
                    UtilityMethods.showToast(mActivity, baseModel.getMsg());
                }
            }

            @Override
            public void onFailure(String errorResponse, String apiCode) {
                // The error text from the request layer is shown to the user as-is.
                UtilityMethods.showToast(ProfileActivity.this, errorResponse);
                hideProgressBar();
            }
        }, 1);


        // Asks for camera and storage access up front with no target file, so capture works later
        // from openDialog.
        UtilityMethods.requestCameraAndStoragePermission(this, null, false);

        startEndShiftTimer(mActivity);
        startNextDayAttendanceTimer(this);
        showbirthdayDialog(mActivity);
    }

    /**
     * Parses the response as Profile and copies it into the views; fields that fail checkNotNull
     * show the dash string instead.
     */
    private void setProfileData(String response) {

        Gson gson = new Gson();
        Profile profileDetails = gson.fromJson(response, Profile.class);

        // Nothing is changed when the data block is missing, so the views keep their layout
        // defaults and mProfileDetails stays as before.
        if (profileDetails != null && profileDetails.getData() != null) {
            mProfileDetails = profileDetails.getData();

            if (mProfileDetails != null) {
                mBankNameEtv.setText(UtilityMethods.checkNotNull(mProfileDetails.getBankName()) ? mProfileDetails.getBankName(): getString(R.string.dash));
                mIfscCodeEtv.setText(UtilityMethods.checkNotNull(mProfileDetails.getBankUuid()) ? mProfileDetails.getBankUuid(): getString(R.string.dash));
                mAccountNoEtv.setText(UtilityMethods.checkNotNull(mProfileDetails.getBankAccountNo()) ? mProfileDetails.getBankAccountNo(): getString(R.string.dash));
            }

            // The phone number comes from the session, not from the profile response.
            mPhoneTv.setText(SessionManager.INSTANCE.getUserMobile());
            mRatingTv.setText(String.valueOf(mProfileDetails.getAmbRating()));
            mAddressTv.setText(mProfileDetails.getAddress());

            String vaccinationStatus = mProfileDetails.getVaccinationStatus();
            mVaccinationStatus.setText(mProfileDetails.getVaccinationStatus());
            // Visibility follows a session flag, independent of whether the profile carries a
            // status at all.
            boolean isVaccinationStatusEnabled = SessionManager.INSTANCE.getShowVaccinationStatus();
            if (isVaccinationStatusEnabled) {
                mVaccinationStatus.setVisibility(View.VISIBLE);
            } else {
                mVaccinationStatus.setVisibility(View.GONE);
            }
            // Colour is chosen by substring match against localized strings, tested in order
            // fully, partially, not; the first match wins, and a status matching none keeps the
            // layout's default colour.
            if (vaccinationStatus != null) {
                if (vaccinationStatus.contains(getString(R.string.fully_vaccinated))) {
                    mVaccinationStatus.setTextColor(ContextCompat.getColor(this, R.color.accepted_text));
                } else if (vaccinationStatus.contains(getString(R.string.partially_vaccinated))) {
                    mVaccinationStatus.setTextColor(ContextCompat.getColor(this, R.color.pending_text));
                } else if (vaccinationStatus.contains(getString(R.string.not_vaccinated))) {
                    mVaccinationStatus.setTextColor(ContextCompat.getColor(this, R.color.rejected_text));
                }
            }

            mCompanyNameTv.setText(UtilityMethods.checkNotNull(mProfileDetails.getCompanyName()) ? mProfileDetails.getCompanyName() : getString(R.string.dash));
            mTeamLeaderNameTv.setText(UtilityMethods.checkNotNull(mProfileDetails.getTeamLeadName()) ? mProfileDetails.getTeamLeadName() : getString(R.string.dash));
            mTeamLeaderPhoneTv.setText(UtilityMethods.checkNotNull(mProfileDetails.getTeamLeadMobile()) ? mProfileDetails.getTeamLeadMobile() : getString(R.string.dash));

            mJoiningDateTv.setText(UtilityMethods.checkNotNull(mProfileDetails.getJoiningDate()) ? mProfileDetails.getJoiningDate() : getString(R.string.dash));
            mWeekOffsTv.setText(UtilityMethods.checkNotNull(mProfileDetails.getWeekOff()) ? mProfileDetails.getWeekOff() : getString(R.string.dash));

            mShiftTypeTv.setText(UtilityMethods.checkNotNull(mProfileDetails.getShiftType()) ? mProfileDetails.getShiftType() : getString(R.string.dash));
            // Both times go through one formatted string resource, so a missing start or end time
            // is passed to the format as null.
            mShiftTimingsTv.setText(getString(R.string.shift_text, mProfileDetails.getStartTime(), mProfileDetails.getEndTime()));
            mRegionTv.setText(mProfileDetails.getHomeRegion());

            if (mProfileDetails != null && mProfileDetails.getDocument() != null && mProfileDetails.getDocument().size() > 0) {
                ArrayList<Profile.Data.Document> documentList = mProfileDetails.getDocument();
                // The same names are rebuilt in showDL; they are set here too so the server
                // document files line up with the local names.
                frontDlFileName = getString(R.string.driving_license_front_fileName, String.valueOf(SessionManager.INSTANCE.getAmbassadorId()));
                backDlFileName = getString(R.string.driving_license_back_fileName, String.valueOf(SessionManager.INSTANCE.getAmbassadorId()));
                // No break in the loop, so if several documents share a type the last one in the
                // list decides the file used.
                for (int i = 0; i < documentList.size(); i++) {
                    if (documentList.get(i).getType() == 1) {
                        frontDlFile = UtilityMethods.getImageFile(frontDlFileName, documentList.get(i).getName(), this);
                    }
                    if (documentList.get(i).getType() == 2) {
                        backDlFile = UtilityMethods.getImageFile(backDlFileName, documentList.get(i).getName(), this);
                    }
                }
            }
        }
    }

    /**
     * Initializes all the views.
     */
    private void setViews() {

        // dlArrowIv and languageArrowIv are looked up here but not used by the listeners below.
        final ImageView arrowIv = findViewById(R.id.id_arrow_iv);
        final ImageView dlArrowIv = findViewById(R.id.activity_profile_dl_arrow_iv);
        final ImageView languageArrowIv = findViewById(R.id.languageSettingsArrowiv);
        final ImageView bankDetailsArrowIv = findViewById(R.id.bank_details_arrow_iv);
        final ImageView professionalArrowIv = findViewById(R.id.professional_arrow_iv);

        final TextView ambNameTv = findViewById(R.id.amb_name_tv);
        ambNameTv.setText(SessionManager.INSTANCE.getAmbassadorName());

        ImageView ambImageIv = findViewById(R.id.amb_image_iv);

        RoundedBitmapDrawable roundBitmap = null;

        // A locally stored image path takes priority; only if it is missing, unreadable or cannot
        // be rounded does the screen fall back to the remote URL.
        if (SessionManager.INSTANCE.getAmbImagePath() != null) {
            File imageFile = new File(SessionManager.INSTANCE.getAmbImagePath());
            if (imageFile.exists()) {
                roundBitmap = UtilityMethods.getRoundBitmapFromPath(mActivity, imageFile.getPath());
            }
        }
        if (roundBitmap != null) {
            ambImageIv.setImageDrawable(roundBitmap);
        } else {
            setProfileImage(ambImageIv);
        }

        mBankNameEtv = findViewById(R.id.activity_profile_details_bank_name_etv);
        mIfscCodeEtv = findViewById(R.id.activity_profile_ifsc_code_etv);
        mAccountNoEtv = findViewById(R.id.activity_profile_account_no_etv);

        mRatingTv = findViewById(R.id.amb_rating_tv);
        mAddressTv = findViewById(R.id.amb_address_tv);
        mPhoneTv = findViewById(R.id.amb_phone_tv);

        mProfessionalDetailsLayout = findViewById(R.id.professional_details_layout);
        mCompanyNameTv = findViewById(R.id.company_name_tv);
        mTeamLeaderNameTv = findViewById(R.id.team_leader_name_tv);
        mTeamLeaderPhoneTv = findViewById(R.id.team_leader_phone_tv);

        mJoiningDateTv = findViewById(R.id.joining_date_tv);
        mWeekOffsTv = findViewById(R.id.week_offs_tv);

        mShiftTypeTv = findViewById(R.id.shift_type_tv);
        mShiftTimingsTv = findViewById(R.id.shift_timings_tv);

        mAddressTv = findViewById(R.id.amb_address_tv);
        mRegionTv = findViewById(R.id.home_region_tv);

        mVaccinationStatus = findViewById(R.id.amb_vaccination_status);

        // Opens the dialer with the number shown in the view; ACTION_DIAL only pre-fills the
        // number and does not place the call.
        mTeamLeaderPhoneTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read at click time, so it reflects whatever setProfileData last
                // wrote, including the dash fallback.
                if (UtilityMethods.checkNotNull(mTeamLeaderPhoneTv.getText().toString())) {
                    String phoneNumber = ACTION_TEL + mTeamLeaderPhoneTv.getText().toString();
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(phoneNumber));
                    startActivity(callIntent);
                }

            }
        });

        final ConstraintLayout bankDetailsInfoLayout = findViewById(R.id.activity_profile_bank_details_info_layout);
        // Tapping the header toggles the bank details panel between GONE and VISIBLE and swaps the
        // arrow to match.
        findViewById(R.id.activity_profile_bank_details_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bankDetailsInfoLayout.getVisibility() == View.GONE) {
                    bankDetailsInfoLayout.setVisibility(View.VISIBLE);
                    bankDetailsArrowIv.setImageDrawable(getDrawable(R.drawable.ic_arrow_up_24));
                } else {
                    bankDetailsInfoLayout.setVisibility(View.GONE);
                    bankDetailsArrowIv.setImageDrawable(getDrawable(R.drawable.ic_arrow_down_24));
                }
            }
        });


        // Same toggle pattern as the bank panel, for the professional details block.
        findViewById(R.id.professional_details_title_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mProfessionalDetailsLayout.getVisibility() == View.GONE) {
                    mProfessionalDetailsLayout.setVisibility(View.VISIBLE);
                    professionalArrowIv.setImageDrawable(getDrawable(R.drawable.ic_arrow_up_24));
                } else {
                    mProfessionalDetailsLayout.setVisibility(View.GONE);
                    professionalArrowIv.setImageDrawable(getDrawable(R.drawable.ic_arrow_down_24));
                }
            }
        });

        // Sessions flagged as ASP never see the bank details card.
        if (SessionManager.INSTANCE.getIsAsp()) {
            findViewById(R.id.activity_profile_bank_details_cv).setVisibility(View.GONE);
        }
    }

    /**
     * Loads the session's remote image into the given view and rounds it; when the URL fails
     * checkNotNull the view is left untouched.
     */
    private void setProfileImage(final ImageView ambIv) {
        if (UtilityMethods.checkNotNull(SessionManager.INSTANCE.getAmbImageUrl())) {
            Picasso.get().load(SessionManager.INSTANCE.getAmbImageUrl()).into(new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    // A rounded drawable is only set for a non-null bitmap; a null bitmap leaves
                    // the previous image in place.
                    if (bitmap != null) {
                        RoundedBitmapDrawable roundBitmap = UtilityMethods.getRoundBitmap(mActivity, bitmap);
                        ambIv.setImageDrawable(roundBitmap);
                    }
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    // Any load error replaces the image with the default account icon.
                    ambIv.setImageResource(R.drawable.ic_account_circle_white_48px);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            });
        }
    }


    /**
     * Show Driving License Dialog.
     */
    public void showDL(View view) {

        // Full-screen and not cancelable, so the dialog closes through its back button or
        // onBackPressed.
        mDialog = new Dialog(this, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        mDialog.setCancelable(false);

        LayoutInflater inflater = LayoutInflater.from(this);
        View contentView = inflater.inflate(R.layout.driving_license_dialog_layout, null);
        mDialog.setContentView(contentView);

        mFrontDlIv = contentView.findViewById(R.id.layout_driving_license_front_iv);

        TextView titleIdTv = contentView.findViewById(R.id.layout_id_title_tv);
        titleIdTv.setText(getText(R.string.driving_license_lbl));

        File mInternalDir = UtilityMethods.getInternalDirectory(this);

        // Names are rebuilt here so openDialog and deleteDl can use them even when the profile
        // response carried no documents.
        frontDlFileName = getString(R.string.driving_license_front_fileName, String.valueOf(SessionManager.INSTANCE.getAmbassadorId()));
        backDlFileName = getString(R.string.driving_license_back_fileName, String.valueOf(SessionManager.INSTANCE.getAmbassadorId()));

        final File mFrontDriving = new File(mInternalDir, frontDlFileName);
        final File mBackDriving = new File(mInternalDir, backDlFileName);

        mFrontDlIv = contentView.findViewById(R.id.layout_driving_license_front_iv);
        mDeleteFrontDlIv = contentView.findViewById(R.id.layout_driving_license_front_delete_iv);

        // A local file saved on this device wins over the file from the server list; the delete
        // icon appears whenever either is shown.
        if (mFrontDriving.exists()) {
            mFrontDlIv.setImageURI(Uri.parse(mFrontDriving.getPath()));
            mDeleteFrontDlIv.setVisibility(View.VISIBLE);
        } else if (frontDlFile != null) {
            mFrontDlIv.setImageURI(Uri.parse(frontDlFile.getPath()));
            mDeleteFrontDlIv.setVisibility(View.VISIBLE);
        }

        mBackDlIv = contentView.findViewById(R.id.layout_driving_license_back_iv);
        mDeleteBackDlIv = contentView.findViewById(R.id.layout_driving_license_back_delete_iv);

        // Back side follows the same priority: local file first, then the server document file.
        if (mBackDriving.exists()) {
            mBackDlIv.setImageURI(Uri.parse(mBackDriving.getPath()));
            mDeleteBackDlIv.setVisibility(View.VISIBLE);
        } else if (backDlFile != null) {
            mBackDlIv.setImageURI(Uri.parse(backDlFile.getPath()));
            mDeleteBackDlIv.setVisibility(View.VISIBLE);
        }

        contentView.findViewById(R.id.layout_id_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog != null) {
                    mDialog.cancel();
                }
            }
        });

        // Both delete icons go through confirmDialog, which forwards the clicked view so deleteDl
        // can tell front from back by its id.
        mDeleteFrontDlIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog(v);
            }
        });

        mDeleteBackDlIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog(v);
            }
        });

        mDialog.show();
    }

    /**
     * Asks for confirmation and, on the positive button, calls deleteDl with the original icon
     * view, not the dialog button.
     */
    private void confirmDialog(final View v) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.are_you_sure_text));
        builder.setPositiveButton(getText(R.string.delete_lbl), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteDl(v);
            }
        });

        builder.setNegativeButton(getText(R.string.cancel_lbl), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * Opens Dialog for selecting Camera or Gallery.
     *
     * @param view to get the Id.
     */
    public void openDialog(final View view) {

        // A VmPolicy built from an empty builder enables no checks, so this replaces any VM policy
        // set earlier for the rest of the process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        File mInternalDir = UtilityMethods.getInternalDirectory(this);
        if (mInternalDir != null) {
            // Only the front image or front camera icon map to the front file; every other view id
            // selects the back file.
            if (view.getId() == R.id.layout_driving_license_front_iv || view.getId() == R.id.layout_driving_license_front_camera_iv) {
                mImageFile = new File(mInternalDir, frontDlFileName);
            } else {
                mImageFile = new File(mInternalDir, backDlFileName);
            }
            Log.i("image_path", mImageFile.getPath());
            // Items are later matched by their label text rather than by index, so the three
            // labels must stay distinct.
            final CharSequence[] items = {getString(R.string.take_photo_lbl), getString(R.string.choose_gallery_lbl), getString(R.string.cancel_lbl)};

            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(R.string.add_photo_lbl);
            alertDialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (items[which].equals(getString(R.string.take_photo_lbl))) {
                        // The capture path gets mImageFile and true; the result is read back in
                        // onActivityResult from that same file.
                        UtilityMethods.requestCameraAndStoragePermission(mActivity, mImageFile, true);

                    } else if (items[which].equals(getString(R.string.choose_gallery_lbl))) {
                        UtilityMethods.requestReadWriteExternalStorage(mActivity, true);
                    } else if (items[which].equals(getString(R.string.cancel_lbl))) {
                        dialog.dismiss();
                    }
                }
            });
            alertDialogBuilder.show();
        }
    }

    /**
     * Handles the capture and gallery results; needs mImageFile from openDialog and the image
     * views from showDL.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored and leave both the file and the views unchanged.
        if (resultCode == RESULT_OK) {
            try {
                if (mImageFile != null) {

                    Bitmap bitmap = null;
                    // The 701 result is read from the file at mImageFile, the 702 result from the
                    // content URI in the returned intent; any other code leaves bitmap null so
                    // nothing is written.
                    if (requestCode == 701) {
                        //Camera
                        bitmap = BitmapFactory.decodeFile(mImageFile.getPath());
                    } else if (requestCode == 702) {
                        //Gallery
                        bitmap = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), data.getData());
                    }
                    if (bitmap != null) {
                        // Rotation and scaling both take mImageFile's path; each step can return
                        // null, which stops the save.
                        bitmap = UtilityMethods.rotateImage(bitmap, mImageFile.getPath());

                        if (bitmap != null) {
                            bitmap = UtilityMethods.scaleImage(bitmap, mImageFile.getPath());

                            if (bitmap != null) {
                                FileOutputStream fOut;
                                String imagefileName;

                                // The processed bitmap overwrites mImageFile as JPEG at quality
                                // 90.
                                fOut = new FileOutputStream(mImageFile);
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);

                                // Front or back is decided by whether the target path contains the
                                // front file name set in openDialog.
                                if (mImageFile.getPath().contains(frontDlFileName)) {
                                    // Clearing the URI first forces the ImageView to reload, since
                                    // it skips setImageURI when given the same URI it already
                                    // shows.
                                    mFrontDlIv.setImageURI(null);
                                    mFrontDlIv.setImageURI(Uri.parse(mImageFile.getPath()));
                                    mDeleteFrontDlIv.setVisibility(View.VISIBLE);
                                    imagefileName = frontDlFileName;
                                } else {
                                    mBackDlIv.setImageURI(null);
                                    mBackDlIv.setImageURI(Uri.parse(mImageFile.getPath()));
                                    mDeleteBackDlIv.setVisibility(View.VISIBLE);
                                    imagefileName = backDlFileName;
                                }

                                // A second copy with the same file name goes into the upload
                                // directory; it is skipped when that directory is null.
                                File directory = UtilityMethods.getUploadDirectory(mActivity);
                                if (directory != null) {
                                    File uploadFile = new File(directory, imagefileName);

                                    fOut = new FileOutputStream(uploadFile);
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
                                    fOut.flush();
                                    fOut.close();
                                }

                            }
                        }
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the full-screen ID card dialog from the session and the loaded profile and lets the
     * user flip between its faces.
     */
    public void showID(View view) {

        mDialog = new Dialog(this, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        mDialog.setCancelable(false);
        LayoutInflater inflater = LayoutInflater.from(this);
        View contentView = inflater.inflate(R.layout.id_layout, null);
        mDialog.setContentView(contentView);

        ImageView idIv = contentView.findViewById(R.id.layout_id_iv);
        // The ID photo always comes from the remote URL, unlike the header image, which prefers
        // the local file.
        setProfileImage(idIv);

        TextView nameTv = contentView.findViewById(R.id.layout_id_name_tv);
        TextView bloodGroupTv = contentView.findViewById(R.id.layout_id_blood_group_tv);
        TextView emergencyNoTv = contentView.findViewById(R.id.layout_id_emergency_no_tv);

        TextView ambIdTv = contentView.findViewById(R.id.layout_id_emp_id_tv);

        TextView addressTv = contentView.findViewById(R.id.layout_id_address_tv);
        TextView phoneTv = contentView.findViewById(R.id.layout_id_phone_tv);
        TextView entityNameTv = contentView.findViewById(R.id.layout_entity_name_tv);

        // Before the profile request succeeds these views keep their layout text; only the
        // ambassador id is filled regardless.
        if (mProfileDetails != null) {
            nameTv.setText(mProfileDetails.getAmbName());
            bloodGroupTv.setText(mProfileDetails.getBloodGroup());
            emergencyNoTv.setText(mProfileDetails.getEmergencyNumber());
            addressTv.setText(mProfileDetails.getNorthAddress());
            phoneTv.setText(getString(R.string.north_phone_no, mProfileDetails.getSupportNumber()));
            entityNameTv.setText(mProfileDetails.getEntityName());
        }

        ambIdTv.setText(String.valueOf(SessionManager.INSTANCE.getAmbassadorId()));

        Animation animationLeftIn = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
        Animation animationRightOut = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);

        mViewFlipper = contentView.findViewById(R.id.layout_id_vf);

        mViewFlipper.setInAnimation(animationLeftIn);
        mViewFlipper.setOutAnimation(animationRightOut);

        // Both faces call showNext, so a tap on either shows the next child, wrapping after the
        // last.
        contentView.findViewById(R.id.layout_id_front).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewFlipper.setFlipInterval(200);
                mViewFlipper.showNext();
            }
        });


        contentView.findViewById(R.id.layout_id_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewFlipper.setFlipInterval(200);
                mViewFlipper.showNext();
            }
        });

        contentView.findViewById(R.id.layout_id_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog != null) {
                    mDialog.cancel();
                }
            }
        });

        mDialog.show();
    }

    /**
     * Removes only the local file in the internal directory; when the dialog was showing the
     * server document file instead, no local file exists and the view stays as it is.
     */
    public void deleteDl(View view) {
        File directory = UtilityMethods.getInternalDirectory(this);

        if (view.getId() == R.id.layout_driving_license_front_delete_iv) {
            File file = new File(directory, frontDlFileName);
            if (file.exists()) {
                boolean isDeleted = file.delete();
                // The image is cleared and the delete icon hidden only after a successful delete,
                // so a failed delete leaves the dialog unchanged.
                if (isDeleted) {
                    mFrontDlIv.setImageURI(null);
                    mDeleteFrontDlIv.setVisibility(View.GONE);
                }
            }
        } else {
            File file = new File(directory, backDlFileName);
            if (file.exists()) {
                boolean isDeleted = file.delete();
                if (isDeleted) {
                    mBackDlIv.setImageURI(null);
                    mDeleteBackDlIv.setVisibility(View.GONE);
                }
            }
        }


    }

    /**
     * Any parse or dialog error is caught and logged, in which case no language dialog appears.
     */
    public void setLanguageData(String response) {
        try {
            Gson gson = new Gson();
            Languages languageList = gson.fromJson(response, Languages.class);
            selectLanguage(languageList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the languages as a single-choice list with the session's current language
     * pre-selected; picking one saves it, posts it and prompts a restart.
     */
    public void selectLanguage(final Languages languageList) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.AlertDialog);
        builder.setTitle(getString(R.string.select_language_lbl));

        final ArrayList<Languages.LanguageList> languagesArrayList = languageList.getLanguageList();
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(mActivity, android.R.layout.select_dialog_singlechoice);
        // Stays 0 when no entry matches the session language id; if several match, the last one is
        // selected.
        int position = 0;

        for (int i = 0; i < languagesArrayList.size(); i++) {
            arrayAdapter.add(languagesArrayList.get(i).getLanguage());
            int langId = languagesArrayList.get(i).getId();
            if (SessionManager.INSTANCE.getLanguageId() == langId) {
                position = i;
            }
        }
        builder.setNegativeButton(getString(R.string.skip_btn_lbl), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setSingleChoiceItems(arrayAdapter, position, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int which) {

                final String strLanguage = arrayAdapter.getItem(which);

                final int languageId = languagesArrayList.get(which).getId();
                final String locale = languagesArrayList.get(which).getLocale();
                // The "_IN" suffix is removed before saving, so a locale "xx_IN" is stored and
                // applied as "xx"; session and app language change before the server responds.
                SessionManager.INSTANCE.setLanguage(locale.replace("_IN", ""));
                SessionManager.INSTANCE.setLanguageId(languageId);
                AmbassadorApp.getInstance().changeLang(locale.replace("_IN", ""));

                // A JSON error while building the body is only logged, and the request is still
                // sent with whatever was added.
                JSONObject params = new JSONObject();
                try {
                    params.put("amb_id", SessionManager.INSTANCE.getAmbassadorId());
                    params.put("language_id", languageId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                AmbassadorApp.getInstance().httpJsonRequest(ProfileActivity.this.mActivity, Urls.REQUEST_SET_LANG, params.toString(), new OnHttpRequestCompleted() {
                    @Override
                    public void onSuccess(String response, String apiCode) {
                        hideProgressBar();
                        Gson gson = new Gson();
                        BaseModel baseModel = gson.fromJson(response, BaseModel.class);
                        UtilityMethods.showToast(mActivity, baseModel.getMsg());
                    }

                    @Override
                    public void onFailure(String errorResponse, String apiCode) {
                        UtilityMethods.showToast(ProfileActivity.this, errorResponse);
                        hideProgressBar();
                    }
                }, 3);

                // The progress bar is shown after the request is queued and hidden again by either
                // callback.
                showProgressBar();

                // The restart prompt appears right away and does not wait for the server to
                // confirm the change.
                AlertDialog.Builder builder1 = new AlertDialog.Builder(mActivity, R.style.AlertDialog);
                builder1.setTitle(getString(R.string.language_selected_restart_lbl, strLanguage));
                builder1.setNeutralButton(getString(R.string.ok_lbl),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.dismiss();
                                // Relaunches the app through its launcher intent so the new
                                // language takes effect; the flag is only added when that intent
                                // exists.
                                Intent mStartActivity = getBaseContext().getPackageManager()
                                        .getLaunchIntentForPackage(getBaseContext().getPackageName());
                                if (mStartActivity != null) {
                                    mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                }
                                startActivity(mStartActivity);
                            }
                        });
                builder1.show();
            }
        });
        builder.show();
    }

    /**
     * Fetches the language list; only a response with the success flag reaches setLanguageData,
     * otherwise the server message is shown.
     */
    public void getLanguage(View view) {
        AmbassadorApp.getInstance().httpJsonRequest(mActivity, Urls.REQUEST_GET_LANG, null, new OnHttpRequestCompleted() {
            @Override
            public void onSuccess(String response, String apiCode) {
                hideProgressBar();
                Gson gson = new Gson();
                BaseModel baseModel = gson.fromJson(response, BaseModel.class);
                if (baseModel.getSuccess()) {
                    setLanguageData(response);
                } else {
                    UtilityMethods.showToast(mActivity, baseModel.getMsg());
                }
            }

            @Override
            public void onFailure(String errorResponse, String apiCode) {
                UtilityMethods.showToast(ProfileActivity.this, errorResponse);
                hideProgressBar();
            }
        }, 1);
        showProgressBar();
    }

    @Override
    public void onBackPressed() {
        // An open profile dialog is closed and cleared first, so the back press leaves the screen
        // only when no dialog is showing.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.cancel();
            mDialog = null;
        } else {
            super.onBackPressed();
        }
    }
}
