/*
 * Switches the UI to the live state once the publishing thread starts sending. The preview image
 * fades out over one second, the banner and lastStatus become LIVE, and the elapsed timer starts.
 * The progress ripple then fades out over 500 ms, while slidehelper fades in, stays visible, and
 * fades out later.
 */
package in.dormero.android.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.SystemClock;
import android.view.View;

class Publisher$21$1$1 implements Runnable {
    final Publisher$21$1 this$2;

    Publisher$21$1$1(Publisher$21$1 outer) {
        this.this$2 = outer;
    }

    public void run() {
        this.this$2.this$1.this$0.previewImageHolder.animate().alpha(0.0F).setDuration(1000L).start();
        this.this$2.this$1.this$0.mLiveBanner.setText("LIVE");
        this.this$2.this$1.this$0.lastStatus = "LIVE";
        // startTime comes from SystemClock.uptimeMillis, which does not advance during deep sleep;
        // the timer's first run is posted 500 ms later.
        this.this$2.this$1.this$0.startTime = SystemClock.uptimeMillis();
        this.this$2.this$1.this$0.customHandler.postDelayed(this.this$2.this$1.this$0.updateTimerThread, 500L);
        ObjectAnimator out = ObjectAnimator.ofFloat(this.this$2.this$1.this$0.progresscontentripple, "alpha", new float[]{1.0F, 0.0F});
        out.addListener(new Publisher$21$1$1$1(this));
        out.setDuration(500L);
        AnimatorSet set = new AnimatorSet();
        set.play(out);
        set.start();
        // Alpha is set to 0 before the view becomes VISIBLE, so the hint fades in instead of
        // appearing at full opacity.
        this.this$2.this$1.this$0.slidehelper.setAlpha(0.0F);
        this.this$2.this$1.this$0.slidehelper.setVisibility(View.VISIBLE);
        this.this$2.this$1.this$0.slidehelper.animate().alpha(1.0F).start();
        ObjectAnimator hidesliderhelperanim = ObjectAnimator.ofFloat(this.this$2.this$1.this$0.slidehelper, "alpha", new float[]{1.0F, 0.0F});
        hidesliderhelperanim.addListener(new Publisher$21$1$1$2(this));
        hidesliderhelperanim.setDuration(1500L);
        AnimatorSet set2 = new AnimatorSet();
        // after(4000) holds the 1500 ms fade-out for four seconds, so the hint is gone about 5.5 s
        // after going live.
        set2.play(hidesliderhelperanim).after(4000L);
        set2.start();
    }
}
