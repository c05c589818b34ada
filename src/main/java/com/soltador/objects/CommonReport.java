/*
 * Holds a measurement report and converts it to and from a measurement_details row and an Android
 * Parcel, leaving the machine to the subclass through the abstract getMachine and setMachine. A
 * new report gets the current date and is marked unread. A cursor row is read column by column,
 * with missing or null columns giving null or zero. getValues builds the row to write, while
 * writeToParcel and the Parcel constructor must keep one field order. The as-found and
 * as-corrected results travel only as ids in the row but as whole objects in the parcel.
 */
package com.soltador.objects;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.soltador.utilities.ValueFormatter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A measurement report: name, notes, dates, company, sensor serials, the as-found and
 * as-corrected results and the extra photos. The machine is kept by the subclass. It is stored as
 * a measurement_details row; dates are stored as milliseconds.
 */
public abstract class CommonReport<M extends Machine> extends Report {

    private long id;
    private String name;
    private String notes;
    private Date date;
    private boolean unread;
    /**
     * Stays SYSTEM_DEFAULT when a cursor row has no displayunit value.
     */
    private ValueFormatter.DisplayUnit displayUnit = ValueFormatter.DisplayUnit.SYSTEM_DEFAULT;
    private boolean usesGap;
    private Company company;
    private String serialDeviceUnitS;
    private String serialDeviceUnitM;
    /**
     * Ids of the as-found and as-corrected result rows. 0 means none and is written to the row as
     * SQL null.
     */
    private long asFoundId;
    private long asCorrectedId;
    private IMeasurementResult resultAsFound;
    private IMeasurementResult resultAsCorrected;
    private String signatureFile;
    private Date signatureDate;
    /**
     * Final and handed out as the same list by getExtraPhotos, so callers add to it or remove from
     * it directly. Entries may be null and keep their place through a parcel.
     */
    private final List<ReportPicture> extraPhotos = new ArrayList<>();

    protected CommonReport() {
    }

    /**
     * Dates the report now and marks it unread.
     */
    protected CommonReport(Company company, M machine) {
        setCompany(company);
        setMachine(machine);
        setDate(new Date());
        setUnread(true);
    }

    protected CommonReport(Cursor cursor) {
        // Unlike the other columns, _id is read without the missing-or-null fallback, so the
        // cursor has to include it.
        id = cursor.getLong(cursor.getColumnIndex("_id"));
        name = getString(cursor, "name");
        notes = getString(cursor, "notes");
        date = getDate(cursor, "date");
        unread = getLong(cursor, "unread") != 0;
        // The stored text must be the name of a DisplayUnit constant, since valueOf throws
        // IllegalArgumentException for any other text.
        String unit = getString(cursor, "displayunit");
        if (unit != null) {
            displayUnit = ValueFormatter.DisplayUnit.valueOf(unit);
        }
        usesGap = getLong(cursor, "usesgap") != 0;
        // A Company is built even when all three columns are null.
        company = new Company(getString(cursor, "company"), getString(cursor, "operator"),
                getString(cursor, "logofilename"));
        serialDeviceUnitS = getString(cursor, "serialdeviceunits");
        serialDeviceUnitM = getString(cursor, "serialdeviceunitm");
        // Only the result ids come from the row; resultAsFound and resultAsCorrected stay null
        // here.
        asFoundId = getLong(cursor, "resultasfound");
        asCorrectedId = getLong(cursor, "resultascorrected");
        signatureFile = getString(cursor, "signaturedata");
        signatureDate = getDate(cursor, "signaturedate");
    }

    /**
     * Reads in exactly the order writeToParcel writes, so a field added to one must be added at
     * the same place in the other.
     */
    protected CommonReport(Parcel p) {
        id = p.readLong();
        name = p.readString();
        notes = p.readString();
        date = readDate(p);
        unread = p.readInt() != 0;
        displayUnit = ValueFormatter.DisplayUnit.valueOf(p.readString());
        usesGap = p.readInt() != 0;
        company = new Company(p.readString(), p.readString(), p.readString());
        serialDeviceUnitS = p.readString();
        serialDeviceUnitM = p.readString();
        asFoundId = p.readLong();
        asCorrectedId = p.readLong();
        resultAsFound = p.readParcelable(CommonReport.class.getClassLoader());
        resultAsCorrected = p.readParcelable(CommonReport.class.getClassLoader());
        signatureFile = p.readString();
        signatureDate = readDate(p);
        // The count comes first. Each entry then starts with a flag: 0 for a null entry, otherwise
        // 1 followed by id, photo data and photo index. For example, count 2 with flags 1 then 0
        // gives one picture followed by one null.
        for (int i = p.readInt(); i > 0; i--) {
            extraPhotos.add(p.readInt() == 0 ? null
                    : new ReportPicture(p.readLong(), p.readString(), p.readInt()));
        }
    }

