/*
 * Holds one machine's setup and converts it between a database row, ContentValues and an Android
 * Parcel. The cursor constructor accepts either a machines row or a report row and tells them
 * apart by whether a lengthSUToC column exists. It normalises either set of length columns into
 * four segment lengths. getValues writes only the machines-row form. The parcel form carries every
 * field, including the target calculator values that the row code mostly skips, and the copy
 * constructor reuses it to make a full copy.
 */
package com.soltador.objects;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Machine data: ids, photo, distances, coupling, tolerances, thermal growth targets and the values
 * the target calculators leave. Distances and offsets are in metres, angles are ratios.
 * It is read from a machines row (lengthSUToC, lengthCToMU, lengthCToMF1, lengthMF1ToMF2, where
 * lengthCToMF1 is the coupling to first foot sum) or from a report row (lengthstoc, lengthctom,
 * lengthmtof1, lengthf1tof2); the other columns carry the same names in both tables.
 */
public class Machine implements Parcelable {

    private String machineUuid;
    private String machineId;
    private String rawTag;
    private String photoData;
    private boolean usesGap;
    private boolean usesChocks;
    private boolean softFootCheckPerformed;
    private int toleranceIndex;
    private String toleranceRpm;
    private double acceptableOffsetTolerance;
    private double acceptableAngleTolerance;
    private double excellentOffsetTolerance;
    private double excellentAngleTolerance;
    private double couplingDiameter;
    private double lengthSToC;
    private double lengthCToM;
    private double lengthMToF1;
    private double lengthF1ToF2;
    private double thermalGrowthVerticalOffset;
    private double thermalGrowthVerticalAngle;
    private double thermalGrowthHorizontalOffset;
    private double thermalGrowthHorizontalAngle;
    // values of the target value calculators
    private double ndeSHighTemp, deSHighTemp, deMHighTemp, ndeMHighTemp;
    /**
     * ndeSLowTemp starts at 293 and is the one calculator value that is also read from and written
     * to a row.
     */
    private double ndeSLowTemp = 293, deSLowTemp, deMLowTemp, ndeMLowTemp;
    private double ndesVertical, desVertical, demVertical, ndemVertical;
    private double ndesHorizontal, desHorizontal, demHorizontal, ndemHorizontal;
    /**
     * Parcel-only as well: the materials default to null, the heights and lengths to 0, and the
     * report ids to 0.
     */
    private String materialS, materialM;
    private double heightS, heightM, lengthSf1ToSf2, lengthStoM;
    private long hotReportId, coldReportId;

    /**
     * Lets Parcel.readParcelable and similar calls rebuild a Machine through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<Machine> CREATOR = new Parcelable.Creator<Machine>() {
        @Override
        public Machine createFromParcel(Parcel parcel) {
            return new Machine(parcel);
        }

        @Override
        public Machine[] newArray(int size) {
            return new Machine[size];
        }
    };

    public Machine() {
    }

    /**
     * Every column is optional: a missing or null column leaves the given default, 0 or null.
     * Flags are read as numbers and compared with 0.
     */
    public Machine(Cursor cursor) {
        machineUuid = getString(cursor, "machineUuid", null);
        machineId = getString(cursor, "machineid", null);
        rawTag = getString(cursor, "tagUUID", null);
        photoData = getString(cursor, "photodata", null);
        usesGap = getDouble(cursor, "usesGap", 0) != 0;
        usesChocks = getDouble(cursor, "usesChocks", 0) != 0;
        softFootCheckPerformed = getDouble(cursor, "softfootcheckperformed", 0) != 0;
        // The index is read as a double and truncated to int.
        toleranceIndex = (int) getDouble(cursor, "toleranceIndex", 0);
        toleranceRpm = getString(cursor, "tolerancerpm", null);
        acceptableOffsetTolerance = getDouble(cursor, "acceptableoffsettolerance", 0);
        acceptableAngleTolerance = getDouble(cursor, "acceptableangletolerance", 0);
        excellentOffsetTolerance = getDouble(cursor, "excellentoffsettolerance", 0);
        excellentAngleTolerance = getDouble(cursor, "excellentangletolerance", 0);
        couplingDiameter = getDouble(cursor, "couplingdiameter", 0);
        thermalGrowthVerticalOffset = getDouble(cursor, "thermalgrowthverticaloffset", 0);
        thermalGrowthVerticalAngle = getDouble(cursor, "thermalgrowthverticalangle", 0);
        thermalGrowthHorizontalOffset = getDouble(cursor, "thermalgrowthhorizontaloffset", 0);
        thermalGrowthHorizontalAngle = getDouble(cursor, "thermalgrowthhorizontalangle", 0);
        // Passing the field itself as the default keeps 293 when the row has no value.
        ndeSLowTemp = getDouble(cursor, "ndes_low_temperature", ndeSLowTemp);
        // Any cursor with a lengthSUToC column is treated as a machines row, even if that column
        // holds null.
        if (cursor.getColumnIndex("lengthSUToC") > -1) {
            // machines row
            lengthSToC = getDouble(cursor, "lengthSUToC", 0);
            lengthCToM = getDouble(cursor, "lengthCToMU", 0);
            // The machines row stores the coupling-to-first-foot distance as a sum, so the
            // coupling-to-machine part is subtracted. For lengthCToMF1 0.5 and lengthCToMU 0.2,
            // lengthMToF1 is 0.3. A null lengthCToMF1 reads as 0 and gives minus lengthCToM.
            lengthMToF1 = getDouble(cursor, "lengthCToMF1", 0) - lengthCToM;
            lengthF1ToF2 = getDouble(cursor, "lengthMF1ToMF2", 0);
        } else {
            // report row
            lengthSToC = getDouble(cursor, "lengthstoc", 0);
            lengthCToM = getDouble(cursor, "lengthctom", 0);
            lengthMToF1 = getDouble(cursor, "lengthmtof1", 0);
            lengthF1ToF2 = getDouble(cursor, "lengthf1tof2", 0);
        }
    }

