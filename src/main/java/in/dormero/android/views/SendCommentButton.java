/*
 * Switches between two text labels inside a ViewAnimator, child 0 for send and child 1 for done,
 * with fade animations. setCurrentState shows a label and, for done, posts a Runnable that returns
 * to send after 2000 ms. A newer state change, or detaching from the window, removes a pending
 * revert. A click anywhere on the button goes to the listener that was set.
 */
package in.dormero.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewAnimator;

import in.dormero.android.R;

/**
 * Send button of the comment box. It shows "Send" and, after {@link #setCurrentState(int)} with
 * {@link #STATE_DONE}, a done mark for two seconds before it turns back into "Send". A click is
 * passed to the {@link OnSendClickListener}.
 */
public class SendCommentButton extends ViewAnimator implements View.OnClickListener {
    /**
     * The state values double as child indexes, so they must match the order of the addView calls
     * in init.
     */
    public static final int STATE_SEND = 0;
    public static final int STATE_DONE = 1;

    private static final long RESET_STATE_DELAY_MILLIS = 2000;

    private OnSendClickListener onSendClickListener;

    /**
     * A single shared instance, so removeCallbacks can cancel exactly the Runnable that was posted
     * earlier.
     */
    private final Runnable revertStateRunnable = new Runnable() {
        @Override
        public void run() {
            setCurrentState(STATE_SEND);
        }
    };

    public SendCommentButton(Context context) {
        super(context);
        init();
    }

    public SendCommentButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The label order here fixes which child index each state shows.
        addView(createLabel(R.string.send_button_send), STATE_SEND);
        addView(createLabel(R.string.send_button_done), STATE_DONE);
        setInAnimation(getContext(), android.R.anim.fade_in);
        setOutAnimation(getContext(), android.R.anim.fade_out);
        setDisplayedChild(STATE_SEND);
        setOnClickListener(this);
    }

    private TextView createLabel(int textRes) {
        TextView label = new TextView(getContext());
        label.setText(textRes);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(getResources().getColor(R.color.send_button_text));
        // Fills the button so the centred text sits in its middle.
        label.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return label;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops a pending revert so it never runs after the view has left the window.
        removeCallbacks(revertStateRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {
        if (onSendClickListener != null) {
            onSendClickListener.onSendClickListener(this);
        }
    }

    /**
     * Shows the given state; the done state turns back into the send state after two seconds.
     */
    public void setCurrentState(int state) {
        // Asking for the state already shown returns early, so a second done call does not restart
        // the two-second timer.
        if (state == getDisplayedChild()) {
            return;
        }
        // Cancels an earlier revert, for example when send is shown by hand while a revert is
        // still pending.
        removeCallbacks(revertStateRunnable);
        setDisplayedChild(state);
        if (state == STATE_DONE) {
            postDelayed(revertStateRunnable, RESET_STATE_DELAY_MILLIS);
        }
    }

    public void setOnSendClickListener(OnSendClickListener onSendClickListener) {
        this.onSendClickListener = onSendClickListener;
    }

    public interface OnSendClickListener {
        void onSendClickListener(View v);
    }
}
