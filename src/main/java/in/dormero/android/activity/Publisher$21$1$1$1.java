/*
 * Listener for the progress ripple's fade-out when the broadcast goes live. When the fade ends,
 * the ripple is removed, desquaredFrameLayout is shown and setupSendChatButton is called, so chat
 * sending is set up only after the fade finishes.
 */
package in.dormero.android.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class Publisher$21$1$1$1 extends AnimatorListenerAdapter {
    final Publisher$21$1$1 this$3;

    Publisher$21$1$1$1(Publisher$21$1$1 outer) {
        this.this$3 = outer;
    }

    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        this.this$3.this$2.this$1.this$0.progresscontentripple.setVisibility(View.GONE);
        this.this$3.this$2.this$1.this$0.desquaredFrameLayout.setVisibility(View.VISIBLE);
        this.this$3.this$2.this$1.this$0.setupSendChatButton();
    }
}
