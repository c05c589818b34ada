/*
 * Fills the shaft-alignment report layout (R.layout.report) with the data of one ShaftReport:
 * header text, tolerances, thermal growth terms, the as-found and as-corrected result tables,
 * images, and an extra-photos page. There are two routes. The two-argument createReportView
 * inflates the layout asynchronously and hands the bare view to the inherited listener, and
 * attachReportData fills such a view separately. The three-argument createReportView inflates
 * synchronously, fills most fields itself and ends with updateReportValues. Both routes share
 * setupResultAsFound, setupResultAsCorrected and applyFont, and all unit conversion goes through
 * the ValueFormatter singleton using the report's own display unit. attachReportData also writes
 * the machine UUID into the static GlobalValues.reportMachineUUID, so that field holds the machine
 * of the last report bound.
 */
package com.soltador.shaftalignment.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;

import com.soltador.GlobalValues;
import com.soltador.common.helper.CommonReportFragmentHelper;
import com.soltador.objects.IMeasurementResult;
import com.soltador.objects.ReportPicture;
import com.soltador.shaftalignment.R;
import com.soltador.shaftalignment.objects.ShaftMeasurementResult;
import com.soltador.shaftalignment.objects.ShaftReport;
import com.soltador.utilities.ImageHelper;
import com.soltador.utilities.ValueFormatter;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Shaft-report specialisation of the common report helper. Text, font, tolerance colouring and
 * title handling are all delegated to the inherited setTextAndFont, setFont, setResultItem and
 * setTitleItem. This class only decides which value goes to which view id and how each number is
 * converted for display.
 */
public class ReportFragmentHelper extends CommonReportFragmentHelper<ShaftReport> {

    private static final String TAG = "ReportFragmentHelper";

    @Override
    public void createReportView(final Context context, ViewGroup parent) {
        // AsyncLayoutInflater inflates off the main thread and calls back on the main thread. The
        // parent only supplies layout parameters: the inflater does not add the inflated view to
        // it.
        AsyncLayoutInflater asyncLayoutInflater = new AsyncLayoutInflater(context);
        // No report data is bound in this callback; filling the view is a separate step such as
        // attachReportData. The listener is fetched only when inflation finishes, so it must be
        // set by then.
        asyncLayoutInflater.inflate(R.layout.report, parent, new AsyncLayoutInflater.OnInflateFinishedListener() {
            @Override
            public void onInflateFinished(@NonNull View view, int i, @Nullable ViewGroup viewGroup) {
                // Report layout
                getReportLayoutInflatedListener().onReportLayoutInflated(view);
            }
        });

    }

