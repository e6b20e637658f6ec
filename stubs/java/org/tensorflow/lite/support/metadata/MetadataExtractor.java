package org.tensorflow.lite.support.metadata;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for tflite-support's MetadataExtractor, which reads a model's flatbuffer and the files zipped
 * into it. The models in assets are plain-text placeholders (see org.tensorflow.lite.Interpreter): the
 * associated file asked for, the model's label map, is their list of labels, one a line.
 */
public class MetadataExtractor {

    private final String labels;

    public MetadataExtractor(ByteBuffer model) throws IOException {
        byte[] bytes = new byte[model.limit()];
        ((ByteBuffer) model.duplicate().rewind()).get(bytes);
        StringBuilder l = new StringBuilder();
        for (String line : new String(bytes, StandardCharsets.UTF_8).split("\n"))
            if (!line.startsWith("#") && !line.startsWith("outputs:")) l.append(line).append('\n');
        labels = l.toString();
    }

    public InputStream getAssociatedFile(String fileName) {
        return new ByteArrayInputStream(labels.getBytes(StandardCharsets.UTF_8));
    }
}
