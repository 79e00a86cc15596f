package com.x32.pixel.color.number.coloring.book.helper;

import android.view.animation.Interpolator;

/**
 * A damped oscillation around 1: it overshoots, swings back and settles. A smaller amplitude
 * damps faster, a higher frequency swings more often.
 */
public class BounceInterpolator implements Interpolator {

    private double mAmplitude;
    private double mFrequency;

    public BounceInterpolator(double amplitude, double frequency) {
        mAmplitude = amplitude;
        mFrequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        return (float) (-1 * Math.pow(Math.E, -time / mAmplitude) * Math.cos(mFrequency * time) + 1);
    }
}