    /**
     * Binds every report field onto an already inflated report view, section by section. Optional
     * parts fall back rather than fail: an empty name or logo hides its view, zero thermal terms
     * show "-", and a missing machine photo shows the photo_frame drawable. A null signature
     * clears the image and the date, and the extra-photos page stays hidden unless at least one
     * photo file exists. Visibility is set in both branches of each check, so a reused view never
     * keeps the previous report's state for those parts.
     */
    @Override
    public void attachReportData(View rootView, ShaftReport currentReport) {
        // The context is taken from the view itself, so the caller only has to pass the root view
        // and the report.
        final Context context = rootView.getContext();
        // Every converted value below uses this single unit from the report object, so all
        // sections of one report agree on units.
        final ValueFormatter.DisplayUnit displayUnit = currentReport.getDisplayUnit();
        final ValueFormatter valueFormatter = ValueFormatter.getInstance(context);

        Log.d(TAG, "Report name " + currentReport.getName());
        //Name
        if (!TextUtils.isEmpty(currentReport.getName())) {
            setTextAndFont(context, rootView.findViewById(R.id.report_name), currentReport.getName(), true);
            // Visibility is written on both paths, so a view that was shown for a named report
            // becomes GONE when the next report has an empty or null name.
            rootView.findViewById(R.id.report_name).setVisibility(View.VISIBLE);
        } else
            rootView.findViewById(R.id.report_name).setVisibility(View.GONE);

        //Corporate Logo
        if (!TextUtils.isEmpty(currentReport.getCompany().getLogoFilename())) {
            final ImageView logo = rootView.findViewById(R.id.corporate_logo);
            // The stored logo name is first resolved to a full path by ImageHelper.
            // BitmapFactory.decodeFile returns null when the file is absent or cannot be decoded,
            // which leaves the logo view visible but empty.
            Bitmap corporateLogo = BitmapFactory.decodeFile(ImageHelper.generateFullPath(context, currentReport.getCompany().getLogoFilename()));
            logo.setImageBitmap(corporateLogo);
            rootView.findViewById(R.id.corporate_logo).setVisibility(View.VISIBLE);

            // Writes the name and its empty-to-GONE visibility again using the same rule as the
            // name section above, so the name ends up the same whether or not a logo exists.
            setTextAndFont(context, rootView.findViewById(R.id.report_name), currentReport.getName(), true);
            rootView.findViewById(R.id.report_name).setVisibility(TextUtils.isEmpty(currentReport.getName()) ? View.GONE : View.VISIBLE);
        } else
            rootView.findViewById(R.id.corporate_logo).setVisibility(View.GONE);

        //Machine Id
        GlobalValues.reportMachineUUID = currentReport.getMachine().getMachineUuid();
        // The machine's UUID has just been stored in GlobalValues; the text shown here is the
        // separate human-readable machine id of the same machine.
        setTextAndFont(context, rootView.findViewById(R.id.machine_id), currentReport.getMachine().getMachineId(), false);

        // Date
        SimpleDateFormat dateFormatter = new SimpleDateFormat();
        // The no-argument SimpleDateFormat uses the default pattern of the default locale. Its
        // calendar is replaced with a fresh Calendar in the default time zone before formatting.
        dateFormatter.setCalendar(Calendar.getInstance());
        dateFormatter.toLocalizedPattern();
        // The formatted string is kept in dateValue because the extra-photos page header reuses
        // exactly the same text further down.
        String dateValue = dateFormatter.format(currentReport.getDate());
        setTextAndFont(context, rootView.findViewById(R.id.date), dateValue, false);

        // Company
        setTextAndFont(context, rootView.findViewById(R.id.company), currentReport.getCompany().getCompany(), false);

        // Operator
        setTextAndFont(context, rootView.findViewById(R.id.operator), currentReport.getCompany().getOperator(), false);

        // Notes
        setTextAndFont(context, rootView.findViewById(R.id.notes), currentReport.getNotes(), false);

        // Length S to C
        setTextAndFont(context, rootView.findViewById(R.id.length_stoc), valueFormatter.fromDistanceValue(currentReport.getMachine().getLengthSToC(), false, displayUnit), false);

        // Length C to M
        setTextAndFont(context, rootView.findViewById(R.id.length_ctom), valueFormatter.fromDistanceValue(currentReport.getMachine().getLengthCToM(), false, displayUnit), false);

        // Length M to F1
        setTextAndFont(context, rootView.findViewById(R.id.length_f1), valueFormatter.fromDistanceValue(currentReport.getMachine().getLengthMToF1(), false, displayUnit), false);

        // Length F1 to F2
        setTextAndFont(context, rootView.findViewById(R.id.length_f2), valueFormatter.fromDistanceValue(currentReport.getMachine().getLengthF1ToF2(), false, displayUnit), false);

        // Tolerance Angular Error
        ((TextView) rootView.findViewById(R.id.angular_error_title)).setText(context.getResources().getString(R.string.ToleranceAngularErrorKey, valueFormatter.getAngleUnit(displayUnit)));

        // Tolerance Offset
        ((TextView) rootView.findViewById(R.id.offset_title)).setText(context.getResources().getString(R.string.ToleranceOffsetKey, valueFormatter.getOffsetUnit(displayUnit)));

        // Tolerance Speed
        setTextAndFont(context, rootView.findViewById(R.id.speed), currentReport.getMachine().getToleranceRpm(), false);

        // Tolerance Offset
        setTextAndFont(context, rootView.findViewById(R.id.offset), valueFormatter.fromOffsetValue(currentReport.getMachine().getAcceptableOffsetTolerance(), false, displayUnit), false);

        // Tolerance Angular Error
        setTextAndFont(context, rootView.findViewById(R.id.angular_error), valueFormatter.fromAngleValue(currentReport.getMachine().getAcceptableAngleTolerance(), false, displayUnit), false);

        // Thermal growth angle
        if (currentReport.isUsesGap()) {
            // In gap mode the thermal angle header shows the gap label with the offset unit,
            // because a gap is shown as a distance. Otherwise it uses the angle label with the
            // angle unit inserted as a format argument.
            setTextAndFont(context, rootView.findViewById(R.id.report_thermal_angle), context.getResources().getString(R.string.SettingsGapKey) + " (" + valueFormatter.getOffsetUnit(displayUnit) + ")", false);
        } else {
            setTextAndFont(context, rootView.findViewById(R.id.report_thermal_angle), context.getResources().getString(R.string.ReportAngleKey, valueFormatter.getAngleUnit(displayUnit)), false);
        }

        // Thermal growth offset
        setTextAndFont(context, rootView.findViewById(R.id.report_thermal_offset), context.getResources().getString(R.string.ReportOffsetKey, valueFormatter.getOffsetUnit(displayUnit)), false);

        // The four thermal growth terms are read once as raw doubles, and each one is formatted
        // only when its magnitude is above zero.
        double thermalGrowthVerticalOffset = currentReport.getMachine().getThermalGrowthVerticalOffset();
        double thermalGrowthVerticalAngle = currentReport.getMachine().getThermalGrowthVerticalAngle();
        // For example, a vertical offset of 0.0 or -0.0 fails Math.abs(x) > 0 and its cell shows
        // "-", while -0.02 passes and is formatted by fromOffsetValue. NaN also fails the
        // comparison and shows "-".
        double thermalGrowthHorizontalOffset = currentReport.getMachine().getThermalGrowthHorizontalOffset();
        // In gap mode the two angular terms go through fromGapValue together with the coupling
        // diameter. Otherwise they go through fromAngleValue, so the same stored angle can appear
        // as either kind of value.
        double thermalGrowthHorizontalAngle = currentReport.getMachine().getThermalGrowthHorizontalAngle();

        // Vertical offset term
        setTextAndFont(context, rootView.findViewById(R.id.thermal_vertical_offset_value),
                (Math.abs(thermalGrowthVerticalOffset) > 0) ? valueFormatter.fromOffsetValue(thermalGrowthVerticalOffset, false, displayUnit) : "-", false);

        // Vertical angular term
        setTextAndFont(context, rootView.findViewById(R.id.thermal_vertical_angle_value),
                (Math.abs(thermalGrowthVerticalAngle) > 0) ? (currentReport.isUsesGap() ? valueFormatter.fromGapValue(thermalGrowthVerticalAngle, currentReport.getMachine().getCouplingDiameter(), false, displayUnit) : valueFormatter.fromAngleValue(thermalGrowthVerticalAngle, false, displayUnit)) : "-", false);

        // Horizontal offset term
        setTextAndFont(context, rootView.findViewById(R.id.thermal_horizontal_offset_value),
                (Math.abs(thermalGrowthHorizontalOffset) > 0 ) ? valueFormatter.fromOffsetValue(thermalGrowthHorizontalOffset, false, displayUnit) : "-", false);

        // Horizontal angular term
        setTextAndFont(context, rootView.findViewById(R.id.thermal_horizontal_angle_value),
                (Math.abs(thermalGrowthHorizontalAngle) > 0) ? (currentReport.isUsesGap() ? valueFormatter.fromGapValue(thermalGrowthHorizontalAngle, currentReport.getMachine().getCouplingDiameter(), false, displayUnit) : valueFormatter.fromAngleValue(thermalGrowthHorizontalAngle, false, displayUnit)) : "-", false);

        //S and M Device Serial Unit Number
        Log.d(TAG, "attachReportData: " + currentReport.getSerialDeviceUnitS() + " " + currentReport.getSerialDeviceUnitM());
        // S is turned into text by concatenating it with an empty string, so its string form is
        // shown. M is passed through unchanged.
        if(currentReport.getSerialDeviceUnitS() != null){
            // Both serial numbers hang on S alone. If S is set and M is null, the M field is
            // emptied. If S is null, both fields keep whatever text they already had.
            setTextAndFont(context, rootView.findViewById(R.id.serial_no_unit_s), ""+currentReport.getSerialDeviceUnitS(), false);
            setTextAndFont(context, rootView.findViewById(R.id.serial_no_unit_m), currentReport.getSerialDeviceUnitM(), false);
        }

        // Soft foot check
        setTextAndFont(context, rootView.findViewById(R.id.soft_foot_check), currentReport.getMachine().isSoftFootCheckPerformed() ? context.getResources().getString(R.string.YesKey) : context.getResources().getString(R.string.NoKey), false);

        // Machine photo
        if (!TextUtils.isEmpty(currentReport.getMachine().getPhotoData())) {
            // A non-empty photo path is decoded as given, without ImageHelper.generateFullPath, so
            // it must already be a usable file path. If the file cannot be decoded, the bitmap is
            // null and the image is empty.
            final ImageView machinePhoto = rootView.findViewById(R.id.machine_photo);
            machinePhoto.setImageBitmap(BitmapFactory.decodeFile(currentReport.getMachine().getPhotoData()));
        } else {
            // The bitmap is cleared and the photo_frame drawable is set instead, so a reused view
            // does not keep the previous report's photo.
            final ImageView machinePhoto = rootView.findViewById(R.id.machine_photo);
            machinePhoto.setImageBitmap(null);
            machinePhoto.setImageResource(R.drawable.photo_frame);
        }

        // Coupling diameter
        String angleTitle;
        // Gap mode shows the coupling diameter, prefixed by the diameter symbol, because gap
        // values are derived from it. Without gap mode the diameter view is hidden. The same
        // header string is then used for both the as-found and as-corrected angle columns.
        if (currentReport.isUsesGap()) {
            angleTitle = context.getResources().getString(R.string.SettingsGapKey) + " (" + valueFormatter.getOffsetUnit(displayUnit) + ")";
            setTextAndFont(context, rootView.findViewById(R.id.coupling_diameter), context.getResources().getString(R.string.DiameterSymbol) + " " + valueFormatter.fromDistanceValue(currentReport.getMachine().getCouplingDiameter(), false, displayUnit), true);
            rootView.findViewById(R.id.coupling_diameter).setVisibility(View.VISIBLE);
        } else {
            angleTitle = context.getResources().getString(R.string.ReportAngleKey, valueFormatter.getAngleUnit(displayUnit));
            rootView.findViewById(R.id.coupling_diameter).setVisibility(View.GONE);
        }
        ((TextView) rootView.findViewById(R.id.angle_title_as_found)).setText(angleTitle);
        ((TextView) rootView.findViewById(R.id.angle_title_as_corrected)).setText(angleTitle);

        // Offset title
        String offsetTitle = context.getResources().getString(R.string.ReportOffsetKey, valueFormatter.getOffsetUnit(displayUnit));
        ((TextView) rootView.findViewById(R.id.offset_title_as_found)).setText(offsetTitle);
        ((TextView) rootView.findViewById(R.id.offset_title_as_corrected)).setText(offsetTitle);

        // Front Feet title
        String frontFeetTitle = context.getResources().getString(R.string.ReportFrontFeetKey) + " (" + valueFormatter.getOffsetUnit(displayUnit) + ")";
        ((TextView) rootView.findViewById(R.id.front_feet_title_as_found)).setText(frontFeetTitle);
        ((TextView) rootView.findViewById(R.id.front_feet_title_as_corrected)).setText(frontFeetTitle);

        // Rear Feet title
        String rearFeetTitle = context.getResources().getString(R.string.ReportRearFeetKey) + " (" + valueFormatter.getOffsetUnit(displayUnit) + ")";
        ((TextView) rootView.findViewById(R.id.rear_feet_title_as_found)).setText(rearFeetTitle);
        ((TextView) rootView.findViewById(R.id.rear_feet_title_as_corrected)).setText(rearFeetTitle);

        // Results as found
        if (currentReport.getResultAsFound() != null) {
            // setupResultAsFound searches for its ids inside this result_found subtree, not in the
            // whole report, so its ids only have to be unique within that container.
            final View resultAsFound = rootView.findViewById(R.id.result_found);
            IMeasurementResult measurementResult = currentReport.getResultAsFound();
            // The cast requires the as-found result to be a ShaftMeasurementResult; any other
            // IMeasurementResult type throws ClassCastException here. When the as-found result is
            // null, none of its views are touched and they keep whatever they already show.
            setupResultAsFound(context, resultAsFound, currentReport, (ShaftMeasurementResult) measurementResult);
            ImageView imageResultFound = rootView.findViewById(R.id.result_found_image);
            // getImageData is used as a file path. If it cannot be decoded, the bitmap is null and
            // the image is blank.
            imageResultFound.setImageBitmap(BitmapFactory.decodeFile(measurementResult.getImageData()));
        }
        // Results as corrected
        if (currentReport.getResultAsCorrected() != null) {
            final View resultAsCorrected = rootView.findViewById(R.id.result_corrected);
            IMeasurementResult measurementResult = currentReport.getResultAsCorrected();
            setupResultAsCorrected(context, resultAsCorrected, currentReport, (ShaftMeasurementResult) measurementResult);
            ImageView imageResultCorrected = rootView.findViewById(R.id.result_corrected_image);
            imageResultCorrected.setImageBitmap(BitmapFactory.decodeFile(measurementResult.getImageData()));
        } else {
            // Without an as-corrected result only the section heading is written, using the
            // setTitleItem overload that takes no tolerance flag. The value cells keep their
            // existing content.
            setTitleItem(context, rootView.findViewById(R.id.as_corrected_title), context.getString(R.string.ReportAsCorrectedKey), CommonReportFragmentHelper.UseBold.Yes);
        }

        // Only null is checked for the signature path. An empty string still reaches decodeFile,
        // which gives a null bitmap, and the date is still formatted.
        if (currentReport.getSignatureFile() != null) {
            ImageView imageSignature = rootView.findViewById(R.id.signature_image);
            imageSignature.setImageBitmap(BitmapFactory.decodeFile(currentReport.getSignatureFile()));

            // Signature date
            DateFormat dateFormatter2 = SimpleDateFormat.getDateInstance();
            // getDateInstance gives a date-only format in the default locale, unlike the header
            // date, and its calendar is replaced the same way. A null signature date would make
            // format throw.
            dateFormatter2.setCalendar(Calendar.getInstance());
            String signatureDate = dateFormatter2.format(currentReport.getSignatureDate());
            setTextAndFont(context, rootView.findViewById(R.id.signature_date), signatureDate, false);
        } else {
            // The image and the date text are both cleared, so a reused view does not keep an
            // earlier report's signature.
            ImageView imageSignature = rootView.findViewById(R.id.signature_image);
            imageSignature.setImageBitmap(null);
            TextView signatureDate = rootView.findViewById(R.id.signature_date);
            signatureDate.setText(null);
        }

        // Fonts for the main page's fixed titles are applied after all main-page text is set. The
        // extra-photos page below is filled afterwards and gets its fonts through setTextAndFont.
        applyFont(context, rootView);

        // Extra photos layout
        final View extraPhotosPage = rootView.findViewById(R.id.report_extra_photos_page);
        // The extra-photos page has its own header views that reuse the main page's ids. The
        // lookups are scoped to extraPhotosPage so they reach those copies, and the same
        // empty-name and empty-logo rules apply.
        if (!TextUtils.isEmpty(currentReport.getName())) {
            setTextAndFont(context, extraPhotosPage.findViewById(R.id.report_name), currentReport.getName(), true);
            extraPhotosPage.findViewById(R.id.report_name).setVisibility(View.VISIBLE);
        } else
            extraPhotosPage.findViewById(R.id.report_name).setVisibility(View.GONE);

        if (!TextUtils.isEmpty(currentReport.getCompany().getLogoFilename())) {
            final ImageView logo = extraPhotosPage.findViewById(R.id.corporate_logo);
            // Uses the same logo resolution as the main header: full path via ImageHelper, and an
            // empty image if decoding returns null.
            Bitmap corporateLogo = BitmapFactory.decodeFile(ImageHelper.generateFullPath(context, currentReport.getCompany().getLogoFilename()));
            logo.setImageBitmap(corporateLogo);
            extraPhotosPage.findViewById(R.id.corporate_logo).setVisibility(View.VISIBLE);
        } else
            extraPhotosPage.findViewById(R.id.corporate_logo).setVisibility(View.GONE);

        // Date
        setTextAndFont(context, extraPhotosPage.findViewById(R.id.date), dateValue, false);

        // Machine id
        setTextAndFont(context, extraPhotosPage.findViewById(R.id.machine_id), currentReport.getMachine().getMachineId(), false);

        //Extra images
        if (currentReport.getExtraPhotos().size() > 0) {
            // isEmpty becomes false only when a photo file actually exists on disk. It alone
            // decides the page's visibility after the loop, so entries whose files are gone count
            // as absent.
            boolean isEmpty = true;
            // The table is a grid of TableRows, each holding reportsPerRow image cells. The layout
            // must contain a row and a cell for every index used, because getChildAt returns null
            // past the end and the following call on that row would then throw.
            TableLayout tableLayout = rootView.findViewById(R.id.report_extra_photos);
            // The number of cells per row comes from an integer resource and is used as a divisor
            // below, so it must not be zero.
            int reportsPerRow = context.getResources().getInteger(R.integer.extra_reports_per_row);

            for (int i = 0; i < currentReport.getExtraPhotos().size(); i++) {

                ReportPicture reportPicture = currentReport.getExtraPhotos().get(i);

                // A null entry or an empty path clears the cell at the entry's list position
                // instead of drawing anything.
                if (reportPicture != null && !TextUtils.isEmpty(reportPicture.getPhotoData())) {
                    ImageHelper.generateFullPath(context, reportPicture.getPhotoData());
                    // The existence check uses the stored path exactly as saved, and the same path
                    // is decoded below.
                    File extraPhotoFile = new File(reportPicture.getPhotoData());
                    if (extraPhotoFile.exists()) {
                        isEmpty = false;

                        //Show image
                        int photoIndex = reportPicture.getPhotoIndex();
                        // A shown photo is placed by its own photoIndex rather than its list
                        // position. For example, with reportsPerRow 3, photoIndex 4 goes to row 4
                        // / 3 = 1, cell 4 % 3 = 1, which is the middle cell of the second row.
                        TableRow tableRow = (TableRow) tableLayout.getChildAt(photoIndex / reportsPerRow);
                        ImageView imageView = (ImageView) tableRow.getChildAt(photoIndex % reportsPerRow);
                        imageView.setImageBitmap(BitmapFactory.decodeFile(reportPicture.getPhotoData()));

                    } else {
                        Log.d("getmachinephotodata1","IN-ELSE"+reportPicture.getPhotoData());
                        // Cleared cells are addressed by the list position i, not by photoIndex.
                        // The two addressing schemes point at the same cell only when each
                        // picture's photoIndex equals its position in the list.
                        TableRow tableRow = (TableRow) tableLayout.getChildAt(i / reportsPerRow);
                        ImageView img = (ImageView) tableRow.getChildAt(i % reportsPerRow);
                        img.setImageBitmap(null);
                    }
                } else {
                    TableRow tableRow = (TableRow) tableLayout.getChildAt(i / reportsPerRow);
                    ImageView img = (ImageView) tableRow.getChildAt(i % reportsPerRow);
                    img.setImageBitmap(null);
                }
            }
            // Hide the page when no extra photo was shown
            if (isEmpty) {
                rootView.findViewById(R.id.report_extra_photos_page).setVisibility(View.GONE);
            } else {
                rootView.findViewById(R.id.report_extra_photos_page).setVisibility(View.VISIBLE);
            }
        } else {
            //No additional files so hide
            rootView.findViewById(R.id.report_extra_photos_page).setVisibility(View.GONE);
        }
    }

