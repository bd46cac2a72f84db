/*
 * When the delayed fade-out of slidehelper ends, the hint is set to GONE, so once invisible it
 * takes no layout space and receives no touches.
 */
package in.dormero.android.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class Publisher$21$1$1$2 extends AnimatorListenerAdapter {
    final Publisher$21$1$1 this$3;

    Publisher$21$1$1$2(Publisher$21$1$1 outer) {
        this.this$3 = outer;
    }

    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        this.this$3.this$2.this$1.this$0.slidehelper.setVisibility(View.GONE);
    }
}
