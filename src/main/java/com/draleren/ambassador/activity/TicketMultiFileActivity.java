/*
 * Shows a grid of numbered photo slots that an ambassador fills with the camera, uploads the
 * captured files, and then raises a ticket with the uploaded file names. In onCreate,
 * getIntentData builds the slot list from the ticket's first question, setviews binds it to the
 * adapter, and getPhotoCount refreshes the counters and the submit button. A slot tap asks for
 * camera and storage permission and then launches the camera. The result is rotated, scaled and
 * rewritten off the UI thread. Submitting uploads each existing file in the background, and
 * allPhotosUploaded sends the ticket request once every upload callback has arrived.
 */
package com.draleren.ambassador.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.draleren.ambassador.R;
import com.draleren.ambassador.adapters.PhotosAdapter;
import com.draleren.ambassador.constants.Urls;
import com.draleren.ambassador.controllers.AmbassadorApp;
import com.draleren.ambassador.controllers.SessionManager;
import com.draleren.ambassador.datamodels.ActiveTask;
import com.draleren.ambassador.datamodels.BaseModel;
import com.draleren.ambassador.datamodels.FileUploadModel;
import com.draleren.ambassador.datamodels.Ticket;
import com.draleren.ambassador.listeners.MultifileUploadListener;
import com.draleren.ambassador.listeners.OnHttpRequestCompleted;
import com.draleren.ambassador.utils.UtilityMethods;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import needle.Needle;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketMultiFileActivity extends BaseTaskActivity implements PhotosAdapter.PhotoItemClickListener, MultifileUploadListener {
    private static final String TAG = "TicketMultiFileActivity";
    private Ticket ticket;
    public CoordinatorLayout mLayout;
    private Button bt_submit;
    private PhotosAdapter photosAdapter;
    private RecyclerView rv_photos;
    private ActiveTask curr_activeTask;
    private ProgressBar progressBar;
    private TextView tv_countDone,tv_totalCount;
    /**
     * Count of slots whose image flag is set; getPhotoCount recomputes it from the list each time,
     * so other increments are overwritten.
     */
    private int mNoOfClickedPhotos = 0;
    /**
     * Expected photo count, taken from the first question's photos_count; both the submit check
     * and the upload completion check compare against it.
     */
    private int mTotalNoOfPhotos = 0;
    /**
     * One entry per slot. It is shared by the adapter, the counters and the upload loop, and it is
     * never null after getIntentData.
     */
    private ArrayList<ActiveTask.StageData.VehicleImage> vehicleImageList;

    /**
     * Ticket photo directory, set in setviews. Slot files live here under the names produced by
     * prepareListdata.
     */
    private File mDirectory;
    /**
     * Camera target file chosen by the last slot tap, kept until the permission result arrives.
     */
    private File mImageFile;
    /**
     * Slot index from the last tap, used by onActivityResult to find which entry to update.
     */
    private int mItemClickPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_ticket_multi_file, getContentView(), true);
        // Must run before setviews because the adapter is built from vehicleImageList.
        // getPhotoCount must come last because it writes to views that setviews looks up.
        getIntentData();
        setviews();
        getPhotoCount();
    }

    @Override
    public void allPhotosUploaded(int mSuccessCount) {
        try {
            if (mSuccessCount == mTotalNoOfPhotos) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("amb_id", SessionManager.INSTANCE.getAmbassadorId());
                jsonObject.put("queue_id", SessionManager.INSTANCE.getQueueId());
                jsonObject.put("ticket_type", ticket.getId());
                if (vehicleImageList != null) {
                    JsonArray arrayList = new JsonArray();
                    for (ActiveTask.StageData.VehicleImage image : vehicleImageList) {
                        arrayList.add(image.getFileName());
                    }
                    // The Gson array is turned into an org.json array through its JSON text so it
                    // can be placed inside the JSONObject body.
                    jsonObject.put("file_name_list", new org.json.JSONArray(arrayList.toString()));
                }
                AmbassadorApp.getInstance().httpJsonRequest(this, Urls.REQUEST_GENERATE_NEW_TICKET, jsonObject.toString(), new OnHttpRequestCompleted() {
                    @Override
                    public void onSuccess(String response, String tag) {
                        Log.i("ticket api", response);
                        BaseModel baseModel = new Gson().fromJson(response, BaseModel.class);
                        // On success the local photo files are deleted so they are not counted
                        // again for a later ticket, and then the activity closes.
                        if (baseModel.getSuccess()) {
                            for (ActiveTask.StageData.VehicleImage image : vehicleImageList) {
                                File file = new File(mDirectory, image.getFileName());
                                if (file.exists()) {
                                    file.delete();
                                }
                            }
                            finish();
                        }
                        // The server message is shown, and the button re-enabled, whether or not
                        // the request succeeded.
                        UtilityMethods.showToast(TicketMultiFileActivity.this, baseModel.getMsg());
                        bt_submit.setEnabled(true);
                    }

                    @Override
                    public void onFailure(String error, String tag) {
                        UtilityMethods.showToast(TicketMultiFileActivity.this, getString(R.string.gen_ticket_error_text));
                        bt_submit.setEnabled(true);
                    }
                }, 2);

            } else {
                bt_submit.setEnabled(true);
                UtilityMethods.showToast(this, "Not All Files Uploaded!!");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            UtilityMethods.showToast(this, e.getMessage());
        }
    }

    /**
     * set view
     */
    private void setviews() {
        bt_submit = findViewById(R.id.activity_multiphoto_submit_btn);
        mLayout = getParentLayout();
        rv_photos = findViewById(R.id.activity_multifile_recycler_view);
        tv_countDone = findViewById(R.id.clicked_photo_count_tv);
        tv_totalCount = findViewById(R.id.total_photo_count_tv);
        // The adapter holds the same list instance, so flag changes made later only need
        // notifyDataSetChanged to show.
        photosAdapter = new PhotosAdapter(this, this, vehicleImageList);
        // Slots are laid out in three columns.
        rv_photos.setLayoutManager(new GridLayoutManager(this, 3));
        rv_photos.setAdapter(photosAdapter);
        photosAdapter.notifyDataSetChanged();
        progressBar = findViewById(R.id.activity_multiphoto_progress_bar);
        mDirectory = UtilityMethods.getTicketDirectory(this);
    }

    /**
     * @param qty total no of photos in configuration
     * @return list of object
     */
    private ArrayList<ActiveTask.StageData.VehicleImage> prepareListdata(int qty) {
        // Slot ids and titles are 1-based. For example, qty 3 gives ids 1, 2, 3 and titles "1",
        // "2", "3". Each file name is formatted from the queue id, queue state, ticket id and that
        // index.
        ArrayList<ActiveTask.StageData.VehicleImage> data = new ArrayList<>();
        for (int id = 0; id < qty; id++) {
            ActiveTask.StageData.VehicleImage vehicleImage = new ActiveTask.StageData.VehicleImage();
            vehicleImage.setImageTitle(String.valueOf(id + 1));
            vehicleImage.setId(id + 1);
            String fileName = getString(R.string.ticket_multiphoto_name,
                    String.valueOf(curr_activeTask.getQueueId()),
                    String.valueOf(curr_activeTask.getQueueState()),
                    String.valueOf(ticket.getId()),
                    String.valueOf(id + 1));
            vehicleImage.setFileName(fileName);
            // A slot whose file already exists is marked as captured, so earlier photos are picked
            // up again. This check runs only when mDirectory is already set.
            if (mDirectory != null && mDirectory.exists()) {
                File file = new File(mDirectory, fileName);
                if(file.exists()){
                    mNoOfClickedPhotos++;
                    vehicleImage.setIsImagePath(true);
                    vehicleImage.setImagePath(file.getAbsolutePath());
                }
            }
            data.add(vehicleImage);
        }
        return data;
    }

    /**
     * Get data from intent
     */
    private void getIntentData() {
        if (getIntent().getParcelableExtra("activetask") != null) {
            curr_activeTask = getIntent().getParcelableExtra("activetask");
            // The active task arrives under the "activetask" extra and sets the toolbar title from
            // its service type and subtype.
            super.setData(null);
            setToolbarTitle(getString(R.string.service_name, curr_activeTask.getServiceMainType(), curr_activeTask.getServiceSubType()));
        }
        if (getIntent().getParcelableExtra("ticket") != null) {
            ticket = getIntent().getParcelableExtra("ticket");
            // Slots are built only when the first question exists and requires photos; in every
            // other case the list is empty.
            if (ticket.getQuestionsList() != null && !ticket.getQuestionsList().isEmpty() && ticket.getQuestionsList().get(0) != null && ticket.getQuestionsList().get(0).photoRequired()) {
                vehicleImageList = prepareListdata(ticket.getQuestionsList().get(0).getPhotos_count());
            } else {
                vehicleImageList = new ArrayList<>();
            }
            if (ticket.getQuestionsList() != null && !ticket.getQuestionsList().isEmpty() && ticket.getQuestionsList().get(0) != null) {
                mTotalNoOfPhotos = ticket.getQuestionsList().get(0).getPhotos_count();
            }
        } else {
            vehicleImageList = new ArrayList<>();
        }
    }

    /**
     * @param fileName    want to set
     * @param clickedItem position
     * @param image       object
     */
    @Override
    public void onItemClicked(String fileName, int clickedItem, ActiveTask.StageData.VehicleImage image) {
        // A default builder enables no VM checks, so this replaces any active VM policy, including
        // file URI exposure detection, before a file path is handed to the camera.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        mItemClickPosition = clickedItem;
        final File file = new File(mDirectory, fileName);
        // Position and file are stored before the asynchronous permission request because the
        // permission and camera results come back through separate callbacks.
        if (mDirectory != null) {
            mImageFile = file;
            Log.i("image_path", mImageFile.getPath());
            UtilityMethods.requestCameraAndStoragePermission(this, file, true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 605 is handled here; any other code goes to the superclass.
        if (requestCode == 605) {
            Log.i(TAG, "Received response for location permission request.");
            // Camera and storage permissions must all have been granted
            if (grantResults.length == 3
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED
                    && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                Snackbar.make(mLayout, R.string.permission_read_write_storage,
                        Snackbar.LENGTH_SHORT).show();
                Snackbar.make(mLayout, R.string.permission_available_camera,
                        Snackbar.LENGTH_SHORT).show();
                UtilityMethods.dispatchTakePictureIntent(this, mImageFile);
            } else {
                Log.i(TAG, "Read and write external storage permission was NOT granted.");
                Snackbar.make(mLayout, R.string.permissions_not_granted,
                        Snackbar.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a successful result for request code 701 is processed. The stored position is
        // bounds-checked against the list before use.
        if (resultCode == RESULT_OK && requestCode == 701) {
            if (vehicleImageList != null && mItemClickPosition < vehicleImageList.size()) {
                try {
                    updateImageFile(vehicleImageList.get(mItemClickPosition));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * update image file
     *
     * @param vehicleImage image whose file is rotated, scaled and rewritten
     */
    private void updateImageFile(ActiveTask.StageData.VehicleImage vehicleImage) {
        // Decoding, rotating, scaling and rewriting run on a background thread. The slot is marked
        // only after the JPEG has been written back over the same file.
        Needle.onBackgroundThread().withThreadPoolSize(20).execute(() -> {
            try {
                File file = new File(mDirectory, vehicleImage.getFileName());
                Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                if (bitmap != null) {
                    Bitmap bitmap2 = UtilityMethods.rotateImage(bitmap, file.getPath());
                    if (bitmap2 != null) {
                        FileOutputStream out = new FileOutputStream(file);
                        // The image is scaled with 750 as the size argument and then compressed as
                        // a JPEG at quality 100.
                        Bitmap bitmap3 = UtilityMethods.scaleImage(bitmap2, file.getPath(), 750);
                        if (bitmap3 != null) {
                            bitmap3.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            out.flush();
                            out.close();
                            bitmap3.recycle();
                            bitmap2.recycle();
                            bitmap.recycle();

                            runOnUiThread(() -> {
                                // An empty file prompts a recapture instead of marking the slot.
                                // Otherwise the slot is marked, the grid is refreshed and the
                                // counters are recomputed on the UI thread.
                                if (file.length() > 0) {
                                    vehicleImage.setImagePath(file.getAbsolutePath());
                                    vehicleImage.setIsImagePath(true);
                                    mNoOfClickedPhotos=0;
                                    photosAdapter.notifyDataSetChanged();
                                    getPhotoCount();
                                } else {
                                    UtilityMethods.showToast(TicketMultiFileActivity.this, getString(R.string.recapture_vehicle_image_text));
                                }
                            });
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * calculate the photos clicked
     */
    private void getPhotoCount() {
        // The count is rebuilt from the image flags each time. Submit stays disabled while any
        // slot is missing.
        mNoOfClickedPhotos=0;
        for (ActiveTask.StageData.VehicleImage image : vehicleImageList) {
            if (image.isImagePath()) {
                mNoOfClickedPhotos++;
            }
        }
        tv_totalCount.setText(String.valueOf(mTotalNoOfPhotos));
        tv_countDone.setText(String.valueOf(mNoOfClickedPhotos));
        // Integer division happens before the float conversion. For example, 2 of 3 gives 200 / 3
        // = 66. A total of zero yields 0.
        float f = mTotalNoOfPhotos > 0 ? (mNoOfClickedPhotos * 100) / mTotalNoOfPhotos : 0;
        if ((mTotalNoOfPhotos - mNoOfClickedPhotos) > 0) {
            bt_submit.setEnabled(false);
        } else {
            bt_submit.setEnabled(true);
        }
        progressBar.setProgress((int) f);
    }

    public void submitPhotos(View view) {
        // The check compares the two counter labels that getPhotoCount wrote, not the fields
        // themselves.
        if (tv_countDone.getText().toString().equals(tv_totalCount.getText().toString())) {
            raiseTicket();
        } else {
            UtilityMethods.showToast(this, getResources().getString(R.string.upload_photo_error));
        }
    }

    /**
     * raise the ticket
     */
    private void raiseTicket() {
        // The button is disabled first so a second tap cannot start another upload. Both callback
        // paths in allPhotosUploaded enable it again.
        bt_submit.setEnabled(false);
        uploadImageFile(this);
    }

    /**
     * @param listener upload multiphoto and return call back
     */
    private void uploadImageFile(MultifileUploadListener listener) {
        // One-element arrays let the anonymous callbacks update the counters. Completion is
        // detected when successes plus failures reach mTotalNoOfPhotos.
        final int[] mSuccessCount = {0};
        final int[] mFailedCount = {0};
        showProgressDialog("Uploading Files Please Wait !!");
        Needle.onBackgroundThread().withThreadPoolSize(2).execute(new Runnable() {
            @Override
            public void run() {
                if (vehicleImageList != null) {
                    for (ActiveTask.StageData.VehicleImage image : vehicleImageList) {
                        File file = new File(mDirectory, image.getFileName());
                        // Slots without a file on disk are skipped and produce no callback.
                        if (file.exists()) {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("bucketname", "ambassador-misc");
                            params.put("folder", SessionManager.INSTANCE.getQueueId() + "/tickets");
                            // Zero session values are sent as empty strings instead of "0".
                            params.put("queueid", SessionManager.INSTANCE.getQueueId() != 0 ? String.valueOf(SessionManager.INSTANCE.getQueueId()) : "");
                            params.put("queuestate", SessionManager.INSTANCE.getQueueState() != 0 ? String.valueOf(SessionManager.INSTANCE.getQueueState()) : "");
                            params.put("ticketid", String.valueOf(ticket.getId()));
                            params.put("ambid", SessionManager.INSTANCE.getAmbassadorId() != 0 ? String.valueOf(SessionManager.INSTANCE.getAmbassadorId()) : "");
                            params.put("type", "queue_ticket");
                            params.put("sync", "1");
                            AmbassadorApp.getInstance().uploadFile(file, params, new AmbassadorCheckInActivity.FileUploadLocal() {
                                @Override
                                public void getResponse(FileUploadModel model) {
                                    mSuccessCount[0]++;
                                    if ((mSuccessCount[0] + mFailedCount[0]) == mTotalNoOfPhotos) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                hideProgressDialog();
                                                listener.allPhotosUploaded(mSuccessCount[0]);
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void getFailure(String message) {
                                    mFailedCount[0]++;
                                    if ((mSuccessCount[0] + mFailedCount[0]) == mTotalNoOfPhotos) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                hideProgressDialog();
                                                listener.allPhotosUploaded(mSuccessCount[0]);
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    }
                }
            }
        });
    }
}
