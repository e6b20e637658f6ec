/*
 * Shows a back-camera preview with an optional overlay image. On a button press it saves one
 * full-quality photo in the upload directory, checks it with TFLiteUtils against the overlay, and
 * returns the result. The caller supplies "fileName" and a Parcelable Overlay under "data". The
 * camera starts at once if permission is already held, or after it is granted. A valid photo is
 * returned as its file Uri under "imageUri". A rejected one is deleted and an empty string is
 * returned under the same key, both with RESULT_OK.
 */
package com.draleren.ambassador.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;
import com.draleren.ambassador.R;
import com.draleren.ambassador.datamodels.Overlay;
import com.draleren.ambassador.utils.TFLiteUtils;
import com.draleren.ambassador.utils.UtilityMethods;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class InspectionCameraActivity extends AppCompatActivity  {

    private static final String TAG = InspectionCameraActivity.class.getSimpleName();

    /**
     * Matches the permission result back to the request made in onCreate.
     */
    private final int REQUEST_CODE_PERMISSIONS = 10;
    private final String[] REQUIRED_PERMISSIONS = new String[]{Manifest.permission.CAMERA};

    private ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    private ExecutorService cameraExecutor;

    /**
     * Stays null until bindPreview runs, and takePhoto returns early while it is null.
     */
    private ImageCapture imageCapture = null;
    private String fileName;
    private PreviewView inspectionCamera;
    private ImageView overlayImageView;

    private Overlay mOverlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspection_camera);

        Intent intent = getIntent();
        if (intent != null) {

            fileName = intent.getStringExtra("fileName");
            // startCamera reads mOverlay directly, so the caller must pass this extra.
            mOverlay = intent.getParcelableExtra("data");

        }
        setViews();

        // Permissions
        if (allPermissionsGranted()) {
            startCamera();
        } else {
            // If permission is refused, the camera is never bound and the capture button does
            // nothing.
            ActivityCompat.requestPermissions(this, REQUIRED_PERMISSIONS, REQUEST_CODE_PERMISSIONS);
        }

        // Executors
        cameraExecutor = Executors.newSingleThreadExecutor();
    }

    private void startCamera() {

        // Uses the portrait overlay URL when present, or an empty string, and fetches the image
        // only for a non-empty URL.
        String portrait = (mOverlay.getOverlayUrl() != null
                && mOverlay.getOverlayUrl().getPortrait() != null) ?
                mOverlay.getOverlayUrl().getPortrait():"";
        if (!portrait.equals("")) {
            UtilityMethods.fetchSvg(this, portrait, overlayImageView);
        }

        cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        // Runs on the main thread once the provider is ready. Errors while getting the provider
        // are swallowed, which leaves the camera unbound.
        cameraProviderFuture.addListener(() -> {
            ProcessCameraProvider cameraProvider;
            try {
                cameraProvider = cameraProviderFuture.get();
                bindPreview(cameraProvider);
            } catch (ExecutionException | InterruptedException e) {
            }
        }, ContextCompat.getMainExecutor(this));
    }

    private void bindPreview(ProcessCameraProvider cameraProvider) {
        Preview preview = new Preview.Builder().build();
        CameraSelector cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;
        preview.setSurfaceProvider(inspectionCamera.getSurfaceProvider());

        imageCapture = new ImageCapture.Builder().setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY).build();
        // Clears earlier bindings so a second startCamera call replaces them instead of adding to
        // them.
        cameraProvider.unbindAll();
        // The binding follows the activity lifecycle, so the camera stops with the activity.
        cameraProvider.bindToLifecycle(this, cameraSelector, imageCapture, preview);
    }

    private void setViews() {
        Button uploadButton;

        inspectionCamera = findViewById(R.id.inspectionCamera);
        overlayImageView = findViewById(R.id.imageViewOverlay);
        uploadButton = findViewById(R.id.camera_capture_button);

        uploadButton.setOnClickListener(v -> takePhoto());
    }

    private void takePhoto() {
        // Camera not bound yet
        if (imageCapture == null)
            return;

        // Output file in the upload directory
        try {

            File uploadDir = UtilityMethods.getUploadDirectory(InspectionCameraActivity.this);
            final File photoFile = new File(uploadDir, fileName);

            // Create output options object which contains file + metadata
            ImageCapture.OutputFileOptions outputOptions = new ImageCapture.OutputFileOptions.Builder(photoFile).build();

            // Set up image capture listener, which is triggered after photo has
            // been taken
            imageCapture.takePicture(outputOptions, cameraExecutor, new ImageCapture.OnImageSavedCallback() {
                @Override
                public void onImageSaved(@NonNull ImageCapture.OutputFileResults output) {
                    Uri savedUri = Uri.fromFile(photoFile);
                    String msg = "Photo capture succeeded: " + savedUri;
                    Log.d(TAG, msg);
                    try {
                        // Reads the saved file back for the check. An IOException is only printed
                        // and no result is set, so the activity stays open.
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), savedUri);
                        boolean isImageValid = TFLiteUtils.checkImageValidity(bitmap, mOverlay, InspectionCameraActivity.this);

                        Intent intent = new Intent();
                        if (isImageValid) {
                            intent.putExtra("imageUri", savedUri);
                        } else {
                            // A rejected photo is removed so it does not stay in the upload
                            // directory.
                            photoFile.delete();
                            intent.putExtra("imageUri", "");
                        }
                        // Both outcomes return RESULT_OK, so the caller tells them apart by
                        // whether imageUri is a Uri or an empty string.
                        setResult(RESULT_OK, intent);
                        finish();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                }

                @Override
                public void onError(@NonNull ImageCaptureException exc) {
                    Log.e(TAG, "Photo capture failed: ${exc.message}", exc);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns true only if every entry in REQUIRED_PERMISSIONS is granted, which here means just
     * the camera.
     */
    private boolean allPermissionsGranted() {
        for (String permission : REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The camera starts only for this request code and when permission is now granted. A
        // denial leaves the screen without a preview.
        if (requestCode == REQUEST_CODE_PERMISSIONS && allPermissionsGranted()) {
            startCamera();
        }
    }
}
