package com.crystal.crystalrangeseekbar.interfaces;

/** Replacement for crystalrangeseekbar's listener (not served). */
public interface OnSeekbarChangeListener {

    void valueChanged(Number value);
}