    /**
     * Synchronous route that builds and fills the report in one call and returns its root.
     * Compared with attachReportData, this method does not itself set the name, date, machine id,
     * machine photo, signature, extra photos or the global machine UUID. It finishes by passing
     * the view to updateReportValues.
     */
    @Override
    public View createReportView(final Context context, ShaftReport currentReport, ViewGroup parent) {
        // With a non-null parent, View.inflate attaches the layout to parent and returns parent
        // itself. So rootView is the parent, and every lookup below searches the whole parent
        // tree.
        View rootView = View.inflate(context, R.layout.report, parent);

        final ValueFormatter.DisplayUnit displayUnit = currentReport.getDisplayUnit();
        final ValueFormatter valueFormatter = ValueFormatter.getInstance(context);

        // Company
        setTextAndFont(context, rootView.findViewById(R.id.company), currentReport.getCompany().getCompany(), false);

        // Operator
        setTextAndFont(context, rootView.findViewById(R.id.operator), currentReport.getCompany().getOperator(), false);

        // Notes
        setTextAndFont(context, rootView.findViewById(R.id.notes), currentReport.getNotes(), false);

        // Here only a null filename hides the logo. An empty name still goes through
        // generateFullPath and decodeFile, and the non-null branch sets no visibility, so the view
        // keeps whatever visibility it already has.
        if (currentReport.getCompany().getLogoFilename() != null) {
            ((ImageView) rootView.findViewById(R.id.corporate_logo)).setImageBitmap(BitmapFactory.decodeFile(ImageHelper.generateFullPath(context, currentReport.getCompany().getLogoFilename())));
        } else {
            rootView.findViewById(R.id.corporate_logo).setVisibility(View.GONE);
        }

        // Tolerance speed
        setTextAndFont(context, rootView.findViewById(R.id.speed), currentReport.getMachine().getToleranceRpm(), false);

        // Tolerance Angular Error (picked up from machine)
        setTextAndFont(context, rootView.findViewById(R.id.angular_error), valueFormatter.fromAngleValue(currentReport.getMachine().getAcceptableAngleTolerance(), false, displayUnit), false);

        // Tolerance Offset (picked up from machine)
        setTextAndFont(context, rootView.findViewById(R.id.offset), valueFormatter.fromOffsetValue(currentReport.getMachine().getAcceptableOffsetTolerance(), false, displayUnit), false);

        //S and M Device Serial Unit Number
        Log.d(TAG, "createReportView: "+currentReport.getSerialDeviceUnitS());
        // Same rule as in attachReportData: both serial fields change only when S is non-null, and
        // S is shown in its string form.
        if(currentReport.getSerialDeviceUnitS() != null){
            setTextAndFont(context, rootView.findViewById(R.id.serial_no_unit_s), ""+currentReport.getSerialDeviceUnitS(), false);
            setTextAndFont(context, rootView.findViewById(R.id.serial_no_unit_m), currentReport.getSerialDeviceUnitM(), false);
        }

        // Tolerance Angular Error
        ((TextView) rootView.findViewById(R.id.angular_error_title)).setText(context.getResources().getString(R.string.ToleranceAngularErrorKey, valueFormatter.getAngleUnit(displayUnit)));

        // Tolerance Offset
        ((TextView) rootView.findViewById(R.id.offset_title)).setText(context.getResources().getString(R.string.ToleranceOffsetKey, valueFormatter.getOffsetUnit(displayUnit)));

        // Length S to C
        setTextAndFont(context, rootView.findViewById(R.id.length_stoc), valueFormatter.fromDistanceValue(currentReport.getMachine().getLengthSToC(), false, displayUnit), false);

        // Length C to M
        setTextAndFont(context, rootView.findViewById(R.id.length_ctom), valueFormatter.fromDistanceValue(currentReport.getMachine().getLengthCToM(), false, displayUnit), false);

        // Length M to F1
        setTextAndFont(context, rootView.findViewById(R.id.length_f1), valueFormatter.fromDistanceValue(currentReport.getMachine().getLengthMToF1(), false, displayUnit), false);

        // Length F1 to F2
        setTextAndFont(context, rootView.findViewById(R.id.length_f2), valueFormatter.fromDistanceValue(currentReport.getMachine().getLengthF1ToF2(), false, displayUnit), false);

        // Coupling diameter
        String angleTitle;
        // Same gap-mode choice as in attachReportData: it shows the diameter and sets the gap
        // header, or hides the diameter and sets the angle header.
        if (currentReport.isUsesGap()) {
            angleTitle = context.getResources().getString(R.string.SettingsGapKey) + " (" + valueFormatter.getOffsetUnit(displayUnit) + ")";
            setTextAndFont(context, rootView.findViewById(R.id.coupling_diameter), context.getResources().getString(R.string.DiameterSymbol) + " " + valueFormatter.fromDistanceValue(currentReport.getMachine().getCouplingDiameter(), false, displayUnit), true);
            rootView.findViewById(R.id.coupling_diameter).setVisibility(View.VISIBLE);
        } else {
            angleTitle = context.getResources().getString(R.string.ReportAngleKey, valueFormatter.getAngleUnit(displayUnit));
            rootView.findViewById(R.id.coupling_diameter).setVisibility(View.GONE);
        }
        ((TextView) rootView.findViewById(R.id.angle_title_as_found)).setText(angleTitle);
        ((TextView) rootView.findViewById(R.id.angle_title_as_corrected)).setText(angleTitle);

        // Offset title
        String offsetTitle = context.getResources().getString(R.string.ReportOffsetKey, valueFormatter.getOffsetUnit(displayUnit));
        ((TextView) rootView.findViewById(R.id.offset_title_as_found)).setText(offsetTitle);
        ((TextView) rootView.findViewById(R.id.offset_title_as_corrected)).setText(offsetTitle);

        // Front Feet title
        String frontFeetTitle = context.getResources().getString(R.string.ReportFrontFeetKey) + " (" + valueFormatter.getOffsetUnit(displayUnit) + ")";
        ((TextView) rootView.findViewById(R.id.front_feet_title_as_found)).setText(frontFeetTitle);
        ((TextView) rootView.findViewById(R.id.front_feet_title_as_corrected)).setText(frontFeetTitle);

        // Rear Feet title
        String rearFeetTitle = context.getResources().getString(R.string.ReportRearFeetKey) + " (" + valueFormatter.getOffsetUnit(displayUnit) + ")";
        ((TextView) rootView.findViewById(R.id.rear_feet_title_as_found)).setText(rearFeetTitle);
        ((TextView) rootView.findViewById(R.id.rear_feet_title_as_corrected)).setText(rearFeetTitle);

        // Thermal Growth Offset
        setTextAndFont(context, rootView.findViewById(R.id.report_thermal_offset), context.getResources().getString(R.string.ReportOffsetKey, valueFormatter.getOffsetUnit(displayUnit)), false);

        // Thermal Growth Angle
        if (currentReport.isUsesGap()) {
            // This header is looked up on parent instead of rootView. Because View.inflate
            // attached the layout to parent, both search the same tree, but a null parent throws
            // NullPointerException here.
            setTextAndFont(context, parent.findViewById(R.id.report_thermal_angle), context.getResources().getString(R.string.SettingsGapKey) + " (" + valueFormatter.getOffsetUnit(displayUnit) + ")", false);
        } else {
            setTextAndFont(context, parent.findViewById(R.id.report_thermal_angle), context.getResources().getString(R.string.ReportAngleKey, valueFormatter.getAngleUnit(displayUnit)), false);
        }

        // Thermal growth
        double thermalGrowthVerticalOffset = currentReport.getMachine().getThermalGrowthVerticalOffset();
        // Same display rule as in attachReportData: a zero magnitude shows "-", and in gap mode
        // the angular terms are converted using the coupling diameter.
        double thermalGrowthHorizontalOffset = currentReport.getMachine().getThermalGrowthHorizontalOffset();
        double thermalGrowthVerticalAngle = currentReport.getMachine().getThermalGrowthVerticalAngle();
        double thermalGrowthHorizontalAngle = currentReport.getMachine().getThermalGrowthHorizontalAngle();

        // Vertical offset term
        setTextAndFont(context, rootView.findViewById(R.id.thermal_vertical_offset_value),
                (Math.abs(thermalGrowthVerticalOffset) > 0) ? valueFormatter.fromOffsetValue(thermalGrowthVerticalOffset, false, displayUnit) : "-", false);

        // Horizontal offset term
        setTextAndFont(context, rootView.findViewById(R.id.thermal_horizontal_offset_value),
                (Math.abs(thermalGrowthHorizontalOffset) > 0 ) ? valueFormatter.fromOffsetValue(thermalGrowthHorizontalOffset, false, displayUnit) : "-", false);

        // Vertical angular term
        setTextAndFont(context, rootView.findViewById(R.id.thermal_vertical_angle_value),
                (Math.abs(thermalGrowthVerticalAngle) > 0) ? (currentReport.isUsesGap() ? valueFormatter.fromGapValue(thermalGrowthVerticalAngle, currentReport.getMachine().getCouplingDiameter(), false, displayUnit) : valueFormatter.fromAngleValue(thermalGrowthVerticalAngle, false, displayUnit)) : "-", false);

        // Horizontal angular term
        setTextAndFont(context, rootView.findViewById(R.id.thermal_horizontal_angle_value),
                (Math.abs(thermalGrowthHorizontalAngle) > 0) ? (currentReport.isUsesGap() ? valueFormatter.fromGapValue(thermalGrowthHorizontalAngle, currentReport.getMachine().getCouplingDiameter(), false, displayUnit) : valueFormatter.fromAngleValue(thermalGrowthHorizontalAngle, false, displayUnit)) : "-", false);

        // Show soft foot check performed
        rootView.findViewById(R.id.soft_foot_check_row).setVisibility(View.VISIBLE);
        // The soft-foot row is made visible just before it is filled, so on this route it always
        // appears, whatever its visibility in the layout.
        setTextAndFont(context, rootView.findViewById(R.id.soft_foot_check), currentReport.getMachine().isSoftFootCheckPerformed() ? context.getResources().getString(R.string.YesKey) : context.getResources().getString(R.string.NoKey), false);

        // Results as found
        if (currentReport.getResultAsFound() != null) {
            final View resultAsFound = rootView.findViewById(R.id.result_found);
            IMeasurementResult measurementResult = currentReport.getResultAsFound();
            // The same cast and null rules as in attachReportData apply: a result of another type
            // throws, and a null result leaves its views untouched.
            setupResultAsFound(context, resultAsFound, currentReport, (ShaftMeasurementResult) measurementResult);
            ImageView imageResultFound = rootView.findViewById(R.id.result_found_image);
            imageResultFound.setImageBitmap(BitmapFactory.decodeFile(measurementResult.getImageData()));
        }

        // Results as corrected
        if (currentReport.getResultAsCorrected() != null) {
            final View resultAsCorrected = rootView.findViewById(R.id.result_corrected);
            IMeasurementResult measurementResult = currentReport.getResultAsCorrected();
            setupResultAsCorrected(context, resultAsCorrected, currentReport, (ShaftMeasurementResult) measurementResult);
            ImageView imageResultCorrected = rootView.findViewById(R.id.result_corrected_image);
            imageResultCorrected.setImageBitmap(BitmapFactory.decodeFile(measurementResult.getImageData()));
        } else {
            // With no as-corrected result, only the heading is written, through the overload that
            // takes no tolerance flag.
            setTitleItem(context, rootView.findViewById(R.id.as_corrected_title), context.getString(R.string.ReportAsCorrectedKey), CommonReportFragmentHelper.UseBold.Yes);
        }

        // Fonts are applied before updateReportValues, which runs last and receives the same root
        // view.
        applyFont(context, rootView);

        // Update report layout for filled values
        updateReportValues(context, currentReport, rootView);

        // When parent is non-null, this is the parent itself, not the inflated layout's own root.
        return rootView;
    }


