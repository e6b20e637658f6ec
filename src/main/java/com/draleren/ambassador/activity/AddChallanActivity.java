/*
 * Lets the user deposit the cash collected for the selected customer entries. It sums their
 * amounts, offers a spinner of deposit amounts around that sum, loads the bank list, captures a
 * challan photo and submits. The upload button works as a two-state control. Its first label opens
 * the camera/gallery chooser through uploadChallan, and onActivityResult switches it to the submit
 * label once a photo is saved in mChallanFile. Submitting posts the queue ids, payment ids,
 * amounts, bank and notes as JSON, then on success starts an S3 upload of mChallanFile and
 * finishes with RESULT_OK.
 */
package com.draleren.ambassador.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.draleren.ambassador.R;
import com.draleren.ambassador.adapters.ChallanPhotoAdapter;
import com.draleren.ambassador.adapters.SelectedCustomerCashItemAdapter;
import com.draleren.ambassador.constants.Urls;
import com.draleren.ambassador.controllers.AmbassadorApp;
import com.draleren.ambassador.controllers.SessionManager;
import com.draleren.ambassador.datamodels.BankModel;
import com.draleren.ambassador.datamodels.BaseModel;
import com.draleren.ambassador.datamodels.CustomerCash;
import com.draleren.ambassador.listeners.OnHttpRequestCompleted;
import com.draleren.ambassador.listeners.OnItemSelectedListener;
import com.draleren.ambassador.listeners.S3FileUploaded;
import com.draleren.ambassador.utils.UtilityMethods;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddChallanActivity extends NavigationDrawerActivity implements OnItemSelectedListener {

    /**
     * Entries passed in under "customer_cash_list"; their queue ids also make up the challan file
     * name.
     */
    private ArrayList<CustomerCash.Data.ReportList.Item> mSelectedCustomerCashItemList;
    /**
     * Sum of the selected amounts; the deposit spinner is centred on it and it is sent as
     * total_amount.
     */
    private float mTotalCashAmount;

    /**
     * Target file for the current photo: uploadChallan names it, onActivityResult overwrites it
     * with the scaled JPEG, and the submit flow uploads it.
     */
    private File mChallanFile;
    /**
     * Index 0 holds an empty string as a placeholder for the adapter, and captured photo paths are
     * appended after it.
     */
    private ArrayList<String> mChallanPhotoList;
    private Button mUploadChallanBtn;

    private ChallanPhotoAdapter mChallanPhotoAdapter;
    private RecyclerView mChallanPhotoRv;
    /**
     * Banks from the server; the submit handler indexes this list with the spinner's selected
     * position.
     */
    private ArrayList<BankModel.Data.BankList> mBankList;
    private ArrayList<String> mBankNameList;
    private Spinner mBankNameListSp;
    /**
     * Numeric part of the challan file name; incremented on each retake so a new photo gets a new
     * file name.
     */
    private int mFileCounter = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_add_challan, getContentView(), true);

        setActionToolbarHomeShow();
        setToolbarTitle(getString(R.string.submit_challan_lbl));

        mSelectedCustomerCashItemList = new ArrayList<>();
        mBankList = new ArrayList<>();
        mBankNameList = new ArrayList<>();

        AmbassadorApp.getInstance().bindFileService(0);

        if (getIntent().getExtras() != null) {
            // If extras exist but lack this key, the list becomes null and the totals and item
            // adapter below are skipped.
            mSelectedCustomerCashItemList = getIntent().getParcelableArrayListExtra("customer_cash_list");
        }

        showProgressBar();
        // Bank list request; a successful response fills mBankList and the spinner through setData
        // with request type 1.
        AmbassadorApp.getInstance().httpJsonRequest(AddChallanActivity.this, String.format(Urls.REQUEST_BANKS_LIST, SessionManager.INSTANCE.getAmbassadorId()), null, new OnHttpRequestCompleted() {
            @Override
            public void onSuccess(String response, String tag) {
                hideProgressBar();
                BaseModel baseModel = new Gson().fromJson(response, BaseModel.class);
                if (baseModel.getSuccess()) {
                    setData(response, 1);
                } else {
                    UtilityMethods.showToast(AddChallanActivity.this, baseModel.getMsg());
                }
            }

            @Override
            public void onFailure(String message, String tag) {
                hideProgressBar();
                UtilityMethods.showToast(AddChallanActivity.this, message);
            }
        }, 1);

        mChallanPhotoRv = findViewById(R.id.customer_cash_items_photo_rv);
        mChallanPhotoRv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        mChallanPhotoList = new ArrayList<>();
        mChallanPhotoList.add("");

        mChallanPhotoAdapter = new ChallanPhotoAdapter(this, mChallanPhotoList, this);
        mChallanPhotoRv.setAdapter(mChallanPhotoAdapter);

        RecyclerView customerCashItemsRv = findViewById(R.id.customer_cash_items_rv);
        customerCashItemsRv.setLayoutManager(new LinearLayoutManager(this));
        TextView totalCashAmountTv = findViewById(R.id.total_cash_tv);
        final Spinner customerCashDepositedSp = findViewById(R.id.deposit_amount_sp);
        final EditText notesEtv = findViewById(R.id.notes_etv);
        mUploadChallanBtn = findViewById(R.id.upload_challan_btn);
        mBankNameListSp = findViewById(R.id.bank_list_sp);

        mTotalCashAmount = 0;
        // Both arrays are filled once here and captured by the submit click handler.
        final JSONArray queueIdsjsonArray = new JSONArray();
        final JSONArray paymentIdsjsonArray = new JSONArray();

        if (mSelectedCustomerCashItemList != null) {

            SelectedCustomerCashItemAdapter selectedCustomerCashItemAdapter = new SelectedCustomerCashItemAdapter(this, mSelectedCustomerCashItemList);
            customerCashItemsRv.setAdapter(selectedCustomerCashItemAdapter);

            // calculate total cash amount and collect queue and payment ids
            for (int i = 0; i < mSelectedCustomerCashItemList.size(); i++) {
                // Example: amounts 120.5 and 80 give 200.5. Every queue id is added, but payment
                // ids 5, 5 and 7 yield [5, 7] because repeats are filtered.
                mTotalCashAmount = mTotalCashAmount + mSelectedCustomerCashItemList.get(i).getAmount();
                queueIdsjsonArray.put(mSelectedCustomerCashItemList.get(i).getQueueId());

                if (!containsPaymentId(paymentIdsjsonArray, mSelectedCustomerCashItemList.get(i).getPaymentId()))
                    paymentIdsjsonArray.put(mSelectedCustomerCashItemList.get(i).getPaymentId());
            }

            totalCashAmountTv.setText( getString(R.string.money_symbol_amount, SessionManager.INSTANCE.getCurrencySymbol(), String.valueOf(mTotalCashAmount)));
        }


        ArrayList<String> amountList = new ArrayList<>();
        float startAmount;
        float endAmount;
        // Country code "65" gets 0.01 steps within half a unit of the total; any other code gets
        // whole-unit steps within 50.
        if (SessionManager.INSTANCE.getCountryCode().equals("65")) {
            // Example: a total of 10.00 gives start 9.5 and end 10.5. The start is bumped before
            // each add, so entries run 9.51, 9.52 and so on, about 100 of them. Float accumulation
            // can shift the last digit, and each entry is prefixed with "S".
            startAmount = (float) (mTotalCashAmount - 0.5);
            endAmount = mTotalCashAmount + 0.5F;

            NumberFormat singaporeNumberFormat = NumberFormat.getCurrencyInstance(new Locale(Locale.getDefault().getLanguage(), "SG"));
            for (float i = startAmount; i < endAmount; i = i + 0.01F) {
                startAmount = startAmount + 0.01F;
                amountList.add("S" + singaporeNumberFormat.format(startAmount));
            }

            customerCashDepositedSp.setAdapter(new ArrayAdapter<>(AddChallanActivity.this, android.R.layout.simple_list_item_1, amountList));

            // Index 49 is start plus 50 steps, which lands on the total, so the spinner opens on
            // the collected amount.
            if (amountList.size() > 50) {
                customerCashDepositedSp.setSelection(49);
            }
        } else {
            // Example: a total of 1000 gives start 950 and end 1050, so the entries are 951 to
            // 1050 (100 items) and index 49 is 1000. The int cast drops any fraction of total
            // minus 50, and each entry is formatted as a whole number.
            startAmount = (int) (mTotalCashAmount - 50);
            endAmount = mTotalCashAmount + 50;

            NumberFormat indianNumberFormat = NumberFormat.getCurrencyInstance(new Locale(Locale.getDefault().getLanguage(), "IN"));
            for (float i = startAmount; i < endAmount; i++) {
                startAmount++;
                amountList.add(indianNumberFormat.format((long) startAmount));
            }

            customerCashDepositedSp.setAdapter(new ArrayAdapter<>(AddChallanActivity.this, android.R.layout.simple_list_item_1, amountList));

            if (amountList.size() > 50) {
                customerCashDepositedSp.setSelection(49);
            }
        }
        mUploadChallanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button label holds the state: the upload label means no photo has been taken
                // yet, and anything else means submit.
                if (mUploadChallanBtn.getText().toString().equals(getString(R.string.upload_challan_lbl))) {
                    uploadChallan(mFileCounter);
                } else {
                    // Index 0 is the placeholder, so a non-empty entry at index 1 means at least
                    // one photo was captured.
                    if (mChallanPhotoList.size() > 1 && UtilityMethods.checkNotNull(mChallanPhotoList.get(1))) {
                        mUploadChallanBtn.setEnabled(false);

                        String depositCashAmountFormatted;
                        String depositCashAmount;
                        // Entries for "65" carry the added "S" in front of the formatted currency,
                        // so two leading characters are removed; for other entries only the first
                        // character is removed.
                        if (SessionManager.INSTANCE.getCountryCode().equals("65"))
                            depositCashAmountFormatted = String.valueOf(customerCashDepositedSp.getSelectedItem()).substring(2);
                        else
                            depositCashAmountFormatted = String.valueOf(customerCashDepositedSp.getSelectedItem()).substring(1);

                        // remove thousand separator
                        depositCashAmount = depositCashAmountFormatted.replace(",", "");

                        // The check is on the formatted text, but the comma-stripped value is what
                        // gets sent; for example, "1,000.00" goes out as "1000.00".
                        if (UtilityMethods.checkNotNull(depositCashAmountFormatted)) {
                            // The selected spinner position indexes mBankList directly.
                            String bank_id = String.valueOf(mBankList.get(mBankNameListSp.getSelectedItemPosition()).getId());
                            String notes = notesEtv.getText().toString();

                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("queues", queueIdsjsonArray);
                                jsonObject.put("deposited_cash", depositCashAmount.trim());
                                jsonObject.put("total_amount", mTotalCashAmount);
                                jsonObject.put("amb_id", SessionManager.INSTANCE.getAmbassadorId());
                                jsonObject.put("bank_id", bank_id);
                                jsonObject.put("notes", notes);
                                jsonObject.put("payment_id", paymentIdsjsonArray);

                                // On an unsuccessful response or a request failure the button is
                                // re-enabled so the user can try again.
                                AmbassadorApp.getInstance().httpJsonRequest(AddChallanActivity.this, Urls.REQUEST_CUSTOMER_CASH_CHALLAN_UPLOAD, jsonObject.toString(), new OnHttpRequestCompleted() {
                                    @Override
                                    public void onSuccess(String response, String tag) {
                                        BaseModel baseModel = new Gson().fromJson(response, BaseModel.class);
                                        UtilityMethods.showToast(AddChallanActivity.this, baseModel.getMsg());
                                        if (!baseModel.getSuccess()) {
                                            mUploadChallanBtn.setEnabled(true);
                                            return;
                                        }

                                        // The S3 upload starts only after the server accepts the
                                        // challan. Its callbacks only toast, delete the local file
                                        // on success and re-enable the button. In error, the
                                        // file-length check only decides whether to ask for a
                                        // recapture.
                                        AmbassadorApp.getInstance().uploadFileToS3("queue-images", "", mChallanFile.getName(), mChallanFile, new S3FileUploaded() {
                                            @Override
                                            public void success() {
                                                UtilityMethods.showToast(AddChallanActivity.this, getString(R.string.image_uploaded_text));
                                                mChallanFile.delete();
                                                mUploadChallanBtn.setEnabled(true);
                                            }

                                            @Override
                                            public void setProgress(int progress) {

                                            }

                                            @Override
                                            public void error() {
                                                mUploadChallanBtn.setEnabled(true);
                                                if (mChallanFile.length() <= 0) {
                                                    UtilityMethods.showToast(AddChallanActivity.this, getString(R.string.recapture_image_text));
                                                }
                                            }
                                        }, null);
                                        // setResult and finish run right after the upload is
                                        // started, without waiting for its callbacks.
                                        setResult(RESULT_OK);
                                        finish();
                                    }

                                    @Override
                                    public void onFailure(String message, String tag) {
                                        mUploadChallanBtn.setEnabled(true);
                                    }
                                }, 2);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            UtilityMethods.showToast(AddChallanActivity.this, getString(R.string.challan_amount_error));
                        }
                    } else {
                        UtilityMethods.showToast(AddChallanActivity.this, getString(R.string.image_not_captured_text));
                    }
                }
            }
        });
    }

    /**
     * Joins the queue ids of all selected entries with "_" and passes that and the given id to the
     * challan_file_name format; for example, ids 12 and 15 with id 2 give "12_15" and "2". It
     * points mChallanFile at that name in the upload directory, then shows a take-photo / gallery
     * / cancel chooser. The result comes back in onActivityResult.
     */
    private void uploadChallan(int id) {

        // Installs a VM policy with no checks, replacing any process-wide policy such as file URI
        // exposure detection, before the camera or gallery is launched.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        StringBuilder paymentIdBuffer = new StringBuilder(String.valueOf(mSelectedCustomerCashItemList.get(0).getQueueId()));
        if (mSelectedCustomerCashItemList.size() > 0) {
            for (int i = 1; i < mSelectedCustomerCashItemList.size(); i++) {
                paymentIdBuffer.append("_").append(mSelectedCustomerCashItemList.get(i).getQueueId());
            }
        }

        // Without an upload directory no file is prepared and no chooser is shown.
        File files = UtilityMethods.getUploadDirectory(this);
        if (files != null) {
            String path = getString(R.string.challan_file_name, paymentIdBuffer, String.valueOf(id));
            mChallanFile = new File(files, path);
            Log.i("image_path", mChallanFile.getPath());

            final CharSequence[] items = {getString(R.string.take_photo_lbl), getString(R.string.choose_gallery_lbl), getString(R.string.cancel_lbl)};
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    if (items[item].equals(getString(R.string.take_photo_lbl))) {
                        UtilityMethods.requestCameraAndStoragePermission(AddChallanActivity.this, mChallanFile, true);
                    } else if (items[item].equals(getString(R.string.choose_gallery_lbl))) {
                        UtilityMethods.requestReadWriteExternalStorage(AddChallanActivity.this, true);
                    } else if (items[item].equals(getString(R.string.cancel_lbl))) {
                        dialog.dismiss();
                    }
                }
            });
            dialogBuilder.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Bitmap bitmap = null;

            try {
                // Request code 701 reads the photo back from mChallanFile, and 702 decodes the
                // picked image through its content URI; any other code leaves bitmap null and
                // nothing is saved.
                if (requestCode == 701) {
                    bitmap = BitmapFactory.decodeFile(mChallanFile.getPath());
                } else if (requestCode == 702) {
                    bitmap = MediaStore.Images.Media.getBitmap(
                            getApplicationContext().getContentResolver(),
                            data.getData()
                    );
                }

                if (mChallanFile != null && bitmap != null) {
                    // The rotation is derived from mChallanFile's path for both the camera and the
                    // gallery case.
                    Bitmap rotatedImage = UtilityMethods.rotateImage(bitmap, mChallanFile.getPath());
                    if (rotatedImage != null) {
                        bitmap = rotatedImage;
                        final int IMAGE_MAX_SIZE = 800;
                        final int IMAGE_MIN_SIZE = 480;

                        // Scales to exactly 800 by 480 whatever the source aspect ratio, then
                        // overwrites mChallanFile with a JPEG at quality 90, so the submitted file
                        // is this reduced copy.
                        Bitmap bitmap_low = Bitmap.createScaledBitmap(bitmap, IMAGE_MAX_SIZE, IMAGE_MIN_SIZE, true);
                        if (bitmap_low != null) {
                            FileOutputStream fos;
                            fos = new FileOutputStream(mChallanFile);
                            bitmap_low.compress(Bitmap.CompressFormat.JPEG, 90, fos);

                            // add path of the captured photo to mChallanPhotoList
                            mChallanPhotoList.add(mChallanFile.getPath());
                            mChallanPhotoAdapter.notifyDataSetChanged();

                            // Changing the label moves the button into submit mode for the next
                            // click.
                            mUploadChallanBtn.setText(getText(R.string.submit_challan_btn_lbl));
                            findViewById(R.id.customer_cash_items_photo_rv).setVisibility(View.VISIBLE);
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
     * For request type 1, replaces mBankList with the server's list and appends each non-empty
     * bank name to mBankNameList for the spinner. Any parse or lookup exception is caught and
     * logged, which leaves the spinner as it was.
     */
    private void setData(String data, int requestType) {

        try {
            BaseModel baseModel = new Gson().fromJson(data, BaseModel.class);

            if (requestType == 1) {

                BankModel bankModel = new Gson().fromJson(data, BankModel.class);
                mBankList = bankModel.getData().getBankList();

                for (int i = 0; i < mBankList.size(); i++) {
                    if (UtilityMethods.checkNotNull(mBankList.get(i).getBankName())) {
                        mBankNameList.add(mBankList.get(i).getBankName());
                    }
                }

                // With no named bank the spinner gets no adapter.
                if (mBankNameList != null && (mBankNameList.size() > 0)) {
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, mBankNameList);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    mBankNameListSp.setAdapter(adapter);
                }

            } else if (requestType == 2) {
                if (baseModel.getSuccess()) {

                    JSONObject jsonObject = new JSONObject(data);
                    JSONObject dataObj = jsonObject.getJSONObject("data");
                    String payment_id = dataObj.getString("payment_id");

                    File files = UtilityMethods.getUploadDirectory(this);
                    if (files != null) {
                        String path = getString(R.string.challan_file_name, payment_id, String.valueOf(mFileCounter));
                        File file = new File(files, path);

                        FileChannel src = new FileInputStream(mChallanFile).getChannel();
                        FileChannel dst = new FileOutputStream(file).getChannel();
                        dst.transferFrom(src, 0, src.size());
                        Log.i("image_path", file.getPath());
                    }

                    AmbassadorApp.getInstance().bindFileService(1);
                    setResult(RESULT_OK, new Intent().putExtra("msg", baseModel.getMsg()));
                    finish();
                } else {
                    UtilityMethods.showToast(AddChallanActivity.this, baseModel.getMsg());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the photo adapter. A retake increments mFileCounter first so the new photo gets
     * a fresh file name; otherwise the tapped position becomes the number in the name.
     */
    @Override
    public void onItemSelected(int pos, boolean retakePhoto) {

        if (retakePhoto) {
            uploadChallan(++mFileCounter);
        } else {
            uploadChallan(pos);
        }
    }

    @Override
    public void onItemRemoved(int pos) {
        // Deletes the file at that list position, then removes the entry and refreshes the
        // adapter.
        String checkFilePath = mChallanPhotoList.get(pos);
        if (checkFilePath != null) {
            File file = new File(checkFilePath);
            file.delete();
        }

        mChallanPhotoList.remove(pos);
        mChallanPhotoAdapter.notifyDataSetChanged();
    }

    /**
     * Linear search that compares string forms, so a numeric 5 and the string "5" count as the
     * same id; it keeps each payment id once in the submitted array.
     */
    private boolean containsPaymentId(JSONArray array, Object paymentId) {
        String id = String.valueOf(paymentId);
        for (int j = 0; j < array.length(); j++) {
            if (id.equals(array.optString(j))) {
                return true;
            }
        }
        return false;
    }
}
