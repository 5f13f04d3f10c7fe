package com.syvitia.android.ad.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Which game and game ad position an ad is shown for, and the statistics app its events go to.
 * Passed to AdActivity as a Parcelable extra.
 */
public class AdChannel implements Parcelable {
    public String game_id;
    public String game_cp_ad_position;
    public int app_id;
    public String app_key;

    public AdChannel() {
    }

    protected AdChannel(Parcel in) {
        game_id = in.readString();
        game_cp_ad_position = in.readString();
        app_id = in.readInt();
        app_key = in.readString();
    }

    /** The events channel of this ad channel; null (the default channel) when there is none or no key. */
    public static EventChannel getEventChannel(AdChannel adChannel) {
        if (adChannel == null || adChannel.app_key == null) {
            return null;
        }
        return new EventChannel(adChannel.app_id, adChannel.app_key);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(game_id);
        dest.writeString(game_cp_ad_position);
        dest.writeInt(app_id);
        dest.writeString(app_key);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AdChannel> CREATOR = new Creator<AdChannel>() {
        @Override
        public AdChannel createFromParcel(Parcel in) {
            return new AdChannel(in);
        }

        @Override
        public AdChannel[] newArray(int size) {
            return new AdChannel[size];
        }
    };
}
