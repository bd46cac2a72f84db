// Stand-in for Leonids (com.plattysoft.leonids, not served here): the particle effect is not rebuilt.
// The builder calls are accepted and emit/oneShot draw nothing.
package com.plattysoft.leonids;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Interpolator;

import com.plattysoft.leonids.modifiers.ParticleModifier;

/**
 * A burst or stream of drawable particles over an activity, as the app calls it.
 */
public class ParticleSystem {

    public ParticleSystem(Activity activity, int maxParticles, Drawable drawable, long timeToLive) {
    }

    public ParticleSystem setSpeedModuleAndAngleRange(float speedMin, float speedMax, int minAngle, int maxAngle) {
        return this;
    }

    public ParticleSystem setRotationSpeed(float rotationSpeed) {
        return this;
    }

    public ParticleSystem setAcceleration(float acceleration, int angle) {
        return this;
    }

    public ParticleSystem addModifier(ParticleModifier modifier) {
        return this;
    }

    /** Draws nothing. */
    public void emit(View emitter, int particlesPerSecond, int emittingTime) {
    }

    /** Draws nothing. */
    public void oneShot(View emitter, int numParticles, Interpolator interpolator) {
    }
}
