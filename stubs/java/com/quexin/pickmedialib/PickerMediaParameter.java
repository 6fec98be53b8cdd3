// Small stand-in for the com.quexin.pickmedialib media picker, which no registry here serves:
// what to pick (kind, how many, files already chosen) and the request code handed back.
package com.quexin.pickmedialib;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PickerMediaParameter implements Parcelable {

    public static final int TYPE_PICTURE = 1;
    public static final int TYPE_AUDIO = 2;
    public static final int TYPE_VIDEO = 3;

    private int type = TYPE_AUDIO;
    private int requestCode;
    private int max = 1;
    private ArrayList<MediaModel> pickerData = new ArrayList<>();

    public PickerMediaParameter() {
    }

    protected PickerMediaParameter(Parcel in) {
        type = in.readInt();
        requestCode = in.readInt();
        max = in.readInt();
        pickerData = in.createTypedArrayList(MediaModel.CREATOR);
    }

    public PickerMediaParameter picture() {
        type = TYPE_PICTURE;
        return this;
    }

    public PickerMediaParameter audio() {
        type = TYPE_AUDIO;
        return this;
    }

    public PickerMediaParameter video() {
        type = TYPE_VIDEO;
        return this;
    }

    public PickerMediaParameter requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PickerMediaParameter max(int max) {
        this.max = max;
        return this;
    }

    public PickerMediaParameter pickerData(ArrayList<MediaModel> pickerData) {
        this.pickerData = pickerData == null ? new ArrayList<>() : new ArrayList<>(pickerData);
        return this;
    }

    public int getType() {
        return type;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getMax() {
        return max;
    }

    public ArrayList<MediaModel> getPickerData() {
        return pickerData;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(requestCode);
        dest.writeInt(max);
        dest.writeTypedList(pickerData);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PickerMediaParameter> CREATOR = new Creator<PickerMediaParameter>() {
        @Override
        public PickerMediaParameter createFromParcel(Parcel in) {
            return new PickerMediaParameter(in);
        }

        @Override
        public PickerMediaParameter[] newArray(int size) {
            return new PickerMediaParameter[size];
        }
    };
}
