/*
 * Checks whether a captured bitmap shows the panel an overlay expects, using one of three
 * on-device TensorFlow Lite models chosen from the overlay's model name and its
 * check-without-panel flag. checkImageValidity is the entry point and testPanelWithLocalModel
 * picks the model. Each Compare method scales and normalizes the image, runs inference, gathers a
 * label-to-score map, closes the model and hands the map to its calculateResult method, which
 * applies either per-panel thresholds or a top-score rule. For "model_2" names a failed check is
 * retried after clearing the flag on the caller's overlay. An IOException while running a model
 * gives false.
 */
package com.draleren.ambassador.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.draleren.ambassador.datamodels.Overlay;
import com.draleren.ambassador.ml.Classifier;
import com.draleren.ambassador.ml.Model170530c10dQuantfp16WithMetadata;
import com.draleren.ambassador.ml.Ssd320finalmetadata;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.NoSuchElementException;

import org.tensorflow.lite.DataType;
import org.tensorflow.lite.support.common.ops.NormalizeOp;
import org.tensorflow.lite.support.image.ImageProcessor;
import org.tensorflow.lite.support.image.TensorImage;
import org.tensorflow.lite.support.tensorbuffer.TensorBuffer;

public class TFLiteUtils {
    private static final String TAG = TFLiteUtils.class.getSimpleName();

    /**
     * Images for overlays whose model name is null or lacks "model_" pass without any model check.
     * For example, a "model_2" overlay with the flag set first runs the without-panel detector; if
     * that fails, the flag is cleared and the second call goes to the classifier instead.
     */
    public static Boolean checkImageValidity(Bitmap inputImage, Overlay overlay, Context context) {
        Boolean isValid = true;
        String modelName = overlay.getModelName();
        if (modelName != null && modelName.contains("model_")) {
            Boolean result = testPanelWithLocalModel(inputImage, overlay, context);
            if (modelName != null && modelName.contains("model_2")) {
                if (!result) {
                    // This change stays on the overlay object, so later calls with the same
                    // overlay skip the without-panel detector.
                    overlay.setCheckWithoutPanel(false);
                    result = testPanelWithLocalModel(inputImage, overlay, context);
                }
            }
            isValid = result;
        }
        return isValid;
    }

    /**
     * Dispatch order matters: a null name passes, the flag wins over the name, "model_1" is tested
     * before "model_2", and any other name passes.
     */
    private static boolean testPanelWithLocalModel(Bitmap bitmapImage, Overlay overlay, Context context) {
        if (overlay.getModelName() == null) {
            return true;
        }
        if(overlay.isCheckWithoutPanel()) {
            return CompareWithDetectionModelWithoutPanel(bitmapImage, overlay, context);
        }
        if (overlay.getModelName().contains("model_1")){
            return CompareWithDetectionModel(bitmapImage, overlay, context);
        } else if (overlay.getModelName().contains("model_2")) {
            return CompareWithClassifierModel(bitmapImage, overlay, context);
        }
        return true;
    }

