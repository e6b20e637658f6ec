package org.tensorflow.lite;

/** Stand-in for TensorFlow Lite's tensor (held by the native interpreter): the shape of one of the interpreter stand-in's outputs. */
public final class Tensor {

    private final int[] shape;

    Tensor(int[] shape) {
        this.shape = shape;
    }

    public int[] shape() {
        return shape.clone();
    }
}
