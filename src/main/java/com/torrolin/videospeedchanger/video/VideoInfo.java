package com.torrolin.videospeedchanger.video;

import android.os.Parcel;
import android.os.Parcelable;

import com.torrolin.timelineview.model.SelectorModel;

import java.util.ArrayList;

/**
 * Parcelable holder for a clip: title, path, start and end times, an enabled flag and a selector
 * list.
 */
public class VideoInfo implements Parcelable {
    public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel in) {
            return new VideoInfo(in);
        }

        @Override
        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };
    public String title;
    public String path;
    public long startTime;
    public long endTime;
    public boolean enabled = false;
    public ArrayList<SelectorModel> selectors;


    public VideoInfo() {

    }

    /**
     * Fields are read in exactly the order writeToParcel writes them. Changing the order on either
     * side corrupts every object that is read back.
     */
    protected VideoInfo(Parcel in) {
        title = in.readString();
        path = in.readString();
        startTime = in.readLong();
        endTime = in.readLong();
        // enabled is stored as one byte, 1 for true and 0 for false.
        enabled = in.readByte() != 0;
        selectors = in.createTypedArrayList(SelectorModel.CREATOR);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(path);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeByte((byte) (enabled ? 1 : 0));
        // A null selector list is written as null and comes back as null from
        // createTypedArrayList.
        dest.writeTypedList(selectors);
    }

    public String getTitle() {
        return path;
    }

    public void setTitle(String title) {
        this.path = title;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getPath() {
        return title;
    }

    public void setPath(String path) {
        this.title = path;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public ArrayList<SelectorModel> getSelectors() {
        return selectors;
    }

    public void setSelectors(ArrayList<SelectorModel> selectors) {
        this.selectors = selectors;
    }
}
