/*
 * Holds one coupling misalignment as four numbers and an image string. It loads them from a
 * database row or a Parcel and writes them back through getValues or writeToParcel, so the two
 * Parcel methods must keep the same field order. The four feet getters extend an offset along its
 * angle over distances read from a Machine: first to the front foot, then on to the rear foot.
 * Parcelable's describeContents is not implemented here, so each concrete subclass supplies it.
 */
package com.soltador.objects;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Misalignment at the coupling: offsets in metres, angles as ratios, with the image of the result
 * screen. The feet values follow from a machine's distances. Stored as a measurement_result row.
 */
public abstract class MeasurementResult implements IMeasurementResult, Parcelable {

    private double horizontalAngle;
    private double horizontalOffset;
    private double verticalAngle;
    private double verticalOffset;
    private String imageData;

    protected MeasurementResult() {
    }

    /**
     * The cursor must be positioned on a row that includes all five columns named here.
     */
    protected MeasurementResult(Cursor cursor) {
        horizontalAngle = cursor.getDouble(cursor.getColumnIndex("horizontalangle"));
        horizontalOffset = cursor.getDouble(cursor.getColumnIndex("horizontaloffset"));
        verticalAngle = cursor.getDouble(cursor.getColumnIndex("verticalangle"));
        verticalOffset = cursor.getDouble(cursor.getColumnIndex("verticaloffset"));
        imageData = cursor.getString(cursor.getColumnIndex("imagedata"));
    }

    /**
     * Reads in exactly the order writeToParcel writes; changing one order without the other shifts
     * the values into the wrong fields.
     */
    protected MeasurementResult(Parcel parcel) {
        horizontalAngle = parcel.readDouble();
        horizontalOffset = parcel.readDouble();
        verticalAngle = parcel.readDouble();
        verticalOffset = parcel.readDouble();
        imageData = parcel.readString();
    }

    /**
     * Keys match the ones the Cursor constructor reads, so a row stored from this map loads back
     * into the same fields.
     */
    protected ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put("horizontalangle", horizontalAngle);
        values.put("horizontaloffset", horizontalOffset);
        values.put("verticalangle", verticalAngle);
        values.put("verticaloffset", verticalOffset);
        values.put("imagedata", imageData);
        return values;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(horizontalAngle);
        dest.writeDouble(horizontalOffset);
        dest.writeDouble(verticalAngle);
        dest.writeDouble(verticalOffset);
        dest.writeString(imageData);
    }

    /**
     * Offset at the front foot (F1): the coupling offset carried along the angle over the
     * coupling to F1 distance.
     */
    public double getVerticalFrontFoot(Machine machine) {
        // Example: offset 0.0001 m, angle 0.0002, C-to-M 0.1 m and M-to-F1 0.2 m give 0.0001 +
        // 0.0002 * 0.3 = 0.00016 m.
        return verticalOffset + verticalAngle * (machine.getLengthCToM() + machine.getLengthMToF1());
    }

    /**
     * Continues from the front foot over the F1-to-F2 distance; with 0.5 m the example gives
     * 0.00016 + 0.0002 * 0.5 = 0.00026 m.
     */
    public double getVerticalRearFoot(Machine machine) {
        return getVerticalFrontFoot(machine) + verticalAngle * machine.getLengthF1ToF2();
    }

    /**
     * Same construction as the vertical case, with the same machine distances.
     */
    public double getHorizontalFrontFoot(Machine machine) {
        return horizontalOffset + horizontalAngle * (machine.getLengthCToM() + machine.getLengthMToF1());
    }

    public double getHorizontalRearFoot(Machine machine) {
        return getHorizontalFrontFoot(machine) + horizontalAngle * machine.getLengthF1ToF2();
    }

    public double getHorizontalAngle() { return horizontalAngle; }
    public void setHorizontalAngle(double horizontalAngle) { this.horizontalAngle = horizontalAngle; }
    public double getHorizontalOffset() { return horizontalOffset; }
    public void setHorizontalOffset(double horizontalOffset) { this.horizontalOffset = horizontalOffset; }
    public double getVerticalAngle() { return verticalAngle; }
    public void setVerticalAngle(double verticalAngle) { this.verticalAngle = verticalAngle; }
    public double getVerticalOffset() { return verticalOffset; }
    public void setVerticalOffset(double verticalOffset) { this.verticalOffset = verticalOffset; }

    @Override
    public String getImageData() { return imageData; }

    @Override
    public void setImageData(String imageData) { this.imageData = imageData; }
}
