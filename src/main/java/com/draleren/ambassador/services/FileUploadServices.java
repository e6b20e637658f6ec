/*
 * Uploads the files waiting in the app's upload directory, one at a time, through
 * AmbassadorApp.uploadFileToS3. Binding with a non-zero "data" extra arms sending and starts the
 * first upload; a zero value disarms it. sendFile takes the first listed file and derives a bucket
 * and region from its name. On success the callback deletes the local file, posts an "update" file
 * count, clears the in-flight flag and calls sendFile again, so the directory drains as a chain of
 * uploads. The static sendFile and mAlreadySendingFile flags make sure only one upload is in
 * flight at a time.
 */
package com.draleren.ambassador.services;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.draleren.ambassador.controllers.AmbassadorApp;
import com.draleren.ambassador.listeners.S3FileUploaded;
import com.draleren.ambassador.utils.UtilityMethods;
import com.draleren.ambassador.viewmodels.FileCountStatusViewModel;

import java.io.File;
import java.sql.Timestamp;

public class FileUploadServices extends Service {
    private static final String TAG = FileUploadServices.class.getSimpleName();

    /**
     * Master switch set by startSendFile and cleared by stopSendFile. While it is false, sendFile
     * returns without doing anything.
     */
    private static boolean sendFile = false;
    /**
     * True from the moment an upload is handed off until success, error, an exception, or a start
     * or stop resets it. It is public and static, so other code can read or reset it.
     */
    public static boolean mAlreadySendingFile = false;
    private final FileServiceBinder mSocketFileServiceBinder = new FileServiceBinder();
    /**
     * Static, so it is shared by every instance. onCreate nulls it and then rebuilds it through
     * runS3.
     */
    private static S3FileUpload mS3FileUpload;
    /**
     * In this class nothing is posted to this handler; the success path only clears it.
     */
    private final Handler sendFiles = new Handler();
    /**
     * While true, onBind neither restarts nor stops sending. It is cleared only by stopSendFile,
     * either when the directory is found empty or when a bind arrives with status 0 while no run
     * is active.
     */
    private boolean mFileServiceRunning;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY means the system does not recreate the service after killing it. Work
        // resumes only when something binds to it again.
        super.onStartCommand(intent, START_NOT_STICKY, startId);
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mS3FileUpload = null;
        Log.i("S3 File", "Run server");
        runS3();
    }

    /**
     * Builds the uploader and its callbacks. Every callback path can call runS3 again if the
     * shared uploader has been cleared in the meantime.
     */
    public void runS3(){
        mS3FileUpload = new S3FileUpload(new OnFileStatusReceived() {
            @Override
            public void fileUploaded(String status, String fileName) {
                if(status != null){
                    try {
                        System.out.println("Needle Return Message from S3 File>>>>> " + status);

                        // The uploader reports exactly "success" on completion, so this branch
                        // runs once for each finished upload.
                        if (mS3FileUpload != null && status.contains("success")) {
                            Log.w("sree", "File Log - Upload Complete. Sending New file success");
                            sendFiles.removeCallbacksAndMessages(null);
                            File sdCard = UtilityMethods.getUploadDirectory(FileUploadServices.this);
                            File logFile = null;

                            if (sdCard.exists()) {
                                logFile = new File(sdCard, fileName);
                                Log.i(TAG, logFile.getPath());
                                // The file is deleted before the next sendFile call. Otherwise
                                // listFiles could return the same finished file again.
                                logFile.delete();

                                FileCountStatusViewModel fileCountStatusViewModel = new FileCountStatusViewModel();
                                fileCountStatusViewModel.setFileCountData("update");

                                // The flag must be cleared before calling sendFile, because
                                // sendFile returns at once while it is still true.
                                FileUploadServices.mAlreadySendingFile = false;

                                if(mS3FileUpload == null)
                                    runS3();

                                if (mS3FileUpload != null) mS3FileUpload.sendFile();
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void errorReceived(String fileName) {
                Log.i("S3 File error", fileName);
                FileUploadServices.mAlreadySendingFile = false;

                if(mS3FileUpload == null)
                    runS3();

                if (mS3FileUpload != null) mS3FileUpload.sendFile();
            }
        });

    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.v(getClass().getName(), "onBind(..)");
        if (intent.getExtras() != null) {
            // Any non-zero value starts sending; 0 or a missing value stops it.
            int status = intent.getIntExtra("data", 0);

            if(mS3FileUpload == null)
                runS3();

            // A bind that arrives during an active run changes nothing, so repeated binds do not
            // start a second upload.
            if (mS3FileUpload != null && !mFileServiceRunning) {
                if (status == 0)
                    mS3FileUpload.stopSendFile();
                else {
                    mS3FileUpload.startSendFile();
                    mS3FileUpload.sendFile();
                }
            }
        }
        // Every bind returns the same binder, whether or not the extras changed the sending state.
        return mSocketFileServiceBinder;
    }


    @Override
    public void onDestroy() {
        Log.v(getClass().getName(), "Service onDestroy(). Stop AlarmManager at " + new Timestamp(System.currentTimeMillis()).toString());
    }

    public interface OnFileStatusReceived {
        void fileUploaded(String status, String fileName);

        void errorReceived(String fileName);
    }


    /**
     * An inner class, so its start, stop and send methods read and write the outer service's flags
     * directly.
     */
    private class S3FileUpload {
        private final OnFileStatusReceived mOnFileStatusReceived;

        private S3FileUpload(OnFileStatusReceived onFileStatusReceived) {
            mOnFileStatusReceived = onFileStatusReceived;
        }

        private void stopSendFile() {
            sendFile = false;
            mAlreadySendingFile = false;
            mFileServiceRunning = false;
        }

        private void startSendFile() {
            sendFile = true;
            mAlreadySendingFile = false;
            mFileServiceRunning = true;
        }

        private void sendFile() {
            if (!mAlreadySendingFile && sendFile) {
                // Without READ_EXTERNAL_STORAGE the call returns silently and leaves the flags
                // unchanged.
                if (ActivityCompat.checkSelfPermission(AmbassadorApp.getInstance().getApplicationContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    try {
                        final File sdCard = UtilityMethods.getUploadDirectory(FileUploadServices.this);

                        if (sdCard.exists()) {
                            // Only the first entry is used on each call. File.listFiles guarantees
                            // no order, so which pending file goes first is not fixed.
                            File[] file = sdCard.listFiles();
                            if (file != null && file.length > 0) {
                                String fileName = file[0].getName();
                                final File fileTo = new File(sdCard, fileName);

                                // A file whose name contains neither ".jpg" nor ".db" is not
                                // uploaded. This call then ends with mAlreadySendingFile still
                                // false.
                                if(fileName.contains(".jpg") || fileName.contains(".db")) {
                                    String bucketName = "";
                                    String region = "";
                                    // The region is the second underscore-separated part of the
                                    // name. For example, "queue_R1_5.jpg" gives region "R1".
                                    if (fileName.contains("queue_")|| fileName.contains("sign_")|| fileName.contains("ticket_") || fileName.contains("number_")) {
                                        bucketName = "queue-images";
                                        region = fileName.split("_")[1];
                                        mAlreadySendingFile = true;
                                    }else if (fileName.contains("challan_")){
                                        bucketName = "queue-images";
                                        mAlreadySendingFile = true;
                                    }else if (fileName.contains("audit_")){
                                        bucketName = "audit-ambassador";
                                        // Example: "audit_a_R2:x.jpg" becomes "audit_a_R2:x", then
                                        // the third part "R2:x", then "R2". A name with fewer
                                        // parts throws here and ends up in the catch below.
                                        region = fileName.split("\\.")[0].split("_")[2].split(":")[0];
                                        mAlreadySendingFile = true;
                                    }else{
                                        bucketName = "ambassador-misc";
                                        mAlreadySendingFile = true;
                                    }

                                    // Every branch above sets the flag, so this always holds once
                                    // the name check has passed.
                                    if (mAlreadySendingFile)
                                        AmbassadorApp.getInstance().uploadFileToS3(bucketName, region, fileName, fileTo, new S3FileUploaded() {
                                            @Override
                                            public void success() {
                                                mOnFileStatusReceived.fileUploaded("success", fileTo.getName());
                                            }

                                            @Override
                                            public void setProgress(int progress) {

                                            }

                                            @Override
                                            public void error() {
                                                mOnFileStatusReceived.errorReceived(fileTo.getName());
                                            }
                                        }, null);
                                }
                            } else {
                                // A missing or empty listing ends the run and clears
                                // mFileServiceRunning, so a later bind can start sending again.
                                stopSendFile();
                            }
                        }
                    } catch (Exception e) {
                        // Clearing the flag lets a later sendFile call try again; the failing file
                        // stays in the directory.
                        mAlreadySendingFile = false;
                    }
                }
            }
        }
    }

    /**
     * Hands the binding caller a direct reference to this service instance.
     */
    public class FileServiceBinder extends Binder {
        public FileUploadServices getService() {
            return FileUploadServices.this;
        }
    }
}
