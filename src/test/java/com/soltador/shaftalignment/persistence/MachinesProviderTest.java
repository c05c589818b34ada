/*
 * Exercises MachinesProvider through the application's ContentResolver under Robolectric: machines
 * are inserted from ShaftMachine values, read back through an item URI built from the uuid the
 * insert returned, listed, searched, updated and deleted. machine builds one fixture per id,
 * insert returns the new row's last path segment, and insertReport adds a report row tied to a
 * machine uuid through ReportsProvider so that report counts can be checked. Deletions are checked
 * both through the provider and by reading the machines table directly with ShaftDbHelper.
 */
package com.soltador.shaftalignment.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.soltador.shaftalignment.objects.ShaftMachine;
import com.soltador.shaftalignment.persistence.contract.MachineLibraryContract;
import com.soltador.shaftalignment.persistence.helper.ShaftDbHelper;
import com.soltador.shaftalignment.persistence.providers.machines.MachinesProvider;
import com.soltador.shaftalignment.persistence.providers.reports.ReportsProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class MachinesProviderTest {

    private ContentResolver resolver;

    @Before
    public void setUp() {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    private ShaftMachine machine(String machineId) {
        // Sets every field the tests read back; only the machine id varies between calls.
        ShaftMachine machine = new ShaftMachine();
        machine.setMachineId(machineId);
        machine.setLengthSToC(0.1);
        machine.setLengthCToM(0.2);
        machine.setLengthMToF1(0.3);
        machine.setLengthF1ToF2(0.4);
        machine.setCouplingDiameter(0.114);
        machine.setAcceptableOffsetTolerance(0.00013);
        machine.setAcceptableAngleTolerance(0.001);
        machine.setToleranceRpm("0000-1000");
        machine.setThermalGrowthVerticalOffset(0.00005);
        machine.usesGap(true);
        return machine;
    }

    private String insert(String machineId) {
        // The returned URI's last segment is the uuid the provider assigned; a null URI would
        // throw NullPointerException here.
        return resolver.insert(MachinesProvider.MACHINES_URI, machine(machineId).getValues())
                .getLastPathSegment();
    }

    private Cursor item(String uuid) {
        return resolver.query(Uri.withAppendedPath(MachinesProvider.MACHINES_URI, uuid),
                MachineLibraryContract.ALL_COLUMNS, null, null, null);
    }

    private void insertReport(String uuid) {
        // Only machineUuid is set; the row counts toward that machine's number_of_reports.
        ContentValues values = new ContentValues();
        values.put("machineUuid", uuid);
        resolver.insert(ReportsProvider.REPORTS_URI, values);
    }

    @Test
    public void insertedMachineComesBackUnderItsNewUuid() {
        String uuid = insert("P-1");
        // Parsing and printing through UUID.fromString gives back the same string only for a
        // canonical uuid.
        assertEquals(uuid, UUID.fromString(uuid).toString());

        Cursor cursor = item(uuid);
        assertTrue(cursor.moveToFirst());
        // the machines row keeps the coupling to first foot sum
        assertEquals(0.5, cursor.getDouble(cursor.getColumnIndex("lengthCToMF1")), 1e-9);
        ShaftMachine machine = new ShaftMachine(cursor);
        assertEquals(uuid, machine.getMachineUuid());
        assertEquals("P-1", machine.getMachineId());
        assertEquals(0.1, machine.getLengthSToC(), 1e-9);
        assertEquals(0.2, machine.getLengthCToM(), 1e-9);
        assertEquals(0.3, machine.getLengthMToF1(), 1e-9);
        assertEquals(0.4, machine.getLengthF1ToF2(), 1e-9);
        assertEquals(0.00013, machine.getAcceptableOffsetTolerance(), 1e-12);
        assertEquals("0000-1000", machine.getToleranceRpm());
        assertEquals(0.00005, machine.getThermalGrowthVerticalOffset(), 1e-12);
        assertTrue(machine.usesGap());
        // The fixture never sets this column, yet the stored row reads 293.0.
        assertEquals(293.0, cursor.getDouble(cursor.getColumnIndex("ndes_low_temperature")), 0);
        cursor.close();

        // a second machine under the same uuid is not stored, and no URI says it was
        ContentValues twin = machine("P-2").getValues();
        // Same values as a new machine, with only the uuid forced to the existing one.
        twin.put("machineUuid", uuid);
        assertNull(resolver.insert(MachinesProvider.MACHINES_URI, twin));
    }

    @Test
    public void listHidesDeletedMachinesAndCountsOnlyUndeletedReports() {
        String kept = insert("A");
        String deleted = insert("B");
        // Two reports for kept and one for deleted.
        insertReport(kept);
        insertReport(kept);
        insertReport(deleted);
        // Sorted by _id, the first row is the first report inserted, one of kept's two.
        Cursor reports = resolver.query(ReportsProvider.REPORTS_URI, new String[] {"_id"}, null, null, "_id");
        reports.moveToFirst();
        long firstReport = reports.getLong(0);
        reports.close();
        resolver.delete(ContentUris.withAppendedId(ReportsProvider.REPORTS_URI, firstReport),
                "_id = ?", new String[] {Long.toString(firstReport)});

        // Deleting by the uuid URI reports one affected row even though the row stays in the
        // table.
        assertEquals(1, resolver.delete(Uri.withAppendedPath(MachinesProvider.MACHINES_URI, deleted), null, null));

        Cursor cursor = resolver.query(MachinesProvider.MACHINES_URI, MachineLibraryContract.ALL_COLUMNS, null, null, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals(kept, cursor.getString(cursor.getColumnIndex("machineUuid")));
        // kept's two reports minus the one deleted above.
        assertEquals(1, cursor.getInt(cursor.getColumnIndex("number_of_reports")));
        cursor.close();

        // the deleted machine is hidden from its item URI but stays in the table, marked
        Cursor hidden = item(deleted);
        assertFalse(hidden.moveToFirst());
        hidden.close();
        // A separate ShaftDbHelper reads the table past the provider; a positive deleted_at is the
        // mark.
        ShaftDbHelper helper = new ShaftDbHelper(RuntimeEnvironment.getApplication());
        Cursor raw = helper.getReadableDatabase().rawQuery(
                "SELECT deleted_at FROM machines WHERE machineUuid = ?", new String[] {deleted});
        assertTrue(raw.moveToFirst());
        assertTrue(raw.getLong(0) > 0);
        raw.close();
        helper.close();
    }

    @Test
    public void searchByMachineIdMatchesPartOfTheIdInOrder() {
        insert("pump-3");
        insert("Fan-2");
        insert("Pump-1");
        // Each insert gets its own uuid, so the two Pump-1 machines are two rows.
        insert("Pump-1");

        // the machine list's search query; two machines with one id are two rows
        Cursor cursor = resolver.query(MachinesProvider.MACHINES_URI,
                new String[] {"_id", "machineid", "machineUuid"},
                "machines.machineid LIKE ? ", new String[] {"%ump%"}, "machineid ASC");
        // Fan-2 has no "ump"; the three matches come back by machineid ascending, both Pump-1 rows
        // first.
        assertEquals(3, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("Pump-1", cursor.getString(1));
        cursor.moveToNext();
        assertEquals("Pump-1", cursor.getString(1));
        cursor.moveToNext();
        assertEquals("pump-3", cursor.getString(1));
        cursor.close();
    }

    @Test
    public void updateByUuidCannotChangeCreatedAtOrUuid() {
        String uuid = insert("A");
        Cursor before = item(uuid);
        before.moveToFirst();
        long createdAt = before.getLong(before.getColumnIndex("created_at"));
        before.close();

        ContentValues values = new ContentValues();
        // Allowed changes to machineid and lengthSUToC mixed with created_at and machineUuid,
        // which the provider must keep.
        values.put("machineid", "B");
        values.put("lengthSUToC", 0.7);
        values.put("created_at", 5L);
        values.put("machineUuid", "other");
        assertEquals(1, resolver.update(Uri.withAppendedPath(MachinesProvider.MACHINES_URI, uuid), values, null, null));

        Cursor after = item(uuid);
        // item(uuid) still finds the row, so machineUuid did not become "other".
        assertTrue(after.moveToFirst());
        assertEquals("B", after.getString(after.getColumnIndex("machineid")));
        assertEquals(createdAt, after.getLong(after.getColumnIndex("created_at")));
        assertFalse(after.isNull(after.getColumnIndex("updated_at")));
        // The lengthSUToC column is what ShaftMachine reads back as getLengthSToC.
        assertEquals(0.7, new ShaftMachine(after).getLengthSToC(), 1e-9);
        after.close();
    }
}
