/*
 * Runs on the UI thread once the file has been fully sent and ends the broadcast by simulating a
 * tap on stopButton.
 */
package in.dormero.android.activity;

class Publisher$21$1$2 implements Runnable {
    final Publisher$21$1 this$2;

    Publisher$21$1$2(Publisher$21$1 outer) {
        this.this$2 = outer;
    }

    public void run() {
        this.this$2.this$1.this$0.stopButton.performClick();
    }
}