    /**
     * Copies by writing the source into a Parcel taken from the pool and reading it back.
     * setDataPosition(0) rewinds before the read, and recycle returns the parcel afterwards.
     * Because the copy goes through the parcel, every field is copied, including the calculator
     * values.
     */
    public Machine(Machine machine) {
        Parcel parcel = Parcel.obtain();
        machine.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        readFromParcel(parcel);
        parcel.recycle();
    }

    public Machine(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * A missing column (index -1) or SQL null gives defaultValue.
     */
    private static double getDouble(Cursor cursor, String column, double defaultValue) {
        int index = cursor.getColumnIndex(column);
        return index > -1 && !cursor.isNull(index) ? cursor.getDouble(index) : defaultValue;
    }

    private static String getString(Cursor cursor, String column, String defaultValue) {
        int index = cursor.getColumnIndex(column);
        return index > -1 && !cursor.isNull(index) ? cursor.getString(index) : defaultValue;
    }

    /**
     * The columns of a machines row.
     */
    public ContentValues getValues() {
        // Uses the machines table column names, whichever kind of row the machine was read from.
        ContentValues values = new ContentValues();
        values.put("machineUuid", machineUuid);
        values.put("machineid", machineId);
        values.put("tagUUID", rawTag);
        values.put("photodata", photoData);
        values.put("usesGap", usesGap);
        values.put("usesChocks", usesChocks);
        values.put("toleranceIndex", toleranceIndex);
        values.put("tolerancerpm", toleranceRpm);
        values.put("acceptableoffsettolerance", acceptableOffsetTolerance);
        values.put("acceptableangletolerance", acceptableAngleTolerance);
        values.put("excellentoffsettolerance", excellentOffsetTolerance);
        values.put("excellentangletolerance", excellentAngleTolerance);
        values.put("couplingdiameter", couplingDiameter);
        values.put("lengthSUToC", lengthSToC);
        values.put("lengthCToMU", lengthCToM);
        // Stores the sum again, reversing the subtraction in the cursor constructor: 0.2 plus 0.3
        // writes 0.5.
        values.put("lengthCToMF1", lengthCToM + lengthMToF1);
        values.put("lengthMF1ToMF2", lengthF1ToF2);
        values.put("thermalgrowthverticaloffset", thermalGrowthVerticalOffset);
        values.put("thermalgrowthverticalangle", thermalGrowthVerticalAngle);
        values.put("thermalgrowthhorizontaloffset", thermalGrowthHorizontalOffset);
        values.put("thermalgrowthhorizontalangle", thermalGrowthHorizontalAngle);
        // The only calculator value written to the row.
        values.put("ndes_low_temperature", ndeSLowTemp);
        return values;
    }

    /**
     * Must read in exactly the order writeToParcel writes: four strings, three flags and the index
     * as ints, the tolerance rpm, one double array, then the two materials and the two report ids.
     */
    private void readFromParcel(Parcel p) {
        machineUuid = p.readString();
        machineId = p.readString();
        rawTag = p.readString();
        photoData = p.readString();
        usesGap = p.readInt() != 0;
        usesChocks = p.readInt() != 0;
        softFootCheckPerformed = p.readInt() != 0;
        toleranceIndex = p.readInt();
        toleranceRpm = p.readString();
        // createDoubleArray reads back the 33 values written as one array. i walks them in the
        // written order, and the last read does not advance i because nothing follows.
        double[] d = p.createDoubleArray();
        int i = 0;
        acceptableOffsetTolerance = d[i++]; acceptableAngleTolerance = d[i++];
        excellentOffsetTolerance = d[i++]; excellentAngleTolerance = d[i++];
        couplingDiameter = d[i++];
        lengthSToC = d[i++]; lengthCToM = d[i++]; lengthMToF1 = d[i++]; lengthF1ToF2 = d[i++];
        thermalGrowthVerticalOffset = d[i++]; thermalGrowthVerticalAngle = d[i++];
        thermalGrowthHorizontalOffset = d[i++]; thermalGrowthHorizontalAngle = d[i++];
        ndeSHighTemp = d[i++]; deSHighTemp = d[i++]; deMHighTemp = d[i++]; ndeMHighTemp = d[i++];
        ndeSLowTemp = d[i++]; deSLowTemp = d[i++]; deMLowTemp = d[i++]; ndeMLowTemp = d[i++];
        ndesVertical = d[i++]; desVertical = d[i++]; demVertical = d[i++]; ndemVertical = d[i++];
        ndesHorizontal = d[i++]; desHorizontal = d[i++]; demHorizontal = d[i++]; ndemHorizontal = d[i++];
        heightS = d[i++]; heightM = d[i++]; lengthSf1ToSf2 = d[i++]; lengthStoM = d[i];
        materialS = p.readString();
        materialM = p.readString();
        hotReportId = p.readLong();
        coldReportId = p.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(machineUuid);
        dest.writeString(machineId);
        dest.writeString(rawTag);
        dest.writeString(photoData);
        // Flags are written as 1 or 0 and read back by comparing with 0.
        dest.writeInt(usesGap ? 1 : 0);
        dest.writeInt(usesChocks ? 1 : 0);
        dest.writeInt(softFootCheckPerformed ? 1 : 0);
        dest.writeInt(toleranceIndex);
        dest.writeString(toleranceRpm);
        // same order as readFromParcel
        dest.writeDoubleArray(new double[] {
                acceptableOffsetTolerance, acceptableAngleTolerance,
                excellentOffsetTolerance, excellentAngleTolerance,
                couplingDiameter,
                lengthSToC, lengthCToM, lengthMToF1, lengthF1ToF2,
                thermalGrowthVerticalOffset, thermalGrowthVerticalAngle,
                thermalGrowthHorizontalOffset, thermalGrowthHorizontalAngle,
                ndeSHighTemp, deSHighTemp, deMHighTemp, ndeMHighTemp,
                ndeSLowTemp, deSLowTemp, deMLowTemp, ndeMLowTemp,
                ndesVertical, desVertical, demVertical, ndemVertical,
                ndesHorizontal, desHorizontal, demHorizontal, ndemHorizontal,
                heightS, heightM, lengthSf1ToSf2, lengthStoM});
        // The two strings and two longs after the array are read back in this same order.
        dest.writeString(materialS);
        dest.writeString(materialM);
        dest.writeLong(hotReportId);
        dest.writeLong(coldReportId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // GETTER / SETTER
    public String getMachineUuid() { return machineUuid; }
    public void setMachineUuid(String machineUuid) { this.machineUuid = machineUuid; }
    public String getMachineId() { return machineId; }
    public void setMachineId(String machineId) { this.machineId = machineId; }
    public String getRawTag() { return rawTag; }
    public void setRawTag(String rawTag) { this.rawTag = rawTag; }
    public String getPhotoData() { return photoData; }
    public void setPhotoData(String photoData) { this.photoData = photoData; }
    /**
     * The getter and setter share the name usesGap and differ only by the parameter, as with
     * usesChocks.
     */
    public boolean usesGap() { return usesGap; }
    public void usesGap(boolean usesGap) { this.usesGap = usesGap; }
    public boolean usesChocks() { return usesChocks; }
    public void usesChocks(boolean usesChocks) { this.usesChocks = usesChocks; }
    public boolean isSoftFootCheckPerformed() { return softFootCheckPerformed; }
    public void setSoftFootCheckPerformed(boolean performed) { softFootCheckPerformed = performed; }
    public int getToleranceIndex() { return toleranceIndex; }
    public void setToleranceIndex(int toleranceIndex) { this.toleranceIndex = toleranceIndex; }
    public String getToleranceRpm() { return toleranceRpm; }
    public void setToleranceRpm(String toleranceRpm) { this.toleranceRpm = toleranceRpm; }
    public double getAcceptableOffsetTolerance() { return acceptableOffsetTolerance; }
    public void setAcceptableOffsetTolerance(double value) { acceptableOffsetTolerance = value; }
    public double getAcceptableAngleTolerance() { return acceptableAngleTolerance; }
    public void setAcceptableAngleTolerance(double value) { acceptableAngleTolerance = value; }
    public double getExcellentOffsetTolerance() { return excellentOffsetTolerance; }
    public void setExcellentOffsetTolerance(double value) { excellentOffsetTolerance = value; }
    public double getExcellentAngleTolerance() { return excellentAngleTolerance; }
    public void setExcellentAngleTolerance(double value) { excellentAngleTolerance = value; }
    public double getCouplingDiameter() { return couplingDiameter; }
    public void setCouplingDiameter(double couplingDiameter) { this.couplingDiameter = couplingDiameter; }
    public double getLengthSToC() { return lengthSToC; }
    public void setLengthSToC(double lengthSToC) { this.lengthSToC = lengthSToC; }
    public double getLengthCToM() { return lengthCToM; }
    public void setLengthCToM(double lengthCToM) { this.lengthCToM = lengthCToM; }
    public double getLengthMToF1() { return lengthMToF1; }
    public void setLengthMToF1(double lengthMToF1) { this.lengthMToF1 = lengthMToF1; }
    public double getLengthF1ToF2() { return lengthF1ToF2; }
    public void setLengthF1ToF2(double lengthF1ToF2) { this.lengthF1ToF2 = lengthF1ToF2; }
    public double getThermalGrowthVerticalOffset() { return thermalGrowthVerticalOffset; }
    public void setThermalGrowthVerticalOffset(double value) { thermalGrowthVerticalOffset = value; }
    public double getThermalGrowthVerticalAngle() { return thermalGrowthVerticalAngle; }
    public void setThermalGrowthVerticalAngle(double value) { thermalGrowthVerticalAngle = value; }
    public double getThermalGrowthHorizontalOffset() { return thermalGrowthHorizontalOffset; }
    public void setThermalGrowthHorizontalOffset(double value) { thermalGrowthHorizontalOffset = value; }
    public double getThermalGrowthHorizontalAngle() { return thermalGrowthHorizontalAngle; }
    public void setThermalGrowthHorizontalAngle(double value) { thermalGrowthHorizontalAngle = value; }
    /**
     * These calculator setters have no getters here; their values leave the object only through
     * the parcel.
     */
    public void setNdeSHighTemp(double value) { ndeSHighTemp = value; }
    public void setDeSHighTemp(double value) { deSHighTemp = value; }
    public void setDeMHighTemp(double value) { deMHighTemp = value; }
    public void setNdeMHighTemp(double value) { ndeMHighTemp = value; }
    public void setNdeSLowTemp(double value) { ndeSLowTemp = value; }
    public void setDeSLowTemp(double value) { deSLowTemp = value; }
    public void setDeMLowTemp(double value) { deMLowTemp = value; }
    public void setNdeMLowTemp(double value) { ndeMLowTemp = value; }
    public void setNdesVertical(double value) { ndesVertical = value; }
    public void setDesVertical(double value) { desVertical = value; }
    public void setDemVertical(double value) { demVertical = value; }
    public void setNdemVertical(double value) { ndemVertical = value; }
    public void setNdesHorizontal(double value) { ndesHorizontal = value; }
    public void setDesHorizontal(double value) { desHorizontal = value; }
    public void setDemHorizontal(double value) { demHorizontal = value; }
    public void setNdemHorizontal(double value) { ndemHorizontal = value; }
    public void setMaterialS(String materialS) { this.materialS = materialS; }
    public void setMaterialM(String materialM) { this.materialM = materialM; }
    public void setHeightS(double heightS) { this.heightS = heightS; }
    public void setHeightM(double heightM) { this.heightM = heightM; }
    public void setLengthSf1ToSf2(double value) { lengthSf1ToSf2 = value; }
    public void setLengthStoM(double lengthStoM) { this.lengthStoM = lengthStoM; }
    public void setHotReportId(long hotReportId) { this.hotReportId = hotReportId; }
    public void setColdReportId(long coldReportId) { this.coldReportId = coldReportId; }
}
