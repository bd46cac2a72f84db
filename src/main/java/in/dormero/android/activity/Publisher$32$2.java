/*
 * When the show animation starts, rsDelaySelectorHolder is made fully transparent before it
 * becomes VISIBLE, so it fades in from nothing instead of flashing at full opacity.
 */
package in.dormero.android.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class Publisher$32$2 extends AnimatorListenerAdapter {
    final Publisher$32 this$1;

    Publisher$32$2(Publisher$32 outer) {
        this.this$1 = outer;
    }

    public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        this.this$1.this$0.rsDelaySelectorHolder.setAlpha(0.0F);
        this.this$1.this$0.rsDelaySelectorHolder.setVisibility(View.VISIBLE);
    }
}
