package in.dormero.android.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.localytics.android.Localytics;
import com.parse.ParseACL;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import in.dormero.android.R;
import in.dormero.android.extras.Util;
import in.dormero.android.handlers.FeedDeleteContextMenuManager;
import in.dormero.android.models.DataResult;
import in.dormero.android.models.Stream;
import in.dormero.android.views.DragLayout;
import in.dormero.android.views.FeedDeleteContextMenu;
import in.dormero.android.views.SendChatButton;

import info.hoang8f.android.segmented.SegmentedGroup;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.BranchShortLinkBuilder;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Publisher extends ImmersiveActivity implements SendChatButton.OnSendClickListener {
	static String TAG="Publisher";
	Stream mStream;

	RelativeLayout settingsholder,drawerHolder,progresscontentripple;


	private CheckBox chkAddTitle,chkSaveMoments,chkLocationSharing;
	CheckBox chkInfinityStreaming,chkBlur;

	private RelativeLayout addtitlebutton,locationbutton,startdelaybutton,blurbutton;
	private ImageView ivPublicPrivate;
	private RelativeLayout publicprivatebutton;
	TextView mLiveBanner;
	private TextView locationsharinghelper2;
	private EditText streamDescription;
	private TextView tvPublicPrivateHelper2;
	private TextView blurbuttonhelper2;
	String app="recorded_live_v1",lastStatus;

	private ImageButton shareButton,chkTwitterShare,chkFBShare,chkWhatsAppShare;
	private SegmentedGroup rsDelaySelector;
	ImageButton btnstartstreaming,btnvideopreview,btnvideopreview2,stopButton,deleteStream;
	private ImageView btnLike;
	DragLayout publisheractivitycontainer;
	RelativeLayout rsDelaySelectorHolder;
	private  ProgressBar myProgressBar;
	File finalblur,finalfile2;

	/**
	 * A tension of 4 overshoots further than the default of 2, giving the like button a stronger
	 * bounce.
	 */
	private static final OvershootInterpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator(4);
	private boolean anyShareClicked =false;

	/**
	 * delaycustomHandler drives the countdown and delayStartHandler holds the delayed start. Both
	 * are cleared on stop and before an immediate start.
	 */
	Handler delaycustomHandler = new Handler();
	Handler delayStartHandler = new Handler();
	long timeInMilliseconds = 0L;
	long delayStartTime=0L;

	/**
	 * Zero means start immediately; any positive value is a delay in milliseconds.
	 */
	int recorddelayinMS=0;
	boolean allowedInfinityStreaming = false,allowedBlur=true;
	AnimatorSet animatorSet = new AnimatorSet();
	boolean isStreamingOver=false;
	private boolean twitterinstalled=false;
	private boolean facebookAppFound=false;
	boolean whatsappfound=false;

	/**
	 * Builds the default Stream when none exists and wires every control on the publisher screen.
	 * The delay selector and chat are set up last.
	 */
	private void initRemainingItems(){
		mLiveBanner.setText("CHECKING INTERNET");
		lastStatus="CHECKING INTERNET";


		// An existing mStream is kept as it is; these defaults apply only to a newly created
		// stream.
		if(mStream==null){
			mStream = new Stream();

			// Privacy defaults to private when users are already selected in DataResult. The
			// shared-user list is set from DataResult in both branches.
			if(DataResult.getInstance().getData().size()>0){
				//default is private as there are some users already selected
				tvPublicPrivateHelper2.setText("PRIVATE");
				ivPublicPrivate.setImageDrawable(getResources().getDrawable(R.drawable.security_icon_72));
				mStream.setIsPrivate(true);
				mStream.setSharedUsers(DataResult.getInstance().getData());
			}else{
				tvPublicPrivateHelper2.setText("PUBLIC");
				ivPublicPrivate.setImageDrawable(getResources().getDrawable(R.drawable.earth));
				mStream.setIsPrivate(false);
				mStream.setSharedUsers(DataResult.getInstance().getData());
			}

			mStream.setCaster(ParseUser.getCurrentUser());
			mStream.setIsDeleted(false);
			mStream.setIsVideoShortened(false);

			mStream.setS3Bucket("example-bucket");
			mStream.setS3Region("ap-southeast-1");
			mStream.setThumbnailUrl("https://cdn.example/images/placeholder.png");
			mStream.setDescription(getString(R.string.your_broadcast_title));
			// The ACL allows public read and no public write. Write access goes to the current
			// user and to one fixed extra account.
			ParseACL acl = new ParseACL();
			acl.setPublicWriteAccess(false);
			acl.setPublicReadAccess(true);
			acl.setWriteAccess(ParseUser.getCurrentUser(), true);
			acl.setWriteAccess(ParseUser.createWithoutData(ParseUser.class,"ADMIN_USER_OBJECT_ID"), true);
			mStream.setACL(acl);
			mStream.put("isDeleted", false);
			mStream.setShowLocation(true);
			mStream.setStreamState("INITIALIZING");
		}

		btnstartstreaming.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				progresscontentripple.setVisibility(View.VISIBLE);
				mLiveBanner.setText("PREPARING");
				lastStatus="PREPARING";
				// Start is disabled at once so a second tap cannot save and start the stream
				// twice. Stop becomes available instead.
				view.setEnabled(false);
				stopButton.setEnabled(true);
				btnvideopreview.setVisibility(View.GONE);
				// Open panels are closed through their own buttons, so the checkbox state stays in
				// step with what is shown.
				if(settingsholder.getVisibility()==View.VISIBLE){
					addtitlebutton.performClick();
				}
				if(rsDelaySelectorHolder.getVisibility()==View.VISIBLE){
					startdelaybutton.performClick();
				}
				hideKeyboard();
				Animation slide_down = AnimationUtils.loadAnimation(getApplicationContext(),
						R.anim.slidedown);
				slide_down.setDuration(500);
				drawerHolder.startAnimation(slide_down);
				drawerHolder.setVisibility(View.GONE);



				// An empty title falls back to the default broadcast title string.
				if(streamDescription.getText().length()>0){
					mStream.setDescription(streamDescription.getText().toString());
				}else{
					mStream.setDescription(getString(R.string.your_broadcast_title));
				}

				mStream.setShowLocation(chkLocationSharing.isChecked());

				// Only a positive delay marks the stream DELAYEDSTREAMING, with start time -1.
				// With zero delay the state stays as it was, INITIALIZING for a new stream.
				if(recorddelayinMS > 0){
					mStream.setStreamState("DELAYEDSTREAMING");
					mStream.setStartTime(-1L);
				}

				// Upload and original URLs both derive from the S3 file key, so that key must be
				// set before this point.
				mStream.setUploadUrl("http://streaming.example/mp4/"+mStream.getS3FileKey());
				mStream.setOriginalUrl("http://streaming.example/mp4/"+mStream.getS3FileKey());

				String outputpath="";
				// The infinity path is used only when the account allows it and the box is ticked.
				// Blur likewise needs both the box and allowedBlur. A blurred stream is also
				// flagged as shortened.
				if(allowedInfinityStreaming && chkInfinityStreaming.isChecked()){
					if(chkBlur.isChecked() && allowedBlur){
						mStream.setIsBlurred(true);
						mStream.setIsVideoShortened(true);
					}
					else{
						mStream.setIsBlurred(false);
					}

					outputpath = "rtmp://streaming.example:1935/"+"recorded_infinity_live_v1/"+mStream.getS3FileKey();

				}else{

					if(chkBlur.isChecked() && allowedBlur){
						mStream.setIsBlurred(true);
						mStream.setIsVideoShortened(true);
					}
					else{
						mStream.setIsBlurred(false);
					}

					outputpath = "rtmp://streaming.example:1935/"+"recorded_live_v1/"+mStream.getS3FileKey();

				}


				mStream.setStreamUrl(outputpath);

				// The stream is saved before anything goes live. Streaming or its countdown starts
				// only from this callback when the save succeeds. On failure the state becomes
				// ERROR, is saved again, and the screen offers delete instead of stop.
				mStream.saveInBackground(new SaveCallback() {

					@Override
					public void done(com.parse.ParseException e) {
						if(e!=null){
							Crashlytics.log(1, "StartStreaming", "Error: Ending broadcast "+mStream.getObjectId() + " now: "+ (e!=null&&e.getMessage()!=null?e.getMessage():""));
							isStreamingOver=true;
							mStream.setStreamState("ERROR");
							mStream.saveInBackground();
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(Publisher.this, "Error in broadcast. Ending now", Toast.LENGTH_LONG).show();
									stopButton.setEnabled(false);
									deleteStream.setEnabled(true);
									deleteStream.setVisibility(View.VISIBLE);
									mLiveBanner.setText("ERROR");
									lastStatus="ERROR";
								}
							});
						}
						else{

							// Viewers are notified with the delay and the effective blur flag
							// before any countdown starts.
							notifyUsers(recorddelayinMS, chkBlur.isChecked()&&allowedBlur, false, false);
							if(recorddelayinMS > 0){
								// This is the absolute uptime at which the delayed start fires.
								// For example, a 10000 ms delay saved at uptime 50000 gives 60000.
								// The countdown runnable is posted at once and startStreaming
								// after the full delay.
								delayStartTime = SystemClock.uptimeMillis()+recorddelayinMS;
								delaycustomHandler.postDelayed(updateDelayTimerThread, 0);
								delayStartHandler.postDelayed(new Runnable() {

									@Override
									public void run() {
										startStreaming();
									}
								}, recorddelayinMS);
							}else{
								// With no delay, any countdown or delayed start left on either
								// handler is cleared first, so startStreaming runs exactly once.
								delaycustomHandler.removeCallbacksAndMessages(null);
								delayStartHandler.removeCallbacksAndMessages(null);
								Publisher.this.startStreaming();
							}

						}
					}
				});
			}
		});



		btnvideopreview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The preview button opens VideoCapture, closes any open panels and then finishes
				// this screen.
				startActivity(new Intent(Publisher.this,VideoCapture.class));
				if(addtitlebutton.getVisibility()==View.VISIBLE){

					addtitlebutton.performClick();

				}

				if(blurbutton.getVisibility()==View.VISIBLE){

					blurbutton.performClick();

				}




				finish();
			}
		});

		btnvideopreview2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {


				Intent in1=new Intent(Publisher.this, VideoPreview.class);
				in1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				// The blurred file is chosen under the same condition the start button uses.
				// Whichever file is chosen must already be assigned, since getAbsolutePath is
				// called on it directly.
				if(chkBlur.isChecked() && allowedBlur){
					Crashlytics.log("Publisher blurred, Path:"+ finalblur.getAbsolutePath());
					in1.setData(Uri.parse(finalblur.getAbsolutePath()));
				}
			else{
					Crashlytics.log("Publisher npt blurred, Path:"+ finalfile2.getAbsolutePath());
					in1.setData(Uri.parse(finalfile2.getAbsolutePath()));

				}					startActivity(in1);



			}
		});


		//$$$################Interaction Listeners ################$$$......start

		locationbutton.setOnClickListener(new View.OnClickListener() {

			// The row buttons only forward to their checkbox, so the checkbox listener does all
			// the work. Both shareButton and addtitlebutton toggle chkAddTitle.
			@Override
			public void onClick(View view) {
				chkLocationSharing.performClick();
			}
		});

		blurbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				chkBlur.performClick();

			}
		});

		shareButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				chkAddTitle.performClick();
			}
		});

		addtitlebutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				chkAddTitle.performClick();
			}
		});

		startdelaybutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// the delay selector is not available on infinity broadcasts
				if(!chkInfinityStreaming.isChecked()){
					if (rsDelaySelectorHolder.getVisibility()==View.VISIBLE) {
						// The fade-out hides the holder only at the end of the animation. The
						// fade-in makes it visible at alpha 0 at the start, so both fades are
						// seen.
						ObjectAnimator anim = ObjectAnimator.ofFloat(rsDelaySelectorHolder, "alpha", 1f, 0f);
						anim.setDuration(600);
						anim.addListener(new AnimatorListenerAdapter() {

							@Override
							public void onAnimationEnd(Animator animation) {
								super.onAnimationEnd(animation);
								rsDelaySelectorHolder.setVisibility(View.GONE);
							}
						});
						anim.start();
					}else{
						ObjectAnimator anim = ObjectAnimator.ofFloat(rsDelaySelectorHolder, "alpha", 0f, 1f);
						anim.setDuration(600);
						anim.addListener(new AnimatorListenerAdapter() {

							@Override
							public void onAnimationStart(Animator animation) {
								super.onAnimationStart(animation);
								rsDelaySelectorHolder.setAlpha(0);
								rsDelaySelectorHolder.setVisibility(View.VISIBLE);
							}
						});
						anim.start();
					}
				}
			}
		});

		publicprivatebutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The label text is the privacy state. "PRIVATE" and "PUBLIC" here must match the
				// strings set in initRemainingItems, or the toggle misreads the current mode.
				if(tvPublicPrivateHelper2.getText().equals("PRIVATE")){
					tvPublicPrivateHelper2.setText("PUBLIC");
					ivPublicPrivate.setImageDrawable(getResources().getDrawable(R.drawable.earth));
					mStream.setIsPrivate(false);
				}
				else{
					Intent broadcastIntent = new Intent(Publisher.this, GroupsActivity.class);
					broadcastIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(broadcastIntent, 2901);
				}
			}
		});

		// A bounce from 0.3 to full scale on both axes over 500 ms. The set is built here and
		// played as one.
		ObjectAnimator bounceAnimX = ObjectAnimator.ofFloat(btnLike, "scaleX", 0.3f, 1f);
		bounceAnimX.setDuration(500);
		bounceAnimX.setInterpolator(OVERSHOOT_INTERPOLATOR);
		bounceAnimX.setRepeatCount(0);
		// Bounce animation:
		ObjectAnimator bounceAnimY = ObjectAnimator.ofFloat(btnLike, "scaleY", 0.3f, 1f);
		bounceAnimY.setDuration(500);
		bounceAnimY.setInterpolator(OVERSHOOT_INTERPOLATOR);
		bounceAnimY.setRepeatCount(0);
		bounceAnimY.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
			}
		});
		animatorSet.play(bounceAnimX).with(bounceAnimY);

		streamDescription.requestFocus();

		deleteStream.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				FeedDeleteContextMenuManager.getInstance().toggleContextMenuFromView(deleteStream,0,
						new FeedDeleteContextMenu.OnFeedContextMenuItemClickListener() {
					@Override
					public void onDeleteContextMenuClick(final int feedItem) {
						final Snackbar deletesb= Snackbar.make(publisheractivitycontainer, "Deleting Stream", Snackbar.LENGTH_INDEFINITE);
						deletesb.show();
						Map<String,String>values=new HashMap<String, String>();
						values.put("analytics_event_attributes_stream_duration",String.valueOf(timeInMilliseconds));
						values.put("analytics_event_attributes_stream_id",mStream.getObjectId());
						values.put("analytics_event_attributes_stream_isblurred",String.valueOf(mStream.getIsBlurred()));
						values.put("analytics_event_attributes_stream_isinfinity",String.valueOf(chkInfinityStreaming.isChecked()&&allowedInfinityStreaming));
						values.put("analytics_event_attributes_stream_isprivate",String.valueOf(mStream.getIsPrivate()));
						// For a private stream, private_count is the number of users selected in
						// DataResult. A public stream always reports "0".
						if(mStream.getIsPrivate()){
							values.put("analytics_event_attributes_stream_private_count", String.valueOf(DataResult.getInstance().getData().size()));
						}else{
							values.put("analytics_event_attributes_stream_private_count", "0");
						}
						values.put("analytics_event_attributes_stream_islive","false");
						values.put("analytics_event_attributes_stream_delete_source", Publisher.class.getSimpleName());
						Localytics.tagEvent("analytics_event_stream_deleted",values);
						Localytics.incrementProfileAttribute("analytics_profile_attributes_recordedstreamed",1L, Localytics.ProfileScope.APPLICATION);
						// Deletion is a soft delete: a pointer object carries only isDeleted=true
						// and an ACL with no public read or write. The analytics event is tagged
						// before the save result is known.
						Stream str= Stream.createWithoutData(Stream.class,mStream.getObjectId());
						str.setIsDeleted(true);
						ParseACL acl = new ParseACL();
						acl.setPublicReadAccess(false);
						acl.setPublicWriteAccess(false);
						str.setACL(acl);
						str.saveInBackground(new SaveCallback() {

							@Override
							public void done(com.parse.ParseException e) {
								if (e == null) {
									deletesb.setText("Stream was deleted");
									deletesb.setDuration(Snackbar.LENGTH_SHORT);
									deletesb.show();
									deleteStream.setVisibility(View.GONE);
									deleteStream.setEnabled(false);
								} else {
									deletesb.setText("Stream could not be deleted. Please try later.");
									deletesb.setDuration(Snackbar.LENGTH_SHORT);
									deletesb.show();

								}

							}
						});
						FeedDeleteContextMenuManager.getInstance().hideContextMenu();
					}

					@Override
					public void onDeleteCancelClick(int feedItem) {

						FeedDeleteContextMenuManager.getInstance().hideContextMenu();
					}
				}, false);
			}
		});

		// Stop is honoured only for non-infinity broadcasts; on an infinity broadcast the click
		// does nothing. Within 30000 ms of startStreamingTime it only shows a toast. For example,
		// a tap 12 s after the start is refused.
		stopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(!allowedInfinityStreaming || !chkInfinityStreaming.isChecked()){

					if (SystemClock.uptimeMillis()-startStreamingTime<30000){
						Toast.makeText(Publisher.this, "Wait for few seconds", Toast.LENGTH_LONG).show();

					}else{

						// Both handlers are cleared so a pending delayed start or countdown cannot
						// fire after the user has stopped.
						delaycustomHandler.removeCallbacksAndMessages(null);
						delayStartHandler.removeCallbacksAndMessages(null);
						isStreamingOver=true;
						mStream.setStreamDuration(timeInMilliseconds);
						// A stream that never left DELAYEDSTREAMING can be deleted at once. Other
						// streams get the delete button only after the PROCESSING save succeeds. A
						// failed save is only logged.
						if(mStream.getStreamState().equals("DELAYEDSTREAMING")){
							deleteStream.setEnabled(true);
							deleteStream.setVisibility(View.VISIBLE);
						}
						writetoFile("Saving", mStream.getSavedTime());
						writetoFile("StopStreaming", mStream.getStopTime());

						mLiveBanner.setText("PROCESSING");
						lastStatus="PROCESSING";
						stopButton.setEnabled(false);
						mStream.setStreamState("PROCESSING");
						// The state moves to PROCESSING locally before the save, and the stop
						// button stays disabled whatever the outcome.
						mStream.saveInBackground(new SaveCallback() {


							@Override
							public void done(com.parse.ParseException e) {
								if(e==null){
									Map<String,String>values=new HashMap<String, String>();
									values.put("analytics_event_attributes_stream_duration",String.valueOf(timeInMilliseconds));
									values.put("analytics_event_attributes_stream_id",mStream.getObjectId());
									values.put("analytics_event_attributes_stream_isblurred",String.valueOf(mStream.getIsBlurred()));
									values.put("analytics_event_attributes_stream_isinfinity",String.valueOf(chkInfinityStreaming.isChecked()&&allowedInfinityStreaming));
									values.put("analytics_event_attributes_stream_isprivate",String.valueOf(mStream.getIsPrivate()));
									if(mStream.getIsPrivate()){
										values.put("analytics_event_attributes_stream_private_count", String.valueOf(DataResult.getInstance().getData().size()));
									}else{
										values.put("analytics_event_attributes_stream_private_count", "0");
									}
									values.put("analytics_event_attributes_stream_islive","false");
									values.put("analytics_event_attributes_stream_stop_source", Publisher.class.getSimpleName());
									Localytics.tagEvent("analytics_event_stream_stopped",values);
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											deleteStream.setEnabled(true);
											deleteStream.setVisibility(View.VISIBLE);
										}
									});

								}else{
									String errorMessage = (e==null||e.getMessage()==null)?"":e.getMessage();
									Crashlytics.log(Log.INFO, TAG,"Processing - Upload & Transcode Video with Stream "+mStream.getObjectId()+" now. Error: "+errorMessage);
								}
							}
						});


					}

				}
			}
		});


		// Checking shows the settings panel with a 600 ms fade-in, and unchecking fades it out and
		// removes it.
		chkAddTitle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if(isChecked){
					ObjectAnimator anim = ObjectAnimator.ofFloat(settingsholder, "alpha", 0f, 1f);
					anim.setDuration(600);
					anim.addListener(new AnimatorListenerAdapter() {

						@Override
						public void onAnimationStart(Animator animation) {
							super.onAnimationStart(animation);
							settingsholder.setAlpha(0);
							settingsholder.setVisibility(View.VISIBLE);
						}
					});
					anim.start();

				}

				else{
					ObjectAnimator anim = ObjectAnimator.ofFloat(settingsholder, "alpha", 1f, 0f);
					anim.setDuration(600);
					anim.addListener(new AnimatorListenerAdapter() {

						@Override
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
							settingsholder.setVisibility(View.GONE);
						}
					});
					anim.start();
				}
			}
		});


		// Ticking blur turns location sharing off, and unticking turns it back on. When blur is
		// not allowed, the label falls back to OFF and the banner is hidden while the box stays
		// ticked. convertFile is only called when blur is allowed or being turned off.
		chkBlur.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if(isChecked){
					blurbuttonhelper2.setText("ON");
					animateBlurBanner();
					if(allowedBlur){
						chkLocationSharing.setChecked(false);
						// app tracks the ingest name, infinity or standard, and is recomputed the
						// same way in every branch.
						if(allowedInfinityStreaming && chkInfinityStreaming.isChecked()){
							app="recorded_infinity_live_v1";
						}else{
							app="recorded_live_v1";
						}
						convertFile(true);
					}
					else
					{
						blurbuttonhelper2.setText("OFF");
						hideBlurBanner();
						if(allowedInfinityStreaming && chkInfinityStreaming.isChecked()){
							app="recorded_infinity_live_v1";
						}else{
							app="recorded_live_v1";
						}
					}
				}
				else{
					chkLocationSharing.setChecked(true);
					hideBlurBanner();
					if(allowedInfinityStreaming && chkInfinityStreaming.isChecked()){
						app="recorded_infinity_live_v1";
					}else{
						app="recorded_live_v1";
					}
					convertFile(false);
				}
			}
		});


		chkLocationSharing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if(isChecked){
					locationsharinghelper2.setText("ON");
				}
				else{
					locationsharinghelper2.setText("OFF");
				}

			}
		});

		// Infinity forces the delay to "Now" and disables the selector. INVISIBLE keeps the
		// holder's layout space. The progress bar is reset to 0 and hidden, then restored at 100
		// when infinity is turned off.
		chkInfinityStreaming.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if(isChecked){
					rsDelaySelector.check(R.id.rbNow);
					rsDelaySelector.setEnabled(false);
					rsDelaySelectorHolder.setVisibility(View.INVISIBLE);

					// Every tooltip on this screen uses id 101. They close on a touch inside or
					// outside or after 3000 ms, and become active 2000 ms after showing.
					Tooltip.Builder builder = new Tooltip.Builder(101);
					builder.anchor(chkInfinityStreaming, Tooltip.Gravity.BOTTOM)
							.closePolicy(new Tooltip.ClosePolicy()
									.insidePolicy(true, false)
									.outsidePolicy(true, false), 3000)
							.activateDelay(2000)
							.showDelay(50)
							.text("Unlimited Streaming, No Replays")
							.maxWidth(500)
							.withArrow(true)
							.withOverlay(true)
							.floatingAnimation(Tooltip.AnimationBuilder.DEFAULT)
							.withStyleId(R.style.ToolTipLayoutCustomStyle);

					Tooltip.make(Publisher.this, builder.build()).show();

					myProgressBar.setVisibility(View.INVISIBLE);
					myProgressBar.setProgress(0);

				}else{
					Tooltip.Builder builder = new Tooltip.Builder(101);
					builder.anchor(chkInfinityStreaming, Tooltip.Gravity.BOTTOM)
							.closePolicy(new Tooltip.ClosePolicy()
									.insidePolicy(true, false)
									.outsidePolicy(true, false), 3000)
							.activateDelay(2000)
							.showDelay(50)
							.text("Unlimited Streaming off")
							.maxWidth(500)
							.withArrow(true)
							.withOverlay(true)
							.floatingAnimation(Tooltip.AnimationBuilder.DEFAULT)
							.withStyleId(R.style.ToolTipLayoutCustomStyle);

					Tooltip.make(Publisher.this, builder.build()).show();

					rsDelaySelector.setEnabled(true);
					rsDelaySelectorHolder.setVisibility(View.VISIBLE);
					myProgressBar.setVisibility(View.VISIBLE);
					myProgressBar.setProgress(100);
				}

			}
		});

		// Save Moments only shows tooltips; it changes nothing on the stream.
		chkSaveMoments.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if(isChecked){
					Tooltip.Builder builder = new Tooltip.Builder(101);
					builder.anchor(chkSaveMoments, Tooltip.Gravity.BOTTOM)
							.closePolicy(new Tooltip.ClosePolicy()
									.insidePolicy(true, false)
									.outsidePolicy(true, false), 3000)
							.activateDelay(2000)
							.showDelay(50)
							.text("Tap tp save favorite moments on Phone. Coming soon")
							.maxWidth(500)
							.withArrow(true)
							.withOverlay(true)
							.floatingAnimation(Tooltip.AnimationBuilder.DEFAULT)
							.withStyleId(R.style.ToolTipLayoutCustomStyle);

					Tooltip.make(Publisher.this, builder.build()).show();

				}else{
					Tooltip.Builder builder = new Tooltip.Builder(101);
					builder.anchor(chkSaveMoments, Tooltip.Gravity.BOTTOM)
							.closePolicy(new Tooltip.ClosePolicy()
									.insidePolicy(true, false)
									.outsidePolicy(true, false), 3000)
							.activateDelay(2000)
							.showDelay(50)
							.text("Tap & Save off")
							.maxWidth(500)
							.withArrow(true)
							.withOverlay(true)
							.floatingAnimation(Tooltip.AnimationBuilder.DEFAULT)
							.withStyleId(R.style.ToolTipLayoutCustomStyle);

					Tooltip.make(Publisher.this, builder.build()).show();

				}

			}
		});


		chkTwitterShare.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				anyShareClicked =true;
				// The short link is generated once per stream, stored as socialUrl and saved. Any
				// later share on any channel reuses it, so its channel tag is whichever share came
				// first.
				if(mStream.getSocialUrl()==null || mStream.getSocialUrl().isEmpty()){
					String webRootUrl=getString(R.string.web_dormero_link);
					BranchShortLinkBuilder shortUrlBuilder = new BranchShortLinkBuilder(Publisher.this)
							.addTag(ParseUser.getCurrentUser().getObjectId())
							.setChannel("twitter")
							.setFeature("share")
							.setStage("1")
							.addParameters("streamId", mStream.getObjectId())
							.addParameters("message", "[Watch Live] on #LiveApp")
							.addParameters("$og_title", "[Watch Live] on #LiveApp")
							.addParameters("$og_description", mStream.getDescription())
							.addParameters("$twitter_title", "[Watch Live] on #LiveApp")
							.addParameters("$twitter_description", mStream.getDescription())
							.addParameters("$og_image_url", mStream.getThumbnailUrl())
							.addParameters("$desktop_url", webRootUrl+"/Video/"+mStream.getS3FileKey())
							.addParameters("$ios_url", webRootUrl+"/Video/"+mStream.getS3FileKey())
							.addParameters("$ipad_url", webRootUrl+"/Video/"+mStream.getS3FileKey())
							.addParameters("$fire_url", webRootUrl+"/Video/"+mStream.getS3FileKey())
							.addParameters("$windows_phone_url", webRootUrl+"/Video/"+mStream.getS3FileKey())
							.addParameters("$blackberry_url", webRootUrl+"/Video/"+mStream.getS3FileKey());

					shortUrlBuilder.generateShortUrl(new Branch.BranchLinkCreateListener() {
						@Override
						public void onLinkCreate(final String url, BranchError error) {
							if (error == null) {

								mStream.setSocialUrl(url);
								mStream.saveInBackground();

								// The text and the url are URL-encoded because both go into the
								// query string of the intent link.
								String text = String.format("https://twitter.com/intent/tweet?text=%s&url=%s",
										Util.urlEncode("[Watch Live] on #LiveApp"),
										Util.urlEncode(url));
								final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(text));
								// twitterinstalled is a field, so the result computed here is read
								// later inside the runOnUiThread runnable.
								List<ResolveInfo> matches = getPackageManager().queryIntentActivities(intent,0);
								twitterinstalled=false;
								// The tweet intent is pinned to the first package starting with
								// "com.twitter". Without such a package there is no browser
								// fallback, only a toast, and no analytics event.
								for (ResolveInfo info : matches) {
									if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter")) {
										intent.setPackage(info.activityInfo.packageName);
										twitterinstalled=true;
										break;
									}
								}

								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										if(twitterinstalled){
											Map<String,String>values=new HashMap<String, String>();
											values.put("analytics_event_attributes_stream_id",mStream.getObjectId());
											values.put("analytics_event_attributes_stream_isblurred",String.valueOf(mStream.getIsBlurred()));
											values.put("analytics_event_attributes_stream_isinfinity",String.valueOf(chkInfinityStreaming.isChecked()&&allowedInfinityStreaming));
											values.put("analytics_event_attributes_stream_isprivate",String.valueOf(mStream.getIsPrivate()));
											if(mStream.getIsPrivate()){
												values.put("analytics_event_attributes_stream_private_count", String.valueOf(DataResult.getInstance().getData().size()));
											}else{
												values.put("analytics_event_attributes_stream_private_count", "0");
											}
											values.put("analytics_event_attributes_stream_share_channel","twitter");
											values.put("analytics_event_attributes_stream_islive","false");
											values.put("analytics_event_attributes_stream_share_channel", Publisher.class.getSimpleName());
											Localytics.tagEvent("analytics_event_stream_shared",values);
											Localytics.incrementProfileAttribute("analytics_profile_attributes_recordedstream_shared",1L, Localytics.ProfileScope.APPLICATION);
											Toast.makeText(Publisher.this, "Opening Twitter, please wait...", Toast.LENGTH_LONG).show();
											startActivity(intent);
										}
										else{
											Toast.makeText(Publisher.this, "Twitter app is not installed", Toast.LENGTH_SHORT).show();
										}

									}
								});

							} else {
								Toast.makeText(Publisher.this, "Could not share. Try later.", Toast.LENGTH_SHORT).show();
								Crashlytics.log(Log.DEBUG, TAG, error.getMessage());
								Log.e("Branch Error", "Branch create short url failed. Caused by -" + error.getMessage());
							}
						}
					});
				}else{
					String text="";
					text = String.format("https://twitter.com/intent/tweet?text=%s&url=%s",
							Util.urlEncode("[Watch Live] on #LiveApp"),
							Util.urlEncode(mStream.getSocialUrl()));
					Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(text));
					List<ResolveInfo> matches = getPackageManager().queryIntentActivities(intent,0);
					twitterinstalled=false;
					for (ResolveInfo info : matches) {
						if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter")) {
							intent.setPackage(info.activityInfo.packageName);
							twitterinstalled=true;
							break;
						}
					}

					if(twitterinstalled){
						Map<String,String>values=new HashMap<String, String>();
						values.put("analytics_event_attributes_stream_id",mStream.getObjectId());
						values.put("analytics_event_attributes_stream_isblurred",String.valueOf(mStream.getIsBlurred()));
						values.put("analytics_event_attributes_stream_isinfinity",String.valueOf(chkInfinityStreaming.isChecked()&&allowedInfinityStreaming));
						values.put("analytics_event_attributes_stream_isprivate",String.valueOf(mStream.getIsPrivate()));
						if(mStream.getIsPrivate()){
							values.put("analytics_event_attributes_stream_private_count", String.valueOf(DataResult.getInstance().getData().size()));
						}else{
							values.put("analytics_event_attributes_stream_private_count", "0");
						}
						values.put("analytics_event_attributes_stream_share_channel","twitter");
						values.put("analytics_event_attributes_stream_islive","false");
						values.put("analytics_event_attributes_stream_share_channel", Publisher.class.getSimpleName());
						Localytics.tagEvent("analytics_event_stream_shared",values);
						Localytics.incrementProfileAttribute("analytics_profile_attributes_recordedstream_shared",1L, Localytics.ProfileScope.APPLICATION);
						Toast.makeText(Publisher.this, "Opening Twitter, please wait...", Toast.LENGTH_LONG).show();
						startActivity(intent);
					}
					else
					{
						Toast.makeText(Publisher.this, "Twitter app is not installed", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		chkFBShare.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				anyShareClicked =true;
				if(mStream.getSocialUrl()==null || mStream.getSocialUrl().isEmpty()){
					String webRootUrl=getString(R.string.web_dormero_link);
					BranchShortLinkBuilder shortUrlBuilder = new BranchShortLinkBuilder(Publisher.this)
							.addTag(ParseUser.getCurrentUser().getObjectId())
							.setChannel("facebook")
							.setFeature("share")
							.setStage("1")
							.addParameters("streamId", mStream.getObjectId())
							.addParameters("message", "[Watch Live] on #LiveApp")
							.addParameters("$og_title", "[Watch Live] on #LiveApp")
							.addParameters("$og_description", mStream.getDescription())
							.addParameters("$og_image_url", mStream.getThumbnailUrl())
							.addParameters("$desktop_url", webRootUrl+"/Video/"+mStream.getS3FileKey())
							.addParameters("$ios_url", webRootUrl+"/Video/"+mStream.getS3FileKey())
							.addParameters("$ipad_url", webRootUrl+"/Video/"+mStream.getS3FileKey())
							.addParameters("$fire_url", webRootUrl+"/Video/"+mStream.getS3FileKey())
							.addParameters("$windows_phone_url", webRootUrl+"/Video/"+mStream.getS3FileKey())
							.addParameters("$blackberry_url", webRootUrl+"/Video/"+mStream.getS3FileKey());

					shortUrlBuilder.generateShortUrl(new Branch.BranchLinkCreateListener() {
						@Override
						public void onLinkCreate(final String url, BranchError error) {
							if (error == null) {

								mStream.setSocialUrl(url);
								mStream.saveInBackground();

								final String urlToShare=url;
								final Intent intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, urlToShare);

								// Unlike the other channels, a missing Facebook app falls back to
								// the web sharer in a browser. The share analytics event is tagged
								// whether or not the app is found.
								facebookAppFound = false;
								List<ResolveInfo> matches = getPackageManager().queryIntentActivities(intent, 0);
								for (ResolveInfo info : matches) {
									if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
										intent.setPackage(info.activityInfo.packageName);
										facebookAppFound = true;
										break;
									}
								}

								Map<String,String>values=new HashMap<String, String>();
								values.put("analytics_event_attributes_stream_id",mStream.getObjectId());
								values.put("analytics_event_attributes_stream_isblurred",String.valueOf(mStream.getIsBlurred()));
								values.put("analytics_event_attributes_stream_isinfinity",String.valueOf(chkInfinityStreaming.isChecked()&&allowedInfinityStreaming));
								values.put("analytics_event_attributes_stream_isprivate",String.valueOf(mStream.getIsPrivate()));
								if(mStream.getIsPrivate()){
									values.put("analytics_event_attributes_stream_private_count", String.valueOf(DataResult.getInstance().getData().size()));
								}else{
									values.put("analytics_event_attributes_stream_private_count", "0");
								}
								values.put("analytics_event_attributes_stream_share_channel","facebook");
								values.put("analytics_event_attributes_stream_islive","false");
								values.put("analytics_event_attributes_stream_share_channel", Publisher.class.getSimpleName());
								Localytics.tagEvent("analytics_event_stream_shared",values);
								Localytics.incrementProfileAttribute("analytics_profile_attributes_recordedstream_shared",1L, Localytics.ProfileScope.APPLICATION);

								runOnUiThread(new Runnable() {

									@Override
									public void run() {

										if (!facebookAppFound) {
											Toast.makeText(Publisher.this, "Opening Facebook, please wait...", Toast.LENGTH_LONG).show();
											String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + urlToShare;
											Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
											startActivity(intent2);
										}
										else{
											Toast.makeText(Publisher.this, "Opening Facebook, please wait...", Toast.LENGTH_LONG).show();
											startActivity(intent);
										}
									}
								});

							} else {
								Toast.makeText(Publisher.this, "Could not share. Try later.", Toast.LENGTH_SHORT).show();
								Crashlytics.log(Log.DEBUG, TAG, error.getMessage());
								Log.e("Branch Error", "Branch create short url failed. Caused by -" + error.getMessage());
							}
						}
					});
				}else{
					String urlToShare=mStream.getSocialUrl();
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT, urlToShare);

					facebookAppFound = false;
					List<ResolveInfo> matches = getPackageManager().queryIntentActivities(intent, 0);
					for (ResolveInfo info : matches) {
						if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
							intent.setPackage(info.activityInfo.packageName);
							facebookAppFound = true;
							break;
						}
					}
					Map<String,String>values=new HashMap<String, String>();
					values.put("analytics_event_attributes_stream_id",mStream.getObjectId());
					values.put("analytics_event_attributes_stream_isblurred",String.valueOf(mStream.getIsBlurred()));
					values.put("analytics_event_attributes_stream_isinfinity",String.valueOf(chkInfinityStreaming.isChecked()&&allowedInfinityStreaming));
					values.put("analytics_event_attributes_stream_isprivate",String.valueOf(mStream.getIsPrivate()));
					if(mStream.getIsPrivate()){
						values.put("analytics_event_attributes_stream_private_count", String.valueOf(DataResult.getInstance().getData().size()));
					}else{
						values.put("analytics_event_attributes_stream_private_count", "0");
					}
					values.put("analytics_event_attributes_stream_share_channel","facebook");
					values.put("analytics_event_attributes_stream_islive","false");
					values.put("analytics_event_attributes_stream_share_channel", Publisher.class.getSimpleName());
					Localytics.tagEvent("analytics_event_stream_shared",values);
					Localytics.incrementProfileAttribute("analytics_profile_attributes_recordedstream_shared",1L, Localytics.ProfileScope.APPLICATION);
					if (!facebookAppFound) {
						Toast.makeText(Publisher.this, "Opening Facebook, please wait...", Toast.LENGTH_LONG).show();
						String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + urlToShare;
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
						startActivity(intent);
					}
					else{
						Toast.makeText(Publisher.this, "Opening Facebook, please wait...", Toast.LENGTH_LONG).show();
						startActivity(intent);
					}
				}
			}
		});

		chkWhatsAppShare.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				anyShareClicked =true;
				if(mStream.getSocialUrl()==null || mStream.getSocialUrl().isEmpty()){
					String webRootUrl=getString(R.string.web_dormero_link);
					BranchShortLinkBuilder shortUrlBuilder = new BranchShortLinkBuilder(Publisher.this)
							.addTag(ParseUser.getCurrentUser().getObjectId())
							.setChannel("whatsapp")
							.setFeature("share")
							.setStage("1")
							.addParameters("streamId", mStream.getObjectId())
							.addParameters("message", "[Watch Live] on #LiveApp")
							.addParameters("$og_title", "[Watch Live] on #LiveApp")
							.addParameters("$og_description", mStream.getDescription())
							.addParameters("$og_image_url", mStream.getThumbnailUrl())
							.addParameters("$desktop_url", webRootUrl+"/Video/"+mStream.getS3FileKey())
							.addParameters("$ios_url", webRootUrl+"/Video/"+mStream.getS3FileKey())
							.addParameters("$ipad_url", webRootUrl+"/Video/"+mStream.getS3FileKey())
							.addParameters("$fire_url", webRootUrl+"/Video/"+mStream.getS3FileKey())
							.addParameters("$windows_phone_url", webRootUrl+"/Video/"+mStream.getS3FileKey())
							.addParameters("$blackberry_url", webRootUrl+"/Video/"+mStream.getS3FileKey());

					shortUrlBuilder.generateShortUrl(new Branch.BranchLinkCreateListener() {
						@Override
						public void onLinkCreate(final String url, BranchError error) {
							if (error == null) {

								mStream.setSocialUrl(url);
								mStream.saveInBackground();
								final Intent intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								// The WhatsApp message is the fixed caption followed by the link.
								// Without a package starting with "com.whatsapp" only a toast is
								// shown.
								intent.putExtra(Intent.EXTRA_TEXT, "[Watch Live] on #LiveApp - " + url);

								whatsappfound=false;
								List<ResolveInfo> matches = getPackageManager().queryIntentActivities(intent, 0);
								for (ResolveInfo info : matches) {
									if (info.activityInfo.packageName.toLowerCase().startsWith("com.whatsapp")) {
										intent.setPackage(info.activityInfo.packageName);
										whatsappfound=true;
										break;
									}
								}

								runOnUiThread(new Runnable() {

									@Override
									public void run() {


										if(whatsappfound){
											Map<String,String>values=new HashMap<String, String>();
											values.put("analytics_event_attributes_stream_id",mStream.getObjectId());
											values.put("analytics_event_attributes_stream_isblurred",String.valueOf(mStream.getIsBlurred()));
											values.put("analytics_event_attributes_stream_isinfinity",String.valueOf(chkInfinityStreaming.isChecked()&&allowedInfinityStreaming));
											values.put("analytics_event_attributes_stream_isprivate",String.valueOf(mStream.getIsPrivate()));
											if(mStream.getIsPrivate()){
												values.put("analytics_event_attributes_stream_private_count", String.valueOf(DataResult.getInstance().getData().size()));
											}else{
												values.put("analytics_event_attributes_stream_private_count", "0");
											}
											values.put("analytics_event_attributes_stream_share_channel","whatsapp");
											values.put("analytics_event_attributes_stream_islive","false");
											values.put("analytics_event_attributes_stream_share_channel", Publisher.class.getSimpleName());
											Localytics.tagEvent("analytics_event_stream_shared",values);
											Localytics.incrementProfileAttribute("analytics_profile_attributes_recordedstream_shared",1L, Localytics.ProfileScope.APPLICATION);


											Toast.makeText(Publisher.this, "Opening WhatsApp, please wait...", Toast.LENGTH_LONG).show();
											startActivity(intent);
										}
										else{
											Toast.makeText(Publisher.this, "WhatsApp not installed", Toast.LENGTH_LONG).show();
										}

									}
								});

							} else {
								Crashlytics.log(Log.DEBUG, TAG, error.getMessage());
								Toast.makeText(Publisher.this, "Could not share. Try later.", Toast.LENGTH_SHORT).show();
								Log.e("Branch Error", "Branch create short url failed. Caused by -" + error.getMessage());
							}
						}
					});
				}else{

					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT, "[Watch Live] on #LiveApp - " + mStream.getSocialUrl());

					whatsappfound=false;
					List<ResolveInfo> matches = getPackageManager().queryIntentActivities(intent, 0);
					for (ResolveInfo info : matches) {
						if (info.activityInfo.packageName.toLowerCase().startsWith("com.whatsapp")) {
							intent.setPackage(info.activityInfo.packageName);
							whatsappfound=true;
							break;
						}
					}
					if(whatsappfound){
						Map<String,String>values=new HashMap<String, String>();
						values.put("analytics_event_attributes_stream_id",mStream.getObjectId());
						values.put("analytics_event_attributes_stream_isblurred",String.valueOf(mStream.getIsBlurred()));
						values.put("analytics_event_attributes_stream_isinfinity",String.valueOf(chkInfinityStreaming.isChecked()&&allowedInfinityStreaming));
						values.put("analytics_event_attributes_stream_isprivate",String.valueOf(mStream.getIsPrivate()));
						if(mStream.getIsPrivate()){
							values.put("analytics_event_attributes_stream_private_count", String.valueOf(DataResult.getInstance().getData().size()));
						}else{
							values.put("analytics_event_attributes_stream_private_count", "0");
						}
						values.put("analytics_event_attributes_stream_share_channel","whatsapp");
						values.put("analytics_event_attributes_stream_islive","false");
						values.put("analytics_event_attributes_stream_share_channel", Publisher.class.getSimpleName());
						Localytics.tagEvent("analytics_event_stream_shared",values);
						Localytics.incrementProfileAttribute("analytics_profile_attributes_recordedstream_shared",1L, Localytics.ProfileScope.APPLICATION);


						Toast.makeText(Publisher.this, "Opening WhatsApp, please wait...", Toast.LENGTH_LONG).show();
						startActivity(intent);
					}
					else{
						Toast.makeText(Publisher.this, "WhatsApp not installed", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		// These are set up only after all the checkbox listeners are in place.
		setupDelaySelector();


		setupChat();

	}
}
