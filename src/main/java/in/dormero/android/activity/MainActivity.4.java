package in.dormero.android.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.Toast;
import butterknife.InjectView;
import com.canelmas.let.RuntimePermissionListener;
import com.crashlytics.android.Crashlytics;
import com.danikula.videocache.HttpProxyCacheServer;
import com.localytics.android.Localytics;
import com.marshalchen.ultimaterecyclerview.CustomUltimateRecyclerview;
import com.meetme.android.multistateview.MultiStateView;
import com.parse.GetCallback;
import com.parse.ParseACL;
import com.parse.ParseAnalytics;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import in.dormero.android.R;
import in.dormero.android.adapters.FeedAdapter;
import in.dormero.android.extras.Util;
import in.dormero.android.handlers.FeedContextMenuManager;
import in.dormero.android.handlers.FeedDeleteContextMenuManager;
import in.dormero.android.handlers.FeedShareContextMenuManager;
import in.dormero.android.interfaces.TagClick;
import in.dormero.android.models.PopularFeedViewModel;
import in.dormero.android.models.Stream;
import in.dormero.android.models.StreamPublicInformation;
import in.dormero.android.player.DemoPlayer;
import in.dormero.android.views.DraggableVideo;
import in.dormero.android.views.FeedContextMenu;
import in.dormero.android.views.FeedDeleteContextMenu;
import in.dormero.android.views.FeedShareContextMenu;
import in.dormero.android.views.FullScreenView;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.BranchShortLinkBuilder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * The feed screen. It shows a horizontal list of streams, plays a tapped stream inline above the
 * list, and offers delete, share, report and profile actions for each item.
 */