    /**
     * Fills the as-found column. Each angle and offset cell receives its formatted text plus the
     * raw value and tolerance, so setResultItem can judge it. In gap mode only the displayed text
     * changes: the raw angle is still compared against the angle tolerance. The four foot values
     * come from the result combined with the machine, and they are written through setTextAndFont
     * with no tolerance check.
     */
    private void setupResultAsFound(Context context, View resultsAsFound, ShaftReport currentReport, ShaftMeasurementResult result) {
        boolean usesGap = currentReport.isUsesGap();
        double offsetTolerance = currentReport.getMachine().getAcceptableOffsetTolerance();
        double angleTolerance = currentReport.getMachine().getAcceptableAngleTolerance();

        final ValueFormatter valueFormatter = ValueFormatter.getInstance(context);
        ValueFormatter.DisplayUnit displayUnit = currentReport.getDisplayUnit();

        // Angle vertical
        if (usesGap) {
            setResultItem(context, resultsAsFound.findViewById(R.id.angle_vert_as_found), valueFormatter.fromGapValue(result.getVerticalAngle(), currentReport.getMachine().getCouplingDiameter(), false, displayUnit),
                    result.getVerticalAngle(), angleTolerance, UseBold.No);
        } else {
            setResultItem(context, resultsAsFound.findViewById(R.id.angle_vert_as_found), valueFormatter.fromAngleValue(result.getVerticalAngle(), false, displayUnit),
                    result.getVerticalAngle(), angleTolerance, UseBold.No);
        }

        // Angle horizontal
        if (usesGap) {
            setResultItem(context, resultsAsFound.findViewById(R.id.angle_hor_as_found), valueFormatter.fromGapValue(result.getHorizontalAngle(),currentReport.getMachine().getCouplingDiameter(), false, displayUnit),
                    result.getHorizontalAngle(), angleTolerance, UseBold.No);
        } else {
            setResultItem(context, resultsAsFound.findViewById(R.id.angle_hor_as_found), valueFormatter.fromAngleValue(result.getHorizontalAngle(), false, displayUnit),
                    result.getHorizontalAngle(), angleTolerance, UseBold.No);
        }

        // Title
        boolean withinToleranceOffset = ((Math.abs(result.getVerticalOffset()) < offsetTolerance) && (Math.abs(result.getHorizontalOffset()) < offsetTolerance));
        // The title's pass flag needs all four magnitudes strictly below their tolerance. For
        // example, with an offset tolerance of 0.05, offsets of 0.03 and -0.05 give 0.05 < 0.05,
        // which is false, so the title receives false even if both angles pass.
        boolean withinToleranceAngle = ((Math.abs(result.getVerticalAngle()) < angleTolerance) && (Math.abs(result.getHorizontalAngle()) < angleTolerance));

        // The flag is computed straight from the result, so setting the title before the offset
        // cells does not affect the outcome.
        setTitleItem(context, resultsAsFound.findViewById(R.id.as_found_title), context.getString(R.string.ReportAsFoundKey), (withinToleranceOffset && withinToleranceAngle), UseBold.Yes);

        // Offset vertical
        setResultItem(context, resultsAsFound.findViewById(R.id.offset_vert_as_found), valueFormatter.fromOffsetValue(result.getVerticalOffset(), false, displayUnit),
                result.getVerticalOffset(), offsetTolerance, UseBold.No);

        //Offset horizontal
        setResultItem(context, resultsAsFound.findViewById(R.id.offset_hor_as_found), valueFormatter.fromOffsetValue(result.getHorizontalOffset(), false, displayUnit),
                result.getHorizontalOffset(), offsetTolerance, UseBold.No);

        // Front foot vertical
        setTextAndFont(context, resultsAsFound.findViewById(R.id.front_foot_vert_as_found), valueFormatter.fromOffsetValue(result.getVerticalFrontFoot(currentReport.getMachine()), false, displayUnit), false);

        // Front foot horizontal
        setTextAndFont(context, resultsAsFound.findViewById(R.id.front_foot_hor_as_found), valueFormatter.fromOffsetValue(result.getHorizontalFrontFoot(currentReport.getMachine()), false, displayUnit), false);

        // Rear foot vertical
        setTextAndFont(context, resultsAsFound.findViewById(R.id.rear_foot_vert_as_found), valueFormatter.fromOffsetValue(result.getVerticalRearFoot(currentReport.getMachine()), false, displayUnit), false);

        // Rear foot horizontal
        setTextAndFont(context, resultsAsFound.findViewById(R.id.rear_foot_hor_as_found), valueFormatter.fromOffsetValue(result.getHorizontalRearFoot(currentReport.getMachine()), false, displayUnit), false);
    }

