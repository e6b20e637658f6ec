/*
 * Runs the ssd320finalmetadata.tflite detector and converts its outputs into labelled boxes sized
 * to the source image. process(TensorImage) saves the image's height and width, resizes it to
 * 320x320 and casts it to float, runs the model and returns an Outputs over four freshly allocated
 * buffers. Outputs combines boxes, label names from the metadata's labels.txt, and scores on
 * demand, using the dimensions stored by the latest TensorImage call rather than ones captured
 * with that result. close frees the model.
 */
package com.draleren.ambassador.ml;

import android.content.Context;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.tensorflow.lite.DataType;
import org.tensorflow.lite.support.common.FileUtil;
import org.tensorflow.lite.support.common.TensorProcessor;
import org.tensorflow.lite.support.common.ops.CastOp;
import org.tensorflow.lite.support.common.ops.DequantizeOp;
import org.tensorflow.lite.support.common.ops.NormalizeOp;
import org.tensorflow.lite.support.common.ops.QuantizeOp;
import org.tensorflow.lite.support.image.BoundingBoxUtil;
import org.tensorflow.lite.support.image.ImageProcessor;
import org.tensorflow.lite.support.image.TensorImage;
import org.tensorflow.lite.support.image.ops.ResizeOp;
import org.tensorflow.lite.support.label.LabelUtil;
import org.tensorflow.lite.support.metadata.MetadataExtractor;
import org.tensorflow.lite.support.model.Model;
import org.tensorflow.lite.support.tensorbuffer.TensorBuffer;

public final class Ssd320finalmetadata {

    private final Model model;
    private final ImageProcessor imageProcessor;
    private final TensorProcessor locationPostProcessor;
    private final TensorProcessor categoryPostProcessor;
    @NonNull
    private final List<String> labels;
    private final TensorProcessor scorePostProcessor;
    private final TensorProcessor numberOfDetectionsPostProcessor;
    /**
     * Written only by process(TensorImage); Outputs reads them when converting boxes, so calling
     * process again before reading an older Outputs changes how its boxes are mapped.
     */
    private int imageHeight;
    private int imageWidth;

    private Ssd320finalmetadata(@NonNull Context context,
                                @NonNull Model.Options options) throws IOException {
        model = Model.createModel(context, "ssd320finalmetadata.tflite", options);
        MetadataExtractor metadata = new MetadataExtractor(model.getData());

        // Normalization with mean 0 and stddev 1 keeps pixels in their original 0 to 255 range;
        // QuantizeOp with zero point and scale both 0 is a pass-through, and the cast makes the
        // input float32.
        imageProcessor = new ImageProcessor.Builder()
                .add(new ResizeOp(320, 320, ResizeOp.ResizeMethod.NEAREST_NEIGHBOR))
                .add(new NormalizeOp(new float[]{0.0f}, new float[]{1.0f}))
                .add(new QuantizeOp(0.0f, 0.0f))
                .add(new CastOp(DataType.FLOAT32))
                .build();

        // All four post-processors dequantize with zeros and normalize with mean 0, stddev 1, so
        // they hand back the raw output values.
        locationPostProcessor = new TensorProcessor.Builder()
                .add(new DequantizeOp(0.0f, 0.0f))
                .add(new NormalizeOp(new float[]{0.0f}, new float[]{1.0f}))
                .build();

        categoryPostProcessor = new TensorProcessor.Builder()
                .add(new DequantizeOp(0.0f, 0.0f))
                .add(new NormalizeOp(new float[]{0.0f}, new float[]{1.0f}))
                .build();

        // Labels are read from a file stored in the model metadata; category value n picks entry
        // n.
        labels = FileUtil.loadLabels(metadata.getAssociatedFile("labels.txt"));

        scorePostProcessor = new TensorProcessor.Builder()
                .add(new DequantizeOp(0.0f, 0.0f))
                .add(new NormalizeOp(new float[]{0.0f}, new float[]{1.0f}))
                .build();

        numberOfDetectionsPostProcessor = new TensorProcessor.Builder()
                .add(new DequantizeOp(0.0f, 0.0f))
                .add(new NormalizeOp(new float[]{0.0f}, new float[]{1.0f}))
                .build();
    }

    @NonNull
    public static Ssd320finalmetadata newInstance(@NonNull Context context) throws IOException {
        return new Ssd320finalmetadata(context, new Model.Options.Builder().build());
    }

    @NonNull
    public static Ssd320finalmetadata newInstance(@NonNull Context context, @NonNull Model.Options options) throws IOException {
        return new Ssd320finalmetadata(context, options);
    }

    /**
     * Dimensions are saved before the 320x320 resize, because inverse box mapping needs the source
     * size.
     */
    @NonNull
    public Outputs process(@NonNull TensorImage tensorImage) {
        imageHeight = tensorImage.getHeight();
        imageWidth = tensorImage.getWidth();
        tensorImage = imageProcessor.process(tensorImage);
        Outputs outputs = new Outputs(model);
        model.run(new Object[]{tensorImage.getBuffer()}, outputs.getBuffer());
        return outputs;
    }

