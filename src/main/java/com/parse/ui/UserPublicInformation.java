/*
 * Wraps a Parse object of server class UserPublicInformation holding three int counters, streams,
 * followers and following, each read with getInt and changed by a setter or an increment.
 */
package com.parse.ui;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("UserPublicInformation")
public class UserPublicInformation extends ParseObject {

    /**
     * Parse builds registered subclasses through this public no-argument constructor, so it must
     * stay.
     */
    public UserPublicInformation() {

    }

    public UserPublicInformation(int streams, int followers, int following) {
        put("streams", streams);
        put("followers", followers);
        put("following", following);
    }

    public int getStreams (){
        return getInt("streams");
    }
    /**
     * Takes text: "12" stores 12, while null or "abc" throws NumberFormatException before anything
     * is put.
     */
    public void setStreams(String streams) {
        put("streams", Integer.parseInt(streams));
    }
    public void incrementStreams() {
        increment("streams");
    }

    public int getFollowers (){
        return getInt("followers");
    }
    public void setFollowers(int followers) {
        put("followers", followers);
    }
    public void incrementFollowers() {
        increment("followers");
    }

    public int getFollowing (){
        return getInt("following");
    }
    public void setFollowing(int following) {
        put("following", following);
    }
    public void incrementFollowing() {
        increment("following");
    }


}
