/*
 * When the hide animation ends, rsDelaySelectorHolder is set to GONE, so the faded selector no
 * longer takes layout space or touches.
 */
package in.dormero.android.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class Publisher$32$1 extends AnimatorListenerAdapter {
    final Publisher$32 this$1;

    Publisher$32$1(Publisher$32 outer) {
        this.this$1 = outer;
    }

    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        this.this$1.this$0.rsDelaySelectorHolder.setVisibility(View.GONE);
    }
}
