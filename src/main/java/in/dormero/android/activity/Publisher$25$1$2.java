/*
 * Posted to delayStartHandler so that startStreaming runs once the chosen record delay has passed.
 */
package in.dormero.android.activity;

class Publisher$25$1$2 implements Runnable {
    final Publisher$25$1 this$2;

    Publisher$25$1$2(Publisher$25$1 outer) {
        this.this$2 = outer;
    }

    public void run() {
        this.this$2.this$1.this$0.startStreaming();
    }
}
