/*
 * Report type for shaft alignment that keeps its ShaftMachine in its own field and overrides
 * CommonReport's machine accessors to use it. getValues adds the machine's tolerance, length,
 * identity, photo and thermal growth columns to the base values, and the cursor constructor
 * rebuilds the machine from the same row. When parcelled, the machine is written after the base
 * fields and read back in the same order. shouldWeModifyDb and shouldWeUseInsert decide whether
 * the row is stored and whether it is inserted, and a static factory builds a filled-in sample
 * report.
 */
package com.soltador.shaftalignment.objects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.soltador.objects.CommonReport;
import com.soltador.objects.Company;
import com.soltador.utilities.ValueFormatter;

import java.util.Date;

public class ShaftReport extends CommonReport<ShaftMachine> {

    // Fields
    private ShaftMachine machine;
    private Context context;

    // CONSTRUCTOR
    public ShaftReport(Context ctx) {
        // Sets only the context, so machine stays null and getValues writes null for every machine
        // column.
        context = ctx;
    }

    public ShaftReport() {
        // The machine is created here, which lets setupFakeMeasurementsWithManagedObjectContext
        // write to the machine field directly.
        machine = new ShaftMachine();

        setCompany(new Company());
        setMachine(machine);
        setDate(new Date());
        setUnread(true);
        setDisplayUnit(ValueFormatter.DisplayUnit.SYSTEM_DEFAULT);
    }

    public ShaftReport(final Company company, final ShaftMachine machine) {
        super(company, machine);
    }

    public ShaftReport(Parcel p) {
        super(p);
        // The machine is read after the base fields because writeToParcel writes it after them,
        // and changing either order breaks the read.
        machine = p.readParcelable(ShaftMachine.class.getClassLoader());
    }

    public ShaftReport(Cursor cursor) {
        super(cursor);
        // The machine is built from the same row as the report, and its thermal growth values are
        // taken only when those columns are present.
        setMachine(new ShaftMachine(cursor));
    }

    public static ShaftReport setupFakeMeasurementsWithManagedObjectContext() {
        // Builds a sample report with fixed values. Its tolerances (offset 0.00013, angle 0.001)
        // are what MeasurementControlFragment compares live readings against once this machine is
        // in use.
        final ShaftReport shaftReport = new ShaftReport();
        shaftReport.setUnread(false);
        shaftReport.setName("Test 3");
        shaftReport.setNotes("Test notes for third report.");
        shaftReport.setDate(new Date());
        shaftReport.setSerialDeviceUnitS("10075");
        shaftReport.setSerialDeviceUnitM("10076");
        shaftReport.setDisplayUnit(ValueFormatter.DisplayUnit.IMPERIAL_THOU);
        shaftReport.setUsesGap(true);

        shaftReport.setCompany(new Company("Foo company", "Alex Sample"));

        shaftReport.machine.setCouplingDiameter(0.114);
        shaftReport.machine.setLengthSToC(0.1);
        shaftReport.machine.setLengthCToM(0.1);
        shaftReport.machine.setLengthMToF1(0.2);
        shaftReport.machine.setLengthF1ToF2(0.3);
        shaftReport.machine.setAcceptableOffsetTolerance(0.00013);
        shaftReport.machine.setAcceptableAngleTolerance(0.001);
        shaftReport.machine.setExcellentOffsetTolerance(0.00006);
        shaftReport.machine.setExcellentAngleTolerance(0.0006);
        shaftReport.machine.setToleranceRpm("0000-1000");

        return shaftReport;
    }

    // GETTER / SETTER
    @Override
    public ShaftMachine getMachine() {
        return machine;
    }

    @Override
    public void setMachine(ShaftMachine machine) {
        this.machine = machine;
    }

    @Override
    public boolean shouldWeModifyDb() {
        // A report is written to the database only once it has an as-found result.
        return getResultAsFound() != null;
    }

    @Override
    public boolean shouldWeUseInsert() {
        // Insert is chosen only while the id is 0; any other id takes the non-insert path.
        return 0 == getId();
    }

    // METHODS
    @Override
    public int describeContents() {
        return super.describeContents();
    }

    /** Save object in parcel */
    @Override
    public void writeToParcel(Parcel p, int flags) {
        super.writeToParcel(p, flags);
        // Written last so that the Parcel constructor reads it back right after super(p).
        p.writeParcelable(machine, flags);
    }


    @Override
    public ContentValues getValues() {
        ContentValues values = super.getValues();

        ShaftMachine machine = getMachine();

        // Each machine column is put either with a value or as null, so the key set is identical
        // in both cases. An update with no machine therefore clears those columns instead of
        // keeping old values.
        if (null != machine) {
            values.put("softfootcheckperformed", (machine.isSoftFootCheckPerformed()));
            values.put("acceptableangletolerance", machine.getAcceptableAngleTolerance());
            values.put("acceptableoffsettolerance", machine.getAcceptableOffsetTolerance());
            values.put("couplingdiameter", machine.getCouplingDiameter());
            values.put("excellentangletolerance", machine.getExcellentAngleTolerance());
            values.put("excellentoffsettolerance", machine.getExcellentOffsetTolerance());
            values.put("lengthctom", machine.getLengthCToM());
            values.put("lengthf1tof2", machine.getLengthF1ToF2());
            values.put("lengthmtof1", machine.getLengthMToF1());
            values.put("lengthstoc", machine.getLengthSToC());
            values.put("tolerancerpm", machine.getToleranceRpm());
            values.put("machineid", machine.getMachineId());
            values.put("machineUuid", machine.getMachineUuid());
            values.put("photodata", machine.getPhotoData());
            // These thermal growth keys match the column names ShaftMachine(Cursor) reads, so the
            // four values survive a save and reload.
            values.put("thermalgrowthverticaloffset", machine.getThermalGrowthVerticalOffset());
            values.put("thermalgrowthhorizontaloffset", machine.getThermalGrowthHorizontalOffset());
            values.put("thermalgrowthverticalangle", machine.getThermalGrowthVerticalAngle());
            values.put("thermalgrowthhorizontalangle", machine.getThermalGrowthHorizontalAngle());
        } else {
            values.putNull("softfootcheckperformed");
            values.putNull("acceptableangletolerance");
            values.putNull("acceptableoffsettolerance");
            values.putNull("couplingdiameter");
            values.putNull("excellentangletolerance");
            values.putNull("excellentoffsettolerance");
            values.putNull("lengthctom");
            values.putNull("lengthf1tof2");
            values.putNull("lengthmtof1");
            values.putNull("lengthstoc");
            values.putNull("tolerancerpm");
            values.putNull("machineid");
            values.putNull("machineUuid");
            values.putNull("photodata");
            values.putNull("thermalgrowthverticaloffset");
            values.putNull("thermalgrowthhorizontaloffset");
            values.putNull("thermalgrowthverticalangle");
            values.putNull("thermalgrowthhorizontalangle");
        }

        return values;
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<ShaftReport> CREATOR = new Parcelable.Creator<ShaftReport>() {
        @Override
        public ShaftReport createFromParcel(Parcel parcel) {
            return new ShaftReport(parcel);
        }

        @Override
        public ShaftReport[] newArray(int size) {
            return new ShaftReport[size];
        }
    };
}