    /**
     * Mirror of setupResultAsFound for the as-corrected column, with the same tolerance test, gap
     * handling and foot calculations. Only the view ids differ, so the two columns stay consistent
     * only while both methods are changed together.
     */
    private void setupResultAsCorrected(Context context, View resultsAsCorrected, ShaftReport currentReport, ShaftMeasurementResult result) {

        boolean usesGap = currentReport.isUsesGap();
        double offsetTolerance = currentReport.getMachine().getAcceptableOffsetTolerance();
        double angleTolerance =  currentReport.getMachine().getAcceptableAngleTolerance();

        final ValueFormatter valueFormatter = ValueFormatter.getInstance(context);
        ValueFormatter.DisplayUnit displayUnit = currentReport.getDisplayUnit();

        // Angle vertical
        if (usesGap) {
            setResultItem(context, resultsAsCorrected.findViewById(R.id.angle_vert_as_corrected), valueFormatter.fromGapValue(result.getVerticalAngle(), currentReport.getMachine().getCouplingDiameter(),false, displayUnit),
                    result.getVerticalAngle(), angleTolerance, UseBold.No);
        } else {
            setResultItem(context, resultsAsCorrected.findViewById(R.id.angle_vert_as_corrected), valueFormatter.fromAngleValue(result.getVerticalAngle(), false, displayUnit),
                    result.getVerticalAngle(), angleTolerance, UseBold.No);
        }
        // Angle horizontal
        if (usesGap) {
            setResultItem(context, resultsAsCorrected.findViewById(R.id.angle_hor_as_corrected), valueFormatter.fromGapValue(result.getHorizontalAngle(),currentReport.getMachine().getCouplingDiameter(), false, displayUnit),
                    result.getHorizontalAngle(), angleTolerance, UseBold.No);
        } else {
            setResultItem(context, resultsAsCorrected.findViewById(R.id.angle_hor_as_corrected), valueFormatter.fromAngleValue(result.getHorizontalAngle(), false, displayUnit),
                    result.getHorizontalAngle(), angleTolerance, UseBold.No);
        }

        // Title
        boolean withinToleranceOffset = ((Math.abs(result.getVerticalOffset()) < offsetTolerance) && (Math.abs(result.getHorizontalOffset()) < offsetTolerance));
        // Uses the same strict test as the as-found column: a value exactly equal to its tolerance
        // makes the flag false.
        boolean withinToleranceAngle = ((Math.abs(result.getVerticalAngle()) < angleTolerance) && (Math.abs(result.getHorizontalAngle()) < angleTolerance));

        // Unlike the heading written when the as-corrected result is null, this call passes the
        // combined tolerance flag to setTitleItem.
        setTitleItem(context, resultsAsCorrected.findViewById(R.id.as_corrected_title), context.getString(R.string.ReportAsCorrectedKey), (withinToleranceOffset && withinToleranceAngle), UseBold.Yes);

        // Offset vertical
        setResultItem(context, resultsAsCorrected.findViewById(R.id.offset_vert_as_corrected), valueFormatter.fromOffsetValue(result.getVerticalOffset(), false, displayUnit),
                result.getVerticalOffset(), offsetTolerance, UseBold.No);

        // Offset horizontal
        setResultItem(context, resultsAsCorrected.findViewById(R.id.offset_hor_as_corrected), valueFormatter.fromOffsetValue(result.getHorizontalOffset(), false, displayUnit),
                result.getHorizontalOffset(), offsetTolerance, UseBold.No);

        // Front foot vertical
        setTextAndFont(context, resultsAsCorrected.findViewById(R.id.front_foot_vert_as_corrected),valueFormatter.fromOffsetValue(result.getVerticalFrontFoot(currentReport.getMachine()), false, displayUnit), false);

        // Front foot horizontal
        setTextAndFont(context, resultsAsCorrected.findViewById(R.id.front_foot_hor_as_corrected),valueFormatter.fromOffsetValue(result.getHorizontalFrontFoot(currentReport.getMachine()), false, displayUnit), false);

        // Rear foot vertical
        setTextAndFont(context, resultsAsCorrected.findViewById(R.id.rear_foot_vert_as_corrected), valueFormatter.fromOffsetValue(result.getVerticalRearFoot(currentReport.getMachine()), false, displayUnit), false);

        // Rear foot horizontal
        setTextAndFont(context, resultsAsCorrected.findViewById(R.id.rear_foot_hor_as_corrected), valueFormatter.fromOffsetValue(result.getHorizontalRearFoot(currentReport.getMachine()), false, displayUnit), false);
    }

