/*
 * Collects shared string keys in one place: event names and event-attribute names under the
 * ANALYTICS prefixes, profile-attribute names, and two nested interfaces holding image-picking
 * extras and picture-source labels. There are no methods and no instance state. Every field is a
 * static final String set from a literal, so it is a compile-time constant that the Java compiler
 * copies into each class that refers to it. Editing a value therefore reaches a caller only when
 * that caller is recompiled. Renaming a field changes source references but not the string any
 * caller passes.
 */
package com.parse.ui;

/**
 * Used only through static access; nothing here reads or writes instance fields, so an instance,
 * though the implicit public constructor allows one, carries nothing.
 */
public class CONSTANTS {

	// Events
	public static final String ANALYTICS_EVENT_STREAM_REQUEST = "analytics_event_stream_request";
	public static final String ANALYTICS_EVENT_REQUESTED_STREAM_INTENT = "analytics_event_requested_stream_intent";
	public static final String ANALYTICS_EVENT_STREAM_CANCELLED = "analytics_event_stream_cancelled";
	public static final String ANALYTICS_EVENT_STREAM_DONE = "analytics_event_stream_done";
	public static final String ANALYTICS_EVENT_RECORDING_DELETED = "analytics_event_recording_deleted";
	public static final String ANALYTICS_EVENT_STREAM_SHARED = "analytics_event_stream_shared";
	public static final String ANALYTICS_EVENT_STREAM_ERROR = "analytics_event_stream_error";
	public static final String ANALYTICS_EVENT_STREAM_CONVERSION_FAILED = "analytics_event_stream_conversion_failed";
	public static final String ANALYTICS_EVENT_STREAM_DELETED = "analytics_event_stream_deleted";

	/**
	 * Its attribute keys by shared stem are ANALYTICS_EVENT_ATTRIBUTES_USER_INVITES_SEND_CHANNEL
	 * and _SOURCE; the profile block has ANALYTICS_PROFILE_ATTRIBUTES_INVITES_SEND.
	 */
	public static final String ANALYTICS_EVENT_USER_INVITES_SEND = "analytics_event_user_invites_send";

