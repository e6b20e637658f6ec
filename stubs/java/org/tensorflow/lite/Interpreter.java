package org.tensorflow.lite;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Stand-in for TensorFlow Lite's interpreter (an engine: native Android code, no JVM build). The models in
 * assets are placeholders in plain text: a line "outputs:" naming the model's outputs in their order
 * (scores, or location category score count), then its labels, one a line; '#' lines are comments.
 * It reads the picture it is given (float values) for its detail d: the share of the values farther
 * than 0.1 from their mean (0 for a blank picture, near 1 for one with detail). A detector finds each of
 * its labels over the whole picture with score d; a classifier scores its first label 1 - d and each
 * other label d. With n labels the outputs are scores [1, n], location [1, n, 4], category [1, n],
 * score [1, n] and count [1].
 */
public final class Interpreter implements AutoCloseable {

    private final String[] outputs;
    private final int labels;

    public Interpreter(ByteBuffer model, Options options) {
        byte[] bytes = new byte[model.limit()];
        ((ByteBuffer) model.duplicate().rewind()).get(bytes);
        String[] out = {};
        int n = 0;
        for (String line : new String(bytes, StandardCharsets.UTF_8).split("\n")) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            if (line.startsWith("outputs:")) out = line.substring(8).trim().split(" +");
            else n++;
        }
        outputs = out;
        labels = n;
    }

    public Tensor getOutputTensor(int index) {
        switch (outputs[index]) {
            case "location":
                return new Tensor(new int[]{1, labels, 4});
            case "count":
                return new Tensor(new int[]{1});
            default:
                return new Tensor(new int[]{1, labels});
        }
    }

    public void runForMultipleInputsOutputs(Object[] inputs, Map<Integer, Object> results) {
        FloatBuffer in = ((ByteBuffer) inputs[0]).duplicate().order(ByteOrder.nativeOrder()).rewind().asFloatBuffer();
        double mean = 0;
        for (int i = 0; i < in.limit(); i++) mean += in.get(i);
        mean /= in.limit();
        float d = 0;
        for (int i = 0; i < in.limit(); i++) if (Math.abs(in.get(i) - mean) > 0.1) d++;
        d /= in.limit();
        for (int k = 0; k < outputs.length; k++) {
            FloatBuffer o = ((ByteBuffer) results.get(k)).duplicate().order(ByteOrder.nativeOrder()).rewind().asFloatBuffer();
            if (outputs[k].equals("count")) o.put(labels);
            for (int i = 0; i < labels && !outputs[k].equals("count"); i++) {
                if (outputs[k].equals("scores")) o.put(i == 0 ? 1 - d : d);
                else if (outputs[k].equals("location")) o.put(new float[]{0, 0, 1, 1});
                else if (outputs[k].equals("category")) o.put(i);
                else o.put(d);
            }
        }
    }

    public void close() {
    }

    public static class Options {
        public Options setNumThreads(int numThreads) {
            return this;
        }
    }
}
