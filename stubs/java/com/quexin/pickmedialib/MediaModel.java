// Small stand-in for the com.quexin.pickmedialib media picker, which no registry here serves:
// one picked file (name with extension, path, duration "mm:ss", size) that travels in an Intent.
package com.quexin.pickmedialib;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaModel implements Parcelable {

    private String name;
    private String path;
    private String duration;
    private String size;

    public MediaModel() {
    }

    protected MediaModel(Parcel in) {
        name = in.readString();
        path = in.readString();
        duration = in.readString();
        size = in.readString();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        dest.writeString(duration);
        dest.writeString(size);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MediaModel> CREATOR = new Creator<MediaModel>() {
        @Override
        public MediaModel createFromParcel(Parcel in) {
            return new MediaModel(in);
        }

        @Override
        public MediaModel[] newArray(int size) {
            return new MediaModel[size];
        }
    };
}
