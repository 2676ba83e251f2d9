package com.lody.virtual.remote;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the virtual-space engine's (com.lody.virtual) broadcast payload, which no registry
 * serves: the intent a broadcast from inside the space carries (extra "_UR_|_data_").
 */
public class BroadcastIntentData implements Parcelable {

    public Intent intent;

    public BroadcastIntentData(Intent intent) {
        this.intent = intent;
    }

    protected BroadcastIntentData(Parcel in) {
        intent = in.readParcelable(Intent.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(intent, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BroadcastIntentData> CREATOR = new Creator<BroadcastIntentData>() {
        @Override
        public BroadcastIntentData createFromParcel(Parcel in) {
            return new BroadcastIntentData(in);
        }

        @Override
        public BroadcastIntentData[] newArray(int size) {
            return new BroadcastIntentData[size];
        }
    };
}