	/**
	 * Events for user-facing activity: searching and recommending users, following and
	 * unfollowing, and viewing a profile and its follower or following lists.
	 */
	public static final String ANALYTICS_EVENT_SEARCH_USER = "analytics_event_search_user";
	public static final String ANALYTICS_EVENT_RECOMMENDED_USER = "analytics_event_recommended_user";
	public static final String ANALYTICS_EVENT_FOLLOW_USER = "analytics_event_follow_user";
	public static final String ANALYTICS_EVENT_UNFOLLOW_USER = "analytics_event_unfollow_user";
	public static final String ANALYTICS_EVENT_VIEWED_PROFILE_FOLLOWERS = "analytics_event_viewed_profile_followers";
	public static final String ANALYTICS_EVENT_VIEWED_PROFILE_FOLLOWING = "analytics_event_viewed_profile_following";
	public static final String ANALYTICS_EVENT_VIEWED_PROFILE = "analytics_event_viewed_profile";
	/**
	 * Joining a stream has its own success and _ERROR event names; the report event pairs by stem
	 * with the STREAM_REPORT_REASON and STREAM_REPORT_SOURCE attribute keys.
	 */
	public static final String ANALYTICS_EVENT_STREAM_JOINED = "analytics_event_stream_joined";
	public static final String ANALYTICS_EVENT_STREAM_JOINED_ERROR = "analytics_event_stream_joined_error";
	public static final String ANALYTICS_EVENT_STREAM_WATCHED = "analytics_event_stream_watched";
	public static final String ANALYTICS_EVENT_PREVIEW_NOT_LOADED = "analytics_event_preview_not_loaded";
	public static final String ANALYTICS_EVENT_STREAM_REPORTED = "analytics_event_stream_reported";
	/**
	 * Its source key, ANALYTICS_EVENT_TSUNAMI_RECEIVE_SOURCE, sits at the end of the attribute
	 * block and has no ATTRIBUTES infix in its name or value.
	 */
	public static final String ANALYTICS_EVENT_TSUNAMI_RECEIVE = "analytics_event_tsunami_receive";
	public static final String ANALYTICS_EVENT_RECORDING_DONE = "analytics_event_recording_done";
	/**
	 * The speed outcome is split across two event names; the attribute keys sharing the
	 * INTERNET_SPEED stem (quality, speed, test tries, duration, source) sit in the attribute
	 * block.
	 */
	public static final String ANALYTICS_EVENT_LOW_INTERNET_SPEED = "analytics_event_low_internet_speed";
	public static final String ANALYTICS_EVENT_GOOD_INTERNET_SPEED = "analytics_event_good_internet_speed";
	public static final String ANALYTICS_EVENT_LINK_FACEBOOK = "analytics_event_linked_facebook";
	public static final String ANALYTICS_EVENT_UNLINK_FACEBOOK = "analytics_event_unlinked_facebook";
	public static final String ANALYTICS_EVENT_LINK_FACEBOOK_ERROR = "analytics_event_linked_facebook_error";
	public static final String ANALYTICS_EVENT_UNLINK_FACEBOOK_ERROR = "analytics_event_unlinked_facebook_error";
	/**
	 * COMMENTED and COMMENTED_OPEN_INTENT are distinct names, as are the other _INTENT events and
	 * their action events, so an intent and its action never share a value.
	 */
	public static final String ANALYTICS_EVENT_COMMENTED = "analytics_event_commented";
	public static final String ANALYTICS_EVENT_COMMENTED_OPEN_INTENT = "analytics_event_commented_open_intent";
	/**
	 * Video trim and watch events share stems with the VIDEO_TRIM_START, VIDEO_TRIM_END,
	 * VIDEO_DURATION, VIDEO_COMPLETED and VIDEO_ISFULLVIDEO attribute keys.
	 */
	public static final String ANALYTICS_EVENT_VIDEO_TRIM = "analytics_event_video_trim";
	public static final String ANALYTICS_EVENT_VIDEO_WATCHED = "analytics_event_video_watched";
	/**
	 * Talky events cover viewing, sending, opening, starting a recording, cancelling, send
	 * failure, adding a send job and view errors; the profile block has TALKY_VIEWED, TALKY_SENT,
	 * TALKY_OPEN_INTENT and TALKY_SEND_JOB_ADDED counterparts.
	 */
	public static final String ANALYTICS_EVENT_TALKY_VIEWED = "analytics_event_talky_viewed";
	public static final String ANALYTICS_EVENT_TALKY_SENT = "analytics_event_talky_sent";
	public static final String ANALYTICS_EVENT_TALKY_OPEN_INTENT = "analytics_event_talky_open_intent";
	public static final String ANALYTICS_EVENT_TALKY_START_RECORDING = "analytics_event_talky_start_recording";
	public static final String ANALYTICS_EVENT_TALKY_CANCELLED = "analytics_event_talky_cancelled";
	public static final String ANALYTICS_EVENT_TALKY_SEND_FAILED = "analytics_event_talky_send_failed";
	public static final String ANALYTICS_EVENT_TALKY_SEND_JOB_ADDED = "analytics_event_talky_send_job_added";
	public static final String ANALYTICS_EVENT_TALKY_VIEWED_ERROR = "analytics_event_talky_viewed_error";
	/**
	 * Its attribute keys by stem are ATTRIBUTES_SELECTED_VIDEO and
	 * ATTRIBUTES_SELECTED_VIDEO_SOURCE.
	 */
	public static final String ANALYTICS_EVENT_SELECTED_VIDEO_FROM_PICKER = "analytics_event_selected_video_from_picker";

