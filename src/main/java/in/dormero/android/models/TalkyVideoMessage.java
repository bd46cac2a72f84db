/*
 * Maps the message's Parse fields to typed getters and setters under fixed string keys. Setters
 * only put values on the local object, which reach the server when the object is saved. Some keys
 * (uploadFile, isDeleted, isGroupMessage, showLocation, svmState) can be written here but not read
 * back.
 */
package in.dormero.android.models;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.Collection;
import java.util.List;

/**
 * A short ("Talky") video message from a sender to recipient users, stored in the Parse class
 * "ShortVideoMessage". The local source and converted file paths travel with it while it is
 * pinned and waiting to upload.
 */
@ParseClassName("ShortVideoMessage")
public class TalkyVideoMessage extends ParseObject {

    public TalkyVideoMessage() {

    }

    public String getSourceUrl() {
        return getString("sourceUrl");
    }
    public void setSourceUrl(String sourceUrl) {
        put("sourceUrl", sourceUrl);
    }

    public String getConvertedSourceUrl() {
        return getString("convertedSourceUrl");
    }
    public void setConvertedSourceUrl(String convertedSourceUrl) {
        put("convertedSourceUrl", convertedSourceUrl);
    }

    public String getUploadUrl() {
        return getString("uploadUrl");
    }
    public void setUploadUrl(String uploadUrl) {
        put("uploadUrl", uploadUrl);
    }

    public void setUploadFile(ParseFile uploadFile) {
        put("uploadFile", uploadFile);
    }

    public void setIsDeleted(boolean isDeleted) {
        put("isDeleted", isDeleted);
    }

    public long getDuration() {
        // Parse getLong returns 0 when the key has no number.
        return getLong("duration");
    }
    public void setDuration(long duration) {
        put("duration", duration);
    }

    public void setIsGroupMessage(boolean isGroupMessage) {
        put("isGroupMessage", isGroupMessage);
    }

    /**
     * Null when the key was never set or was dropped by removeRecipientUsers, so callers must
     * check before iterating.
     */
    public List<ParseUser> getRecipientUsers() {
        return getList("recipientUsers");
    }
    public void setRecipientUsers(List<ParseUser> recipientUsers) {
        put("recipientUsers", recipientUsers);
    }
    /**
     * Drops the key entirely rather than storing an empty list; a later save deletes the field on
     * the server.
     */
    public void removeRecipientUsers() {
        remove("recipientUsers");
    }

    public ParseUser getSender() {
        return getParseUser("sender");
    }
    public void setSender(ParseUser sender) {
        put("sender", sender);
    }

    public void setShowLocation(boolean showLocation) {
        put("showLocation", showLocation);
    }

    /**
     * Null when the message has no city; the same holds for country below.
     */
    public String getCity() {
        return getString("city");
    }

    public String getCountry() {
        return getString("country");
    }

    public void setSVMState(String svmState) {
        put("svmState", svmState);
    }

    /**
     * Adds only users not already in viewedUsers, as one Parse add-unique operation, so two
     * viewers saving at once both end up in the list instead of one overwriting the other.
     */
    public void addViewedUsers(Collection<ParseUser> viewedUsers) {
        addAllUnique("viewedUsers", viewedUsers);
    }
}