    /**
     * Returns null when the column is missing (index -1) or holds SQL null. getLong and getDate
     * below follow the same rule, giving 0 and null.
     */
    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index > -1 && !cursor.isNull(index) ? cursor.getString(index) : null;
    }

    private static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index > -1 && !cursor.isNull(index) ? cursor.getLong(index) : 0;
    }

    private static Date getDate(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index > -1 && !cursor.isNull(index) ? new Date(cursor.getLong(index)) : null;
    }

    /**
     * Long.MIN_VALUE is what writeDate writes for a null date, and here it turns back into null.
     */
    private static Date readDate(Parcel p) {
        long time = p.readLong();
        return time == Long.MIN_VALUE ? null : new Date(time);
    }

    private static void writeDate(Parcel p, Date date) {
        p.writeLong(date == null ? Long.MIN_VALUE : date.getTime());
    }

    /**
     * The report's own measurement_details columns; the subclass adds the machine's.
     */
    protected ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("notes", notes);
        // Dates are stored as epoch milliseconds, the same value getDate turns back into a Date.
        values.put("date", date == null ? null : date.getTime());
        // Booleans go in as ContentValues booleans; the cursor constructor reads them back as a
        // long compared with 0.
        values.put("unread", unread);
        values.put("displayunit", displayUnit.name());
        values.put("usesgap", usesGap);
        values.put("company", company == null ? null : company.getCompany());
        values.put("operator", company == null ? null : company.getOperator());
        values.put("logofilename", company == null ? null : company.getLogoFilename());
        values.put("serialdeviceunits", serialDeviceUnitS);
        values.put("serialdeviceunitm", serialDeviceUnitM);
        // A 0 id becomes SQL null, and getLong turns that null back into 0, so an unset result
        // survives a write and read.
        values.put("resultasfound", asFoundId == 0 ? null : asFoundId);
        values.put("resultascorrected", asCorrectedId == 0 ? null : asCorrectedId);
        values.put("signaturedata", signatureFile);
        values.put("signaturedate", signatureDate == null ? null : signatureDate.getTime());
        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        p.writeLong(id);
        p.writeString(name);
        p.writeString(notes);
        writeDate(p, date);
        p.writeInt(unread ? 1 : 0);
        p.writeString(displayUnit.name());
        p.writeInt(usesGap ? 1 : 0);
        p.writeString(company == null ? null : company.getCompany());
        p.writeString(company == null ? null : company.getOperator());
        p.writeString(company == null ? null : company.getLogoFilename());
        p.writeString(serialDeviceUnitS);
        p.writeString(serialDeviceUnitM);
        p.writeLong(asFoundId);
        p.writeLong(asCorrectedId);
        // Each result is cast to Parcelable, so any IMeasurementResult set on a report must also
        // implement Parcelable or be null.
        p.writeParcelable((Parcelable) resultAsFound, flags);
        p.writeParcelable((Parcelable) resultAsCorrected, flags);
        p.writeString(signatureFile);
        writeDate(p, signatureDate);
        // The size comes first, then a presence flag per entry, matching the loop in the Parcel
        // constructor.
        p.writeInt(extraPhotos.size());
        for (ReportPicture picture : extraPhotos) {
            p.writeInt(picture == null ? 0 : 1);
            if (picture != null) {
                p.writeLong(picture.getId());
                p.writeString(picture.getPhotoData());
                p.writeInt(picture.getPhotoIndex());
            }
        }
    }

    public abstract M getMachine();

    public abstract void setMachine(M machine);

    public abstract boolean shouldWeModifyDb();

    public abstract boolean shouldWeUseInsert();

    // GETTER / SETTER
    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getName() { return name; }
    protected void setName(String name) { this.name = name; }
    public String getNotes() { return notes; }
    protected void setNotes(String notes) { this.notes = notes; }
    public Date getDate() { return date; }
    protected void setDate(Date date) { this.date = date; }
    protected void setUnread(boolean unread) { this.unread = unread; }
    public ValueFormatter.DisplayUnit getDisplayUnit() { return displayUnit; }
    protected void setDisplayUnit(ValueFormatter.DisplayUnit displayUnit) { this.displayUnit = displayUnit; }
    public boolean isUsesGap() { return usesGap; }
    protected void setUsesGap(boolean usesGap) { this.usesGap = usesGap; }
    public Company getCompany() { return company; }
    protected void setCompany(Company company) { this.company = company; }
    public String getSerialDeviceUnitS() { return serialDeviceUnitS; }
    public void setSerialDeviceUnitS(String serial) { serialDeviceUnitS = serial; }
    public String getSerialDeviceUnitM() { return serialDeviceUnitM; }
    public void setSerialDeviceUnitM(String serial) { serialDeviceUnitM = serial; }
    public long getAsFoundId() { return asFoundId; }
    public void setAsFoundId(long asFoundId) { this.asFoundId = asFoundId; }
    public long getAsCorrectedId() { return asCorrectedId; }
    public void setAsCorrectedId(long asCorrectedId) { this.asCorrectedId = asCorrectedId; }
    public IMeasurementResult getResultAsFound() { return resultAsFound; }
    public void setResultAsFound(IMeasurementResult result) { resultAsFound = result; }
    public IMeasurementResult getResultAsCorrected() { return resultAsCorrected; }
    public void setResultAsCorrected(IMeasurementResult result) { resultAsCorrected = result; }
    public String getSignatureFile() { return signatureFile; }
    public Date getSignatureDate() { return signatureDate; }
    public List<ReportPicture> getExtraPhotos() { return extraPhotos; }
}
