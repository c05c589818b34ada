/*
 * Builds report pages by inflating R.layout.report and filling it through
 * ReportFragmentHelper.attachReportData. Each ShaftReport is read from a one-row MatrixCursor:
 * metric unit, a 0.2 m coupling, offset tolerance 0.0001 and angle tolerance 0.001, with usesgap
 * chosen per test. Results are set on the report before the page is built, and the checks read
 * back the text, text colour and images of the page's views.
 */
package com.soltador.shaftalignment.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.soltador.objects.ReportPicture;
import com.soltador.shaftalignment.R;
import com.soltador.shaftalignment.objects.ShaftMeasurementResult;
import com.soltador.shaftalignment.objects.ShaftReport;
import com.soltador.utilities.ImageHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The rules of the report page: gap or angle columns, tolerance colours, the extra photo grid. */
@RunWith(RobolectricTestRunner.class)
public class ReportFragmentHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void gapModeShowsGapsAcrossTheCouplingAndAngleModeShowsAngles() {
        // With usesgap 1 the angle columns are headed Gap and show the angle times the coupling
        // diameter, and the diameter itself is shown.
        ShaftReport gapReport = report(1);
        gapReport.getMachine().setThermalGrowthVerticalAngle(0.001);
        View gap = attach(gapReport, 0.002);
        assertEquals("Gap (mm)", text(gap, R.id.angle_title_as_found));
        assertEquals("Gap (mm)", text(gap, R.id.report_thermal_angle));
        // the target angle under the gap heading is a gap too: 0.001 x 200 mm
        assertEquals("0.20", text(gap, R.id.thermal_vertical_angle_value));
        // 0.002 over a 0.2 m coupling opens 0.4 mm
        assertEquals("0.40", text(gap, R.id.angle_vert_as_found));
        assertEquals(View.VISIBLE, gap.findViewById(R.id.coupling_diameter).getVisibility());
        assertEquals("Ø 200", text(gap, R.id.coupling_diameter));
        // the one-step page (the stored thumbnail) shows the target values in the report's unit too
        View oneStep = new ReportFragmentHelper().createReportView(context, gapReport, new FrameLayout(context));
        assertEquals("0.20", text(oneStep, R.id.thermal_vertical_angle_value));

        View angle = attach(report(0), 0.002);
        // With usesgap 0 the angle is shown per 100 mm: 0.002 × 100 mm = 0.20, and the coupling
        // diameter is hidden.
        assertEquals("Angle (mm/100mm)", text(angle, R.id.angle_title_as_found));
        assertEquals("Angle (mm/100mm)", text(angle, R.id.angle_title_as_corrected));
        assertEquals("0.20", text(angle, R.id.angle_vert_as_found));
        assertEquals(View.GONE, angle.findViewById(R.id.coupling_diameter).getVisibility());
    }

    @Test
    public void valuesBelowTheirToleranceAreGreenAndTheOthersRed() {
        ShaftReport report = report(0);
        ShaftMeasurementResult asFound = result(0.0005);
        // Offsets are compared by size: |−0.00005| is below the 0.0001 tolerance, so green.
        asFound.setVerticalOffset(-0.00005);
        asFound.setHorizontalOffset(0.0001); // at the tolerance: out
        report.setResultAsFound(asFound);
        report.setResultAsCorrected(result(0.0005));
        View page = page(report);

        int green = context.getColor(R.color.green_mid);
        int red = context.getColor(R.color.red);
        assertEquals(green, colour(page, R.id.offset_vert_as_found));
        assertEquals(red, colour(page, R.id.offset_hor_as_found));
        // The angle 0.0005 is below the 0.001 tolerance.
        assertEquals(green, colour(page, R.id.angle_vert_as_found));
        // A section title turns red when any of its values is out. As found has its horizontal
        // offset at the tolerance. As corrected has only zero offsets and a 0.0005 angle, so it
        // stays green.
        assertEquals(red, colour(page, R.id.as_found_title));
        assertEquals(green, colour(page, R.id.as_corrected_title));
        assertEquals(green, colour(page, R.id.angle_hor_as_corrected));
    }

    /**
     * Six null slots are added so that index 4 exists before it is set.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as the app starts: photo files are decoded for real
    public void anExtraPhotoGoesToTheCellOfItsIndex() {
        String file = ImageHelper.generateFullPath(context, "extra.png");
        ImageHelper.storeImage(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), file);
        ShaftReport report = report(0);
        for (int i = 0; i < 6; i++) {
            report.getExtraPhotos().add(null);
        }
        report.getExtraPhotos().set(4, new ReportPicture(1, file, 4));
        View page = page(report);

        assertEquals(View.VISIBLE, page.findViewById(R.id.report_extra_photos_page).getVisibility());
        TableLayout table = page.findViewById(R.id.report_extra_photos);
        for (int i = 0; i < 6; i++) {
            // Three cells per row: slot i sits in row i / 3, column i % 3, so slot 4 is in row 1,
            // column 1.
            ImageView cell = (ImageView) ((TableRow) table.getChildAt(i / 3)).getChildAt(i % 3);
            Bitmap shown = cell.getDrawable() == null ? null : ((BitmapDrawable) cell.getDrawable()).getBitmap();
            if (i == 4) {
                assertNotNull(shown);
            } else {
                assertNull(shown);
            }
        }

        // a photo whose file is gone leaves the page hidden
        report.getExtraPhotos().set(4, new ReportPicture(1, file + ".gone", 4));
        // With its only photo missing, the extra photos page is GONE.
        assertEquals(View.GONE, page(report).findViewById(R.id.report_extra_photos_page).getVisibility());
    }

    /**
     * Sets only the vertical angle of the as-found result; every other result value keeps its
     * default.
     */
    private View attach(ShaftReport report, double verticalAngle) {
        report.setResultAsFound(result(verticalAngle));
        return page(report);
    }

    private View page(ShaftReport report) {
        // A null parent inflates the layout detached; attachReportData fills it in place.
        View page = View.inflate(context, R.layout.report, null);
        new ReportFragmentHelper().attachReportData(page, report);
        return page;
    }

    private static ShaftReport report(int usesGap) {
        MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "date", "displayunit", "usesgap",
                "couplingdiameter", "acceptableoffsettolerance", "acceptableangletolerance"});
        // Only usesgap varies between reports; the unit, coupling and tolerances are the same in
        // every test.
        cursor.addRow(new Object[] {1, 1700000000000L, "METRIC", usesGap, 0.2, 0.0001, 0.001});
        cursor.moveToFirst();
        return new ShaftReport(cursor);
    }

    private static ShaftMeasurementResult result(double verticalAngle) {
        ShaftMeasurementResult result = new ShaftMeasurementResult();
        result.setVerticalAngle(verticalAngle);
        return result;
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static int colour(View page, int id) {
        return ((TextView) page.findViewById(id)).getCurrentTextColor();
    }
}