    /**
     * Applies fonts to the fixed titles and column headers of the main report page. Most value
     * cells are skipped here because setTextAndFont or setResultItem has already styled them. The
     * boolean passed to setFont differs per view and is kept as it stands for each id.
     */
    private void applyFont(Context context, View rootView) {
        // Every id below is looked up from the root passed in, so this method covers only views in
        // that tree.
        setFont(context, rootView.findViewById(R.id.report_title), true);
        setFont(context, rootView.findViewById(R.id.report_subtitle), true);

        setFont(context, rootView.findViewById(R.id.machine_id_title), true);
        setFont(context, rootView.findViewById(R.id.machine_id), false);
        setFont(context, rootView.findViewById(R.id.company_title), true);
        setFont(context, rootView.findViewById(R.id.operator_title), true);
        setFont(context, rootView.findViewById(R.id.notes_title), true);
        setFont(context, rootView.findViewById(R.id.tolerances_title), true);
        setFont(context, rootView.findViewById(R.id.speed_title), false);
        setFont(context, rootView.findViewById(R.id.angular_error_title), false);
        setFont(context, rootView.findViewById(R.id.offset_title), false);
        setFont(context, rootView.findViewById(R.id.reportserialnumber_s_title), true);
        setFont(context, rootView.findViewById(R.id.reportserialnumber_m_title), true);
        setFont(context, rootView.findViewById(R.id.date_title), true);
        setFont(context, rootView.findViewById(R.id.results_title), true);
        // The as-found and as-corrected headers are styled in matching pairs, so a header added to
        // one column needs a matching call for the other.
        setFont(context, rootView.findViewById(R.id.vertical_title_as_found), true);
        setFont(context, rootView.findViewById(R.id.horizontal_title_as_found), true);
        setFont(context, rootView.findViewById(R.id.angle_title_as_found), false);
        setFont(context, rootView.findViewById(R.id.offset_title_as_found), false);
        setFont(context, rootView.findViewById(R.id.front_feet_title_as_found), false);
        setFont(context, rootView.findViewById(R.id.rear_feet_title_as_found), false);
        setFont(context, rootView.findViewById(R.id.front_feet_title_as_corrected), false);
        setFont(context, rootView.findViewById(R.id.rear_feet_title_as_corrected), false);
        setFont(context, rootView.findViewById(R.id.vertical_title_as_corrected), true);
        setFont(context, rootView.findViewById(R.id.horizontal_title_as_corrected), true);
        setFont(context, rootView.findViewById(R.id.angle_title_as_corrected), false);
        setFont(context, rootView.findViewById(R.id.offset_title_as_corrected), false);
        setFont(context, rootView.findViewById(R.id.signature_title), true);
        setFont(context, rootView.findViewById(R.id.thermal_growth_title), true);
        setFont(context, rootView.findViewById(R.id.vertical_growth_title), false);
        setFont(context, rootView.findViewById(R.id.horizontal_growth_title), false);

        // Bold soft foot
        setFont(context, rootView.findViewById(R.id.soft_foot_check_title), true);
        // The coupling diameter already received setTextAndFont with the same flag. This call also
        // runs when the view is hidden outside gap mode.
        setFont(context, rootView.findViewById(R.id.coupling_diameter), true);

    }
}
