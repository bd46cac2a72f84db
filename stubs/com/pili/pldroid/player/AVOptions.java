// Stand-in for Pili player 1.x's AVOptions (com.pili.pldroid.player, not served here): keeps the named
// player options the app sets. The stand-in VideoView, having no decoder, does not use them.
package com.pili.pldroid.player;

import java.util.HashMap;
import java.util.Map;

/**
 * Named options for the player.
 */
public class AVOptions {

    private final Map<String, Object> options = new HashMap<>();

    public void setInteger(String name, int value) {
        options.put(name, value);
    }

    public void setString(String name, String value) {
        options.put(name, value);
    }

    @Override
    public String toString() {
        return options.toString();
    }
}