    public void close() {
        model.close();
    }

    /**
     * Uses the buffer as-is and leaves the stored dimensions alone, so boxes from this path map
     * with whatever the last TensorImage call saved.
     */
    @NonNull
    public Outputs process(@NonNull TensorBuffer imageBuffer) {
        Outputs outputs = new Outputs(model);
        model.run(new Object[]{imageBuffer.getBuffer()}, outputs.getBuffer());
        return outputs;
    }

    /**
     * Immutable holder for one detection slot's box, label and score.
     */
    public class DetectionResult {
        @NonNull
        private final RectF location;
        @NonNull
        private final String category;
        private final float score;

        private DetectionResult(@NonNull RectF location, @NonNull String category, float score) {
            this.location = location;
            this.category = category;
            this.score = score;
        }

        @NonNull
        public RectF getLocationAsRectF() {
            return location;
        }

        @NonNull
        public String getCategoryAsString() {
            return category;
        }

        public float getScoreAsFloat() {
            return score;
        }
    }

    public class Outputs {
        private TensorBuffer location;
        private TensorBuffer category;
        private TensorBuffer score;
        private TensorBuffer numberOfDetections;

        /**
         * Output order here is location, category, score, number of detections; getBuffer must use
         * the same indices.
         */
        private Outputs(Model model) {
            location = TensorBuffer.createFixedSize(model.getOutputTensorShape(0), DataType.FLOAT32);
            category = TensorBuffer.createFixedSize(model.getOutputTensorShape(1), DataType.FLOAT32);
            score = TensorBuffer.createFixedSize(model.getOutputTensorShape(2), DataType.FLOAT32);
            numberOfDetections = TensorBuffer.createFixedSize(model.getOutputTensorShape(3), DataType.FLOAT32);
        }

        @NonNull
        private List<RectF> getLocationAsRectFList() {
            // Reads four ratios per box along axis 2 in top, left, bottom, right order and scales
            // them to the 320x320 input; ratios 0.1, 0.2, 0.5, 0.6 give left 64, top 32, right
            // 192, bottom 160.
            List<RectF> rectFs = BoundingBoxUtil.convert(
                    location,
                    new int[]{1, 0, 3, 2},
                    2,
                    BoundingBoxUtil.Type.BOUNDARIES,
                    BoundingBoxUtil.CoordinateType.RATIO,
                    320,
                    320);
            List<RectF> rectFsProcessed = new ArrayList<>();
            // Undoes the resize per box; with a 960-wide, 640-high source, x scales by 3 and y by
            // 2, so the box above becomes left 192, top 64, right 576, bottom 320.
            for (RectF rectF : rectFs) {
                rectFsProcessed.add(imageProcessor.inverseTransform(rectF, imageHeight, imageWidth));
            }
            return rectFsProcessed;
        }

        @NonNull
        public TensorBuffer getLocationAsTensorBuffer() {
            return locationPostProcessor.process(location);
        }

        @NonNull
        private List<String> getCategoryAsStringList() {
            return LabelUtil.mapValueToLabels(category, labels, 0);
        }

        @NonNull
        public TensorBuffer getCategoryAsTensorBuffer() {
            return categoryPostProcessor.process(category);
        }

        @NonNull
        public TensorBuffer getScoreAsTensorBuffer() {
            return scorePostProcessor.process(score);
        }

        @NonNull
        public TensorBuffer getNumberOfDetectionsAsTensorBuffer() {
            return numberOfDetectionsPostProcessor.process(numberOfDetections);
        }

        /**
         * Pairs entries by index across every box slot, with no cut at the number-of-detections
         * output and no score filter; the label list and score array must be at least as long as
         * the box list.
         */
        @NonNull
        public List<DetectionResult> getDetectionResultList() {
            List<RectF> locationList = getLocationAsRectFList();

            List<String> categoryList = getCategoryAsStringList();

            float[] scoreArray =
                    getScoreAsTensorBuffer()
                            .getFloatArray();
            List<DetectionResult> detectionResults = new ArrayList<>();
            for (int i = 0; i < locationList.size(); i++) {
                detectionResults.add(new DetectionResult(locationList.get(i), categoryList.get(i), scoreArray[i]));
            }
            return detectionResults;
        }

        /**
         * Map keys are the output tensor indices that model.run uses to place each output.
         */
        @NonNull
        private Map<Integer, Object> getBuffer() {
            Map<Integer, Object> outputs = new HashMap<>();
            outputs.put(0, location.getBuffer());
            outputs.put(1, category.getBuffer());
            outputs.put(2, score.getBuffer());
            outputs.put(3, numberOfDetections.getBuffer());
            return outputs;
        }
    }
}
