/*
 * Holds one history event as Jackson fills it and carries it between screens as a Parcelable. The
 * Parcel constructor reads the fields in exactly the order writeToParcel writes them (id, type,
 * title, time, deviceName, area, areaName, images, videos), so a new field needs the same position
 * in both. hasDetail decides from the two media lists whether a detail page exists.
 */
package com.veltemex.eas.android.rest.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * One history event. Jackson fills it from the server and from the monthly cache file; it is
 * passed to the detail screen as a Parcelable.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Event implements Parcelable {
    private long id;
    private int type;
    private String title;
    /**
     * Epoch milliseconds.
     */
    private long time;
    private String deviceName;
    /**
     * Area number as text and area name, stamped by GetEventHistoryResponse.AreaEvent.
     */
    private String area;
    private String areaName;
    private List<String> images;
    private List<String> videos;

    /**
     * No-argument constructor that Jackson uses before it fills the fields.
     */
    public Event() {
    }

    /**
     * Reads in the same order as writeToParcel; any mismatch would shift every later value into
     * the wrong field.
     */
    protected Event(Parcel in) {
        id = in.readLong();
        type = in.readInt();
        title = in.readString();
        time = in.readLong();
        deviceName = in.readString();
        area = in.readString();
        areaName = in.readString();
        // A list written as null comes back as null, not as an empty list.
        images = in.createStringArrayList();
        videos = in.createStringArrayList();
    }

    /**
     * The Parcelable framework uses CREATOR to rebuild an Event from a Parcel, and to make typed
     * arrays of them.
     */
    public static final Creator<Event> CREATOR = new Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel in) {
            return new Event(in);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public long getTime() {
        return time;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public List<String> getImages() {
        return images;
    }

    public List<String> getVideos() {
        return videos;
    }

    /**
     * An event has a detail page when it carries images or videos.
     */
    public boolean hasDetail() {
        // For example, null images with an empty videos list gives false, and a single image gives
        // true.
        return (images != null && !images.isEmpty()) || (videos != null && !videos.isEmpty());
    }

    @Override
    public int describeContents() {
        // Zero, because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor.
        dest.writeLong(id);
        dest.writeInt(type);
        dest.writeString(title);
        dest.writeLong(time);
        dest.writeString(deviceName);
        dest.writeString(area);
        dest.writeString(areaName);
        dest.writeStringList(images);
        dest.writeStringList(videos);
    }

    @Override
    public String toString() {
        return "Event{id=" + id + ", type=" + type + ", title='" + title + '\''
                + ", time=" + time + ", deviceName='" + deviceName + '\''
                + ", area='" + area + '\'' + ", areaName='" + areaName + '\''
                + ", images=" + images + ", videos=" + videos + '}';
    }
}
