// Stand-in for Leonids's ParticleModifier (com.plattysoft.leonids.modifiers, not served here): what
// ParticleSystem.addModifier takes. Nothing is animated.
package com.plattysoft.leonids.modifiers;

/**
 * Changes particles over their life.
 */
public interface ParticleModifier {
}