    private static boolean CompareWithClassifierModel(Bitmap bitmapImage, Overlay overlay, Context context) {
        try {
            // Mean and deviation of 127.5 map pixel values 0..255 onto -1..1, e.g. (0 - 127.5) /
            // 127.5 = -1 and (255 - 127.5) / 127.5 = 1.
            ImageProcessor imageProcessor = new ImageProcessor.Builder().add(new NormalizeOp(127.5f, 127.5f)).build();
            // The size must match the input tensor below: 224 * 224 * 3 floats * 4 bytes = 602,112
            // bytes, which loadBuffer expects.
            Bitmap resized = Bitmap.createScaledBitmap(bitmapImage, 224, 224, true);

            TensorImage image = new TensorImage(DataType.FLOAT32);
            image.load(resized);
            ByteBuffer processedImage = imageProcessor.process(image).getBuffer();

            Classifier model = Classifier.newInstance(context);

// Creates inputs for reference.
            TensorBuffer inputFeature0 = TensorBuffer.createFixedSize(new int[]{1, 224, 224, 3}, DataType.FLOAT32);
            inputFeature0.loadBuffer(processedImage);

// Runs model inference and gets result.
            Classifier.Outputs outputs = model.process(inputFeature0);
            TensorBuffer outputFeature0 = outputs.getOutputFeature0AsTensorBuffer();
            
            HashMap<String , Float> confidenceScores = new HashMap<>();
            // Output scores are matched to labels by index, so the classifier's output is expected
            // in this order with at most seven entries.
            String[] labels = new String[]{"cabin", "engine", "odometer", "rc", "roof", "undercarriage", "vin"};
            List<Overlay.PanelsV2> panels = overlay.getPanelsV2();
            for (int i = 0; i < outputFeature0.getFloatArray().length; i++) {
                confidenceScores.put(labels[i], outputFeature0.getFloatArray()[i]);
            }
            model.close();
            return calculateResultForClassifierModel(panels, confidenceScores);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean CompareWithDetectionModel(Bitmap bitmapImage, Overlay overlay, Context context) {
        try {
            ImageProcessor imageProcessor = new ImageProcessor.Builder().add(new NormalizeOp(127.5f, 127.5f)).build();
            // The detector takes 320 x 320 RGB floats, 320 * 320 * 3 * 4 = 1,228,800 bytes,
            // matching the tensor shape below.
            Bitmap resized = Bitmap.createScaledBitmap(bitmapImage, 320, 320, true);

            TensorImage image = new TensorImage(DataType.FLOAT32);
            image.load(resized);
            ByteBuffer processedImage = imageProcessor.process(image).getBuffer();

            Ssd320finalmetadata model = Ssd320finalmetadata.newInstance(context);
            // Creates inputs for reference.
            TensorBuffer inputFeature0 = TensorBuffer.createFixedSize(new int[]{1, 320, 320, 3}, DataType.FLOAT32);
            inputFeature0.loadBuffer(processedImage);
            // Runs model inference and gets result.
            Ssd320finalmetadata.Outputs outputs = model.process(inputFeature0);
            List<Ssd320finalmetadata.DetectionResult> detectionResultList = outputs.getDetectionResultList();
            List<Overlay.PanelsV2> panels = overlay.getPanelsV2();

            HashMap<String , Float> confidenceScores = new HashMap<>();

            // Only the best score per category is kept, e.g. two "roof" boxes scoring 0.4 and 0.7
            // leave "roof" mapped to 0.7.
            for (Ssd320finalmetadata.DetectionResult result: detectionResultList) {
                if (!confidenceScores.containsKey(result.getCategoryAsString()) || confidenceScores.get(result.getCategoryAsString()) < result.getScoreAsFloat()) {
                    confidenceScores.put(result.getCategoryAsString(), result.getScoreAsFloat());
                }
            }
            model.close();
            return calculateResultForDetectionModel(panels, confidenceScores);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Scores only the first detection the model reports, so the result list must hold at least one
     * entry.
     */
    private static boolean CompareWithDetectionModelWithoutPanel(Bitmap bitmapImage, Overlay overlay, Context context) {
        try {
            ImageProcessor imageProcessor = new ImageProcessor.Builder().add(new NormalizeOp(127.5f, 127.5f)).build();
            Bitmap resized = Bitmap.createScaledBitmap(bitmapImage, 320, 320, true);

            TensorImage image = new TensorImage(DataType.FLOAT32);
            image.load(resized);

            image = TensorImage.fromBitmap(bitmapImage);
            Model170530c10dQuantfp16WithMetadata model = Model170530c10dQuantfp16WithMetadata.newInstance(context);
            // Runs model inference and gets result.
            Model170530c10dQuantfp16WithMetadata.Outputs outputs = model.process(image);
            List<Model170530c10dQuantfp16WithMetadata.DetectionResult> detectionResultList = outputs.getDetectionResultList();

            Model170530c10dQuantfp16WithMetadata.DetectionResult result = detectionResultList.get(0);

            Log.d("item name ", result.getCategoryAsString());
            Log.d("item score ", result.getScoreAsFloat() + "");

            HashMap<String , Float> confidenceScores = new HashMap<>();
            confidenceScores.put(result.getCategoryAsString(), result.getScoreAsFloat());
            model.close();
            // The overlay's own single threshold applies here, unlike the per-panel thresholds of
            // the other detector path.
            return calculateResultForDetectionModelWithoutPanel(confidenceScores, overlay.getModelThreashold());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Passes when any expected panel reaches its own threshold. Panels missing from the map are
     * skipped, and an empty panel list gives false. Example: panel "vin" with threshold 0.5 and a
     * best "vin" box at 0.62 gives true.
     */
    private static boolean calculateResultForDetectionModel(List<Overlay.PanelsV2> panels, HashMap<String, Float> confidenceLevels) {
        int totalScore = panels.size();
        boolean ret = false;
        for(int i=0; i<panels.size();i++){
            Overlay.PanelsV2 panelObj = panels.get(i);
            Log.d(TAG, String.format("panel: %s", panelObj.getPanel()));
            Log.d(TAG, String.format("score: %s" , confidenceLevels.get(panelObj.getPanel())));
            Log.d(TAG, String.format("threshold: %s", panelObj.getThreshold()));
            // A NoSuchElementException for one panel is logged and the loop moves on to the next
            // panel.
            try {
                if(confidenceLevels.containsKey(panelObj.getPanel()) && confidenceLevels.get(panelObj.getPanel()) >= panelObj.getThreshold().floatValue()){
                    ret = true;
                }
            } catch (NoSuchElementException exception) {
                Log.d(TAG, exception.getMessage());
            }
        }
        return ret;
    }

    /**
     * Passes when some key scores at or above the threshold and is one of the fixed exterior
     * labels. Example with threshold 0.6: "bonnet" at 0.8 passes, while a label outside the set
     * fails whatever its score.
     */
    private static boolean calculateResultForDetectionModelWithoutPanel(HashMap<String, Float> confidenceLevels, double threshold) {
        // check if item is in the list of interest
        HashMap<String, String> panelsOfInterest = new HashMap<String, String>() {{
            put("leftheadlamp", "");
            put("rightheadlamp", "");
            put("bonnet", "");
            put("frontws", "");
            put("frontbumper", "");
            put("rightfender", "");
            put("leftfender", "");
            put("rightfrontdoor", "");
            put("leftfrontdoor", "");
            put("rightreardoor", "");
            put("leftreardoor", "");
            put("lefttaillamp", "");
            put("righttaillamp", "");
            put("rearws", "");
            put("rearbumper", "");
            put("tailgate", "");
            put("leftqpanel", "");
            put("rightqpanel", "");
            put("licenseplate", "");
            put("orvm", "");
        }};

        boolean ret = false;
        int totalScore = 0;
        for(String key : confidenceLevels.keySet()) {
            Log.d(TAG, String.format("panel1: %s", key));
            Log.d(TAG, String.format("score1: %s" , confidenceLevels.get(key)));
            Log.d(TAG, String.format("threshold1: %s", threshold));
            if(confidenceLevels.get(key) >= threshold && panelsOfInterest.containsKey(key)) {
                // score + 1
                totalScore++;
            }
        }

        if(totalScore > 0) ret = true;

        return ret;
    }

    /**
     * Passes when any expected panel holds the highest score among all labels, i.e. the
     * classifier's top label is one of the panels. Example: roof 0.7, cabin 0.2 and panels [roof]
     * give true. An empty score map makes Collections.max throw before the loop.
     */
    private static boolean calculateResultForClassifierModel(List<Overlay.PanelsV2> panels, HashMap<String, Float> confidenceLevels) {
        Float highest = Collections.max(confidenceLevels.values());
        Log.d(TAG, String.format("highest score: %s", highest));
        boolean ret = false;
        for(int i=0; i<panels.size();i++){
            Overlay.PanelsV2 panelObj = panels.get(i);
            Log.d(TAG, String.format("panel: %s", panelObj.getPanel()));
            Log.d(TAG, String.format("score: %s" , confidenceLevels.get(panelObj.getPanel())));
            try {
                if(confidenceLevels.containsKey(panelObj.getPanel())){
                    // Float.equals compares exactly, so when two labels tie for the top score
                    // either one passes.
                    if (confidenceLevels.get(panelObj.getPanel()).equals(highest)) {
                        ret = true;
                        Log.d(TAG, "Success");
                    } else {
                        Log.d(TAG, "Failed");
                    }
                }
            } catch (NoSuchElementException exception) {
                Log.d(TAG, exception.getMessage());
            }
        }
        return ret;
    }
}
