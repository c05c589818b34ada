/*
 * Measurement result type for shaft alignment that adds nothing to MeasurementResult. Construction
 * from a cursor or a parcel, the database values and parcelling all go to the base class, while
 * CREATOR lets Android rebuild the object from a Parcel as this subtype.
 */
package com.soltador.shaftalignment.objects;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.soltador.objects.MeasurementResult;

public class ShaftMeasurementResult extends MeasurementResult {

    public static final Parcelable.Creator<ShaftMeasurementResult> CREATOR
            = new Parcelable.Creator<ShaftMeasurementResult>() {
        @Override
        public ShaftMeasurementResult createFromParcel(final Parcel parcel) {
            return new ShaftMeasurementResult(parcel);
        }

        @Override
        public ShaftMeasurementResult[] newArray(final int size) {
            return new ShaftMeasurementResult[size];
        }
    };

    public ShaftMeasurementResult() {
        super();
    }

    public ShaftMeasurementResult(final Cursor cursor) {
        super(cursor);
    }

    public ShaftMeasurementResult(final Parcel parcel) {
        super(parcel);
    }

    @Override
    public ContentValues getValues() {
        return super.getValues();
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcelled content holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
    }
}
