/*
 * Holds one timeline range as float start and end positions, long start and end times, a float
 * speed and a selected flag, and carries it across Android parcels. The parcel constructor reads
 * the fields in exactly the order writeToParcel writes them, so the two must always change
 * together or every field after the first mismatch is read from the wrong bytes.
 */
package com.torrolin.timelineview.model;

import android.os.Parcel;
import android.os.Parcelable;

import creators.SelectorModelCreator;

public class SelectorModel implements Parcelable {

    public static final Parcelable.Creator<SelectorModel> CREATOR = new SelectorModelCreator(7);
    private float end;
    private long endTime;
    private boolean isSelected;
    private float speed;
    private float start;
    private long startTime;

    /**
     * A fresh model is an empty zero-length range at speed 0, but it starts out selected; a
     * parcelled model instead takes the flag from the stream.
     */
    public SelectorModel() {
        start = 0.0f;
        end = 0.0f;
        startTime = 0;
        endTime = 0;
        speed = 0;
        isSelected = true;
    }

    public SelectorModel(Parcel parcel) {
        start = parcel.readFloat();
        end = parcel.readFloat();
        startTime = parcel.readLong();
        endTime = parcel.readLong();
        speed = parcel.readFloat();
        // Any nonzero byte reads back as true, matching the 1 or 0 that writeToParcel stores for
        // the flag.
        isSelected = parcel.readByte() != 0;
    }

    public float getEnd() {
        return end;
    }

    public long getEndTime() {
        return endTime;
    }

    public float getSpeed() {
        return speed;
    }

    public float getStart() {
        return start;
    }

    public long getStartTime() {
        return startTime;
    }

    public int describeContents() {
        return 0;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setEnd(float end) {
        this.end = end;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setStart(float start) {
        this.start = start;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeFloat(start);
        parcel.writeFloat(end);
        parcel.writeLong(startTime);
        parcel.writeLong(endTime);
        parcel.writeFloat(speed);
        parcel.writeByte((byte) (isSelected ? 1 : 0));
    }
}
