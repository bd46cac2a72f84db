package in.dormero.android.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.localytics.android.Localytics;
import com.parse.GetCallback;
import com.parse.ParseACL;
import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.parse.SendCallback;
import com.pili.pldroid.player.widget.VideoView;

import github.ankushsachdeva.emojicon.EmojiconEditText;

import in.dormero.android.R;
import in.dormero.android.extras.Util;
import in.dormero.android.handlers.HubConnectionFactory;
import in.dormero.android.handlers.PublishClient;
import in.dormero.android.models.Stream;
import in.dormero.android.models.StreamChat;
import in.dormero.android.models.StreamComment;
import in.dormero.android.models.StreamPublicInformation;
import in.dormero.android.views.DesquaredFrameLayout;
import in.dormero.android.views.SendChatButton;
import in.dormero.android.views.StreamChatView;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.red5.server.messaging.IMessage;
import org.red5.server.stream.message.RTMPMessage;
import org.red5.server.stream.provider.FileProvider;

/**
 * Screen that publishes a recorded video file as a live RTMP stream, saving its state to Parse and
 * showing chat sent by the publisher.
 */
public class Publisher extends ImmersiveActivity
    implements
    SendChatButton.OnSendClickListener {

  static String TAG = "Publisher";

  /**
   * Used only by the push thread. lastTS starts at 0, so the first message waits for its own
   * timestamp before it is sent (a first timestamp of 500 means a 500 ms sleep).
   */
  IMessage msg = null;
  int timestamp = 0, lastTS = 0;
  CheckBox chkBlur, chkInfinityStreaming;
  EmojiconEditText etChat;
  private SendChatButton btnSendChat;
  ImageButton btnstartstreaming, stopButton, deleteStream, btnvideopreview2;
  DesquaredFrameLayout desquaredFrameLayout;
  LinearLayout streamChatHolder;
  File finalfile2, finalblur;
  VideoView previewPlaybackpublisher;
  TextView mLiveBanner, slidehelper;
  RelativeLayout progresscontentripple, previewImageHolder;
  /**
   * 1935 is the standard RTMP port.
   */
  String host = "streaming.broadcaster.example";
  int port = 1935;
  String app = "recorded_live_v1";
  PublishClient client;

  String videoUrl;
  Stream mStream;
  String lastStatus;
  boolean streamerror = false;

  //timer variables
  Handler customHandler = new Handler();
  long startTime = 0L;

  /**
   * Changed by the asynchronous user fetch in prepareStreaming, so the values may change after the
   * screen is first set up.
   */
  boolean allowedInfinityStreaming = false;
  private HubListener hl = new HubListener();
  boolean allowedBlur = true;
  boolean isStreamingOver = false, isStreamingStarted = false,
      fileConverted = false;
  private int modvalue = 0;
  private String username = "someone";
  private int myTotalChatCount = 0;

  @Override
  public void onSendClickListener(View v) {
    // Rejects empty text or more than 140 UTF-16 chars. An emoji outside the BMP counts as two.
    if (validateComment()) {
      myTotalChatCount++;
      final String comment = etChat.getText().toString();
      final StreamChat som = new StreamChat();
      som.UserId = ParseUser.getCurrentUser().getObjectId();
      som.Username = username;
      som.Comment = comment;

      final StreamChatView scv = new StreamChatView(this);
      scv.setChat(som, false);
      streamChatHolder.addView(scv);

      // The local chat bubble stays for 6 s, then fades and is removed from the holder.
      ObjectAnimator anim =
              ObjectAnimator.ofFloat(scv, "alpha", 1.0f, 0.0f);
      anim.setStartDelay(6000L);
      anim.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          super.onAnimationEnd(animation);
          scv.setVisibility(View.GONE);
          streamChatHolder.removeView(scv);
        }
      });

      anim.start();

      btnSendChat.setCurrentState(1);

      etChat.setText("");
      try {
        if (HubConnectionFactory.getInstance().getBroadcastHub() != null) {
          // get() blocks the calling thread until the hub call ends. A failure is only logged, and
          // the Parse save below still runs.
          HubConnectionFactory.getInstance().getBroadcastHub()
              .invoke("SendChat", ParseUser.getCurrentUser().getObjectId(), username, mStream.getObjectId(), modvalue,
                     comment).get();
        }
      } catch (InterruptedException ex) {
        Crashlytics.logException(ex);
        if (ex != null && ex.getMessage() != null) {
          Crashlytics.getInstance().core.log(Log.DEBUG, TAG, ex.getMessage());
        }
      } catch (ExecutionException ex) {
        Crashlytics.logException(ex);
        if (ex != null && ex.getMessage() != null) {
          Crashlytics.getInstance().core.log(Log.DEBUG, TAG, ex.getMessage());
        }
      }
      catch (Exception ex){
        Crashlytics.logException(ex);
        if(ex != null && ex.getMessage() != null)
        {
          Crashlytics.getInstance().core.log(Log.DEBUG, TAG, ex.getMessage());
        }
      }

      final StreamComment lcm = new StreamComment();
      lcm.setUser(ParseUser.getCurrentUser());
      lcm.setComment(comment);
      lcm.setParent(mStream);

      // Anyone can read the comment; only its author can change it.
      ParseACL acl = new ParseACL();
      acl.setPublicReadAccess(true);
      acl.setPublicWriteAccess(false);
      acl.setWriteAccess(ParseUser.getCurrentUser(), true);
      lcm.setACL(acl);

      lcm.saveInBackground(new SaveCallback() {
        @Override
        public void done(com.parse.ParseException e) {
          if (e == null) {
            mStream.fetchIfNeededInBackground(new GetCallback<Stream>() {
              @Override
              public void done(final Stream parseObject, com.parse.ParseException e) {
                if (e == null) {
                  // The comment count goes up only after the comment save and both fetches
                  // succeed.
                  parseObject.getParseObject("streamPublicInformation").fetchIfNeededInBackground(new GetCallback<StreamPublicInformation>() {
                    @Override
                    public void done(final StreamPublicInformation parseObject, com.parse.ParseException e) {
                      if (e == null) {
                        parseObject.incrementCommentCount();
                        parseObject.saveInBackground();
                      }
                    }
                  });
                  // The caster gets no push for their own comment. Others trigger one only once
                  // streaming is over.
                  if (ParseUser.getCurrentUser().getObjectId().equals(mStream.getCaster().getObjectId())) {

                  }
                  else{
                    if(isStreamingOver){
                      try {
                        ParseQuery<ParseInstallation> pushQuery = ParseInstallation
                            .getQuery();
                        pushQuery.whereEqualTo("user", parseObject.getCaster());

                        ParsePush push = new ParsePush();
                        push.setQuery(pushQuery);
                        // 86400 s, so an undelivered push is dropped after 24 hours.
                        push.setExpirationTimeInterval(86400);

                        JSONObject json = new JSONObject();
                        json.put("sendername", ParseUser.getCurrentUser().getString("name") + " commented");
                        json.put("content", "\"" + lcm.getComment() + "\"");
                        json.put("streamId", mStream.getObjectId());
                        json.put("notificationtype", "usercommented");

                        push.setData(json);

                        push.sendInBackground(new SendCallback() {
                          @Override
                          public void done(com.parse.ParseException e) {
                            if (e != null) {
                              Crashlytics.getInstance().core.log(Log.DEBUG, TAG, e.getMessage());
                              Crashlytics.logException(e);
                            }
                          }
                        });
                      } catch (JSONException jex) {
                        Crashlytics.logException(jex);
                      }
                      catch(Exception ex){
                        Crashlytics.logException(ex);
                      }
                    }
                  }
                }
              }
            });
          } else {
            Toast.makeText(Publisher.this,
                           "Could not post chat now",
                           Toast.LENGTH_SHORT)
                .show();
          }
        }
      });

      // Tagged for every valid send, whether or not the Parse save succeeds.
      Map<String, String> values = new HashMap<>();
      values.put("analytics_event_attributes_my_id", ParseUser.getCurrentUser().getObjectId());
      values.put("analytics_event_attributes_stream_id", mStream.getObjectId());
      Localytics.tagEvent("analytics_event_commented", values);
    }
  }

  public static void hideSoftKeyboard(Activity activity, View view) {
    InputMethodManager inputMethodManager =
        (InputMethodManager) activity.getSystemService(
            Activity.INPUT_METHOD_SERVICE);
    inputMethodManager.hideSoftInputFromWindow(
        view.getApplicationWindowToken(), 0);
  }

  private boolean validateComment() {

    // On rejection the button shakes and nothing is sent or saved.
    if (TextUtils.isEmpty(etChat.getText()) ||
        etChat.getText().length() > 140) {

      btnSendChat.startAnimation(AnimationUtils.loadAnimation(
          this, R.anim.shake_error));

      return false;
    } else {
      return true;
    }

  }

  final void setupSendChatButton() {
    btnSendChat.setOnSendClickListener(this);
  }

  private void changeEmojiKeyboardIcon(ImageView iconToBeChanged, int drawableResourceId) {
    iconToBeChanged.setImageResource(drawableResourceId);
  }

  private void prepareStreaming(final int state) {

    // Runs in parallel with the rest of this method. On failure, infinity streaming is hidden and
    // blur stays allowed.
    ParseUser.getCurrentUser()
        .fetchInBackground(new GetCallback<ParseUser>() {
          @Override
          public void done(final ParseUser parseObject, com.parse.ParseException e) {
            if (e == null) {
              if (parseObject.getBoolean("allowInfinity")) {
                allowedInfinityStreaming = true;
                chkInfinityStreaming.setEnabled(true);
                chkInfinityStreaming.setVisibility(View.VISIBLE);
              } else {
                allowedInfinityStreaming = false;
                chkInfinityStreaming.setEnabled(false);
                chkInfinityStreaming.setVisibility(View.GONE);
              }
              allowedBlur = parseObject.getBoolean("allowBlur");
            } else {
              Crashlytics.logException(e);
              allowedInfinityStreaming = false;
              chkInfinityStreaming.setEnabled(false);
              chkInfinityStreaming.setVisibility(View.GONE);
              allowedBlur = true;
            }
          }
        });
    // With no unsaved changes, only the UI is updated. The hub subscription and the S3 key are set
    // only on the save path below.
    if (!mStream.isDirty()) {
      if (fileConverted) {

        progresscontentripple.setVisibility(View.GONE);
        // State 1 is shown as SLOW; any other value is shown as FAST.
        if (state == 1) {
          mLiveBanner.setText("READY | SLOW");
          lastStatus = "READY | SLOW";
        } else {
          mLiveBanner.setText("READY | FAST");
          lastStatus = "READY | FAST";
        }

        btnstartstreaming.setAlpha(1);
        btnstartstreaming.setEnabled(true);
      } else {
        mLiveBanner.setText("PREPARING FILE");
        lastStatus = "PREPARING FILE";
      }
    } else { // Unsaved changes: save the stream in the cloud first
      mStream.saveInBackground(new SaveCallback() {
        @Override
        public void done(final com.parse.ParseException e) {
          if (e != null) {
            Crashlytics.log(1, "StartStreaming", "Error: Starting broadcast " + mStream.getObjectId() + " now: " + ((e) != null && e.getMessage() != null ? e.getMessage() : ""));
            // A failed first save ends the stream for good: state ERROR, start disabled, delete
            // offered.
            isStreamingOver = true;
            mStream.setStreamState("ERROR");
            mStream.saveInBackground();
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                if (fileConverted) {
                  progresscontentripple.setVisibility(View.GONE);
                }
                // For 141 and 142, Parse's script and validation error codes, the server's message
                // is shown as is. All other errors get a generic text.
                if (e.getCode() == 142 || e.getCode() == 141) {
                  Toast.makeText(Publisher.this, e.getMessage(), Toast.LENGTH_LONG)
                      .show();
                } else {
                  Toast.makeText(Publisher.this,
                                 "Error in broadcast. Ending now!!",
                                 Toast.LENGTH_LONG)
                      .show();
                }
                stopButton.setEnabled(false);
                deleteStream.setEnabled(true);
                deleteStream.setVisibility(View.VISIBLE);
                mLiveBanner.setText("ERROR");
                lastStatus = "ERROR";
                btnstartstreaming.setAlpha(0.5f);
                btnstartstreaming.setEnabled(false);
              }
            });
          } else {
            if (fileConverted) {
              progresscontentripple.setVisibility(View.GONE);
              if (state == 1) {
                mLiveBanner.setText("READY | SLOW");
                lastStatus = "READY | SLOW";
              } else {
                mLiveBanner.setText("READY | FAST");
                lastStatus = "READY | FAST";
              }
              btnstartstreaming.setAlpha(1);
              btnstartstreaming.setEnabled(true);
              Util.CheckSignalRConnection();
              if (HubConnectionFactory.getInstance().getBroadcastHub() != null) {
                HubConnectionFactory.getInstance().getBroadcastHub().subscribe(hl);
              }
            } else {
              mLiveBanner.setText("PREPARING FILE");
              lastStatus = "PREPARING FILE";
            }
            Util.addLocationToStream(Publisher.this, mStream);
            // The objectId exists only after the first successful save, so the key is built here.
            // Spaces in the file name become underscores first.
            mStream.setS3FileKey(mStream.getObjectId() + "_" + Util.getKeyForRecordedFile(ParseUser.getCurrentUser().getObjectId(),
                                                                                          FilenameUtils.getBaseName(videoUrl.replaceAll(" ", "_"))));
          }
        }
      });
    }
  }

  final void startStreaming() {
    client = new PublishClient();
    client.setHost(host);
    client.setPort(port);
    client.setApp(app);
    runOnUiThread(new Runnable() {
      public void run() {
        btnvideopreview2.setVisibility(View.GONE);
        mLiveBanner.setText("PREPARING");
        lastStatus = "PREPARING";
      }
    });

    mStream.setStreamState("STREAMING");
    // Relies on the S3 key set in prepareStreaming, and uses the same key as the stream name
    // below.
    mStream.setThumbnailUrl("http://cdn.broadcaster.example/images/" + (mStream.getS3FileKey()) + ".png");
    mStream.saveInBackground(new SaveCallback() {

      @Override
      public void done(com.parse.ParseException e) {
        if (e == null) {
          isStreamingStarted = true;
          // Called directly, so it runs on the save callback's thread before the push thread
          // starts.
          StreamStartedRunnable ssr = new StreamStartedRunnable();
          ssr.run();

          Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
              client.start(mStream.getS3FileKey(), "live", null);
              try {
                // wait until the client reports state 4 (connected)
                for (; ; ) {
                  if (client.getState() != 4) {
                    Thread.sleep(500);
                  } else {
                    break;
                  }
                }
              } catch (InterruptedException iex) {
                Crashlytics.logException(iex);
                Log.e("PUBLISHER", "Interrupted Exception", iex);
              }

              FileProvider fileprovider;
              // The blurred file is used only if the box is ticked and the user is allowed blur.
              if (chkBlur.isChecked() && allowedBlur) {
                fileprovider = new FileProvider(new File(finalblur.getAbsolutePath()));
              } else {
                fileprovider = new FileProvider(new File(finalfile2.getAbsolutePath()));
              }
              Log.i("PUBLISHER", new Date().toString());

              previewPlaybackpublisher.start();
              runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  //hide preview image here
                  previewImageHolder.animate()
                      .alpha(0f)
                      .setDuration(1000)
                      .start();
                  mLiveBanner.setText("LIVE");
                  lastStatus = "LIVE";
                  startTime = SystemClock.uptimeMillis();
                  // startTime is the base for the elapsed-time display.
                  customHandler.postDelayed(updateTimerThread, 500);
                  ObjectAnimator hidesliderhelperanim1 = ObjectAnimator.ofFloat(progresscontentripple, "alpha", 1.0f, 0.0f);
                  hidesliderhelperanim1.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                      super.onAnimationEnd(animation);
                      progresscontentripple.setVisibility(View.GONE);
                      desquaredFrameLayout.setVisibility(View.VISIBLE);
                      // The send listener is attached only after the overlay has faded, so chat
                      // cannot be sent before the stream is live.
                      setupSendChatButton();
                    }
                  });
                  hidesliderhelperanim1.setDuration(500);
                  AnimatorSet set1 = new AnimatorSet();
                  set1.play(hidesliderhelperanim1);
                  set1.start();

                  slidehelper.setAlpha(0f);
                  slidehelper.setVisibility(View.VISIBLE);
                  slidehelper.animate()
                      .alpha(1f)
                      .start();
                  ObjectAnimator hidesliderhelperanim = ObjectAnimator.ofFloat(slidehelper, "alpha", 1.0f, 0.0f);
                  hidesliderhelperanim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                      super.onAnimationEnd(animation);
                      slidehelper.setVisibility(View.GONE);
                    }
                  });
                  hidesliderhelperanim.setDuration(1500);
                  AnimatorSet set = new AnimatorSet();
                  // The slide hint fades in, stays for 4 s, then fades out over 1.5 s.
                  set.play(hidesliderhelperanim)
                      .after(4000);
                  set.start();
                }
              });
              streamerror = false;
              // Ends on a null message: either end of file or a read error, which also sets
              // streamerror.
              for (; ; ) {
                try {

                  msg = fileprovider.pullMessage(null);
                } catch (IOException ioex) {
                  Crashlytics.logException(ioex);
                  streamerror = true;
                  msg = null;
                  Log.e("PUBLISHER", "IOException exception", ioex);
                }

                if (msg == null) {
                  break;
                }

                timestamp = ((RTMPMessage) msg).getBody()
                    .getTimestamp();

                // Sleeps for the gap between message timestamps so the file plays out in real
                // time; 1000 then 1040 means a 40 ms sleep. A timestamp that is not larger is sent
                // at once and leaves lastTS unchanged.
                if ((timestamp - lastTS) > 0) {
                  try {
                    Thread.sleep(timestamp - lastTS);
                  } catch (InterruptedException iex) {
                    Crashlytics.logException(iex);
                    Log.e("PUBLISHER", "Interrupted exception", iex);
                  } catch (IllegalArgumentException iaex) {
                    Crashlytics.logException(iaex);
                    Log.e("PUBLISHER", "IllegalArgument exception", iaex);
                  }
                  lastTS = timestamp;
                }

                try {
                  // A failed push is only logged, and the loop moves on to the next message.
                  client.pushMessage(msg);
                } catch (IOException ioex) {
                  Crashlytics.logException(ioex);
                  Log.e("PUBLISHER", "IOException exception", ioex);
                }
              }

              Log.i("PUBLISHER", "done!");
              runOnUiThread(new Runnable() {
                public void run() {
                  // Ends the broadcast through the stop button's own handler once the file is used
                  // up or unreadable.
                  stopButton.performClick();
                }
              });
            }
          });

          thread.start();
        } else {
          // If saving the STREAMING state fails, the screen closes without connecting.
          finish();
          overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
          Toast.makeText(Publisher.this, "Please try again!!", Toast.LENGTH_LONG)
              .show();
          Crashlytics.logException(e);
        }
      }
    });
  }
}