	// ANALYTICS_EVENT_ATTRIBUTES Values
	public static final String ANALYTICS_EVENT_ATTRIBUTES_FOLLOWUNFOLLOW_USER_SOURCE = "analytics_event_attributes_followunfollow_user_source";
	public static final String ANALYTICS_EVENT_ATTRIBUTES_ISMYPROFILE = "analytics_event_attributes_ismyprofile";
	public static final String ANALYTICS_EVENT_ATTRIBUTES_PROFILE_TYPE = "analytics_event_attributes_profile_type";
	public static final String ANALYTICS_EVENT_ATTRIBUTES_USER_ID = "analytics_event_attributes_user_id";
	public static final String ANALYTICS_EVENT_ATTRIBUTES_USER_USERNAME = "analytics_event_attributes_user_username";
	/**
	 * Stream attribute keys: the stream id, delete source, blurred, private and live flags,
	 * viewer, private, like and chat counts, two durations, share and report details, the error
	 * and the ISINFINITY flag.
	 */
	public static final String ANALYTICS_EVENT_ATTRIBUTES_STREAM_ID = "analytics_event_attributes_stream_id";
	public static final String ANALYTICS_EVENT_ATTRIBUTES_STREAM_DELETE_SOURCE = "analytics_event_attributes_stream_delete_source";
	public static final String ANALYTICS_EVENT_ATTRIBUTES_STREAM_ISBLURRED = "analytics_event_attributes_stream_isblurred";
	public static final String ANALYTICS_EVENT_ATTRIBUTES_STREAM_ISPRIVATE = "analytics_event_attributes_stream_isprivate";
	public static final String ANALYTICS_EVENT_ATTRIBUTES_STREAM_ISLIVE = "analytics_event_attributes_stream_islive";
	public static final String ANALYTICS_EVENT_ATTRIBUTES_STREAM_VIEWERS = "analytics_event_attributes_stream_viewers";
	public static final String ANALYTICS_EVENT_ATTRIBUTES_STREAM_PRIVATE_COUNT = "analytics_event_attributes_stream_private_count";
	public static final String ANALYTICS_EVENT_ATTRIBUTES_STREAM_LIKES = "analytics_event_attributes_stream_likes";
	public static final String ANALYTICS_EVENT_ATTRIBUTES_STREAM_CHATS = "analytics_event_attributes_stream_chats";
	public static final String ANALYTICS_EVENT_ATTRIBUTES_STREAM_DURATION = "analytics_event_attributes_stream_duration";
	public static final String ANALYTICS_EVENT_ATTRIBUTES_STREAM_TOTAL_DURATION = "analytics_event_attributes_stream_total_duration";
	public static final String ANALYTICS_EVENT_ATTRIBUTES_STREAM_SHARE_CHANNEL = "analytics_event_attributes_stream_share_channel";
	public static final String ANALYTICS_EVENT_ATTRIBUTES_STREAM_SHARE_SOURCE = "analytics_event_attributes_stream_share_channel";
	public static final String ANALYTICS_EVENT_ATTRIBUTES_STREAM_REPORT_REASON = "analytics_event_attributes_stream_report_reason";
	public static final String ANALYTICS_EVENT_ATTRIBUTES_STREAM_REPORT_SOURCE = "analytics_event_attributes_stream_report_source";
	public static final String ANALYTICS_EVENT_ATTRIBUTES_STREAM_ERROR = "analytics_event_attributes_stream_error";
	public static final String ANALYTICS_EVENT_ATTRIBUTES_STREAM_ISINFINITY = "analytics_event_attributes_stream_isinfinity";
	public static final String ANALYTICS_EVENT_ATTRIBUTES_MY_ID = "analytics_event_attributes_my_id";
	public static final String ANALYTICS_EVENT_ATTRIBUTES_RECORDED_VIDEO_RECORDED_DURATION = "analytics_event_attributes_recorded_video_recorded_duration";
	public static final String ANALYTICS_EVENT_ATTRIBUTES_RECORDED_VIDEO_ALLOWED_DURATION = "analytics_event_attributes_recorded_video_allowed_duration";
	public static final String ANALYTICS_EVENT_ATTRIBUTES_USER_INVITES_SEND_CHANNEL = "analytics_event_attributes_user_invites_send_channel";
	public static final String ANALYTICS_EVENT_ATTRIBUTES_USER_INVITES_SEND_SOURCE = "analytics_event_attributes_user_invites_send_source";
	/**
	 * Search attributes, matching ANALYTICS_EVENT_SEARCH_USER by stem: the query, its tries and
	 * the source.
	 */
	public static final String ANALYTICS_EVENT_ATTRIBUTES_SEARCH_USER_QUERY = "analytics_event_attributes_search_user_query";
	public static final String ANALYTICS_EVENT_ATTRIBUTES_SEARCH_USER_QUERY_TRIES = "analytics_event_attributes_search_user_query_tries";
	public static final String ANALYTICS_EVENT_ATTRIBUTES_SEARCH_USER_SOURCE = "analytics_event_attributes_search_user_source";
	public static final String ANALYTICS_EVENT_ATTRIBUTES_INTERNET_SPEED_QUALITY = "analytics_event_attributes_internet_speed_quality";
	public static final String ANALYTICS_EVENT_ATTRIBUTES_INTERNET_SPEED = "analytics_event_attributes_internet_speed";
	public static final String ANALYTICS_EVENT_ATTRIBUTES_INTERNET_SPEED_TEST_TRIES = "analytics_event_attributes_internet_speed_test_tries";
	public static final String ANALYTICS_EVENT_ATTRIBUTES_INTERNET_SPEED_TEST_DURATION = "analytics_event_attributes_internet_speed_duration";
	public static final String ANALYTICS_EVENT_ATTRIBUTES_INTERNET_SPEED_TEST_SOURCE = "analytics_event_attributes_internet_speed_test_source";
	/**
	 * Conversion attributes pair by stem with ANALYTICS_EVENT_STREAM_CONVERSION_FAILED: the
	 * command, its error and the file.
	 */
	public static final String ANALYTICS_EVENT_ATTRIBUTES_FILE_CONVERSION_FAILED_COMMAND = "analytics_event_attributes_file_conversion_failed_command";
	public static final String ANALYTICS_EVENT_ATTRIBUTES_FILE_CONVERSION_FAILED_ERROR = "analytics_event_attributes_file_conversion_failed_error";
	public static final String ANALYTICS_EVENT_ATTRIBUTES_FILE_CONVERSION_FILE = "analytics_event_attributes_file_conversion_file";
	public static final String ANALYTICS_EVENT_ATTRIBUTES_SELECTED_VIDEO = "analytics_event_attributes_selected_video";
	/**
	 * These two keys pair by name with the LINK and UNLINK error events in the event block.
	 */
	public static final String ANALYTICS_EVENT_ATTRIBUTES_LINK_FACEBOOK_ERROR = "analytics_event_attributes_link_facebook_error";
	public static final String ANALYTICS_EVENT_ATTRIBUTES_UNLINK_FACEBOOK_ERROR = "analytics_event_attributes_unlink_facebook_error";
	public static final String ANALYTICS_EVENT_ATTRIBUTES_SELECTED_VIDEO_SOURCE = "analytics_event_attributes_selected_video_source";
	public static final String ANALYTICS_EVENT_ATTRIBUTES_VIDEO_TRIM_START = "analytics_event_attributes_video_trim_start";
	public static final String ANALYTICS_EVENT_ATTRIBUTES_VIDEO_TRIM_END = "analytics_event_attributes_video_trim_end";
	public static final String ANALYTICS_EVENT_ATTRIBUTES_VIDEO_DURATION = "analytics_event_attributes_video_duration";
	public static final String ANALYTICS_EVENT_ATTRIBUTES_VIDEO_COMPLETED = "analytics_event_attributes_video_completed";
	public static final String ANALYTICS_EVENT_ATTRIBUTES_VIDEO_ISFULLVIDEO = "analytics_event_attributes_video_isfullvideo";
	public static final String ANALYTICS_EVENT_TSUNAMI_RECEIVE_SOURCE = "analytics_event_tsunami_receive_source";


