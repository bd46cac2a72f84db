/*
 * Forwards a click to flipper2 through performClick, so this view and flipper2 run the same click
 * handler.
 */
package in.dormero.android.fragments;

import android.view.View;

class FlipperClickListener implements View.OnClickListener {

    final broadcastFragment fragment;

    FlipperClickListener(broadcastFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.flipper2.performClick();
    }
}
