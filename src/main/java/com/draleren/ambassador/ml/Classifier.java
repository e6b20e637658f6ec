/*
 * Loads the classifier.tflite asset into a TensorFlow Lite Model and runs it on an input buffer
 * the caller has already prepared. newInstance builds the wrapper, process runs one inference and
 * returns a fresh Outputs, and close releases the model, after which process must not be called.
 */
package com.draleren.ambassador.ml;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.tensorflow.lite.DataType;
import org.tensorflow.lite.support.metadata.MetadataExtractor;
import org.tensorflow.lite.support.model.Model;
import org.tensorflow.lite.support.tensorbuffer.TensorBuffer;

public final class Classifier {

    private final Model model;

    private Classifier(@NonNull Context context,
                       @NonNull Model.Options options) throws IOException {
        model = Model.createModel(context, "classifier.tflite", options);
        MetadataExtractor metadata = new MetadataExtractor(model.getData());
    }

    @NonNull
    public static Classifier newInstance(@NonNull Context context) throws IOException {
        return new Classifier(context, new Model.Options.Builder().build());
    }

    @NonNull
    public static Classifier newInstance(@NonNull Context context, @NonNull Model.Options options) throws IOException {
        return new Classifier(context, options);
    }

    /**
     * Passes the buffer straight to the model with no resizing or normalization, so the caller
     * must already match the input tensor's shape and type; each call allocates new output
     * storage.
     */
    @NonNull
    public Outputs process(@NonNull TensorBuffer imageBuffer) {
        Outputs outputs = new Outputs(model);
        model.run(new Object[]{imageBuffer.getBuffer()}, outputs.getBuffer());
        return outputs;
    }

    public void close() {
        model.close();
    }

    public class Outputs {
        private TensorBuffer outputFeature0;

        /**
         * Sizes the single float buffer from output tensor 0's shape, so it always matches what
         * the model writes.
         */
        private Outputs(Model model) {
            outputFeature0 = TensorBuffer.createFixedSize(model.getOutputTensorShape(0), DataType.FLOAT32);
        }

        @NonNull
        public TensorBuffer getOutputFeature0AsTensorBuffer() {
            return outputFeature0;
        }

        /**
         * Key 0 ties this buffer to output tensor index 0 when model.run fills in results.
         */
        @NonNull
        private Map<Integer, Object> getBuffer() {
            Map<Integer, Object> outputs = new HashMap<>();
            outputs.put(0, outputFeature0.getBuffer());
            return outputs;
        }
    }
}
