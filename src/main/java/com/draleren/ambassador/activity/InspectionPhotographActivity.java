package com.draleren.ambassador.activity;

import android.content.Intent;
import android.net.Uri;
import android.widget.Button;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draleren.ambassador.R;
import com.draleren.ambassador.adapters.InspectionPhotosAdapter;
import com.draleren.ambassador.controllers.AmbassadorApp;
import com.draleren.ambassador.datamodels.Ambassador;
import com.draleren.ambassador.datamodels.Overlay;
import com.draleren.ambassador.utils.UtilityMethods;
import com.draleren.ambassador.viewmodels.FileCountStatusViewModel;

import java.io.File;
import java.util.List;

/**
 * Screen 19: the inspection photographs. Each overlay of the stage is taken with
 * InspectionCameraActivity (which checks the picture); the pictures go up through
 * FileUploadServices; once all are taken the task moves on.
 */
public class InspectionPhotographActivity extends TaskStageActivity implements InspectionPhotosAdapter.PhotoItemClickListener {

    private List<Overlay> mOverlays;
    private InspectionPhotosAdapter mPhotosAdapter;
    private Button mSubmitBtn;
    private int mItemClickPosition;

    @Override
    protected int getScreenId() {
        return 19;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_inspection_photograph;
    }

    @Override
    protected void showTask(Ambassador.Data data) {
        mOverlays = mTask.getStageData().getOverlays();
        File uploadDir = UtilityMethods.getUploadDirectory(this);
        for (Overlay overlay : mOverlays) {
            overlay.setFileName(getString(R.string.photo_file_name, String.valueOf(mTask.getQueueId()),
                    String.valueOf(overlay.getId()), String.valueOf(mTask.getQueueState())));
            File file = new File(uploadDir, overlay.getFileName());
            overlay.setIsImagePath(file.exists());
            overlay.setImagePath(Uri.fromFile(file).toString());
        }
        RecyclerView photosRv = findViewById(R.id.activity_inspection_photograph_rv);
        photosRv.setLayoutManager(new GridLayoutManager(this, 3));
        mPhotosAdapter = new InspectionPhotosAdapter(this, this, mOverlays);
        photosRv.setAdapter(mPhotosAdapter);
        mSubmitBtn = findViewById(R.id.activity_inspection_photograph_submit_btn);
        mSubmitBtn.setText(mTask.getTaskBtnText());
        mSubmitBtn.setOnClickListener(v -> confirmNextStage(getString(R.string.confirm_text), null));
        updateSubmitButton();

        FileCountStatusViewModel model = ViewModelProviders.of(this).get(FileCountStatusViewModel.class);
        model.getFileName().observe(this, s -> {
            for (Overlay overlay : mOverlays) {
                if (UtilityMethods.checkNotNull(s) && overlay.getFileName().contains(s))
                    overlay.setIsImageUploaded(true);
            }
            mPhotosAdapter.notifyDataSetChanged();
        });
    }

    private void updateSubmitButton() {
        boolean allTaken = true;
        for (Overlay overlay : mOverlays)
            allTaken &= overlay.isImagePath();
        mSubmitBtn.setEnabled(allTaken);
    }

    @Override
    public void onItemClicked(String fileName, int position) {
        mItemClickPosition = position;
        startActivityForResult(new Intent(this, InspectionCameraActivity.class)
                .putExtra("fileName", fileName).putExtra("data", mOverlays.get(position)), 701);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 701 && resultCode == RESULT_OK && data != null) {
            Object imageUri = data.getExtras() != null ? data.getExtras().get("imageUri") : null;
            Overlay overlay = mOverlays.get(mItemClickPosition);
            if (imageUri instanceof Uri) {
                overlay.setIsImagePath(true);
                overlay.setImagePath(imageUri.toString());
                AmbassadorApp.getInstance().bindFileService(1);
            } else {
                overlay.setIsImagePath(false);
                UtilityMethods.showToast(this, getString(R.string.recapture_vehicle_image_text));
            }
            mPhotosAdapter.notifyDataSetChanged();
            updateSubmitButton();
        }
    }
}