public class MainActivity extends ImmersiveActivity implements
		DemoPlayer.Listener, TagClick, RuntimePermissionListener {

	private LinearLayoutManager linearLayoutManager;
	private EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
	/**
	 * Both values are reset to 0 by setupFeed on every call.
	 */
	private int globalDx = 0;
	private int allPixels = 0;
	/**
	 * Written by the share handlers just before each installed-app lookup, and read afterwards,
	 * including from posted runnables.
	 */
	private boolean whatsappfound = false;
	private boolean facebookAppFound = false;
	private boolean twitterAppFound = false;

	@InjectView(R.id.popularFeed_container)
	MultiStateView popularfeed_container;
	CustomUltimateRecyclerview popularFeed;

	private FeedAdapter feedAdapter;

	private DemoPlayer player;

	private MediaController mediaController;

	TextureView texture_view;

	private PopularFeedViewModel localItem;
	private Context context;
	private GestureDetector gestureDetector;

	@InjectView(R.id.videoframe)
	FrameLayout videoframe;
	@InjectView(R.id.videoframe2)
	FullScreenView videoframe2;
	@InjectView(R.id.allcontentholder)
	RelativeLayout allcontentholder;
	@InjectView(R.id.mainactivitytoolbardummy)
	RelativeLayout mainactivitytoolbardummy;
	private DraggableVideo card_view;

	private float itemStartX;
	private float itemStartY;
	private float itemStartWidth;
	private float itemStartHeight;
	private ImageView ivFeedCenter;
	/**
	 * The item and stream that the next prepared player will use. Both are set before the texture
	 * view is added.
	 */
	private String contentId;
	private Uri contentUri;
	/**
	 * This is true only for the Play Original path, where OriginalUrl is played instead of VODUrl.
	 */
	private boolean isFullVideo = false;

	@InjectView(R.id.progress)
	RelativeLayout progress;

	/**
	 * The caching proxy that every playback URI is routed through.
	 */
	@Inject
	protected HttpProxyCacheServer proxy;

	/**
	 * This builds the horizontal feed, its adapter, paging and item handlers, then requests the
	 * first page. The container is put into LOADING here and is not switched back in this method.
	 * Each call also resets globalDx and allPixels to 0.
	 */
	private void setupFeed(final int count) {
		popularFeed = (CustomUltimateRecyclerview) popularfeed_container
				.getContentView();

		popularfeed_container.setState(MultiStateView.ContentState.LOADING);
		gestureDetector = new GestureDetector(this,
				new SwipeGestureDetector());
		globalDx = 0;
		allPixels = 0;

		linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false) {

			// The scroll speed is this value divided by the screen density, in milliseconds per
			// pixel. At 480 dpi that is 10 / 480 ≈ 0.021 ms per pixel, so scrolling 1080 px takes
			// about 22.5 ms. Raising the value slows every programmatic scroll proportionally.
			private static final float MILLISECONDS_PER_INCH = 10f;

			@Override
			protected int getExtraLayoutSpace(RecyclerView.State state) {

				// Pixels laid out beyond the visible area. Neighbouring cards are bound up to 600
				// px before they scroll into view, at the cost of extra views held in memory.
				return 600;
			}


			// The call to super starts the layout manager's default smooth scroll first.
			// startSmoothScroll then starts the custom scroller below, and RecyclerView stops a
			// running smooth scroller when a different one is started. So the custom speed and
			// direction are what the user sees.
			@Override
			public void smoothScrollToPosition(final RecyclerView recyclerView, final RecyclerView.State state, final int position) {
				super.smoothScrollToPosition(recyclerView, state, position);

				LinearSmoothScroller smoothScroller = new LinearSmoothScroller(MainActivity.this) {
					@Override
					public PointF computeScrollVectorForPosition(int targetPosition) {
						// The direction is fixed to positive x, whatever the target index. While
						// the target view is not yet laid out, the scroller always searches toward
						// later positions.
						return new PointF(1, 0);
					}

					@Override
					protected float calculateSpeedPerPixel
							(DisplayMetrics displayMetrics) {
						return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
					}
				};
				smoothScroller.setTargetPosition(position);

				startSmoothScroll(smoothScroller);
			}

		};

		popularFeed.setLayoutManager(linearLayoutManager);
		// The RecyclerView's own size does not depend on adapter contents, so item changes do not
		// force a full relayout of its parent.
		popularFeed.setHasFixedSize(true);

		// Setup and Handover data to recyclerview
		ArrayList<PopularFeedViewModel> PopularFeedViewModels = new ArrayList<PopularFeedViewModel>();

		// The adapter starts with an empty list, and pages are added by fillFeed.
		feedAdapter = new FeedAdapter(PopularFeedViewModels, this);

		popularFeed.setAdapter(feedAdapter);

		// Page 1 is requested directly at the end of this method. Further pages reach fillFeed
		// through this callback, with the same count per page.
		endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(
				linearLayoutManager, count, false) {
			@Override
			public void onLoadMore(int current_page, int count) {
				fillFeed(current_page, count);
			}
		};

		popularFeed.setRecylerViewBackgroundColor(getResources().getColor(
				R.color.md_grey_300));
		popularFeed.setOnScrollListener(endlessRecyclerOnScrollListener);


		feedAdapter
				.setOnFeedItemLongClickListener(new FeedAdapter.onFeedItemLongClickListener() {

					@Override
					public void onFeedCenterLongClick(View v, int position) {
					}
				});

		feedAdapter
				.setOnFeedItemClickListener(new FeedAdapter.OnFeedItemClickListener() {
					@Override
					public void onFeedCenterClick(View v, int position) {
						PopularFeedViewModel item = feedAdapter
								.getItemByPosition(position);

						trackPlay(false);

						cleanupPlayerUI();

						videoframe2.setVisibility(View.VISIBLE);
						progress.setVisibility(View.VISIBLE);

						releasePlayer();
						// The holder is read from the view's default tag here. The Play Original
						// path reads it from the R.string.HolderTag slot instead, so both tags
						// must be set on the views they receive.
						FeedAdapter.CellFeedViewHolder holder = (FeedAdapter.CellFeedViewHolder) v
								.getTag();
						contentId = item.ObjectId;

						// Playback always goes through the injected caching proxy, so proxy must
						// be injected before the first tap. This path plays VODUrl and marks the
						// item as not the full video.
						contentUri = Uri.parse(proxy.getProxyUrl(item.VODUrl));
						isFullVideo = false;
						card_view = holder.card_view;
						ivFeedCenter = holder.ivFeedCenter;
						progress.setVisibility(View.VISIBLE);

						localItem = item;

						setupDupDetails(holder, item, position);

						// The content holder is sized to the tapped card and placed at the card's
						// on-screen position. Screen coordinates are used directly as the top and
						// left margins.
						FrameLayout.LayoutParams lp3 = new FrameLayout.LayoutParams(
								card_view.getWidth(), card_view.getHeight());
						int[] location2 = new int[2];
						card_view.getLocationOnScreen(location2);
						lp3.setMargins(location2[0], location2[1], 0, 0);
						allcontentholder.setLayoutParams(lp3);

						ObjectAnimator colorFade = ObjectAnimator.ofFloat(
								mainactivitytoolbardummy, "alpha", 0f, 0.9f);
						colorFade.setDuration(400);

						AnimatorSet anim2 = new AnimatorSet();
						anim2.play(colorFade);
						anim2.start();

						FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(
								ivFeedCenter.getWidth(), ivFeedCenter.getHeight());
						int[] location = new int[2];
						ivFeedCenter.getLocationOnScreen(location);
						lp2.setMargins(location[0], location[1], 0, 0);

						// The thumbnail's screen position and size at the moment playback starts.
						// Both play paths record them.
						itemStartX = location[0];
						itemStartY = location[1];
						itemStartWidth = ivFeedCenter.getWidth();
						itemStartHeight = ivFeedCenter.getHeight();

						videoframe.setLayoutParams(lp2);
						// A black background keeps the frame from showing the feed behind it until
						// the first video frame is drawn.
						videoframe.setBackgroundColor(getResources().getColor(R.color.md_black));
						videoframe.requestLayout();
						videoframe.invalidate();

						FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.MATCH_PARENT,
								FrameLayout.LayoutParams.MATCH_PARENT);
						// A new TextureView is created on every play. It is inserted at index 0 so
						// it is drawn first, beneath the frame's other children such as overlays.
						texture_view = new TextureView(MainActivity.this);
						texture_view.setLayoutParams(lp1);
						// Adding the view is what eventually triggers onSurfaceTextureAvailable.
						// contentUri and isFullVideo must therefore already hold the new item's
						// values at this point.
						videoframe.addView(texture_view, 0);

						// The media controller is built from the context field rather than the
						// activity, so context must be assigned before any item can be tapped.
						mediaController = new MediaController(context);
						mediaController.setAnchorView(videoframe);

						texture_view
								.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
									@Override
									public void onSurfaceTextureAvailable(
											SurfaceTexture surface, int width,
											int height) {
										// The SurfaceTexture is wrapped in a new Surface for each
										// availability callback, and that surface is handed to the
										// player.
										Surface s = new Surface(surface);
										preparePlayer(s);
									}

									@Override
									public void onSurfaceTextureSizeChanged(
											SurfaceTexture surface, int width,
											int height) {

									}

									@Override
									public boolean onSurfaceTextureDestroyed(
											SurfaceTexture surface) {

										// The player's surface is cleared synchronously while the
										// texture is still valid, so the player stops drawing into
										// a texture that is going away. A null player, meaning
										// none has been prepared yet, is skipped.
										if (player != null) {
											player.blockingClearSurface();
										}
										// Returning false tells TextureView not to release the
										// SurfaceTexture itself when it is destroyed.
										return false;
									}

									@Override
									public void onSurfaceTextureUpdated(
											SurfaceTexture surface) {
									}
								});

					}

					@Override
					public void onCommentsClick(View v, int position) {
						final String objectId = feedAdapter
								.getItemObjectId(position);
						final Intent intent = new Intent(MainActivity.this,
								CommentsActivity.class);


						int[] startingLocation = new int[2];
						v.getLocationOnScreen(startingLocation);
						// Only the vertical screen position of the tapped view is passed on, as
						// arg_drawing_start_location.
						intent.putExtra("arg_drawing_start_location", startingLocation[1]);

						intent.putExtra("ObjectId", objectId);
						startActivity(intent);
						// Suppresses the system transition when opening comments.
						overridePendingTransition(0, 0);
					}

					// This is a soft delete. The stream is flagged as deleted and its ACL
					// replaced, rather than the object being removed.
					@Override
					public void onDeleteClick(final View v, final int position, final String objectId) {
						FeedDeleteContextMenuManager.getInstance()
								.toggleContextMenuFromView(
										v,
										position,
										new FeedDeleteContextMenu.OnFeedContextMenuItemClickListener() {
											@Override
											public void onDeleteContextMenuClick(
													int feedItem) {
												PopularFeedViewModel item = feedAdapter.getItemByPosition(position);

												// The analytics events are sent before the save is
												// attempted, so a delete is counted even when the
												// save later fails.
												Map<String, String> atttributes = new HashMap<String, String>();
												atttributes.put("analytics_event_attributes_stream_id", item.ObjectId);
												atttributes.put("analytics_event_attributes_stream_duration",
														String.valueOf(item.Duration));
												atttributes.put("analytics_event_attributes_stream_isblurred",
														String.valueOf(item.isBlurred));
												atttributes.put("analytics_event_attributes_stream_isprivate",
														String.valueOf(item.isPrivate));
												atttributes.put("analytics_event_attributes_stream_delete_source",
														MainActivity.class.getSimpleName());

												Localytics.tagEvent("analytics_event_stream_deleted", atttributes);
												Localytics.incrementProfileAttribute("analytics_profile_attributes_video_deleted", 1,
														Localytics.ProfileScope.APPLICATION);
												Stream str = Stream
														.createWithoutData(
																Stream.class,
																objectId);
												str.setIsDeleted(true);
												// The new ACL turns off public read and write and
												// grants no user entry. After the save, no client
												// user keeps direct access to the object.
												ParseACL acl = new ParseACL();
												acl.setPublicReadAccess(false);
												acl.setPublicWriteAccess(false);
												str.setACL(acl);
												str.saveInBackground(new SaveCallback() {
													@Override
													public void done(
															ParseException e) {
														FeedDeleteContextMenuManager
																.getInstance()
																.hideContextMenu();
														if (e == null) {
															Toast.makeText(
																	MainActivity.this,
																	"Post Deleted.",
																	Toast.LENGTH_SHORT)
																	.show();
															// The item leaves the list only after the server
															// confirms the save. It is removed at the position
															// captured when the menu was opened.
															feedAdapter.remove(position);
														} else {
															Toast.makeText(
																	MainActivity.this,
																	"Could not delete post. Try later.",
																	Toast.LENGTH_SHORT)
																	.show();
														}
													}
												});
											}

											@Override
											public void onDeleteCancelClick(
													int feedItem) {
												FeedDeleteContextMenuManager
														.getInstance()
														.hideContextMenu();
											}
										}, true);
					}

					@Override
					public void onShareClick(final View v, final int position, final String objectId) {
						FeedShareContextMenuManager
								.getInstance()
								.toggleContextMenuFromView(
										v,
										position,
										new FeedShareContextMenu.OnFeedContextMenuItemClickListener() {
											// There are three cases. The caster with a cached
											// SocialUrl copies it immediately. The caster without
											// one generates a short link and stores it on the
											// Stream for next time. Anyone else may copy only when
											// the stream is not private, and that link is never
											// stored.
											@Override
											public void onCopyShareUrlClick(final int feedItem) {


												FeedShareContextMenuManager
														.getInstance()
														.hideContextMenu();

												final PopularFeedViewModel item = feedAdapter
														.getItemByPosition(feedItem);

												if (item.Caster == ParseUser.getCurrentUser()) {

													if (item.SocialUrl != null
															&& !item.SocialUrl
															.isEmpty()) {
														// Before API 11, only android.text.ClipboardManager
														// exists. ClipData and
														// android.content.ClipboardManager are used from API
														// 11 on.
														if (Build.VERSION.SDK_INT < 11) {
															ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
															clipboard
																	.setText(item.SocialUrl);
														} else {
															android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
															ClipData clip = ClipData
																	.newPlainText(
																			"Dormero Copied Text",
																			item.SocialUrl);
															clipboard
																	.setPrimaryClip(clip);
														}
														Toast.makeText(
																MainActivity.this,
																"Share Url copied to clipboard",
																Toast.LENGTH_SHORT)
																.show();

														// Returning here skips link generation, because the
														// cached URL is reused as is.
														return;
													}

													String rootUrl = getString(R.string.web_dormero_link);
													BranchShortLinkBuilder shortUrlBuilder = new BranchShortLinkBuilder(
															MainActivity.this).addTag(ParseUser.getCurrentUser().getObjectId())
			.setChannel("local")
			.setFeature("share")
			.setStage("1")
			.addParameters("streamId", item.ObjectId)
			.addParameters("message", "[Watch Replay] on #DormeroApp")
			.addParameters("$og_title", "[Watch Replay] on #DormeroApp")
			.addParameters("$og_description", item.Description)
			.addParameters("$og_image_url", item.ThumbnailUrl)
			.addParameters("$desktop_url", rootUrl + "/Video/" + item.S3Key)
			.addParameters("$ios_url", rootUrl + "/Video/" + item.S3Key)
			.addParameters("$ipad_url", rootUrl + "/Video/" + item.S3Key)
			.addParameters("$fire_url", rootUrl + "/Video/" + item.S3Key)
			.addParameters("$windows_phone_url", rootUrl + "/Video/" + item.S3Key)
			.addParameters("$blackberry_url", rootUrl + "/Video/" + item.S3Key);

															shortUrlBuilder.generateShortUrl(new Branch.BranchLinkCreateListener() {
																@Override
																public void onLinkCreate(String url, BranchError error) {


																if (error != null) {
																	Toast.makeText(
																			MainActivity.this,
																			"Could not copy share Url. Try later.",
																			Toast.LENGTH_SHORT)
																			.show();
																	Crashlytics.log(Log.DEBUG, "MainActivity", error.getMessage());
																	Log.e("Branch Error", "Branch create short url failed. Caused by -" + error.getMessage());
																	return;
																}
																// The new short link is saved on the Stream so that
																// later shares by the caster reuse it. This is a
																// fire-and-forget save with no callback, so a failed
																// save just means a new link next time.
																Stream stream = Stream.createWithoutData(Stream.class, item.ObjectId);
																stream.setSocialUrl(url);
																stream.saveInBackground();

																final String finalUrl = url;

																// runOnUiThread runs the block immediately when
																// already on the main thread and posts it otherwise.
																// The clipboard and toast calls are therefore on the
																// main thread whichever thread delivers the link.
																MainActivity.this.runOnUiThread(new Runnable() {
																	@Override
																	public void run() {
																		if (Build.VERSION.SDK_INT < 11) {
																			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
																			clipboard
																					.setText(finalUrl);
																		} else {
																			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
																			ClipData clip = ClipData
																					.newPlainText(
																							"Dormero Copied Text",
																							finalUrl);
																			clipboard
																					.setPrimaryClip(clip);
																		}
																		Toast.makeText(
																				MainActivity.this,
																				"Share Url copied to clipboard",
																				Toast.LENGTH_SHORT)
																				.show();

																	}
																});
															}})
															;

												} else {
													// Only non-private streams can be shared by
													// non-casters. A private stream ends with a toast
													// and no link request.
													if (!item.isPrivate) {
														String rootUrl = getString(R.string.web_dormero_link);
														BranchShortLinkBuilder shortUrlBuilder = new BranchShortLinkBuilder(
																MainActivity.this).addTag(ParseUser.getCurrentUser().getObjectId())
			.setChannel("local")
			.setFeature("share")
			.setStage("1")
			.addParameters("streamId", item.ObjectId)
			.addParameters("message", "[Watch Replay] on #DormeroApp")
			.addParameters("$og_title", "[Watch Replay] on #DormeroApp")
			.addParameters("$og_description", item.Description)
			.addParameters("$og_image_url", item.ThumbnailUrl)
			.addParameters("$desktop_url", rootUrl + "/Video/" + item.S3Key)
			.addParameters("$ios_url", rootUrl + "/Video/" + item.S3Key)
			.addParameters("$ipad_url", rootUrl + "/Video/" + item.S3Key)
			.addParameters("$fire_url", rootUrl + "/Video/" + item.S3Key)
			.addParameters("$windows_phone_url", rootUrl + "/Video/" + item.S3Key)
			.addParameters("$blackberry_url", rootUrl + "/Video/" + item.S3Key);

														shortUrlBuilder.generateShortUrl(new Branch.BranchLinkCreateListener() {
															@Override
															public void onLinkCreate(String url, BranchError error) {


																if (error != null) {
																	Toast.makeText(
																			MainActivity.this,
																			"Could not copy share Url. Try later.",
																			Toast.LENGTH_SHORT)
																			.show();
																	Crashlytics.log(Log.DEBUG, "MainActivity", error.getMessage());
																	Log.e("Branch Error", "Branch create short url failed. Caused by -" + error.getMessage());
																	return;
																}
																final String finalUrl = url;

																MainActivity.this.runOnUiThread(new Runnable() {
																	@Override
																	public void run() {
																		if (Build.VERSION.SDK_INT < 11) {
																			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
																			clipboard
																					.setText(finalUrl);
																		} else {
																			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
																			ClipData clip = ClipData
																					.newPlainText(
																							"Dormero Copied Text",
																							finalUrl);
																			clipboard
																					.setPrimaryClip(clip);
																		}
																		Toast.makeText(
																				MainActivity.this,
																				"Share Url copied to clipboard",
																				Toast.LENGTH_SHORT)
																				.show();

																	}
																});

															}
														});
													} else {
														Toast.makeText(
																MainActivity.this,
																"Sharing is disabled by streamer",
																Toast.LENGTH_SHORT)
																.show();
													}
												}
											}

											@Override
											public void onFacebookShareClick(
													final int feedItem) {

												FeedShareContextMenuManager
														.getInstance()
														.hideContextMenu();
												final PopularFeedViewModel item = feedAdapter
														.getItemByPosition(feedItem);

												// A null item stops the share with a toast and a
												// Crashlytics log line. No link is built.
												if (item == null)
												{
													Toast.makeText(MainActivity.this, getResources().getString(R.string.cannot_share_item), Toast.LENGTH_SHORT).show();
													Crashlytics.getInstance().core.log(Log.DEBUG, "MainActivity", "Share error");
												}
												else if (item.Caster == ParseUser.getCurrentUser()) {

													// When the caster already has a SocialUrl, it is
													// shared directly and no Branch request is made.
													if (item.SocialUrl != null
															&& !item.SocialUrl
															.isEmpty()) {
														String urlToShare = item.SocialUrl;
														Intent intent = new Intent(
																Intent.ACTION_SEND);
														intent.setType("text/plain");

														intent.putExtra(
																Intent.EXTRA_TEXT,
																urlToShare);
														// The flag is reset before each scan, so it reflects
														// only the latest lookup. It is a field so the
														// posted runnables can read it after the scan. If
														// two shares overlap, the later scan's value is the
														// one that counts.
														facebookAppFound = false;
														List<ResolveInfo> matches = getPackageManager()
																.queryIntentActivities(
																		intent,
																		0);
														// The first resolver whose lower-cased package name
														// starts with "com.facebook.katana" is pinned on the
														// intent. Any other share targets are then bypassed.
														for (ResolveInfo info : matches) {
															if (info.activityInfo.packageName
																	.toLowerCase()
																	.startsWith(
																			"com.facebook.katana")) {
																intent.setPackage(info.activityInfo.packageName);
																facebookAppFound = true;
																break;
															}
														}

														// The share analytics are sent before the app lookup
														// result is used, so both the app path and the web
														// fallback are counted.
														Map<String, String> attributes = new HashMap<>();
														attributes.put("analytics_event_attributes_stream_id", item.ObjectId);
														attributes.put("analytics_event_attributes_stream_isblurred",
																String.valueOf(item.isBlurred));
														attributes.put("analytics_event_attributes_stream_isprivate",
																String.valueOf(item.isPrivate));
														attributes.put("analytics_event_attributes_stream_share_channel",
																"facebook");
														attributes.put("analytics_event_attributes_stream_share_channel",
																MainActivity.class.getSimpleName());

														Localytics.tagEvent("analytics_event_stream_shared", attributes);
														Localytics.incrementProfileAttribute("analytics_profile_attributes_video_shared", 1,
																Localytics.ProfileScope.APPLICATION);

														// Without the app installed, the share opens the web
														// sharer with the URL appended and ACTION_VIEW. With
														// the app, the pinned ACTION_SEND intent is used.
														if (!facebookAppFound) {
															Toast.makeText(
																	MainActivity.this,
																	"Opening Facebook, please wait...",
																	Toast.LENGTH_LONG)
																	.show();
															String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u="
																	+ urlToShare;
															intent = new Intent(
																	Intent.ACTION_VIEW,
																	Uri.parse(sharerUrl));
															startActivity(intent);
															return;
														} else {
															Toast.makeText(
																	MainActivity.this,
																	"Opening Facebook, please wait...",
																	Toast.LENGTH_LONG)
																	.show();
															startActivity(intent);
															return;
														}

													}

													String rootUrl = getString(R.string.web_dormero_link);
													BranchShortLinkBuilder shortUrlBuilder = new BranchShortLinkBuilder(
															MainActivity.this).addTag(ParseUser.getCurrentUser().getObjectId())
			.setChannel("facebook")
			.setFeature("share")
			.setStage("1")
			.addParameters("streamId", item.ObjectId)
			.addParameters("message", "[Watch Replay] on #DormeroApp")
			.addParameters("$og_title", "[Watch Replay] on #DormeroApp")
			.addParameters("$og_description", item.Description)
			.addParameters("$og_image_url", item.ThumbnailUrl)
			.addParameters("$desktop_url", rootUrl + "/Video/" + item.S3Key)
			.addParameters("$ios_url", rootUrl + "/Video/" + item.S3Key)
			.addParameters("$ipad_url", rootUrl + "/Video/" + item.S3Key)
			.addParameters("$fire_url", rootUrl + "/Video/" + item.S3Key)
			.addParameters("$windows_phone_url", rootUrl + "/Video/" + item.S3Key)
			.addParameters("$blackberry_url", rootUrl + "/Video/" + item.S3Key);

													// The caster's link is stored on the Stream before
													// sharing, as on the copy path. The channel here is
													// "facebook".
													shortUrlBuilder
															.generateShortUrl(new Branch.BranchLinkCreateListener() {
																@Override
																public void onLinkCreate(String url, BranchError error) {


																if (error != null) {
																	Toast.makeText(
																			MainActivity.this,
																			"Could not share. Try later.",
																			Toast.LENGTH_SHORT)
																			.show();
																	Crashlytics.log(Log.DEBUG, "MainActivity", error.getMessage());
																	Log.e("Branch Error", "Branch create short url failed. Caused by -" + error.getMessage());
																	return;
																}
																Stream stream = Stream.createWithoutData(Stream.class, item.ObjectId);
																stream.setSocialUrl(url);
																stream.saveInBackground();

																String urlToShare = url;
																Intent intent = new Intent(
																		Intent.ACTION_SEND);
																intent.setType("text/plain");

																intent.putExtra(
																		Intent.EXTRA_TEXT,
																		urlToShare);
																facebookAppFound = false;
																List<ResolveInfo> matches = getPackageManager()
																		.queryIntentActivities(
																				intent,
																				0);
																for (ResolveInfo info : matches) {
																	if (info.activityInfo.packageName
																			.toLowerCase()
																			.startsWith(
																					"com.facebook.katana")) {
																		intent.setPackage(info.activityInfo.packageName);
																		facebookAppFound = true;
																		break;
																	}
																}


																Map<String, String> attributes = new HashMap<>();
																attributes.put("analytics_event_attributes_stream_id", item.ObjectId);
																attributes.put("analytics_event_attributes_stream_isblurred",
																		String.valueOf(item.isBlurred));
																attributes.put("analytics_event_attributes_stream_isprivate",
																		String.valueOf(item.isPrivate));
																attributes.put("analytics_event_attributes_stream_share_channel",
																		"facebook");
																attributes.put("analytics_event_attributes_stream_share_channel",
																		MainActivity.class.getSimpleName());

																Localytics.tagEvent("analytics_event_stream_shared", attributes);
																Localytics.incrementProfileAttribute("analytics_profile_attributes_video_shared", 1,
																		Localytics.ProfileScope.APPLICATION);

																final Intent finalIntent = intent;
																final String finalUrlToShare = urlToShare;
																MainActivity.this.runOnUiThread(new Runnable() {
																	@Override
																	public void run() {
																		if (!facebookAppFound) {
																			Toast.makeText(
																					MainActivity.this,
																					"Opening Facebook, please wait...",
																					Toast.LENGTH_LONG)
																					.show();
																			String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u="
																					+ finalUrlToShare;
																			Intent sharerIntent = new Intent(
																					Intent.ACTION_VIEW,
																					Uri.parse(sharerUrl));
																			startActivity(sharerIntent);
																		} else {
																			Toast.makeText(
																					MainActivity.this,
																					"Opening Facebook, please wait...",
																					Toast.LENGTH_LONG)
																					.show();
																			startActivity(finalIntent);
																		}
																	}
																});
															}
															});




												} else {
													// For non-casters the link is generated but never
													// saved to the Stream, so each share requests a new
													// one.
													if (!item.isPrivate) {
														String rootUrl = getString(R.string.web_dormero_link);
														BranchShortLinkBuilder shortUrlBuilder = new BranchShortLinkBuilder(
																MainActivity.this).addTag(ParseUser.getCurrentUser().getObjectId())
			.setChannel("facebook")
			.setFeature("share")
			.setStage("1")
			.addParameters("streamId", item.ObjectId)
			.addParameters("message", "[Watch Replay] on #DormeroApp")
			.addParameters("$og_title", "[Watch Replay] on #DormeroApp")
			.addParameters("$og_description", item.Description)
			.addParameters("$og_image_url", item.ThumbnailUrl)
			.addParameters("$desktop_url", rootUrl + "/Video/" + item.S3Key)
			.addParameters("$ios_url", rootUrl + "/Video/" + item.S3Key)
			.addParameters("$ipad_url", rootUrl + "/Video/" + item.S3Key)
			.addParameters("$fire_url", rootUrl + "/Video/" + item.S3Key)
			.addParameters("$windows_phone_url", rootUrl + "/Video/" + item.S3Key)
			.addParameters("$blackberry_url", rootUrl + "/Video/" + item.S3Key);

														shortUrlBuilder
																.generateShortUrl(new Branch.BranchLinkCreateListener() {
																	@Override
																	public void onLinkCreate(String url, BranchError error) {


																	if (error != null) {
																		Toast.makeText(
																				MainActivity.this,
																				"Could not share. Try later.",
																				Toast.LENGTH_SHORT)
																				.show();
																		Crashlytics.log(Log.DEBUG, "MainActivity", error.getMessage());
																		Log.e("Branch Error", "Branch create short url failed. Caused by -" + error.getMessage());
																		return;
																	}

																	String urlToShare = url;
																	Intent intent = new Intent(
																			Intent.ACTION_SEND);
																	intent.setType("text/plain");

																	intent.putExtra(
																			Intent.EXTRA_TEXT,
																			urlToShare);
																	facebookAppFound = false;
																	List<ResolveInfo> matches = getPackageManager()
																			.queryIntentActivities(
																					intent,
																					0);
																	for (ResolveInfo info : matches) {
																		if (info.activityInfo.packageName
																				.toLowerCase()
																				.startsWith(
																						"com.facebook.katana")) {
																			intent.setPackage(info.activityInfo.packageName);
																			facebookAppFound = true;
																			break;
																		}
																	}

																	Map<String, String> attributes = new HashMap<>();
																	attributes.put("analytics_event_attributes_stream_id", item.ObjectId);
																	attributes.put("analytics_event_attributes_stream_isblurred",
																			String.valueOf(item.isBlurred));
																	attributes.put("analytics_event_attributes_stream_isprivate",
																			String.valueOf(item.isPrivate));
																	attributes.put("analytics_event_attributes_stream_share_channel",
																			"facebook");
																	attributes.put("analytics_event_attributes_stream_share_channel",
																			MainActivity.class.getSimpleName());

																	Localytics.tagEvent("analytics_event_stream_shared", attributes);
																	Localytics.incrementProfileAttribute("analytics_profile_attributes_video_shared", 1,
																			Localytics.ProfileScope.APPLICATION);

																	final Intent finalIntent = intent;
																	final String finalUrlToShare = urlToShare;
																	MainActivity.this.runOnUiThread(new Runnable() {
																		@Override
																		public void run() {
																			if (!facebookAppFound) {
																				Toast.makeText(
																						MainActivity.this,
																						"Opening Facebook, please wait...",
																						Toast.LENGTH_LONG)
																						.show();
																				String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u="
																						+ finalUrlToShare;
																				Intent sharerIntent = new Intent(
																						Intent.ACTION_VIEW,
																						Uri.parse(sharerUrl));
																				startActivity(sharerIntent);
																			} else {
																				Toast.makeText(
																						MainActivity.this,
																						"Opening Facebook, please wait...",
																						Toast.LENGTH_LONG)
																						.show();
																				startActivity(finalIntent);
																			}
																		}
																	});
																}
																});
													} else {
														Toast.makeText(
																MainActivity.this,
																"Sharing is disabled by streamer",
																Toast.LENGTH_SHORT)
																.show();
													}
												}
											}

											@Override
											public void onTwitterShareClick(
													int feedItem) {

												FeedShareContextMenuManager.getInstance().hideContextMenu();

												final PopularFeedViewModel item = feedAdapter.getItemByPosition(feedItem);

												if (item == null) {

													Toast.makeText(MainActivity.this, getResources().getString(R.string.cannot_share_item), Toast.LENGTH_SHORT).show();
													Crashlytics.getInstance().core.log(Log.DEBUG, "MainActivity", "Share error");

												} else if (item.Caster == ParseUser.getCurrentUser()) {
													// When the caster has a cached SocialUrl, the tweet
													// intent is built from it directly. Both the text
													// and the URL go through Util.urlEncode before being
													// placed in the query string.
													if (item.SocialUrl != null && !item.SocialUrl.isEmpty()) {

														String tweetUrl =
																String.format(
																"https://twitter.com/intent/tweet?text=%s&url=%s",
																Util.urlEncode("[Watch Replay] on #DormeroApp"),
																Util.urlEncode(item.SocialUrl));
														Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl));

														// Narrow down to official Twitter app, if available:
														List<ResolveInfo> matches = getPackageManager().queryIntentActivities(intent, 0);
														twitterAppFound = false;
														for (ResolveInfo info : matches) {
															if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter")) {
																intent.setPackage(info.activityInfo.packageName);
																twitterAppFound = true;
																break;
															}
														}

														// Twitter has no web fallback. Without an app whose
														// package starts with "com.twitter", the user only
														// gets a toast, and analytics are sent only when the
														// app is found.
														if (twitterAppFound)
														{
															Map<String, String> eventProperties = new HashMap<>();
															eventProperties.put("analytics_event_attributes_stream_id", item.ObjectId);
															eventProperties.put("analytics_event_attributes_stream_isblurred",
																	String.valueOf(item.isBlurred));
															eventProperties.put("analytics_event_attributes_stream_isprivate",
																	String.valueOf(item.isPrivate));
															eventProperties.put("analytics_event_attributes_stream_share_channel",
																	"twitter");
															eventProperties.put("analytics_event_attributes_stream_share_channel",
																	MainActivity.class.getSimpleName());

															Localytics.tagEvent("analytics_event_stream_shared", eventProperties);
															Localytics.incrementProfileAttribute("analytics_profile_attributes_video_shared", 1,
																	Localytics.ProfileScope.APPLICATION);

															Toast.makeText(MainActivity.this, "Opening Twitter, please wait...", Toast.LENGTH_LONG).show();
															startActivity(intent);
														} else {
															Toast.makeText(MainActivity.this, "Twitter app is not installed", Toast.LENGTH_SHORT).show();
														}

														// Returning here skips link generation in both
														// outcomes, whether or not the app was found.
														return;
													}

													String rootUrl = getString(R.string.web_dormero_link);
													BranchShortLinkBuilder shortUrlBuilder = new BranchShortLinkBuilder(
															MainActivity.this).addTag(ParseUser.getCurrentUser().getObjectId())
			.setChannel("twitter")
			.setFeature("share")
			.setStage("1")
			.addParameters("streamId", item.ObjectId)
			.addParameters("message", "[Watch Replay] on #DormeroApp")
			.addParameters("$og_title", "[Watch Replay] on #DormeroApp")
			.addParameters("$og_description", item.Description)
			.addParameters("$twitter_title", "[Watch Replay] on #DormeroApp")
			.addParameters("$twitter_description", item.Description)
			.addParameters("$og_image_url", item.ThumbnailUrl)
			.addParameters("$desktop_url", rootUrl + "/Video/" + item.S3Key)
			.addParameters("$ios_url", rootUrl + "/Video/" + item.S3Key)
			.addParameters("$ipad_url", rootUrl + "/Video/" + item.S3Key)
			.addParameters("$fire_url", rootUrl + "/Video/" + item.S3Key)
			.addParameters("$windows_phone_url", rootUrl + "/Video/" + item.S3Key)
			.addParameters("$blackberry_url", rootUrl + "/Video/" + item.S3Key);

													shortUrlBuilder.generateShortUrl(new Branch.BranchLinkCreateListener() {
														@Override
														public void onLinkCreate(String url, BranchError error) {


														// On success the link is stored first, and then the
														// tweet intent is built. Any error gets a toast and
														// is logged to both Crashlytics and Logcat.
														if (error == null) {

															Stream stream = Stream
																	.createWithoutData(Stream.class, item.ObjectId);
															stream.setSocialUrl(url);
															stream.saveInBackground();

															String tweetUrl =
																	String.format("https://twitter.com/intent/tweet?text=%s&url=%s",
																			Util.urlEncode("[Watch Replay] on #DormeroApp"),
																	Util.urlEncode(url));
															Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl));

															// Narrow down to official Twitter app, if available:
															List<ResolveInfo> matches = getPackageManager().queryIntentActivities(intent, 0);
															twitterAppFound = false;
															for (ResolveInfo info : matches) {
																if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter")) {
																	intent.setPackage(info.activityInfo.packageName);
																	twitterAppFound = true;
																	break;
																}
															}

															final Intent finalIntent = intent;
															MainActivity.this.runOnUiThread(new Runnable() {
																@Override
																public void run() {

																	if (twitterAppFound) {

																		Map<String, String> eventProperties = new HashMap<>();
																		eventProperties.put("analytics_event_attributes_stream_id", item.ObjectId);
																		eventProperties.put("analytics_event_attributes_stream_isblurred",
																				String.valueOf(item.isBlurred));
																		eventProperties.put("analytics_event_attributes_stream_isprivate",
																				String.valueOf(item.isPrivate));
																		eventProperties.put("analytics_event_attributes_stream_share_channel",
																				"twitter");
																		eventProperties.put("analytics_event_attributes_stream_share_channel",
																				MainActivity.class.getSimpleName());

																		Localytics.tagEvent("analytics_event_stream_shared", eventProperties);
																		Localytics.incrementProfileAttribute("analytics_profile_attributes_video_shared", 1,
																				Localytics.ProfileScope.APPLICATION);
																		Toast.makeText(MainActivity.this, "Opening Twitter, please wait...", Toast.LENGTH_LONG).show();
																		startActivity(finalIntent);
																	} else {
																		Toast.makeText(MainActivity.this, "Twitter app is not installed", Toast.LENGTH_SHORT).show();
																	}

																}
															});
														} else {
															Toast.makeText(MainActivity.this, "Could not share. Try later.", Toast.LENGTH_SHORT).show();
															Crashlytics.log(Log.DEBUG, "MainActivity", error.getMessage());
															Log.e("Branch Error", "Branch create short url failed. Caused by -" + error.getMessage());
														}
														}
													});



												} else {
													if (!item.isPrivate) {
														String rootUrl = getString(R.string.web_dormero_link);
														BranchShortLinkBuilder shortUrlBuilder = new BranchShortLinkBuilder(MainActivity.this).addTag(ParseUser.getCurrentUser().getObjectId())
	.setChannel("twitter")
	.setFeature("share")
	.setStage("1")
	.addParameters("streamId", item.ObjectId)
	.addParameters("message", "[Watch Replay] on #DormeroApp")
	.addParameters("$og_title", "[Watch Replay] on #DormeroApp")
	.addParameters("$og_description", item.Description)
	.addParameters("$twitter_title", "[Watch Replay] on #DormeroApp")
	.addParameters("$twitter_description", item.Description)
	.addParameters("$og_image_url", item.ThumbnailUrl)
	.addParameters("$desktop_url", rootUrl + "/Video/" + item.S3Key)
	.addParameters("$ios_url", rootUrl + "/Video/" + item.S3Key)
	.addParameters("$ipad_url", rootUrl + "/Video/" + item.S3Key)
	.addParameters("$fire_url", rootUrl + "/Video/" + item.S3Key)
	.addParameters("$windows_phone_url", rootUrl + "/Video/" + item.S3Key)
	.addParameters("$blackberry_url", rootUrl + "/Video/" + item.S3Key);

														shortUrlBuilder.generateShortUrl(new Branch.BranchLinkCreateListener() {
															@Override
															public void onLinkCreate(String url, BranchError error) {

															// Non-casters get the same tweet flow, except that
															// the generated link is not stored.
															if (error == null) {

																String tweetUrl =
																		String.format("https://twitter.com/intent/tweet?text=%s&url=%s",
																				Util.urlEncode("[Watch Replay] on #DormeroApp"),
																		Util.urlEncode(url));
																Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl));

																// Narrow down to official Twitter app, if available:
																List<ResolveInfo> matches = getPackageManager().queryIntentActivities(intent, 0);
																twitterAppFound = false;
																for (ResolveInfo info : matches) {
																	if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter")) {
																		intent.setPackage(info.activityInfo.packageName);
																		twitterAppFound = true;
																		break;
																	}
																}

																final Intent finalIntent = intent;
																MainActivity.this.runOnUiThread(new Runnable() {
																	@Override
																	public void run() {

																		if (twitterAppFound) {

																			Map<String, String> eventProperties = new HashMap<>();
																			eventProperties.put("analytics_event_attributes_stream_id", item.ObjectId);
																			eventProperties.put("analytics_event_attributes_stream_isblurred",
																					String.valueOf(item.isBlurred));
																			eventProperties.put("analytics_event_attributes_stream_isprivate",
																					String.valueOf(item.isPrivate));
																			eventProperties.put("analytics_event_attributes_stream_share_channel",
																					"twitter");
																			eventProperties.put("analytics_event_attributes_stream_share_channel",
																					MainActivity.class.getSimpleName());

																			Localytics.tagEvent("analytics_event_stream_shared", eventProperties);
																			Localytics.incrementProfileAttribute("analytics_profile_attributes_video_shared", 1,
																					Localytics.ProfileScope.APPLICATION);

																			Toast.makeText(MainActivity.this, "Opening Twitter, please wait...", Toast.LENGTH_LONG).show();
																			startActivity(finalIntent);
																		} else {
																			Toast.makeText(MainActivity.this, "Twitter app is not installed", Toast.LENGTH_SHORT).show();
																		}
																	}
																});
															} else {
																Toast.makeText(MainActivity.this, "Could not share. Try later.", Toast.LENGTH_SHORT).show();
																Crashlytics.log(Log.DEBUG, "MainActivity", error.getMessage());
																Log.e("Branch Error", "Branch create short url failed. Caused by -" + error.getMessage());
															}
															}
														});




													} else {
														Toast.makeText(
																MainActivity.this,
																"Sharing is disabled by streamer",
																Toast.LENGTH_SHORT)
																.show();
													}
												}
											}

											@Override
											public void onWhatsAppShareClick(int feedItem) {

												FeedShareContextMenuManager.getInstance()
														.hideContextMenu();

												final PopularFeedViewModel item = feedAdapter.getItemByPosition(feedItem);

												if (item == null) {

													Toast.makeText(MainActivity.this, getResources().getString(R.string.cannot_share_item), Toast.LENGTH_SHORT).show();
													Crashlytics.getInstance().core.log(Log.DEBUG, "MainActivity", "Share error");

												} else if (item.Caster == ParseUser.getCurrentUser()) {
													if (item.SocialUrl != null && !item.SocialUrl.isEmpty()) {
														Intent intent = new Intent(
																Intent.ACTION_SEND);
														intent.setType("text/plain");

														// The WhatsApp text is the fixed caption, then " -
														// ", then the link, all in one EXTRA_TEXT.
														intent.putExtra(
																Intent.EXTRA_TEXT,
																"[Watch Replay] on #DormeroApp - " + item.SocialUrl);
														whatsappfound = false;
														List<ResolveInfo> matches = getPackageManager()
																.queryIntentActivities(
																		intent,
																		0);
														for (ResolveInfo info : matches) {
															if (info.activityInfo.packageName
																	.toLowerCase()
																	.startsWith(
																			"com.whatsapp")) {
																intent.setPackage(info.activityInfo.packageName);
																whatsappfound = true;
																break;
															}
														}

														// As with Twitter, WhatsApp has no fallback.
														// Analytics and the activity start happen only when
														// a "com.whatsapp" package resolves the intent.
														if (whatsappfound) {

															Map<String, String> eventProperties = new HashMap<>();
															eventProperties.put("analytics_event_attributes_stream_id", item.ObjectId);
															eventProperties.put("analytics_event_attributes_stream_isblurred",
																	String.valueOf(item.isBlurred));
															eventProperties.put("analytics_event_attributes_stream_isprivate",
																	String.valueOf(item.isPrivate));
															eventProperties.put("analytics_event_attributes_stream_share_channel",
																	"whatsapp");
															eventProperties.put("analytics_event_attributes_stream_share_channel",
																	MainActivity.class.getSimpleName());

															Localytics.tagEvent("analytics_event_stream_shared", eventProperties);
															Localytics.incrementProfileAttribute("analytics_profile_attributes_video_shared", 1,
																	Localytics.ProfileScope.APPLICATION);
															Toast.makeText(MainActivity.this, "Opening WhatsApp, please wait...", Toast.LENGTH_LONG).show();
															startActivity(intent);
															return;
														} else {
															Toast.makeText(MainActivity.this, "WhatsApp not installed", Toast.LENGTH_LONG).show();
															return;
														}
													}

													String rootUrl = getString(R.string.web_dormero_link);
													BranchShortLinkBuilder shortUrlBuilder = new BranchShortLinkBuilder(MainActivity.this).addTag(ParseUser.getCurrentUser().getObjectId())
	.setChannel("whatsapp")
	.setFeature("share")
	.setStage("1")
	.addParameters("streamId", item.ObjectId)
	.addParameters("message", "[Watch Replay] on #DormeroApp")
	.addParameters("$og_title", "[Watch Replay] on #DormeroApp")
	.addParameters("$og_description", item.Description)
	.addParameters("$og_image_url", item.ThumbnailUrl)
	.addParameters("$desktop_url", rootUrl + "/Video/" + item.S3Key)
	.addParameters("$ios_url", rootUrl + "/Video/" + item.S3Key)
	.addParameters("$ipad_url", rootUrl + "/Video/" + item.S3Key)
	.addParameters("$fire_url", rootUrl + "/Video/" + item.S3Key)
	.addParameters("$windows_phone_url", rootUrl + "/Video/" + item.S3Key)
	.addParameters("$blackberry_url", rootUrl + "/Video/" + item.S3Key);

													shortUrlBuilder.generateShortUrl(new Branch.BranchLinkCreateListener() {
														@Override
														public void onLinkCreate(String url, BranchError error) {


														// A generated link is persisted only on the caster
														// path. The non-caster branch below sends the link
														// without saving it.
														if(error == null) {
															Stream stream = Stream.createWithoutData(Stream.class, item.ObjectId);
															stream.setSocialUrl(url);
															stream.saveInBackground();

															Intent intent = new Intent(
																	Intent.ACTION_SEND);
															intent.setType("text/plain");

															intent.putExtra(
																	Intent.EXTRA_TEXT,
																	"[Watch Replay] on #DormeroApp - " + url);
															whatsappfound = false;
															List<ResolveInfo> matches = getPackageManager()
																	.queryIntentActivities(
																			intent,
																			0);
															for (ResolveInfo info : matches) {
																if (info.activityInfo.packageName
																		.toLowerCase()
																		.startsWith(
																				"com.whatsapp")) {
																	intent.setPackage(info.activityInfo.packageName);
																	whatsappfound = true;
																	break;
																}
															}

															final Intent finalIntent = intent;
															MainActivity.this.runOnUiThread(new Runnable() {
																@Override
																public void run() {

																	if (whatsappfound) {

																		Map<String, String> eventProperties = new HashMap<>();
																		eventProperties.put("analytics_event_attributes_stream_id", item.ObjectId);
																		eventProperties.put("analytics_event_attributes_stream_isblurred",
																				String.valueOf(item.isBlurred));
																		eventProperties.put("analytics_event_attributes_stream_isprivate",
																				String.valueOf(item.isPrivate));
																		eventProperties.put("analytics_event_attributes_stream_share_channel",
																				"whatsapp");
																		eventProperties.put("analytics_event_attributes_stream_share_channel",
																				MainActivity.class.getSimpleName());

																		Localytics.tagEvent("analytics_event_stream_shared", eventProperties);
																		Localytics.incrementProfileAttribute("analytics_profile_attributes_video_shared", 1,
																				Localytics.ProfileScope.APPLICATION);
																		Toast.makeText(MainActivity.this, "Opening WhatsApp, please wait...", Toast.LENGTH_LONG).show();
																		startActivity(finalIntent);
																		return;
																	} else {
																		Toast.makeText(MainActivity.this, "WhatsApp not installed", Toast.LENGTH_LONG).show();
																		return;
																	}

																}
															});
														} else {
															Crashlytics.log(Log.DEBUG, "MainActivity", error.getMessage());
															Toast.makeText(MainActivity.this, "Could not share. Try later.", Toast.LENGTH_SHORT).show();
															Log.e("Branch Error", "Branch create short url failed. Caused by -" + error.getMessage());
														}
														}
													});

												} else {
													if (!item.isPrivate) {
														String rootUrl = getString(R.string.web_dormero_link);
														BranchShortLinkBuilder shortUrlBuilder = new BranchShortLinkBuilder(MainActivity.this).addTag(ParseUser.getCurrentUser().getObjectId())
	.setChannel("whatsapp")
	.setFeature("share")
	.setStage("1")
	.addParameters("streamId", item.ObjectId)
	.addParameters("message", "[Watch Replay] on #DormeroApp")
	.addParameters("$og_title", "[Watch Replay] on #DormeroApp")
	.addParameters("$og_description", item.Description)
	.addParameters("$og_image_url", item.ThumbnailUrl)
	.addParameters("$desktop_url", rootUrl + "/Video/" + item.S3Key)
	.addParameters("$ios_url", rootUrl + "/Video/" + item.S3Key)
	.addParameters("$ipad_url", rootUrl + "/Video/" + item.S3Key)
	.addParameters("$fire_url", rootUrl + "/Video/" + item.S3Key)
	.addParameters("$windows_phone_url", rootUrl + "/Video/" + item.S3Key)
	.addParameters("$blackberry_url", rootUrl + "/Video/" + item.S3Key);

														shortUrlBuilder.generateShortUrl(new Branch.BranchLinkCreateListener() {
															@Override
															public void onLinkCreate(String url, BranchError error) {
															if (error == null) {

																Intent intent = new Intent(
																		Intent.ACTION_SEND);
																intent.setType("text/plain");

																intent.putExtra(
																		Intent.EXTRA_TEXT,
																		"[Watch Replay] on #DormeroApp - " + url);
																whatsappfound = false;
																List<ResolveInfo> matches = getPackageManager()
																		.queryIntentActivities(
																				intent,
																				0);
																for (ResolveInfo info : matches) {
																	if (info.activityInfo.packageName
																			.toLowerCase()
																			.startsWith(
																					"com.whatsapp")) {
																		intent.setPackage(info.activityInfo.packageName);
																		whatsappfound = true;
																		break;
																	}
																}

																final Intent finalIntent = intent;
																MainActivity.this.runOnUiThread(new Runnable() {
																	@Override
																	public void run() {

																		if (whatsappfound) {

																			Map<String, String> eventProperties = new HashMap<>();
																			eventProperties.put("analytics_event_attributes_stream_id", item.ObjectId);
																			eventProperties.put("analytics_event_attributes_stream_isblurred",
																					String.valueOf(item.isBlurred));
																			eventProperties.put("analytics_event_attributes_stream_isprivate",
																					String.valueOf(item.isPrivate));
																			eventProperties.put("analytics_event_attributes_stream_share_channel",
																					"whatsapp");
																			eventProperties.put("analytics_event_attributes_stream_share_channel",
																					MainActivity.class.getSimpleName());

																			Localytics.tagEvent("analytics_event_stream_shared", eventProperties);
																			Localytics.incrementProfileAttribute("analytics_profile_attributes_video_shared", 1,
																					Localytics.ProfileScope.APPLICATION);
																			Toast.makeText(MainActivity.this, "Opening WhatsApp, please wait...", Toast.LENGTH_LONG).show();
																			startActivity(finalIntent);
																		} else {
																			Toast.makeText(MainActivity.this, "WhatsApp not installed", Toast.LENGTH_LONG).show();
																		}
																	}
																});
															} else {
																Crashlytics.log(Log.DEBUG, "MainActivity", error.getMessage());
																Toast.makeText(MainActivity.this, "Could not share. Try later.", Toast.LENGTH_SHORT).show();
																Log.e("Branch Error", "Branch create short url failed. Caused by -" + error.getMessage());
															}
															}
														});

													} else {
														Toast.makeText(
																MainActivity.this,
																"Sharing is disabled by streamer",
																Toast.LENGTH_SHORT)
																.show();
													}
												}
											}

											@Override
											public void onShareCancelClick(
													int feedItem) {
												FeedShareContextMenuManager
														.getInstance()
														.hideContextMenu();
											}
										}, false);

					}

					@Override
					public void onMoreClick(final View v, final int position, final String objectId) {
						FeedContextMenuManager
								.getInstance()
								.toggleContextMenuFromView(
										v,
										position,
										new FeedContextMenu.OnFeedContextMenuItemClickListener() {
											// The whole feed item is passed as extras, with
											// FullModel set to true. CreatedAt and Caster are
											// dereferenced here, so both must be non-null.
											@Override
											public void onViewPostClick(int feedItem) {

												FeedContextMenuManager
														.getInstance()
														.hideContextMenu();

												PopularFeedViewModel item = feedAdapter
														.getItemByPosition(position);

												Intent intent = new Intent(
														MainActivity.this,
														SinglePostActivity.class);
												intent.putExtra("ObjectId",
														item.ObjectId);

												intent.putExtra("FullModel",
														true);
												intent.putExtra(
														"ThumbnailUrl",
														item.ThumbnailUrl);
												intent.putExtra("Description",
														item.Description);
												intent.putExtra(
														"CommentCount",
														item.CommentCount);
												intent.putExtra("CreatedAt",
														item.CreatedAt
																.getTime());
												intent.putExtra(
														"ShowLocation",
														item.ShowLocation);
												intent.putExtra("City",
														item.City);
												intent.putExtra("Country",
														item.Country);
												intent.putExtra("LikeCount",
														item.LikeCount);

												intent.putExtra("Title",
														item.Title);
												intent.putExtra(
														"LikedByViewer",
														item.LikedByViewer);
												intent.putExtra("name",
														item.Caster.getUsername());
												intent.putExtra(
														"profilePic",
														item.Caster
																.getString("profilePic"));
												intent.putExtra("userId",
														item.Caster
																.getObjectId());
												// A missing Location is sent as longitude 0 and
												// latitude 0, so the receiver sees (0, 0) for items
												// without a location.
												intent.putExtra(
														"longitude",
														item.Location == null ? 0
																: item.Location
																.getLongitude());
												intent.putExtra(
														"latitude",
														item.Location == null ? 0
																: item.Location
																.getLatitude());
												intent.putExtra("Duration",
														item.Duration);
												intent.putExtra("StreamUrl",
														item.StreamUrl);
												intent.putExtra("VODUrl",
														item.VODUrl);
												intent.putExtra("OriginalUrl",
														item.OriginalUrl);
												intent.putExtra("IsLive",
														item.IsLive);
												intent.putExtra("isPrivate",
														item.isPrivate);
												intent.putExtra("isDeleted",
														item.isDeleted);
												intent.putExtra("isBlurred",
														item.isBlurred);
												intent.putExtra("SocialUrl",
														item.SocialUrl);
												intent.putExtra("S3Key",
														item.S3Key);
												startActivity(intent);
											}

											// This mirrors the center-click path but plays
											// OriginalUrl and sets isFullVideo to true. The
											// context menu is hidden only after the player UI has
											// been set up.
											@Override
											public void onPlayOriginalClick(int feedItem) {
												PopularFeedViewModel item = feedAdapter
														.getItemByPosition(position);

												trackPlay(false);

												cleanupPlayerUI();

												videoframe2.setVisibility(View.VISIBLE);
												progress.setVisibility(View.VISIBLE);

												releasePlayer();
												FeedAdapter.CellFeedViewHolder holder = (FeedAdapter.CellFeedViewHolder) v
														.getTag(R.string.HolderTag);
												contentId = item.ObjectId;

												// This path also goes through the caching proxy,
												// like the center-click path.
												contentUri = Uri.parse(proxy.getProxyUrl(item.OriginalUrl));
												isFullVideo = true;
												card_view = holder.card_view;
												ivFeedCenter = holder.ivFeedCenter;
												progress.setVisibility(View.VISIBLE);
												localItem = item;
												setupDupDetails(holder, item ,position);



												FrameLayout.LayoutParams lp3 = new FrameLayout.LayoutParams(
														card_view.getWidth(), card_view.getHeight());
												int[] location2 = new int[2];
												card_view.getLocationOnScreen(location2);
												lp3.setMargins(location2[0], location2[1], 0, 0);
												allcontentholder.setLayoutParams(lp3);

												ObjectAnimator colorFade = ObjectAnimator.ofFloat(
														mainactivitytoolbardummy, "alpha", 0f, 0.9f);
												colorFade.setDuration(400);

												AnimatorSet anim2 = new AnimatorSet();
												anim2.play(colorFade);
												anim2.start();

												FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(
														ivFeedCenter.getWidth(), ivFeedCenter.getHeight());
												int[] location = new int[2];
												ivFeedCenter.getLocationOnScreen(location);
												lp2.setMargins(location[0], location[1], 0, 0);

												itemStartX = location[0];
												itemStartY = location[1];
												itemStartWidth = ivFeedCenter.getWidth();
												itemStartHeight = ivFeedCenter.getHeight();

												videoframe.setLayoutParams(lp2);
												videoframe.setBackgroundColor(getResources().getColor(R.color.md_black));
												videoframe.requestLayout();
												videoframe.invalidate();

												FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(
														FrameLayout.LayoutParams.MATCH_PARENT,
														FrameLayout.LayoutParams.MATCH_PARENT);
												texture_view = new TextureView(MainActivity.this);
												texture_view.setLayoutParams(lp1);
												// Index 0 keeps the new texture view beneath the
												// frame's other children, as in the center-click
												// path.
												videoframe.addView(texture_view, 0);

												mediaController = new MediaController(context);
												mediaController.setAnchorView(videoframe);

												texture_view
														.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
															@Override
															public void onSurfaceTextureAvailable(
																	SurfaceTexture surface, int width,
																	int height) {
																Surface s = new Surface(surface);
																preparePlayer(s);

															}

															@Override
															public void onSurfaceTextureSizeChanged(
																	SurfaceTexture surface, int width,
																	int height) {

															}

															@Override
															public boolean onSurfaceTextureDestroyed(
																	SurfaceTexture surface) {

																if (player != null) {
																	player.blockingClearSurface();
																}
																return false;
															}

															@Override
															public void onSurfaceTextureUpdated(
																	SurfaceTexture surface) {
															}
														});

												FeedContextMenuManager
														.getInstance()
														.hideContextMenu();
											}

											// A confirmed report does three things. It sends a
											// Localytics event, a Parse analytics event, and an
											// increment of the stream's public flag count. The
											// dialog stays open until the fetch chain finishes.
											@Override
											public void onReportClick(
													final int feedItem) {
												AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this)
												.setTitle("Report Stream")
												.setView(R.layout.reportvideodialog)
												.setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
													public void onClick (final DialogInterface dialog, int which){
														final PopularFeedViewModel item = feedAdapter.getItemByPosition(position);

														Map<String, String> attrbs = new HashMap<>();
														attrbs.put("analytics_event_attributes_stream_id", item.ObjectId);
														attrbs.put("analytics_event_attributes_stream_isblurred", String.valueOf(item.isBlurred));
														attrbs.put("analytics_event_attributes_stream_isprivate", String.valueOf(item.isPrivate));
														attrbs.put("analytics_event_attributes_stream_report_source", MainActivity.class.getSimpleName());
														attrbs.put("analytics_event_attributes_stream_report_reason", "INAPPROPRIATE_CONTENT");

														Localytics.tagEvent("analytics_event_stream_reported", attrbs);
														Localytics.incrementProfileAttribute("analytics_profile_attributes_reports", 1, Localytics.ProfileScope.APPLICATION);

														Map<String, String> dimensions = new HashMap<String, String>();
														dimensions.put("code", "INAPPROPRIATE_CONTENT");
														dimensions.put("message", "Inappropriate content reported");
														// The report records the current user, the reported
														// object id, and the local date as text, so a
														// logged-in user is required.
														dimensions.put("reporter", ParseUser.getCurrentUser().getObjectId());
														dimensions.put("reportedOn", feedAdapter.getItemObjectId(feedItem));
														dimensions.put("date", new Date().toString());

														// The context menu is hidden in this callback
														// whatever the result, and a toast reports success
														// or failure.
														ParseAnalytics.trackEventInBackground("inappropriatecontent", dimensions, new SaveCallback() {
															@Override
															public void done(ParseException e) {
																if (e == null) {
																	Toast.makeText(MainActivity.this,
																			"Reported. We will review this soon",
																			Toast.LENGTH_LONG)
																			.show();
																} else {
																	Toast.makeText(
																			MainActivity.this,
																			"Reporting failed. You can mail us at help@support.example",
																			Toast.LENGTH_LONG)
																			.show();
																}

																FeedContextMenuManager
																		.getInstance()
																		.hideContextMenu();

															}
														});

														Stream stream = Stream.createWithoutData(Stream.class, item.ObjectId);
														// The Stream is fetched first, then its
														// streamPublicInformation pointer. The flag count is
														// only incremented when both fetches succeed.
														stream.fetchIfNeededInBackground(new GetCallback<ParseObject>() {
															@Override
															public void done(ParseObject parseObject, ParseException e) {
																if (e == null) {
																	parseObject.getParseObject("streamPublicInformation").fetchIfNeededInBackground(new GetCallback<StreamPublicInformation>() {
																		@Override
																		public void done(StreamPublicInformation publicInformation, ParseException e) {
																			if (e == null) {
																				publicInformation.incrementFlagCount();
																				publicInformation.saveInBackground();
																			}
																			// The dialog is dismissed on every outcome of the
																			// inner fetch.
																			dialog.dismiss();
																		}
																	});
																} else {
																	// If the Stream fetch fails, the dialog is dismissed
																	// without touching the flag count.
																	dialog.dismiss();
																}
															}
														});

													}
												})
												.setNegativeButton("No",new DialogInterface.OnClickListener() {
													public void onClick (DialogInterface dialog, int which){
														dialog.dismiss();
													}
												});
												builder.show();

											}

											@Override
											public void onSharePhotoClick(
													int feedItem) {
												FeedContextMenuManager
														.getInstance()
														.hideContextMenu();
											}

											@Override
											public void onCopyShareUrlClick(
													int feedItem) {
												FeedContextMenuManager
														.getInstance()
														.hideContextMenu();
											}

											@Override
											public void onCancelClick(int feedItem) {
												FeedContextMenuManager
														.getInstance()
														.hideContextMenu();
											}
										}, false);

					}

					@Override
					public void onProfileClick(View v, int pos, ParseUser user) {
					PopularFeedViewModel item = feedAdapter
								.getItemByPosition(pos);
					// Blurred items do not open a profile.
					if (!item.isBlurred) {
						int[] startingLocation = new int[2];
						v.getLocationOnScreen(startingLocation);
						// The start location's x is shifted to the horizontal center of the tapped
						// view. A view at x = 100 with width 80 gives 140.
						startingLocation[0] += v.getWidth() / 2;
						// The last argument is true when the tapped user is the current user.
						startUserActivity(startingLocation, user.getObjectId(),
								user.getObjectId().equals(ParseUser.getCurrentUser().getObjectId()));
						// Suppresses the system transition between activities.
						overridePendingTransition(0, 0);
					}
					}
				});



		// The initial load. It runs after all handlers are attached, so the first items arrive
		// with their click listeners in place.
		fillFeed(1,count);



	}

}
