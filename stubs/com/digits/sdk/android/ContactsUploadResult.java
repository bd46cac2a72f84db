// Stand-in for Digits's ContactsUploadResult (com.digits.sdk.android, not served here): the Parcelable
// extra of the "com.digits.sdk.android.UPLOAD_COMPLETE" broadcast, with the counts of contacts sent. The
// stand-in uploads nothing, so it never sends one.
package com.digits.sdk.android;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How many contacts an upload sent, of how many.
 */
public class ContactsUploadResult implements Parcelable {

    public final int successCount;
    public final int totalCount;

    public ContactsUploadResult(int successCount, int totalCount) {
        this.successCount = successCount;
        this.totalCount = totalCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(successCount);
        out.writeInt(totalCount);
    }

    public static final Creator<ContactsUploadResult> CREATOR = new Creator<ContactsUploadResult>() {
        @Override
        public ContactsUploadResult createFromParcel(Parcel in) {
            return new ContactsUploadResult(in.readInt(), in.readInt());
        }

        @Override
        public ContactsUploadResult[] newArray(int size) {
            return new ContactsUploadResult[size];
        }
    };
}
