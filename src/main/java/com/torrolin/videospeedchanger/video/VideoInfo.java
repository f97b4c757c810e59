/*
 * Carries one export job between components as a Parcelable. The Parcel constructor and
 * writeToParcel read and write the same twelve fields in the same order. The accessors map title
 * to outputPath and path to videoPath.
 */
package com.torrolin.videospeedchanger.video;

import android.os.Parcel;
import android.os.Parcelable;

import com.torrolin.timelineview.model.SelectorModel;

import java.util.ArrayList;

/**
 * Parcelable holder for an export: the input and output paths, the input and output durations, an
 * enabled flag (the input has audio), the selector list and the video's format details.
 */
public class VideoInfo implements Parcelable {
    /**
     * Required by the Parcelable contract; Android uses it to rebuild single instances and arrays
     * when unparcelling.
     */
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
    public String videoPath;
    public String outputPath;
    public long startTime;
    public long endTime;
    public boolean enabled = false;
    public ArrayList<SelectorModel> selectorModels;
    public long fps;
    public boolean isVideoLandScape;
    public boolean isSingleImage;
    public String baseTrackImagePath;
    public int rotate;
    public int rotation;


    /**
     * Leaves every field at its Java default: null strings and list, zero numbers, false flags.
     */
    public VideoInfo() {

    }

    /**
     * Field order must mirror writeToParcel exactly; reordering one side shifts every later read.
     */
    protected VideoInfo(Parcel in) {
        videoPath = in.readString();
        outputPath = in.readString();
        startTime = in.readLong();
        endTime = in.readLong();
        // Booleans travel as bytes, 1 for true and 0 for false, and any nonzero byte reads back as
        // true.
        enabled = in.readByte() != 0;
        // A null list written by writeTypedList comes back as null here.
        selectorModels = in.createTypedArrayList(SelectorModel.CREATOR);
        fps = in.readLong();
        isVideoLandScape = in.readByte() != 0;
        isSingleImage = in.readByte() != 0;
        baseTrackImagePath = in.readString();
        rotate = in.readInt();
        rotation = in.readInt();
    }


    @Override
    public int describeContents() {
        // Returning 0 means no file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(videoPath);
        dest.writeString(outputPath);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeTypedList(selectorModels);
        dest.writeLong(fps);
        dest.writeByte((byte) (isVideoLandScape ? 1 : 0));
        dest.writeByte((byte) (isSingleImage ? 1 : 0));
        dest.writeString(baseTrackImagePath);
        dest.writeInt(rotate);
        dest.writeInt(rotation);
    }

    /**
     * The title is stored in outputPath, so setTitle changes the output path.
     */
    public String getTitle() {
        return outputPath;
    }

    public void setTitle(String title) {
        this.outputPath = title;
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
        return videoPath;
    }

    public void setPath(String path) {
        this.videoPath = path;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Returns the stored list itself, so changes made through it change this object.
     */
    public ArrayList<SelectorModel> getSelectors() {
        return selectorModels;
    }

    public void setSelectors(ArrayList<SelectorModel> selectors) {
        this.selectorModels = selectors;
    }
}
