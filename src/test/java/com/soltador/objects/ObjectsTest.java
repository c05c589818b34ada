/*
 * Checks that a shaft report passes through a Parcel with its id, values, as-found result and
 * extra photos, including a null photo slot. It also checks that a machine copied from the
 * parcelled report has the same values as the original. A second test traces the foot corrections
 * that follow from a result's offset and angle and the machine's lengths.
 */
package com.soltador.objects;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.soltador.shaftalignment.objects.ShaftMachine;
import com.soltador.shaftalignment.objects.ShaftMeasurementResult;
import com.soltador.shaftalignment.objects.ShaftReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObjectsTest {

    @Test
    public void reportSurvivesAParcelWithItsMachineResultsAndPhotos() {
        ShaftReport report = ShaftReport.setupFakeMeasurementsWithManagedObjectContext();
        report.setId(7);
        report.getMachine().setThermalGrowthHorizontalAngle(0.0001);
        ShaftMeasurementResult asFound = new ShaftMeasurementResult();
        asFound.setVerticalOffset(0.0002);
        report.setResultAsFound(asFound);
        // A null entry before a real picture checks that empty slots stay in place, so the photo
        // at index 1 keeps its position.
        report.getExtraPhotos().add(null);
        report.getExtraPhotos().add(new ReportPicture(3, "b.jpg", 1));

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(report, 0);
        parcel.setDataPosition(0);
        ShaftReport copy = parcel.readParcelable(ShaftReport.class.getClassLoader());
        // The parcel is recycled only after the copy has been read.
        parcel.recycle();

        assertEquals(7, copy.getId());
        assertEquals(report.getValues(), copy.getValues());
        assertEquals(0.0002, ((ShaftMeasurementResult) copy.getResultAsFound()).getVerticalOffset(), 0);
        assertEquals(null, copy.getExtraPhotos().get(0));
        assertEquals("b.jpg", copy.getExtraPhotos().get(1).getPhotoData());
        // the copy of a machine keeps the values the target calculators set
        assertEquals(report.getMachine().getValues(), new ShaftMachine(copy.getMachine()).getValues());
    }

    @Test
    public void feetValuesFollowTheAngleFromTheCoupling() {
        ShaftMachine machine = new ShaftMachine();
        machine.setLengthCToM(0.1);
        machine.setLengthMToF1(0.2);
        machine.setLengthF1ToF2(0.3);
        ShaftMeasurementResult result = new ShaftMeasurementResult();
        result.setVerticalOffset(0.0001);
        result.setVerticalAngle(0.001);
        result.setHorizontalOffset(-0.0002);
        result.setHorizontalAngle(-0.002);

        // Each foot is the offset plus the angle times its distance from the coupling: front
        // 0.0001 + 0.001·(0.1 + 0.2) = 0.0004, rear adds 0.3 more for 0.0007; horizontally −0.0002
        // − 0.002·0.3 = −0.0008 and −0.0014.
        assertEquals(0.0004, result.getVerticalFrontFoot(machine), 1e-12);
        assertEquals(0.0007, result.getVerticalRearFoot(machine), 1e-12);
        assertEquals(-0.0008, result.getHorizontalFrontFoot(machine), 1e-12);
        assertEquals(-0.0014, result.getHorizontalRearFoot(machine), 1e-12);
    }
}
