/*
 * Shows each ticket type of a queue as a button and lets the user raise one ticket per queue from
 * it. A tap opens a confirmation, then the first question of the ticket picks the route: a QR scan
 * screen, a multi-file screen, a map screen, an input dialog built here, or an immediate request
 * with no data. executeTicketApi posts the ticket and, on success, records its id, rebinds every
 * row so all buttons lock, and tells the TicketGeneratedListener. The photo dialogs and
 * setFileStatus share mFileName, mImageFile and mTicketIv, so only one photo dialog can be tracked
 * at a time, and the host must call setFileStatus after a capture before submit accepts a photo.
 */
package com.draleren.ambassador.adapters;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.StrictMode;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.draleren.ambassador.R;
import com.draleren.ambassador.activity.BaseTaskActivity;
import com.draleren.ambassador.activity.FuelActivity;
import com.draleren.ambassador.activity.MapActivity;
import com.draleren.ambassador.activity.TicketMultiFileActivity;
import com.draleren.ambassador.constants.Urls;
import com.draleren.ambassador.controllers.AmbassadorApp;
import com.draleren.ambassador.controllers.SessionManager;
import com.draleren.ambassador.datamodels.BaseModel;
import com.draleren.ambassador.datamodels.Locations;
import com.draleren.ambassador.datamodels.QuestionsList;
import com.draleren.ambassador.datamodels.Ticket;
import com.draleren.ambassador.listeners.OnHttpRequestCompleted;
import com.draleren.ambassador.listeners.ProgressListener;
import com.draleren.ambassador.utils.UtilityMethods;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketAdapter extends RecyclerView.Adapter {
    private final Activity mActivity;
    private final ArrayList<Ticket> mTicketList;
    /**
     * Queue the tickets are raised against; it is sent with every request and built into the photo
     * file name, and setQueueId can change it.
     */
    private int mQueueId;
    /**
     * File the camera is asked to write to; it is set when the photo icon is tapped, and
     * setFileStatus reads it to show the preview.
     */
    private File mImageFile;
    /**
     * Name of the photo file, rebuilt each time a photo dialog opens and sent as file_name when a
     * request carries a file.
     */
    private String mFileName;
    private ImageView mTicketIv;
    private final TicketGeneratedListener mListener;
    private final TicketMapActivityListener mTicketMapActivityListener;
    private final int mQueueState;
    /**
     * Id of the ticket already raised for this queue, where 0 means none; rows whose ticket id
     * matches it are drawn highlighted.
     */
    private int mTicketId;
    /**
     * Once true, every row is disabled and taps only show a toast; it is set before the request
     * goes out and reset to false only when the server refuses or the request fails.
     */
    private boolean mTicketRaised;
    /**
     * Whether a photo has been captured for the open dialog; only setFileStatus writes it, and
     * photo-required submits are refused while it is false.
     */
    private boolean mFileStatus;
    private TextView mImagePlaceholderText;
    private final ProgressListener mProgressListener;
    /**
     * Location passed on to the map screen; while it is null, callMapActivity starts nothing.
     */
    private Locations currentLocation;

    /**
     * Constructor used without a map listener, which it leaves null; all other fields get the same
     * values as in the other constructor.
     */
    public TicketAdapter(Activity mActivity, ArrayList<Ticket> mTicketList,
                         int queueId, int queueState, TicketGeneratedListener listener, int ticketId,
                         ProgressListener progressListener) {
        this.mActivity = mActivity;
        this.mTicketList = mTicketList;
        mQueueId = queueId;
        mListener = listener;
        mTicketMapActivityListener = null;
        mQueueState = queueState;
        mTicketId = ticketId;
        mProgressListener = progressListener;
    }

    public TicketAdapter(Activity mActivity, ArrayList<Ticket> mTicketList,
                         int queueId, int queueState, TicketGeneratedListener listener, int ticketId,
                         TicketMapActivityListener ticketMapActivityListener,
                         ProgressListener progressListener) {
        this.mActivity = mActivity;
        this.mTicketList = mTicketList;
        mQueueId = queueId;
        mListener = listener;
        mTicketMapActivityListener = ticketMapActivityListener;
        mQueueState = queueState;
        mTicketId = ticketId;
        mProgressListener = progressListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the same layout and holder type, whatever its ticket.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.black_button_item_layout, parent, false);
        return new BlackTextviewViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        final BlackTextviewViewHolder blackTextviewViewHolder = (BlackTextviewViewHolder) holder;
        final Ticket ticket = mTicketList.get(position);
        blackTextviewViewHolder.ticketTv.setText(ticket.getTicketName());
        // A non-zero ticket id, set by a constructor, setTicketId or a successful request, locks
        // the list. Nothing in binding sets the flag back to false, so setting the id to 0 later
        // does not unlock it.
        if (mTicketId != 0)
            mTicketRaised = true;
        if (mTicketRaised) {
            blackTextviewViewHolder.ticketTv.setEnabled(false);
            // Of the locked rows, only the raised ticket gets the accent text on a white box; the
            // others get white text on grey.
            if (ticket.getId() == mTicketId) {
                blackTextviewViewHolder.ticketTv.setTextColor(ContextCompat.getColor(mActivity, R.color.colorAccent));
                blackTextviewViewHolder.ticketTv.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.rect_white_with_grey_border));
            } else {
                blackTextviewViewHolder.ticketTv.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
                blackTextviewViewHolder.ticketTv.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.rect_grey_with_black_border));
            }
        } else {
            blackTextviewViewHolder.ticketTv.setEnabled(true);
        }
        // The flag is read at tap time, not at bind time, so a row bound before a ticket was
        // raised still refuses the tap afterwards.
        blackTextviewViewHolder.ticketTv.setOnClickListener(v -> {
            if (!mTicketRaised)
                showConfirmDialog(mActivity, blackTextviewViewHolder.ticketTv, ticket);
            else
                UtilityMethods.showToast(mActivity, mActivity.getString(R.string.ticket_already_generated_text));
        });
    }

    /**
     * Confirmation step; only after OK does the first question decide where the user goes.
     */
    private void showConfirmDialog(Context context, @NonNull final TextView ticketNameBtn, final Ticket ticket) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.confirm_text);
        builder.setPositiveButton(R.string.ok_lbl, (dialog, which) -> {
            // Routing, where hint means the first question has a non-empty hint: hint and QR scan
            // go to the scan screen; hint with web display type goes to the map; hint with a
            // required photo goes to the multi-file screen; anything else opens the input dialog.
            // A ticket with no questions is sent right away.
            if (ticket.getQuestionsList() != null && ticket.getQuestionsList().size() > 0) {
                if (UtilityMethods.checkNotNull(ticket.getQuestionsList().get(0).getQuestionHint()) && ticket.getQuestionsList().get(0).isQrScan()) {
                    // Without camera permission the scan screen is not opened; permission is only
                    // requested, so the user must tap the ticket again once it is granted.
                    if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        mActivity.startActivity(new Intent(mActivity, FuelActivity.class)
                                .putExtra("queue_id", mQueueId)
                                .putExtra("queue_status", mQueueState)
                                .putExtra("ticket_id", ticket.getId())
                                .putExtra("ticket_status", 0)
                        );

                    } else {
                        UtilityMethods.requestCameraPermission(mActivity);
                    }
                } else if (!UtilityMethods.checkNotNull(ticket.getQuestionsList().get(0).getQuestionHint())
                        || ticket.getQuestionsList().get(0).getDisplay_text_1_type() == null || !ticket.getQuestionsList().get(0).getDisplay_text_1_type().equals("web"))
                    if (!UtilityMethods.checkNotNull(ticket.getQuestionsList().get(0).getQuestionHint()) || !ticket.getQuestionsList().get(0).photoRequired() || ticket.getQuestionsList().get(0).getPhotos_count() <= 0)
                        if (!UtilityMethods.checkNotNull(ticket.getQuestionsList().get(0).getQuestionHint()) || !ticket.getQuestionsList().get(0).photoRequired())
                            showInputDialog(ticket, ticketNameBtn);
                        else {
                            Intent intent = new Intent(mActivity, TicketMultiFileActivity.class);
                            // Example: hint present, photo required and photos_count 0 is routed
                            // here, and the count is forced to 1 before the ticket is put into the
                            // intent, so the multi-file screen asks for one photo.
                            ticket.getQuestionsList().get(0).setPhotos_count(1);
                            intent.putExtra("ticket", ticket);
                            // The cast requires the host to be a BaseTaskActivity; any other
                            // activity throws ClassCastException on this route.
                            intent.putExtra("activetask", ((BaseTaskActivity) mActivity).getCurrActiveTask());
                            mActivity.startActivity(intent);
                        }
                    else {
                        Intent intent = new Intent(mActivity, TicketMultiFileActivity.class);
                        intent.putExtra("ticket", ticket);
                        intent.putExtra("activetask", ((BaseTaskActivity) mActivity).getCurrActiveTask());
                        mActivity.startActivity(intent);
                    }
                else {
                    callMapActivity(ticket, mQueueId);
                }
            } else {
                executeTicketApi(null, null, ticket.getId(), false, ticketNameBtn);
            }
            // Rebinds all rows whatever the route; the flag only changes after input is validated
            // or the server answers, so the rows show the state at this moment.
            notifyDataSetChanged();
        });
        builder.setNegativeButton(R.string.cancel_lbl, (dialog, which) -> dialog.cancel());
        AlertDialog dialog = builder.create();
        if (!mActivity.isFinishing()) {
            dialog.show();
        }
    }

    public void setCurrentLocation(Locations location) {
        currentLocation = location;
    }

    /**
     * Builds a dialog with one or two text fields and an optional photo box, set up from the first
     * two questions; any questions after the second are ignored.
     */
    private void showInputDialog(final Ticket ticket, @NonNull final TextView ticketNameBtn) {
        final ArrayList<QuestionsList> questionList = ticket.getQuestionsList();
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        View view = mActivity.getLayoutInflater().inflate(R.layout.add_ticket_layout, null);
        final EditText inputEt1 = view.findViewById(R.id.layout_add_ticket_et_1);
        final EditText inputEt2 = view.findViewById(R.id.layout_add_ticket_et_2);
        mTicketIv = view.findViewById(R.id.ticket_image_upload_iv);
        RelativeLayout relativeLayout = view.findViewById(R.id.ticket_image_upload_layout);
        mImagePlaceholderText = view.findViewById(R.id.ticket_image_text_tv);
        Calendar cal = Calendar.getInstance();
        Date date = cal.getTime();
        // The file name is built from the queue id, the current time in milliseconds and the
        // ticket id, so opening the dialog twice for the same ticket gives two different names.
        mFileName = mActivity.getString(R.string.ticket_name, String.valueOf(mQueueId), String.valueOf(date.getTime()), String.valueOf(ticket.getId()));
        if (questionList.get(0) != null) {
            inputEt1.setHint(questionList.get(0).getQuestionHint());
            // A missing display type becomes the empty string so the switch falls to the default
            // and the field accepts plain text.
            String type = questionList.get(0).getDisplay_text_1_type() != null ? questionList.get(0).getDisplay_text_1_type() : "";
            switch (type) {
                case "numeric":
                    inputEt1.setInputType(InputType.TYPE_CLASS_NUMBER);
                    break;
                case "decimal":
                    inputEt1.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
                    break;
                case "character":
                case "alphanumeric":
                default:
                    inputEt1.setInputType(InputType.TYPE_CLASS_TEXT);
                    break;
            }
            // Ticket id 30 always gets a numeric first field, whatever its question's display type
            // says.
            if (ticket.getId() == 30)
                inputEt1.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        // The photo box is shown if either question requires a photo; the second question can only
        // turn it on, never hide it.
        if (questionList.get(0).photoRequired()) {
            relativeLayout.setVisibility(View.VISIBLE);
        } else {
            relativeLayout.setVisibility(View.GONE);
        }

        if (questionList.size() > 1 && questionList.get(1) != null) {
            inputEt2.setVisibility(View.VISIBLE);
            inputEt2.setHint(questionList.get(1).getQuestionHint());
            String type = questionList.get(1).getDisplay_text_1_type() != null ? questionList.get(1).getDisplay_text_1_type() : "";
            switch (type) {
                case "numeric":
                    inputEt2.setInputType(InputType.TYPE_CLASS_NUMBER);
                    break;
                case "decimal":
                    inputEt2.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
                    break;
                case "character":
                case "alphanumeric":
                default:
                    inputEt2.setInputType(InputType.TYPE_CLASS_TEXT);
                    break;
            }
            if (questionList.get(1).photoRequired()) {
                relativeLayout.setVisibility(View.VISIBLE);
            }
        } else {
            inputEt2.setVisibility(View.GONE);
            if (!questionList.get(0).photoRequired())
                relativeLayout.setVisibility(View.GONE);
        }

        mTicketIv.setOnClickListener(v -> {
            // Replaces the process VM policy with an empty one, so no VM policy checks stay active
            // for the rest of the process, not just for this capture.
            StrictMode.VmPolicy.Builder builder1 = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder1.build());
            File photoDirectory = UtilityMethods.getUploadDirectory(mActivity);
            // When no upload directory is available, the tap does nothing: no file is set and the
            // listener is not told.
            if (photoDirectory != null) {
                mImageFile = new File(photoDirectory, mFileName);
                Log.i("image_path", mImageFile.getPath());
                UtilityMethods.requestCameraAndStoragePermission(mActivity, mImageFile, true);
                // The listener gets only the file name; capture results come back through
                // setFileStatus.
                mListener.onImageUpload(mFileName);
            }
        });

        builder.setView(view);
        // The positive button's real handler is set after show() so the dialog stays open on validation errors
        builder.setMessage(ticketNameBtn.getText().toString())
                .setPositiveButton(R.string.submit_btn_lbl, (dialog, id) -> {
                })
                .setNegativeButton(R.string.cancel_lbl, (dialog, id) -> dialog.cancel());
        final AlertDialog alertDialog = builder.create();
        if (!mActivity.isFinishing()) {
            alertDialog.show();
        }
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(view1 -> {
                    // Validation order: first field, then second field when there are two
                    // questions, then the photo. The photo rule comes from the second question
                    // when there are two and from the first when there is one. Any failure leaves
                    // the dialog open.
                    String data1 = inputEt1.getText().toString();
                    if (UtilityMethods.checkNotNull(data1)) {
                        if (questionList.size() > 1) {
                            String data2 = inputEt2.getText().toString();
                            if (UtilityMethods.checkNotNull(data2)) {
                                if (questionList.get(1).photoRequired()) {
                                    if (mFileStatus) {
                                        // The flag is set before the request so further taps are
                                        // refused while it runs; onFailure or an unsuccessful
                                        // reply clears it.
                                        mTicketRaised = true;
                                        executeTicketApi(data1, data2, ticket.getId(), true, ticketNameBtn);
                                        alertDialog.dismiss();
                                    } else {
                                        UtilityMethods.showToast(mActivity, mActivity.getString(R.string.upload_file_error));
                                    }
                                } else {
                                    mTicketRaised = true;
                                    executeTicketApi(data1, data2, ticket.getId(), false, ticketNameBtn);
                                    alertDialog.dismiss();
                                }
                            } else {
                                inputEt2.setError(mActivity.getString(R.string.add_text_error));
                            }
                        } else {

                            if (questionList.get(0).photoRequired()) {
                                if (mFileStatus) {
                                    mTicketRaised = true;
                                    executeTicketApi(data1, null, ticket.getId(), true, ticketNameBtn);
                                    alertDialog.dismiss();
                                } else {
                                    UtilityMethods.showToast(mActivity, mActivity.getString(R.string.upload_file_error));
                                }
                            } else {
                                mTicketRaised = true;
                                executeTicketApi(data1, null, ticket.getId(), false, ticketNameBtn);
                                alertDialog.dismiss();
                            }
                        }
                    } else {
                        inputEt1.setError(mActivity.getString(R.string.add_text_error));
                    }
                });
    }

    /**
     * Photo-only dialog: it has no text fields, and submit sends a request with only a file name.
     */
    private void imageDialog(final Ticket ticket, @NonNull final TextView ticketNameBtn) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        View view = mActivity.getLayoutInflater().inflate(R.layout.ticket_image_upload_layout, null);
        builder.setView(view);
        Calendar cal = Calendar.getInstance();
        Date date = cal.getTime();
        mFileName = mActivity.getString(R.string.ticket_name, String.valueOf(mQueueId), String.valueOf(date.getTime()), String.valueOf(ticket.getId()));
        mImagePlaceholderText = view.findViewById(R.id.ticket_image_text_tv);
        View imageLayout = view.findViewById(R.id.ticket_upload_layout);
        mTicketIv = imageLayout.findViewById(R.id.ticket_image_upload_iv);
        mTicketIv.setOnClickListener(view1 -> {
            StrictMode.VmPolicy.Builder builder1 = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder1.build());
            File photoDirectory = UtilityMethods.getUploadDirectory(mActivity);
            if (photoDirectory != null) {
                mImageFile = new File(photoDirectory, mFileName);
                Log.i("image_path", mImageFile.getPath());
                UtilityMethods.requestCameraAndStoragePermission(mActivity, mImageFile, true);
                mListener.onImageUpload(mFileName);
            }
        });
        builder.setMessage(ticketNameBtn.getText().toString())
                .setPositiveButton(R.string.submit_btn_lbl, (dialog, id) -> {
                    // On a captured photo, the button is greyed out and the listener told at once,
                    // before the server answers; the success callback tells the listener again.
                    if (mFileStatus) {
                        executeTicketApi(null, null, ticket.getId(), true, ticketNameBtn);
                        ticketNameBtn.setTextColor(ContextCompat.getColor(mActivity, R.color.colorAccent));
                        ticketNameBtn.setEnabled(false);
                        mListener.onTicketAdded(ticket.getId());
                        dialog.cancel();
                    } else {
                        UtilityMethods.showToast(mActivity, mActivity.getString(R.string.upload_file_error));
                    }
                })
                .setNegativeButton(R.string.cancel_lbl, (dialog, id) -> dialog.cancel());
        AlertDialog dialog = builder.create();
        if (!mActivity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Posts one ticket. With org.json, putting a null value removes the key, so null data_1 or
     * data_2 are left out of the body. file_name is added only for photo requests with a non-empty
     * name.
     */
    private void executeTicketApi(@Nullable String data1, @Nullable String data2, final int ticketId, boolean isFile, final TextView ticketNameBtn) {
        try {
            JSONObject params = new JSONObject();
            params.put("amb_id", SessionManager.INSTANCE.getAmbassadorId());
            params.put("queue_id", mQueueId);
            params.put("ticket_type", ticketId);
            params.put("data_1", data1);
            params.put("data_2", data2);
            if (isFile && UtilityMethods.checkNotNull(mFileName))
                params.put("file_name", mFileName);
            AmbassadorApp.getInstance().httpJsonRequest(mActivity,
                    Urls.REQUEST_GENERATE_NEW_TICKET, params.toString(), new OnHttpRequestCompleted() {
                        @Override
                        public void onSuccess(String response, String jobId) {
                            // Progress is hidden before the reply is checked, so it also goes away
                            // for an empty reply, which changes no state and shows no toast.
                            mProgressListener.onHideProgress(response, jobId);
                            Log.i("ticket api", response);
                            if (UtilityMethods.checkNotNull(response)) {
                                try {
                                    BaseModel baseModel = new Gson().fromJson(response, BaseModel.class);
                                    // On success the ticket id is stored and every row rebinds,
                                    // which locks the whole list on the next bind.
                                    if (baseModel.getSuccess()) {
                                        mTicketRaised = true;
                                        mTicketId = ticketId;
                                        notifyDataSetChanged();
                                        mListener.onTicketAdded(ticketId);
                                    } else {
                                        mTicketRaised = false;
                                    }
                                    UtilityMethods.showToast(mActivity, baseModel.getMsg());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(String error, String jobId) {
                            mProgressListener.onHideProgress(null, jobId);
                            // Clearing the flag lets the user try again; mTicketId is not changed
                            // here.
                            mTicketRaised = false;
                            UtilityMethods.showToast(mActivity, mActivity.getString(R.string.gen_ticket_error_text));
                        }
                    }, 2);
            // The progress indicator is shown after the request is handed off; the callbacks hide
            // it again.
            mProgressListener.onShowProgress();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return mTicketList != null ? mTicketList.size() : 0;
    }

    public void setQueueId(int queueId) {
        mQueueId = queueId;
    }

    /**
     * Only the value is stored; rows change on the next bind, and a non-zero id then locks the
     * list.
     */
    public void setTicketId(int ticketId) {
        mTicketId = ticketId;
    }

    /**
     * Must be called only after a photo dialog set the image view and the photo file; with true
     * the preview shows the file and the placeholder text is hidden.
     */
    public void setFileStatus(boolean status) {
        mFileStatus = status;
        if (status) {
            mTicketIv.setImageURI(Uri.parse(mImageFile.getPath()));
            mImagePlaceholderText.setVisibility(View.GONE);
        }
    }

    /**
     * The location extras are added only when the location is not done and has its map flag set;
     * otherwise the map screen opens with just the ticket and queue.
     */
    private void callMapActivity(Ticket ticket, int queueId) {
        Intent intent = new Intent(mActivity, MapActivity.class);
        intent.putExtra("ticket", ticket);
        intent.putExtra("queue", queueId);
        if (currentLocation != null) {
            if (!currentLocation.isDone() && currentLocation.getShowMap()) {
                intent.putExtra("lat", currentLocation.getLatitude());
                intent.putExtra("address", currentLocation.getAddress());
                intent.putExtra("long", currentLocation.getLongitude());
            }
            mActivity.startActivity(intent);
        }
    }

    /**
     * Callbacks to the host: ticket ids once a ticket is raised, and photo file names when the
     * user starts a capture.
     */
    public interface TicketGeneratedListener {
        void onTicketAdded(int ticketId);

        void onImageUpload(String imageName);
    }

    public interface TicketMapActivityListener {
        void onCallMapActivity(Ticket ticket, int queueId);
    }

}
