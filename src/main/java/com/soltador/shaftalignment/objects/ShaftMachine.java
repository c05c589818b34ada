/*
 * Machine type for shaft alignment that adds, on top of Machine, reading four thermal growth
 * values from a database row. Copying and parcelling are left entirely to Machine.
 */
package com.soltador.shaftalignment.objects;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.soltador.objects.Machine;

public class ShaftMachine extends Machine {

    /**
     * Lets Android rebuild a ShaftMachine from a Parcel through the Parcel constructor, which
     * delegates to Machine.
     */
    public static Parcelable.Creator<ShaftMachine> CREATOR = new Parcelable.Creator<ShaftMachine>() {
        @Override
        public ShaftMachine createFromParcel(Parcel parcel) {
            return new ShaftMachine(parcel);
        }

        @Override
        public ShaftMachine[] newArray(int size) {
            return new ShaftMachine[size];
        }
    };

    public ShaftMachine() {
        super();
    }

    public ShaftMachine(Cursor cursor) {
        super(cursor);

        // getColumnIndex returns -1 when the row lacks the column, so a query without a thermal
        // growth column leaves that value as Machine set it instead of failing.
        int index = cursor.getColumnIndex("thermalgrowthhorizontalangle");
        if (index > -1)
            setThermalGrowthHorizontalAngle(cursor.getDouble(index));

        index = cursor.getColumnIndex("thermalgrowthhorizontaloffset");
        if (index > -1)
            setThermalGrowthHorizontalOffset(cursor.getDouble(index));

        index = cursor.getColumnIndex("thermalgrowthverticalangle");
        if (index > -1)
            setThermalGrowthVerticalAngle(cursor.getDouble(index));

        index = cursor.getColumnIndex("thermalgrowthverticaloffset");
        if (index > -1)
            setThermalGrowthVerticalOffset(cursor.getDouble(index));
    }

    public ShaftMachine(ShaftMachine machine) {
        super(machine);
    }

    public ShaftMachine(Parcel parcel) {
        super(parcel);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
}
