// Stand-in for Leonids's AlphaModifier (com.plattysoft.leonids.modifiers, not served here): holds the
// alpha fade the app asks for. Nothing is animated.
package com.plattysoft.leonids.modifiers;

/**
 * Fades particles from one alpha to another between two times of their life.
 */
public class AlphaModifier implements ParticleModifier {

    public AlphaModifier(int initialValue, int finalValue, long startMillis, long endMillis) {
    }
}
