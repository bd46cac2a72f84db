package in.dormero.android.activity;

import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.localytics.android.Localytics;
import com.parse.GetCallback;
import com.parse.ParseObject;
import com.pili.pldroid.player.widget.VideoView;
import in.dormero.android.DormeroApplication;
import in.dormero.android.extras.Util;
import in.dormero.android.handlers.PublishClient;
import in.dormero.android.models.DataResult;
import in.dormero.android.models.Stream;
import in.dormero.android.views.DragLayout;
import in.dormero.android.views.SendChatButton;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Publisher extends ImmersiveActivity implements SendChatButton.OnSendClickListener {
	
	
	private int myTotalChatCount = 0;

	 DragLayout publisheractivitycontainer;
	RelativeLayout previewImageHolder;
	private RelativeLayout closingtoolsholder; 
	private RelativeLayout closedtoolsholder;
	
	VideoView previewPlaybackpublisher;
	ImageButton btnvideopreview2;
	
	String lastStatus;
	CheckBox chkInfinityStreaming;
	TextView mLiveBanner;
	ImageButton stopButton;
	ImageButton deleteStream;
	 PublishClient client;
	
	Stream mStream;
	boolean streamerror = false;
	long timeInMilliseconds = 0;

	

	boolean allowedInfinityStreaming = false;
	boolean isStreamingOver =false;
	boolean isStreamingStarted = false;
	
	
	/**
	 * Ends the stream and moves it to its final state: ERROR on internal failure, DIDNOTSTREAM if
	 * it never left DELAYEDSTREAMING, otherwise RECORDED. The stream is saved and the closed-state
	 * UI is shown on every path.
	 */
	final void stopStreaming(boolean InternalFailure)
	{
		
		// run() is called directly, so this work finishes on the calling thread before the client
		// is stopped.
		StreamEndedRunnable ssr = new StreamEndedRunnable();
		ssr.run();
		
		Log.i("PUBLISHER", new Date().toString());
		// The null check lets this run even if no client was ever created.
		if (client != null && client.getState() != 0)
			client.stop();

		isStreamingStarted = false;
		isStreamingOver =true;
		// Stop the PlayBack View
		previewPlaybackpublisher.pause();
	
		
		// A failure takes precedence over DELAYEDSTREAMING, so a stream that fails before going
		// live ends as ERROR, not DIDNOTSTREAM.
		if (InternalFailure) {
			mStream.setStreamState("ERROR");
			try {
				ParseObject streampublic =  mStream.getParseObject("streamPublicInformation");
				streampublic.fetchInBackground(new StreamErrorCallback(this));
				
				
			} catch (Exception pe) {
				Crashlytics.logException(pe);
			}
			
		} else if (mStream.getStreamState().equals("DELAYEDSTREAMING")) {
			// The stream never went live, so a cancelled event is sent with no viewer, chat or
			// like counts.
			mStream.setStreamState("DIDNOTSTREAM");



		    Map<String, String> values = new HashMap<String, String>();
		    values.put("analytics_event_attributes_stream_duration", String.valueOf(timeInMilliseconds));
		    values.put("analytics_event_attributes_stream_id", mStream.getObjectId());
		    values.put("analytics_event_attributes_stream_isblurred", String.valueOf(mStream.getIsBlurred()));
		    // Infinity is reported only when the box is checked and infinity streaming is allowed.
		    values.put("analytics_event_attributes_stream_isinfinity",String.valueOf(chkInfinityStreaming.isChecked() && allowedInfinityStreaming));
		    values.put("analytics_event_attributes_stream_isprivate",String.valueOf(mStream.getIsPrivate()));
		    if (mStream.getIsPrivate()) {
		        // This counts the shared DataResult list, which onDestroy clears, so the value
		        // depends on it still being filled here.
		        values.put("analytics_event_attributes_stream_private_count",String.valueOf(DataResult.getInstance().getData().size()));

		    }else {
		    	 values.put("analytics_event_attributes_stream_private_count","0");
		    }
		    values.put("analytics_event_attributes_stream_islive","false");
		    Localytics.tagEvent("analytics_event_stream_cancelled", values);


		} else {
			mStream.setStreamState("RECORDED");

			  try {
				  ParseObject streampublic=mStream.getParseObject("streamPublicInformation");
					// The callback runs after this method returns, so it reads timeInMilliseconds
					// and the checkbox as they are at that time.
					streampublic.fetchInBackground(new GetCallback<ParseObject>() {
						public void done(ParseObject s, com.parse.ParseException pe) {
						
							
						    Map<String, String> values = new HashMap<String, String>();
						    
							// Fresh server counts are used only when the fetch succeeded and
							// returned an object.
							if(pe==null && s!=null)
							{
							    values.put("analytics_event_attributes_stream_viewers",String.valueOf(s.getInt("viewCount")));
							    values.put("analytics_event_attributes_stream_chats", String.valueOf(s.getInt("commentCount")));
							    values.put("analytics_event_attributes_stream_likes", String.valueOf(s.getInt("likeCount")));
							    values.put("analytics_event_attributes_stream_duration", String.valueOf(timeInMilliseconds));
							    values.put("analytics_event_attributes_stream_id", mStream.getObjectId());
							    values.put("analytics_event_attributes_stream_isblurred", String.valueOf(mStream.getIsBlurred()));
							    values.put("analytics_event_attributes_stream_isinfinity",String.valueOf(chkInfinityStreaming.isChecked() && allowedInfinityStreaming));
							    values.put("analytics_event_attributes_stream_isprivate",String.valueOf(mStream.getIsPrivate()));
							    if (mStream.getIsPrivate()) {
							        values.put("analytics_event_attributes_stream_private_count",String.valueOf(DataResult.getInstance().getData().size()));

							    }else {
							    	 values.put("analytics_event_attributes_stream_private_count","0");
							    }
							    values.put("analytics_event_attributes_stream_islive","false");
							    Localytics.tagEvent("analytics_event_stream_done", values);
							    Localytics.incrementProfileAttribute("analytics_profile_attributes_recordedstreamed", 1, Localytics.ProfileScope.APPLICATION);
							    // Adds this stream's full like count to the profile total once per
							    // finished stream.
							    Localytics.incrementProfileAttribute("analytics_profile_attributes_likes_received", s.getInt("likeCount"), Localytics.ProfileScope.APPLICATION);
							    
							    
							    
							}
							else
							{
								// Fall back to the locally held public information
							    values.put("analytics_event_attributes_stream_viewers",String.valueOf(mStream.getParseObject("streamPublicInformation").getInt("viewCount")));
							    values.put("analytics_event_attributes_stream_chats", String.valueOf(mStream.getParseObject("streamPublicInformation").getInt("commentCount")));
							    values.put("analytics_event_attributes_stream_likes", String.valueOf(mStream.getParseObject("streamPublicInformation").getInt("likeCount")));
							    values.put("analytics_event_attributes_stream_duration", String.valueOf(timeInMilliseconds));
							    values.put("analytics_event_attributes_stream_id", mStream.getObjectId());
							    values.put("analytics_event_attributes_stream_isblurred", String.valueOf(mStream.getIsBlurred()));
							    values.put("analytics_event_attributes_stream_isinfinity",String.valueOf(chkInfinityStreaming.isChecked() && allowedInfinityStreaming));
							    values.put("analytics_event_attributes_stream_isprivate",String.valueOf(mStream.getIsPrivate()));
							    if (mStream.getIsPrivate()) {
							        values.put("analytics_event_attributes_stream_private_count",String.valueOf(DataResult.getInstance().getData().size()));

							    }else {
							    	 values.put("analytics_event_attributes_stream_private_count","0");
							    }
							    values.put("analytics_event_attributes_stream_islive","false");
							    Localytics.tagEvent("analytics_event_stream_done", values);
							    Localytics.incrementProfileAttribute("analytics_profile_attributes_recordedstreamed", 1, Localytics.ProfileScope.APPLICATION);
							    Localytics.incrementProfileAttribute("analytics_profile_attributes_likes_received", mStream.getParseObject("streamPublicInformation").getInt("likeCount"), Localytics.ProfileScope.APPLICATION);
							    
							}
							
							
						
						}
					
					
					});
					
					
				} catch (Exception pe) {
					Crashlytics.logException(pe);
				}
			 
			 

		}
		// Saves after the state is set on every branch; the fetch callbacks above only send
		// analytics and do not save.
		mStream.saveInBackground();

		// The view changes are posted to the main thread, so the visible state can update after
		// this method returns.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
			
							
					
					btnvideopreview2.setVisibility(View.VISIBLE);
					previewImageHolder
							.animate()
							.setDuration(1000)
							.alpha(1.0f).start();
					
					
					if (InternalFailure){
						mLiveBanner.setText("ERROR");
						lastStatus = "ERROR";
					}
					else {
						mLiveBanner.setText("OVER");
						lastStatus = "OVER";
					}
					closingtoolsholder.setVisibility(View.GONE);
					closedtoolsholder.setVisibility(View.VISIBLE);

					stopButton.setEnabled(false);
					deleteStream.setEnabled(true);
                    deleteStream.setVisibility(View.VISIBLE);
					
					// These read the state set above; DIDNOTSTREAM shows neither message.
					if (mStream.getStreamState().equals("ERROR")) {
						Snackbar.make(publisheractivitycontainer, "Error, ending stream", Snackbar.LENGTH_LONG).show();
						}
					if (mStream.getStreamState().equals("RECORDED") || mStream.getStreamState().equals("INFINITYSTREAMOVER") ) {
						Snackbar.make(publisheractivitycontainer, "Your replays are getting ready & will be available shortly", Snackbar.LENGTH_LONG).show();
					}

			}
		});
		// Set on every path, including a normal end.
		streamerror = true;
		
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause, so events arrive only while the screen is
		// in the foreground.
		DormeroApplication.bus.register(this);
		
	
		Localytics.tagScreen(Publisher.class.getSimpleName());
				

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		
		CheckSpeedIfRequired();

	}

	@Override
	public void onPause() {
		super.onPause();
		DormeroApplication.bus.unregister(this);
		
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		cancelCheckSpeed();
		// Chats sent are flushed on every pause and the counter reset, so each chat is counted
		// once.
		Localytics.incrementProfileAttribute("analytics_profile_attributes_stream_chats_sent", myTotalChatCount, Localytics.ProfileScope.APPLICATION);
		myTotalChatCount = 0;



		

	}

	


	@Override
	public void onDestroy() {
		super.onDestroy();

		// Clears the shared private-count data and deletes both cache folders; each folder is
		// deleted only if it exists.
		DataResult.getInstance().Clear();
		File fX = Util.getCacheFoldersPath(this);
		if (fX != null && fX.exists()) {
			Util.DeleteRecursive(fX);
		}
		
		fX = Util.getCacheFoldersPath2(this);
		if (fX != null && fX.exists()) {
			Util.DeleteRecursive(fX);
		}
	
		stopFFmpegBinary();
		
		
	
	}
	
}
