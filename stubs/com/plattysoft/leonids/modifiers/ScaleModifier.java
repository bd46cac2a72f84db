// Stand-in for Leonids's ScaleModifier (com.plattysoft.leonids.modifiers, not served here): holds the
// scale change the app asks for. Nothing is animated.
package com.plattysoft.leonids.modifiers;

/**
 * Scales particles from one size to another between two times of their life.
 */
public class ScaleModifier implements ParticleModifier {

    public ScaleModifier(float initialValue, float finalValue, long startMillis, long endMillis) {
    }
}
