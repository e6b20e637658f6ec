/*
 * Runs one fuel task of a queue, and the ticket id from the launching intent picks the flow:
 * ticket 84 scans a QR code and lets the user pick an amount from a server list, and ticket 85
 * takes a bill photo and uploads it to S3. onCreate reads the queue and ticket values, wires the
 * views through setViews, and then either loads the amounts or shows the state of an existing
 * ticket. The submit button opens showConfirmationDialog, whose yes path posts the ticket through
 * executeTicketApi or uploads mImageFile. uploadPhoto must run before a photo can be taken,
 * because onActivityResult rewrites the file it named. Every progress message goes through
 * showProgressDialog, which keeps one non-cancelable dialog in mProgressAlertDialog.
 */
package com.draleren.ambassador.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.budiyev.android.codescanner.DecodeCallback;
import com.google.gson.Gson;
import com.google.zxing.Result;
import com.draleren.ambassador.R;
import com.draleren.ambassador.constants.Urls;
import com.draleren.ambassador.controllers.AmbassadorApp;
import com.draleren.ambassador.controllers.SessionManager;
import com.draleren.ambassador.datamodels.BaseModel;
import com.draleren.ambassador.listeners.OnDialogButtonClick;
import com.draleren.ambassador.listeners.OnHttpRequestCompleted;
import com.draleren.ambassador.listeners.S3FileUploaded;
import com.draleren.ambassador.utils.UtilityMethods;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FuelActivity extends BaseTaskActivity {

    /**
     * Read from the intent extras and 0 when absent; onCreate treats ticket status 3 as rejected
     * and 2 as waiting, and onBackPressed lets the user leave only at 0 or 1.
     */
    private int mQueueId,mQueueState,mTicketId,mTicketStatus;
    private Spinner mAmountListSp;
    /**
     * Holds the integers from data.amount_list and backs the spinner adapter.
     */
    private ArrayList<Integer> mAmountList;
    private ImageView mUploadIv;
    /**
     * mFileName is set by uploadPhoto and sent as file_name; mScanData holds the last decoded QR
     * text and is sent as data_2.
     */
    private String mFileName,mScanData;
    /**
     * The same file is written by the camera, rewritten after processing and then uploaded.
     */
    private File mImageFile;
    /**
     * Only one progress dialog exists at a time, because showProgressDialog dismisses the old one
     * before building a new one.
     */
    private AlertDialog mProgressAlertDialog;
    private CodeScannerView mCodeScannerView;
    /**
     * Created only for ticket 84, which is also the only case in which setViews makes the scanner
     * view visible.
     */
    private CodeScanner mCodeScanner;
    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Attaches the fuel layout inside the base activity's content container rather than
        // replacing the whole screen.
        getLayoutInflater().inflate(R.layout.activity_fuel,getContentView(),true);
        setActionToolbarHomeShow();
        setToolbarTitle(getString(R.string.fuel_lbl));
        mAmountList=new ArrayList<>();
        // Without extras all four values stay 0, so no ticket branch below matches and no amounts
        // are loaded.
        if(getIntent().getExtras()!=null){
            mQueueId=getIntent().getIntExtra("queue_id",0);
            mQueueState=getIntent().getIntExtra("queue_status",0);
            mTicketId=getIntent().getIntExtra("ticket_id",0);
            mTicketStatus=getIntent().getIntExtra("ticket_status",0);
        }
        // Must run before the branches below, which use mAmountListSp.
        setViews();
        // 84: fuel QR code ticket, 85: fuel bill photo ticket
        if (mTicketId==84&&mTicketStatus==0){
            // Only a new QR ticket loads amounts; a bill photo ticket never offers an amount.
            getAmountList();
        }else if (mTicketId==84||mTicketId==85){

            // Any other status, for example 1, only hides the amount views below.
            if (mTicketStatus==3){
                if (mTicketId==84){
                    UtilityMethods.showToast(this,getString(R.string.qr_code_rejected_text));
                }else {
                    UtilityMethods.showToast(this,getString(R.string.bill_file_rejected_text));
                }
            }else if (mTicketStatus==2){
                if (mTicketId==84){
                    // The 50% dialog is not cancelable, so a waiting ticket keeps the screen
                    // blocked.
                    showProgressDialog(getString(R.string.awaiting_payment_text),50);
                }else {
                    showProgressDialog(getString(R.string.bill_photo_upload_progress_text),50);
                }
            }

            // With no adapter, getSelectedItem returns null, so confirming an existing QR ticket
            // shows the error toast instead of posting.
            mAmountListSp.setVisibility(View.GONE);
            findViewById(R.id.activity_fuel_amount_tv).setVisibility(View.GONE);
        }
    }

    private void getAmountList() {
        showProgressBar();

        AmbassadorApp.getInstance().httpJsonRequest(this, String.format(Urls.REQUEST_AMOUNT_LIST,SessionManager.INSTANCE.getCountryId(),mTicketId), null, new OnHttpRequestCompleted() {
            @Override
            public void onSuccess(String response, String message) {
                hideProgressBar();
                // The body is parsed into BaseModel only for the success flag and message; setData
                // parses it again as raw JSON.
                BaseModel baseModel= new Gson().fromJson(response,BaseModel.class);
                if (baseModel.getSuccess()){
                    setData(response);
                }else {
                    UtilityMethods.showToast(FuelActivity.this,baseModel.getMsg());
                }

            }

            @Override
            public void onFailure(String error, String message) {
                hideProgressBar();
                UtilityMethods.showToast(FuelActivity.this,error);
            }
        },1);
    }

    /**
     * Each element is cast to Integer, so a value such as 25.5 (parsed as a Double) throws inside
     * the loop; the broad catch then leaves the earlier items in the list and sets no adapter.
     */
    private void setData(String response) {
        try {
            JSONObject jsonObject=new JSONObject(response);
            JSONObject jsonObject_data= jsonObject.getJSONObject("data");
            JSONArray jsonArray=jsonObject_data.getJSONArray("amount_list");

            // An empty amount_list leaves the spinner without an adapter and therefore without a
            // selection.
            if (jsonArray.length()>0){
                for (int i=0;i<jsonArray.length();i++){

                    mAmountList.add((Integer) jsonArray.get(i));

                }

                if (mAmountList!=null&&mAmountList.size()>0){
                    // Items show through Integer.toString, and that text is what
                    // showConfirmationDialog sends as data_1.
                    ArrayAdapter<Integer> arrayAdapter=new ArrayAdapter<Integer>(this,android.R.layout.simple_spinner_item,mAmountList);
                    arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    mAmountListSp.setAdapter(arrayAdapter);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setViews() {
        findViewById(R.id.info_layout).setVisibility(View.GONE);
        TextView titleTv=findViewById(R.id.activity_fuel_title_tv);
        mAmountListSp=findViewById(R.id.activity_fuel_amount_sp);
        Button submitBtn=findViewById(R.id.activity_fuel_submit_btn);
        mUploadIv=findViewById(R.id.activity_fuel_upload_iv);
        mCodeScannerView=findViewById(R.id.activity_fuel_scanner_view);

        // The preview starts at once, so a QR ticket opens straight into scanning.
        if (mTicketId==84){
            mUploadIv.setVisibility(View.GONE);
            mCodeScannerView.setVisibility(View.VISIBLE);
            mCodeScanner = new CodeScanner(this, mCodeScannerView);
            mCodeScanner.startPreview();
            mCodeScanner.setDecodeCallback(new DecodeCallback() {
                @Override
                public void onDecoded(final Result result) {
                    // The decode callback may arrive off the main thread, so the field update and
                    // the dialogs are posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Each decode overwrites the earlier scan; text that fails
                            // checkNotNull gets a rescan toast instead of the success dialog.
                            mScanData=result.getText();
                            if (UtilityMethods.checkNotNull(mScanData)){
                                UtilityMethods.successDialog(FuelActivity.this,getString(R.string.qr_photo_scanned_text),new OnDialogButtonClick() {
                                    @Override
                                    public void onButtonClick() {
                                        hideProgressBar();
                                    }
                                });
                            }else {
                                UtilityMethods.showToast(FuelActivity.this,getString(R.string.rescan_qr_code_text));
                            }

                        }
                    });
                }
            });

            // Tapping the scanner view starts the preview again, which lets the user scan a
            // different code.
            mCodeScannerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mCodeScanner.startPreview();
                }
            });


        }else {
            mCodeScannerView.setVisibility(View.GONE);
            mUploadIv.setVisibility(View.VISIBLE);
        }
        if (mTicketId==85){
            titleTv.setText(getString(R.string.upload_bill_photo_text));
            submitBtn.setText(getString(R.string.submit_bill_photo_text));
        }

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A photo is required only for non-QR tickets; a QR ticket reaches the
                // confirmation even with no scan, so data_2 can be null.
                if ((mImageFile==null&&mTicketId!=84)){
                    UtilityMethods.showToast(FuelActivity.this,getString(R.string.upload_photo_error));
                }else {
                    showConfirmationDialog();
                }
            }
        });
    }

    /**
     * Sends the amount as data_1 and the QR text as data_2, and adds file_name only if uploadPhoto
     * set a name. On success a waiting dialog replaces the screen; the server message is shown as
     * a toast whatever the outcome.
     */
    private void executeTicketApi(String amount,String qrData) {

        try {
            showProgressBar();
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("amb_id",SessionManager.INSTANCE.getAmbassadorId());
            jsonObject.put("queue_id",mQueueId);
            jsonObject.put("ticket_type",mTicketId);
            jsonObject.put("data_1",amount);
            jsonObject.put("data_2",qrData);
            if (UtilityMethods.checkNotNull(mFileName)){
                jsonObject.put("file_name",mFileName);
            }

            AmbassadorApp.getInstance().httpJsonRequest(this, Urls.REQUEST_GENERATE_NEW_TICKET, jsonObject.toString(), new OnHttpRequestCompleted() {
                @Override
                public void onSuccess(String response, String message) {
                    hideProgressBar();
                    Log.i("ticket api",response);
                    BaseModel baseModel = new Gson().fromJson(response,BaseModel.class);
                    if (baseModel.getSuccess()){
                        showProgressDialog(getString(R.string.awaiting_payment_text),50);
                    }
                    UtilityMethods.showToast(FuelActivity.this,baseModel.getMsg());

                }

                @Override
                public void onFailure(String error, String message) {
                    hideProgressBar();
                    UtilityMethods.showToast(FuelActivity.this,getString(R.string.gen_ticket_error_text));
                }
            },2);


            showProgressBar();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showConfirmationDialog() {
        final AlertDialog.Builder builder= new AlertDialog.Builder(this);
        @SuppressLint("InflateParams") final View view= LayoutInflater.from(this).inflate(R.layout.confirmation_layout,null);
        builder.setView(view);
        Button yesBtn=view.findViewById(R.id.yes_btn);
        Button noBtn=view.findViewById(R.id.no_btn);

        // builder.show() both creates and displays the dialog, and the button handlers close it
        // through this reference.
        final AlertDialog alertDialog=builder.show();

        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The QR path posts a ticket; the photo path only uploads to folder "queue-images"
                // under the queue id and calls no ticket API here.
                if (mTicketId==84){
                    Object selectedAmount=mAmountListSp.getSelectedItem();
                    if (selectedAmount==null){
                        UtilityMethods.showToast(FuelActivity.this,getString(R.string.gen_ticket_error_text));
                    }else {
                        executeTicketApi(selectedAmount.toString(),mScanData);
                    }
                }else {
                    showProgressDialog(getString(R.string.uploading_text),0);
                    AmbassadorApp.getInstance().uploadFileToS3("queue-images", String.valueOf(mQueueId), mImageFile.getName(), mImageFile, new S3FileUploaded() {
                        @Override
                        public void success() {

                            // Closes the upload progress first, so the success dialog does not
                            // stack on it; its button then blocks the screen with the waiting
                            // dialog.
                            mProgressAlertDialog.cancel();
                            UtilityMethods.successDialog(FuelActivity.this,getString(R.string.bill_photo_uploaded_text), new OnDialogButtonClick() {
                                @Override
                                public void onButtonClick() {
                                    hideProgressBar();
                                    showProgressDialog(getString(R.string.bill_photo_upload_progress_text),50);
                                }
                            });

                        }

                        @Override
                        public void error() {

                            mProgressAlertDialog.cancel();

                            // Skips the error dialog when the activity is finishing, since a
                            // dialog cannot attach to a closing window.
                            if (!isFinishing()){
                                UtilityMethods.errorDialog(FuelActivity.this, getString(R.string.bill_photo_not_uploaded_text), new OnDialogButtonClick() {
                                    @Override
                                    public void onButtonClick() {
                                        alertDialog.cancel();
                                    }
                                });
                            }

                        }

                        @Override
                        public void setProgress(final int value) {

                            // Progress may come from a background thread; each update rebuilds the
                            // whole dialog through showProgressDialog.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showProgressDialog(getString(R.string.uploading_text),value);
                                }
                            });

                        }
                    },null);

                }

                // The confirmation closes right after the request or upload starts, without
                // waiting for a result.
                alertDialog.cancel();
            }
        });

        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
            }
        });
    }

    /**
     * value fills a ProgressBar whose default maximum is 100, so 50 shows half full and 0 empty.
     */
    private void showProgressDialog(String msg,int value) {

        if (mProgressAlertDialog!=null&&mProgressAlertDialog.isShowing()){
            mProgressAlertDialog.dismiss();
        }
        AlertDialog.Builder builder= new AlertDialog.Builder(this);
        @SuppressLint("InflateParams") View view= LayoutInflater.from(this).inflate(R.layout.progress_layout,null);
        builder.setView(view);
        // Back and outside taps cannot close it; only later code can dismiss it.
        builder.setCancelable(false);

        TextView massage=view.findViewById(R.id.upload_progress_tv);
        massage.setText(msg);

        ProgressBar progress=view.findViewById(R.id.upload_progress_pb);
        progress.setProgress(value);
        mProgressAlertDialog=builder.create();
        if (!mProgressAlertDialog.isShowing()){
            mProgressAlertDialog.show();
        }



    }

    public void uploadPhoto(View view) {

        // The name comes only from the queue id, queue state and ticket id, so taking the photo
        // again reuses the same path and overwrites the earlier file.
        mFileName=getString(R.string.ticket_name,String.valueOf(mQueueId),String.valueOf(mQueueState),String.valueOf(mTicketId));

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        File uploadDirectory=UtilityMethods.getUploadDirectory(this);
        // With no upload directory, mImageFile keeps its earlier value, so on a first attempt the
        // submit button still refuses to go on.
        if (uploadDirectory!=null){
            mImageFile= new File(uploadDirectory,mFileName);
            Log.i("image_path",mImageFile.getPath());
            UtilityMethods.requestCameraAndStoragePermission(this,mImageFile,true);
        }

    }

    @Override
    protected void onPause() {
        // Releases the camera only when the scanner is in use, the one case in which mCodeScanner
        // exists.
        if (mCodeScannerView.getVisibility()==View.VISIBLE)
            mCodeScanner.releaseResources();

        super.onPause();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only request 701 decodes the file; any other request code leaves bitmap null, and
        // nothing changes.
        if (resultCode== RESULT_OK){

            Bitmap bitmap = null;

            try {
                if (mImageFile!=null){

                    // 701: camera capture request
                    if (requestCode==701){
                        bitmap= BitmapFactory.decodeFile(mImageFile.getPath());
                    }

                    if (bitmap!=null){
                        // Each step can return null, which stops processing and leaves the
                        // camera's file untouched.
                        bitmap=UtilityMethods.rotateImage(bitmap,mImageFile.getPath());
                        if (bitmap!=null){
                            bitmap=UtilityMethods.getResizedBitmap(bitmap,1000);
                            if (bitmap!=null){
                                // The JPEG at quality 90 overwrites the captured file, so the
                                // upload sends the rotated and resized image.
                                FileOutputStream fout = new FileOutputStream(mImageFile);
                                bitmap.compress(Bitmap.CompressFormat.JPEG,90, fout);
                                mUploadIv.setScaleType(ImageView.ScaleType.FIT_XY);
                                mUploadIv.setImageBitmap(bitmap);
                                fout.flush();
                                fout.close();
                            }

                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onBackPressed() {
        // At any other status the press is swallowed, because the superclass is not called, and
        // the user stays on the waiting screen.
        if (mTicketStatus==0 ||mTicketStatus==1 )
            finish();
    }
}
