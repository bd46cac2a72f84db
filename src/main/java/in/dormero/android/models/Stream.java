/*
 * Maps the keys of a Parse "Stream" object to typed getters and setters, each reading or writing
 * one key through ParseObject's get and put. Nothing here saves, so writes stay local until the
 * object is saved. This class only writes streamDuration, sharedUsers, s3Bucket and s3Region, and
 * only reads title, city, country, location, savedTime and stopTime. The "streamState" key can be
 * reached under two pairs of names.
 */
package in.dormero.android.models;

import com.parse.ParseClassName;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.List;

/**
 * A live or recorded video stream of a caster, stored in the Parse class "Stream". Its counters
 * live in the linked StreamPublicInformation (key "streamPublicInformation").
 */
@ParseClassName("Stream")
public class Stream extends ParseObject {

    /**
     * The Parse SDK builds subclasses through a public no-argument constructor, so this one must
     * stay.
     */
    public Stream() {

    }

    public ParseUser getCaster() {
        return getParseUser("caster");
    }
    public void setCaster(ParseUser caster) {
        put("caster", caster);
    }

    public String getDescription() {
        return getString("description");
    }
    public void setDescription(String description) {
        put("description", description);
    }

    public String getTitle() {
        return getString("title");
    }

    public String getCity() {
        return getString("city");
    }

    public String getCountry() {
        return getString("country");
    }

    public ParseGeoPoint getLocation() {
        return getParseGeoPoint("location");
    }

    /**
     * Parse getBoolean returns false for a missing key, so a stream without the key reads as not
     * showing its location.
     */
    public boolean getShowLocation() {
        return getBoolean("showLocation");
    }
    public void setShowLocation(boolean showLocation) {
        put("showLocation", showLocation);
    }

    public long getDuration() {
        // Parse getLong returns 0 when the key has no number.
        return getLong("duration");
    }
    public void setDuration(long duration) {
        put("duration", duration);
    }

    /**
     * Writes "streamDuration", a key apart from "duration"; getDuration reads only "duration", so
     * this value is not read back here.
     */
    public void setStreamDuration(long streamDuration) {
        put("streamDuration", streamDuration);
    }

    /**
     * As with the other long getters, a missing value comes back as 0, so 0 cannot be told apart
     * from unset.
     */
    public long getStartTime() {
        return getLong("startTime");
    }
    public void setStartTime(long startTime) {
        put("startTime", startTime);
    }

    /**
     * This class has no setter for savedTime or stopTime; it only reads them.
     */
    public long getSavedTime() {
        return getLong("savedTime");
    }

    public long getStopTime() {
        return getLong("stopTime");
    }

    public String getStreamState() {
        return getString("streamState");
    }
    public void setStreamState(String streamState) {
        put("streamState", streamState);
    }

    /** The same value as getStreamState: the screens closing a broadcast read it under this name. */
    public String getState() {
        // Reads the same key as getStreamState, so setState and setStreamState overwrite each
        // other.
        return getString("streamState");
    }
    public void setState(String state) {
        put("streamState", state);
    }

    /**
     * A missing isPrivate reads as false, so the stream counts as public unless the key was set to
     * true.
     */
    public boolean getIsPrivate() {
        return getBoolean("isPrivate");
    }
    public void setIsPrivate(boolean isPrivate) {
        put("isPrivate", isPrivate);
    }

    public boolean getIsBlurred() {
        return getBoolean("isBlurred");
    }
    public void setIsBlurred(boolean isBlurred) {
        put("isBlurred", isBlurred);
    }

    public boolean getIsDeleted() {
        return getBoolean("isDeleted");
    }
    public void setIsDeleted(boolean isDeleted) {
        put("isDeleted", isDeleted);
    }

    public boolean getIsVideoShortened() {
        return getBoolean("isVideoShortened");
    }
    public void setIsVideoShortened(boolean isVideoShortened) {
        put("isVideoShortened", isVideoShortened);
    }

    /**
     * put replaces the whole stored list; adding one user means passing the full list again.
     */
    public void setSharedUsers(List<ParseUser> sharedUsers) {
        put("sharedUsers", sharedUsers);
    }

    public void setS3Bucket(String s3Bucket) {
        put("s3Bucket", s3Bucket);
    }

    public void setS3Region(String s3Region) {
        put("s3Region", s3Region);
    }

    public String getS3FileKey() {
        return getString("s3FileKey");
    }
    public void setS3FileKey(String s3FileKey) {
        put("s3FileKey", s3FileKey);
    }

    /**
     * Parse getString returns null for a missing key or a value that is not a string, so callers
     * must handle null URLs.
     */
    public String getThumbnailUrl() {
        return getString("thumbnailUrl");
    }
    public void setThumbnailUrl(String thumbnailUrl) {
        put("thumbnailUrl", thumbnailUrl);
    }

    public String getUploadUrl() {
        return getString("uploadUrl");
    }
    public void setUploadUrl(String uploadUrl) {
        put("uploadUrl", uploadUrl);
    }

    public String getOriginalUrl() {
        return getString("originalUrl");
    }
    public void setOriginalUrl(String originalUrl) {
        put("originalUrl", originalUrl);
    }

    public String getStreamUrl() {
        return getString("streamUrl");
    }
    public void setStreamUrl(String streamUrl) {
        put("streamUrl", streamUrl);
    }

    public String getSocialUrl() {
        return getString("socialUrl");
    }
    public void setSocialUrl(String socialUrl) {
        put("socialUrl", socialUrl);
    }
}
