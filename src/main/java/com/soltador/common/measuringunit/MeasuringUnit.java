/*
 * Holds a measuring unit's side, name, serial and model number and carries it across a Parcel. The
 * creator rebuilds the right subclass from a flag written ahead of the fields, so writing and
 * reading must keep the same field order.
 */
package com.soltador.common.measuringunit;

import android.os.Parcel;
import android.os.Parcelable;

import com.soltador.common.service.DeviceType;

/**
 * A laser measuring unit: the stationary (S) or the movable (M) one, with its name, serial and
 * model numbers.
 */
public abstract class MeasuringUnit implements Parcelable {

    public static final Parcelable.Creator<MeasuringUnit> CREATOR = new Parcelable.Creator<MeasuringUnit>() {
        @Override
        public MeasuringUnit createFromParcel(Parcel in) {
            // Fields are read in the order writeToParcel wrote them: the Demo flag, the side
            // ordinal, the name, the serial and the model.
            boolean demo = in.readInt() != 0;
            DeviceType type = DeviceType.values()[in.readInt()];
            String name = in.readString();
            // A Demo takes its name from its own constructor, so the parcelled name is dropped.
            // Every other unit comes back as a Tksa71.
            MeasuringUnit unit = demo ? new Demo(type) : new Tksa71(type, name);
            unit.setSerialNo(in.readString());
            unit.setModelNo(in.readString());
            return unit;
        }

        @Override
        public MeasuringUnit[] newArray(int size) {
            return new MeasuringUnit[size];
        }
    };

    private final DeviceType mDeviceType;
    private final String mName;
    private String mSerialNo;
    private String mModelNo;

    protected MeasuringUnit(DeviceType deviceType, String name) {
        mDeviceType = deviceType;
        mName = name;
    }

    public DeviceType getDeviceType() {
        return mDeviceType;
    }

    public String getName() {
        return mName;
    }

    public String getSerialNo() {
        return mSerialNo;
    }

    public void setSerialNo(String serialNo) {
        mSerialNo = serialNo;
    }

    public String getModelNo() {
        return mModelNo;
    }

    public void setModelNo(String modelNo) {
        mModelNo = modelNo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this instanceof Demo ? 1 : 0);
        // Stored as its ordinal, so STATIONARY is 0 and MOVABLE is 1. Reordering DeviceType
        // changes what a parcel reads back.
        dest.writeInt(mDeviceType.ordinal());
        dest.writeString(mName);
        dest.writeString(mSerialNo);
        dest.writeString(mModelNo);
    }
}
