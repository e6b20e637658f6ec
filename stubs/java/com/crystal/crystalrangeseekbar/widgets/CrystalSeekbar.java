package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.crystal.crystalrangeseekbar.interfaces.OnSeekbarChangeListener;

/** Replacement for crystalrangeseekbar's CrystalSeekbar (not served): a SeekBar over [min, max] in steps of 0.1. */
public class CrystalSeekbar extends SeekBar {

    private float mMin;
    private float mMax = 100;

    public CrystalSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CrystalSeekbar setMinValue(float min) {
        mMin = min;
        setMax(Math.round((mMax - mMin) * 10));
        return this;
    }

    public CrystalSeekbar setMaxValue(float max) {
        mMax = max;
        setMax(Math.round((mMax - mMin) * 10));
        return this;
    }

    public void setOnSeekbarChangeListener(final OnSeekbarChangeListener listener) {
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.valueChanged(mMin + progress / 10f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        listener.valueChanged(mMin + getProgress() / 10f);
    }
}
