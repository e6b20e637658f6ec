/*
 * Runs a bundled TensorFlow Lite object-detection model and turns its raw tensors into labelled
 * boxes. process(TensorImage) stores the source image's height and width, resizes and normalizes
 * the image, runs the model and returns an Outputs whose four buffers the model filled. Outputs
 * reads those stored dimensions lazily to map boxes back to the source image, and it uses the
 * label list loaded from the model's metadata, so its box results reflect whichever TensorImage
 * was processed most recently. close releases the model.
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

public final class Model170530c10dQuantfp16WithMetadata {

    private final Model model;
    private final ImageProcessor imageProcessor;
    private final TensorProcessor scorePostProcessor;
    private final TensorProcessor locationPostProcessor;
    private final TensorProcessor numberOfDetectionsPostProcessor;
    private final TensorProcessor categoryPostProcessor;
    @NonNull
    private final List<String> tfliteLabelMap;
    /**
     * Set only by process(TensorImage) and read later by Outputs when boxes are mapped back;
     * process(TensorBuffer) leaves them as they were.
     */
    private int imageHeight;
    private int imageWidth;

    private Model170530c10dQuantfp16WithMetadata(@NonNull Context context,
                                                 @NonNull Model.Options options) throws IOException {
        model = Model.createModel(context, "model_1705_30c_10d_quantfp16_with_metadata.tflite", options);
        MetadataExtractor metadata = new MetadataExtractor(model.getData());

        // Input pipeline: resize to 320x320, then (x - 127.5) / 127.5, so pixel 0 becomes -1 and
        // 255 becomes 1; QuantizeOp with zero point and scale both 0 passes values through, and
        // the cast yields float32 input.
        imageProcessor = new ImageProcessor.Builder()
                .add(new ResizeOp(320, 320, ResizeOp.ResizeMethod.NEAREST_NEIGHBOR))
                .add(new NormalizeOp(new float[]{127.5f}, new float[]{127.5f}))
                .add(new QuantizeOp(0.0f, 0.0f))
                .add(new CastOp(DataType.FLOAT32))
                .build();

        // DequantizeOp with zeros and NormalizeOp with mean 0 and stddev 1 leave values unchanged,
        // so this and the three post-processors below return the raw model output values.
        scorePostProcessor = new TensorProcessor.Builder()
                .add(new DequantizeOp(0.0f, 0.0f))
                .add(new NormalizeOp(new float[]{0.0f}, new float[]{1.0f}))
                .build();

        locationPostProcessor = new TensorProcessor.Builder()
                .add(new DequantizeOp(0.0f, 0.0f))
                .add(new NormalizeOp(new float[]{0.0f}, new float[]{1.0f}))
                .build();

        numberOfDetectionsPostProcessor = new TensorProcessor.Builder()
                .add(new DequantizeOp(0.0f, 0.0f))
                .add(new NormalizeOp(new float[]{0.0f}, new float[]{1.0f}))
                .build();

        categoryPostProcessor = new TensorProcessor.Builder()
                .add(new DequantizeOp(0.0f, 0.0f))
                .add(new NormalizeOp(new float[]{0.0f}, new float[]{1.0f}))
                .build();

        // The label list comes from a file packed inside the model's metadata; a category value of
        // n maps to entry n of it, since the offset is 0.
        tfliteLabelMap = FileUtil.loadLabels(metadata.getAssociatedFile("tflite_label_map.txt"));
    }

    @NonNull
    public static Model170530c10dQuantfp16WithMetadata newInstance(@NonNull Context context) throws IOException {
        return new Model170530c10dQuantfp16WithMetadata(context, new Model.Options.Builder().build());
    }

    @NonNull
    public static Model170530c10dQuantfp16WithMetadata newInstance(@NonNull Context context, @NonNull Model.Options options) throws IOException {
        return new Model170530c10dQuantfp16WithMetadata(context, options);
    }

    /**
     * Records the original dimensions before preprocessing, since the processed image is always
     * 320x320 and the box mapping needs the source size.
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
     * Skips the image pipeline and does not update the stored dimensions, so the buffer must
     * already be model-ready input.
     */
    @NonNull
    public Outputs process(@NonNull TensorBuffer imageBuffer) {
        Outputs outputs = new Outputs(model);
        model.run(new Object[]{imageBuffer.getBuffer()}, outputs.getBuffer());
        return outputs;
    }

    /**
     * Immutable result for one detection slot.
     */
    public class DetectionResult {
        private final float score;
        @NonNull
        private final RectF location;
        @NonNull
        private final String category;

        private DetectionResult(float score, @NonNull RectF location, @NonNull String category) {
            this.score = score;
            this.location = location;
            this.category = category;
        }

        public float getScoreAsFloat() {
            return score;
        }

        @NonNull
        public RectF getLocationAsRectF() {
            return location;
        }

        @NonNull
        public String getCategoryAsString() {
            return category;
        }
    }

    public class Outputs {
        private TensorBuffer score;
        private TensorBuffer location;
        private TensorBuffer numberOfDetections;
        private TensorBuffer category;

        /**
         * Output index order is score, location, number of detections, category, and must match
         * the keys used in getBuffer.
         */
        private Outputs(Model model) {
            score = TensorBuffer.createFixedSize(model.getOutputTensorShape(0), DataType.FLOAT32);
            location = TensorBuffer.createFixedSize(model.getOutputTensorShape(1), DataType.FLOAT32);
            numberOfDetections = TensorBuffer.createFixedSize(model.getOutputTensorShape(2), DataType.FLOAT32);
            category = TensorBuffer.createFixedSize(model.getOutputTensorShape(3), DataType.FLOAT32);
        }

        @NonNull
        public TensorBuffer getScoreAsTensorBuffer() {
            return scorePostProcessor.process(score);
        }

        @NonNull
        private List<RectF> getLocationAsRectFList() {
            // Each box is four ratios along axis 2 stored as top, left, bottom, right (the index
            // array says where left, top, right, bottom sit), scaled to 320x320; for example 0.25,
            // 0.5, 0.75, 1.0 gives left 160, top 80, right 320, bottom 240.
            List<RectF> rectFs = BoundingBoxUtil.convert(
                    location,
                    new int[]{1, 0, 3, 2},
                    2,
                    BoundingBoxUtil.Type.BOUNDARIES,
                    BoundingBoxUtil.CoordinateType.RATIO,
                    320,
                    320);
            List<RectF> rectFsProcessed = new ArrayList<>();
            // Maps each box from the 320x320 frame back to the recorded source size; for a
            // 640-wide, 480-high image the box above becomes left 320, top 120, right 640, bottom
            // 360.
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
        public TensorBuffer getNumberOfDetectionsAsTensorBuffer() {
            return numberOfDetectionsPostProcessor.process(numberOfDetections);
        }

        @NonNull
        private List<String> getCategoryAsStringList() {
            return LabelUtil.mapValueToLabels(category, tfliteLabelMap, 0);
        }

        @NonNull
        public TensorBuffer getCategoryAsTensorBuffer() {
            return categoryPostProcessor.process(category);
        }

        /**
         * Zips scores, boxes and labels by index over every score slot, without trimming to the
         * number-of-detections output or filtering by score, so callers choose their own
         * threshold; the box and label lists must be at least as long as the score array.
         */
        @NonNull
        public List<DetectionResult> getDetectionResultList() {
            float[] scoreArray =
                    getScoreAsTensorBuffer()
                            .getFloatArray();

            List<RectF> locationList = getLocationAsRectFList();

            List<String> categoryList = getCategoryAsStringList();
            List<DetectionResult> detectionResults = new ArrayList<>();
            for (int i = 0; i < scoreArray.length; i++) {
                detectionResults.add(new DetectionResult(scoreArray[i], locationList.get(i), categoryList.get(i)));
            }
            return detectionResults;
        }

        /**
         * Keys are output tensor indices; model.run writes each output into the buffer stored
         * under its index.
         */
        @NonNull
        private Map<Integer, Object> getBuffer() {
            Map<Integer, Object> outputs = new HashMap<>();
            outputs.put(0, score.getBuffer());
            outputs.put(1, location.getBuffer());
            outputs.put(2, numberOfDetections.getBuffer());
            outputs.put(3, category.getBuffer());
            return outputs;
        }
    }
}
