/*
 * Background publishing loop: it starts the client with the stream's S3 file key in live mode and
 * polls until the client is ready. It then replays either the blurred file or the plain file
 * through a Red5 FileProvider, pushing each RTMP message at the pace set by its timestamps. UI
 * work goes to the UI thread through runOnUiThread: Publisher$21$1$1 when sending begins and
 * Publisher$21$1$2 when the file runs out. msg, timestamp, lastTS and streamerror are fields of
 * Publisher written from this thread.
 */
package in.dormero.android.activity;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.red5.server.stream.message.RTMPMessage;
import org.red5.server.stream.provider.FileProvider;

class Publisher$21$1 implements Runnable {
    final Publisher$21 this$1;

    Publisher$21$1(Publisher$21 outer) {
        this.this$1 = outer;
    }

    public void run() {
        this.this$1.this$0.client.start(this.this$1.this$0.mStream.getS3FileKey(), "live", null);

        try {
            // Polls every 500 ms until the client state is 4. If connecting or publishing fails
            // the state falls back to 0, and the broadcast ends as an error. An interrupt ends the
            // wait early.
            while(this.this$1.this$0.client.getState() != 4) {
                if(this.this$1.this$0.client.getState() == 0) {
                    // If isStreamingOver is already set, stopStreaming is not called again and the
                    // thread simply returns.
                    if(!this.this$1.this$0.isStreamingOver) {
                        this.this$1.this$0.runOnUiThread(new Runnable() {
                            public void run() {
                                Publisher$21$1.this.this$1.this$0.stopStreaming(true);
                            }
                        });
                    }
                    // Returning here skips the file replay entirely.
                    return;
                }
                Thread.sleep(500L);
            }
        } catch (InterruptedException iex) {
            Crashlytics.logException(iex);
            Log.e("PUBLISHER", "Interrupted Exception", iex);
        }


        FileProvider fp;
        // The blurred file is sent only when chkBlur is checked and allowedBlur is true, the same
        // test Publisher$25 uses to pick the file it previews; otherwise finalfile2 is sent.
        if(this.this$1.this$0.chkBlur.isChecked() && this.this$1.this$0.allowedBlur) {
            fp = new FileProvider(new File(this.this$1.this$0.finalblur.getAbsolutePath()));
        } else {
            fp = new FileProvider(new File(this.this$1.this$0.finalfile2.getAbsolutePath()));
        }

        Log.i("PUBLISHER", (new Date()).toString());
        // Local preview playback starts just before the first message is pulled.
        this.this$1.this$0.previewPlaybackpublisher.start();
        this.this$1.this$0.runOnUiThread(new Publisher$21$1$1(this));
        // streamerror is reset for this run and becomes true only if a later pullMessage throws.
        this.this$1.this$0.streamerror = false;

        while(true) {
            try {
                // pullMessage returns null at the end of the file, and a read error is also turned
                // into null, so both cases end the broadcast the same way.
                this.this$1.this$0.msg = fp.pullMessage(null);
            } catch (IOException ioex) {
                Crashlytics.logException(ioex);
                this.this$1.this$0.streamerror = true;
                this.this$1.this$0.msg = null;
                Log.e("PUBLISHER", "IOException exception", ioex);
            }

            // Posting the stopButton click to the UI thread ends the broadcast through the same
            // path as a manual stop.
            if(this.this$1.this$0.msg == null) {
                Log.i("PUBLISHER", "done!");
                this.this$1.this$0.runOnUiThread(new Publisher$21$1$2(this));
                return;
            }

            // Wait out the gap between message timestamps so the file is sent at its recorded pace
            this.this$1.this$0.timestamp = ((RTMPMessage)this.this$1.this$0.msg).getBody().getTimestamp();
            // Example: with lastTS at 1000, a message stamped 1040 sleeps 40 ms and moves lastTS
            // to 1040. A message stamped at or before lastTS is sent at once and leaves lastTS
            // unchanged.
            if(this.this$1.this$0.timestamp - this.this$1.this$0.lastTS > 0) {
                try {
                    Thread.sleep(this.this$1.this$0.timestamp - this.this$1.this$0.lastTS);
                } catch (InterruptedException iex) {
                    Crashlytics.logException(iex);
                    Log.e("PUBLISHER", "Interrupted exception", iex);
                } catch (IllegalArgumentException iaex) {
                    Crashlytics.logException(iaex);
                    Log.e("PUBLISHER", "IllegalArgument exception", iaex);
                }

                this.this$1.this$0.lastTS = this.this$1.this$0.timestamp;
            }

            try {
                // A failed push is only logged, and the loop goes on with the next message.
                this.this$1.this$0.client.pushMessage(this.this$1.this$0.msg);
            } catch (IOException ioex) {
                Crashlytics.logException(ioex);
                Log.e("PUBLISHER", "IOException exception", ioex);
            }
        }
    }
}
