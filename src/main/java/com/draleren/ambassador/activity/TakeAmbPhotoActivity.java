/*
 * Captures one queue photo and returns RESULT_OK when submitted. Tapping the text view creates a
 * file in the upload directory, named from the intent's queue id and status, and passes it to
 * UtilityMethods.requestCameraAndStoragePermission. A successful result with request code 701
 * decodes that file, rotates it, scales it, rewrites it as a JPEG and shows it, then enables the
 * submit button. The file path is kept in saved state across recreation.
 */
package com.draleren.ambassador.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.draleren.ambassador.R;
import com.draleren.ambassador.utils.UtilityMethods;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class TakeAmbPhotoActivity extends AppCompatActivity {

    private ImageView mAmbPhotoIv;
    /**
     * Restored from "image_file_path" in onCreate, so onActivityResult can still find the file if
     * the activity was recreated while away.
     */
    private File mImageFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_amb_photo);

        if (savedInstanceState != null) {
            String imagePath = savedInstanceState.getString("image_file_path");
            if (imagePath != null) {
                mImageFile = new File(imagePath);
            }
        }

        final String queueId;
        final int queueStatus;

        Intent intent = getIntent();
        if (intent != null) {
            // A missing queue id stays null, and the file name then begins with "null-". The
            // status defaults to 0.
            queueId = getIntent().getStringExtra("queue_id");
            queueStatus = getIntent().getIntExtra("queue_status", 0);
        } else {
            queueId = null;
            queueStatus = 0;
        }

        mAmbPhotoIv = (ImageView) findViewById(R.id.activity_take_amb_photo_iv);
        TextView ambPhotoTv = (TextView) findViewById(R.id.activity_take_amb_photo_tv);

        ambPhotoTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File directory = UtilityMethods.getUploadDirectory(TakeAmbPhotoActivity.this);
                // If there is no upload directory, the tap does nothing.
                if (directory != null) {
                    // Queue "42" with status 3 gives "42-3-queue-photo.jpg". Every tap reuses this
                    // name, so a retake overwrites the earlier file.
                    String imageName = queueId + "-" + queueStatus + "-queue-photo.jpg";
                    mImageFile = new File(directory, imageName);
                    Log.i("image_path", mImageFile.getPath());
                    UtilityMethods.requestCameraAndStoragePermission(TakeAmbPhotoActivity.this, mImageFile, true);
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mImageFile != null) {
            outState.putString("image_file_path", mImageFile.getPath());
        }
    }

    /**
     * Finishes with RESULT_OK and no result data.
     */
    public void submitPhotos(View view) {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 701 with RESULT_OK is handled. Any other result leaves the image and
        // the button unchanged.
        if (requestCode == 701) {
            if (resultCode == RESULT_OK) {
                try {
                    // If the file cannot be decoded, the bitmap is null and the submit button is
                    // disabled.
                    Bitmap bitmap = BitmapFactory.decodeFile(mImageFile.getPath());

                    if (bitmap != null) {

                        bitmap = UtilityMethods.rotateImage(bitmap, mImageFile.getPath());
                        if (bitmap != null) {
                            // The image is scaled to a fixed 480 x 800 whatever its original
                            // aspect ratio.
                            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 480, 800, true);

                            if (scaledBitmap != null) {
                                // Overwrites the photo file with the scaled image as a JPEG at
                                // quality 90.
                                FileOutputStream fOut = new FileOutputStream(mImageFile);
                                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
                                mAmbPhotoIv.setImageBitmap(scaledBitmap);
                                findViewById(R.id.activity_take_amb_photo_btn).setEnabled(true);
                            }
                            mAmbPhotoIv.setImageBitmap(bitmap);
                            findViewById(R.id.activity_take_amb_photo_btn).setEnabled(true);
                        }
                    }else{
                        findViewById(R.id.activity_take_amb_photo_btn).setEnabled(false);
                    }
                } catch (FileNotFoundException e) {
                    // If the file cannot be opened for writing, submitting is blocked.
                    findViewById(R.id.activity_take_amb_photo_btn).setEnabled(false);
                    e.printStackTrace();
                }
            }
        }
    }
}