	// PROFILE ATTRIBUTES Values

	public static final String ANALYTICS_PROFILE_ATTRIBUTES_RECORDED = "analytics_profile_attributes_recorded";
	public static final String ANALYTICS_PROFILE_ATTRIBUTES_RECORDEDSTREAM_SHARED = "analytics_profile_attributes_recordedstream_shared";
	public static final String ANALYTICS_PROFILE_ATTRIBUTES_LIVESTREAM_SHARED = "analytics_profile_attributes_livestream_shared";
	public static final String ANALYTICS_PROFILE_ATTRIBUTES_VIDEO_SHARED = "analytics_profile_attributes_video_shared";
	public static final String ANALYTICS_PROFILE_ATTRIBUTES_RECORDEDSTREAMED = "analytics_profile_attributes_recordedstreamed";
	public static final String ANALYTICS_PROFILE_ATTRIBUTES_VIDEO_DELETED = "analytics_profile_attributes_video_deleted";
	public static final String ANALYTICS_PROFILE_ATTRIBUTES_RECORDEDSTREAM_DELETED = "analytics_profile_attributes_recordedstreamed";
	public static final String ANALYTICS_PROFILE_ATTRIBUTES_LIVESTREAMED = "analytics_profile_attributes_livestreamed";
	public static final String ANALYTICS_PROFILE_ATTRIBUTES_LIVESTREAM_DELETED = "analytics_profile_attributes_livestreamed";
	public static final String ANALYTICS_PROFILE_ATTRIBUTES_FULLVIDEO_VIEWED = "analytics_profile_attributes_fullvideo_viewed";
	public static final String ANALYTICS_PROFILE_ATTRIBUTES_SHORTVIDEO_VIEWED = "analytics_profile_attributes_shortvideo_viewed";
	/**
	 * Several profile keys mirror event names by stem, among them the TALKY ones here,
	 * COMMENTED_OPEN_INTENT, RECOMMENDED_USER, VIEWED_PROFILE, REQUESTED_STREAM_INTENT,
	 * STREAM_JOINED and INVITES_SEND.
	 */
	public static final String ANALYTICS_PROFILE_ATTRIBUTES_TALKY_VIEWED = "analytics_profile_attributes_talky_viewed";
	public static final String ANALYTICS_PROFILE_ATTRIBUTES_TALKY_SENT = "analytics_profile_attributes_talky_sent";
	public static final String ANALYTICS_PROFILE_ATTRIBUTES_TALKY_OPEN_INTENT = "analytics_profile_attributes_talky_open_intent";
	public static final String ANALYTICS_PROFILE_ATTRIBUTES_TALKY_SEND_JOB_ADDED = "analytics_profile_attributes_talky_send_job_added";
	public static final String ANALYTICS_PROFILE_ATTRIBUTES_COMMENTED_OPEN_INTENT = "analytics_profile_attributes_commented_open_intent";
	public static final String ANALYTICS_PROFILE_ATTRIBUTES_RECOMMENDED_USER = "analytics_profile_attributes_recommended_user";
	/**
	 * LIKES_RECEIVED at the end of the block is the counterpart name to these _SENT keys.
	 */
	public static final String ANALYTICS_PROFILE_ATTRIBUTES_STREAM_LIKES_SENT = "analytics_profile_attributes_stream_likes_sent";
	public static final String ANALYTICS_PROFILE_ATTRIBUTES_STREAM_CHATS_SENT = "analytics_profile_attributes_stream_chats_sent";
	public static final String ANALYTICS_PROFILE_ATTRIBUTES_TSUNAMIS_RECEIVED = "analytics_profile_attributes_TSUNAMIS_received";
	public static final String ANALYTICS_PROFILE_ATTRIBUTES_USER_SEARCHED = "analytics_profile_attributes_user_searches";
	public static final String ANALYTICS_PROFILE_ATTRIBUTES_JOINED = "analytics_profile_attributes_joined";
	public static final String ANALYTICS_PROFILE_ATTRIBUTES_FOLLOWERS = "analytics_profile_attributes_followers";
	public static final String ANALYTICS_PROFILE_ATTRIBUTES_FOLLOWING = "analytics_profile_attributes_following";
	public static final String ANALYTICS_PROFILE_ATTRIBUTES_VIEWED_PROFILE = "analytics_profile_attributes_viewed_profile";
	public static final String ANALYTICS_PROFILE_ATTRIBUTES_REQUESTED_STREAM_INTENT = "analytics_profile_attributes_requested_stream_intent";
	public static final String ANALYTICS_PROFILE_ATTRIBUTES_REQUESTED_STREAM = "analytics_profile_attributes_requested_stream";
	public static final String ANALYTICS_PROFILE_ATTRIBUTES_STREAM_JOINED = "analytics_profile_attributes_stream_joined";
	public static final String ANALYTICS_PROFILE_ATTRIBUTES_INVITES_SEND = "analytics_profile_attributes_invites_send";
	public static final String ANALYTICS_PROFILE_ATTRIBUTES_REPORTS = "analytics_profile_attributes_reports";
	public static final String ANALYTICS_PROFILE_ATTRIBUTES_LIKES_RECEIVED = "analytics_profile_attributes_likes_received";

	// Intent extras for picking an image.
	public interface IntentExtras {
		String ACTION_CAMERA = "action-camera";
		String ACTION_GALLERY = "action-gallery";
		public static final String IMAGE_PATH = "image-path";
	}

	// The source of a picture, either the Gallery or the Camera.
	public interface PicModes {
		String CAMERA = "Camera";
		String GALLERY = "Gallery";
	}
}
