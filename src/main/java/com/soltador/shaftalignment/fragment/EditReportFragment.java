/*
 * Loads one saved shaft-alignment report and the machine-library row it points to through two
 * cursor loaders, and writes edits back to the reports provider. runQueryLoader stores the report
 * id in mReportID and starts both loaders. The details loader builds a ShaftReport from its first
 * row and fills in results and photos from the rows after it. The machine loader records the
 * library's machine ID and UUID. Each completion calls getAllDataFromDB, which compares the
 * machine ID saved in the report with the library's ID for the same UUID and shows or hides a
 * checkbox on the report data card. updateReport saves report and photo changes in one batch,
 * copies the photo to the machine row and logs the number of signed reports.
 */
package com.soltador.shaftalignment.fragment;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.soltador.common.fragment.CommonEditReportFragment;
import com.soltador.common.view.cards.ReportDataCard;
import com.soltador.objects.ReportPicture;
import com.soltador.persistence.contract.CommonMeasurementDetailsContract;
import com.soltador.shaftalignment.R;
import com.soltador.shaftalignment.helper.FirebaseAnalyticsHelper;
import com.soltador.shaftalignment.objects.ShaftMeasurementResult;
import com.soltador.shaftalignment.objects.ShaftReport;
import com.soltador.shaftalignment.persistence.contract.MachineLibraryContract;
import com.soltador.shaftalignment.persistence.contract.ShaftDetailsContract;
import com.soltador.shaftalignment.persistence.providers.machines.MachinesProvider;
import com.soltador.shaftalignment.persistence.providers.reports.ReportsProvider;

import java.util.ArrayList;
import java.util.List;

public class EditReportFragment extends CommonEditReportFragment<ShaftReport> implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * The two loader ids differ so that both loaders can run side by side under the same
     * LoaderManager.
     */
    private static final int REPORT_DETAILS_LOADER = 3423;
    private static final int REPORT_ID_LOADER = 3422;
    /**
     * Set in runQueryLoader before any loader starts, because the machine loader's query and
     * getAllDataFromDB both read it.
     */
    private long mReportID;
    private ShaftReport mReport;
    /**
     * Filled from the machine-library row in onLoadFinished, and null until that loader delivers a
     * row.
     */
    private String  machineIDFromMachines =   null ;
    private String mMachineUUIDFromMachines = null;
    FirebaseAnalytics mFirebaseAnalytics;


    /**
     * Stores the id under "ARG_REPORT_ID", the key that runQueryLoader and onCreateLoader read.
     */
    public static EditReportFragment newInstance(long reportId) {
        EditReportFragment editReportFragment = new EditReportFragment();
        Bundle args = new Bundle();
        args.putLong("ARG_REPORT_ID", reportId);

        editReportFragment.setArguments(args);

        return editReportFragment;
    }

    @Override
    protected void runQueryLoader(int id, Bundle args) {
        // Bundle.getLong returns 0 when the key is absent.
        mReportID =  args.getLong("ARG_REPORT_ID");
        // Only the loader for the passed id is checked. When it is absent both loaders are
        // created, and otherwise both are restarted so they query again with the new args.
        Loader<Cursor> reportsDetailsLoader = getLoaderManager().getLoader(id);
        if (reportsDetailsLoader == null) {
            getLoaderManager().initLoader(REPORT_DETAILS_LOADER, args, this);
            getLoaderManager().initLoader(REPORT_ID_LOADER,args,this);
        } else {
            getLoaderManager().restartLoader(REPORT_DETAILS_LOADER, args, this);
            getLoaderManager().restartLoader(REPORT_ID_LOADER,args,this);
        }
    }

    @Override
    protected void updateReport(long reportID, ContentValues values, List<ReportPicture> newPhotos, List<ReportPicture> deletedPhotos) {
        int i, j;
         ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        mFirebaseAnalytics =  FirebaseAnalytics.getInstance(getActivity());
        // The report row update is the first operation in the batch, ahead of the photo inserts
        // and deletes.
        operations.add(ContentProviderOperation.newUpdate(ContentUris.withAppendedId(ReportsProvider.REPORTS_URI, reportID))
                .withValues(values)
                .build());

        // dynamic machine image change
        String imageData = values.getAsString("photodata");
        // cv carries only the photodata value, so the machine row update below touches no other
        // column.
        ContentValues cv = new ContentValues();
        cv.put("photodata", imageData);
        String machineUuid = null;
        ContentResolver resolver = getActivity().getContentResolver();
        Cursor cursor = resolver.query(ReportsProvider.REPORTS_URI,
                CommonMeasurementDetailsContract.ALL_COLUMNS,
                "_id = ?",
                new String[]{String.valueOf(reportID)},
                null);
        if (cursor.moveToFirst()) {
            // The loop keeps machineUuid from the last row read, and it stays null when no report
            // row matches.
            do {
                machineUuid = cursor.getString(cursor.getColumnIndex("machineUuid"));
            } while (cursor.moveToNext());
        }
        cursor.close();
        // This update is applied at once and outside the batch, so it stays in place even if the
        // batch below fails. A report linked to no machine updates none.
        if (machineUuid != null) {
            getActivity().getContentResolver().update(Uri.withAppendedPath(MachinesProvider.MACHINES_URI, machineUuid), cv,null ,null);
        }

        // Each new photo is inserted with reportId set to this report, which ties it to the
        // report.
        for (i = 0; i < newPhotos.size(); i++) {
            operations.add(ContentProviderOperation.newInsert(ReportsProvider.PHOTOS_URI)
                    .withValues(newPhotos.get(i).getValues())
                    .withValue("reportId", reportID)
                    .build());
        }

        // Removed photos are deleted by their own id appended to PHOTOS_URI.
        for (j = 0; j < deletedPhotos.size(); j++) {
            operations.add(ContentProviderOperation.newDelete(
                    ContentUris.withAppendedId(ReportsProvider.PHOTOS_URI, deletedPhotos.get(j).getId()))
                    .build());
        }

        try {
            // The operations run in list order: the report update, then the inserts, then the
            // deletes. Either exception is only printed, so the analytics step below still runs
            // after a failed batch.
            getActivity().getContentResolver().applyBatch("com.soltador.shaftalignment.persistence.providers.reports", operations);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
        //get signed report data from DB
        Cursor reportCursor = getActivity().getContentResolver().query(ReportsProvider.REPORTS_URI,
                CommonMeasurementDetailsContract.ALL_COLUMNS,
                "signaturedata NOTNULL",
                null,
                null);

        // The count covers every report with signature data, not only this one, and is sent as a
        // string.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalyticsHelper.SIGNED_REPORT_COUNT, String.valueOf(reportCursor.getCount()));
        reportCursor.close();
        mFirebaseAnalytics.logEvent(FirebaseAnalyticsHelper.REPORT_INFORMATION, bundle);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both loaders are destroyed here only if they still exist, since onLoadFinished may
        // already have destroyed them.
        Loader<Cursor> reportDetailsLoader = getLoaderManager().getLoader(REPORT_DETAILS_LOADER);
        if (reportDetailsLoader != null) {
            getLoaderManager().destroyLoader(REPORT_DETAILS_LOADER);
        }
        Loader<Cursor> reportIdLoader = getLoaderManager().getLoader(REPORT_ID_LOADER);
        if (reportIdLoader != null) {
            getLoaderManager().destroyLoader(REPORT_ID_LOADER);
        }

    }
    //*******************************************
    //   Loader Callbacks
    //   Database stuff
    //-------------------------------------------

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            // Queries the single report by id URI. onLoadFinished reads the first row as the
            // report itself and the rows after it as measurement results and photos.
            case REPORT_DETAILS_LOADER:
                if (args.containsKey("ARG_REPORT_ID")) {
                    long reportId = args.getLong("ARG_REPORT_ID");
                    return new CursorLoader(getActivity(),
                            ContentUris.withAppendedId(ReportsProvider.REPORTS_URI, reportId),
                            ShaftDetailsContract.ALL_COLUMNS,
                            null,
                            null,
                            null);
                }

            // Runs a direct query to find the report's machineUuid from mReportID, then loads the
            // machine-library row for that UUID, so mReportID must already be set.
            case REPORT_ID_LOADER:
                Cursor cursor = getContext().getContentResolver().query(ReportsProvider.REPORTS_URI,
                        CommonMeasurementDetailsContract.ALL_COLUMNS,
                        "_id = ?",
                        new String[]{String.valueOf(mReportID)},
                        null);
                String machineUuid = null;
                if (cursor.moveToFirst()) {
                    do {
                        machineUuid = cursor.getString(cursor.getColumnIndex("machineUuid"));
                    } while (cursor.moveToNext());
                }
                cursor.close();

                return new CursorLoader(getActivity(),
                        Uri.withAppendedPath(MachinesProvider.MACHINES_URI,  machineUuid),
                        MachineLibraryContract.ALL_COLUMNS,
                        null,
                        null,
                        null);
        }
        // Any other id gets no loader.
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case REPORT_DETAILS_LOADER:
                if (data.moveToFirst()) {
                    ShaftReport report = new ShaftReport(data);

                    // Pads the photo list with nulls up to max_extra_report_photos so that every
                    // slot index exists. For example, an empty list with a maximum of 4 becomes
                    // four nulls, and a photo row with index 2 then replaces slot 2.
                    if (report.getExtraPhotos().size() < getResources().getInteger(R.integer.max_extra_report_photos)) {
                        do
                            report.getExtraPhotos().add(null);
                        while (report.getExtraPhotos().size() < getResources().getInteger(R.integer.max_extra_report_photos));
                    }

                    // Starts at the second row, since the first one was used to build the report.
                    if (data.moveToNext()) {
                        do {
                            // Measurement results (as found / as corrected)
                            if (data.getColumnIndex("horizontalangle") > -1) {
                                long _id = data.getLong(data.getColumnIndex("_id"));
                                if (_id == report.getAsFoundId()) {
                                    report.setResultAsFound(new ShaftMeasurementResult(data));
                                    report.setAsFoundId(_id);
                                } else if (_id == report.getAsCorrectedId()) {
                                    report.setResultAsCorrected(new ShaftMeasurementResult(data));
                                    report.setAsCorrectedId(_id);
                                }
                            }

                            // Photos
                            if (data.getColumnIndex("photoIndex") > -1) {
                                // The photo takes the slot of its photoIndex, which must be below
                                // the padded list size.
                                ReportPicture photo = new ReportPicture(data);
                                report.getExtraPhotos().set(photo.getPhotoIndex(), photo);
                            }
                        } while (data.moveToNext());
                    }


                    // Keep a copy of the loaded photos
                    originalListOfPhotos = new ArrayList<ReportPicture>(report.getExtraPhotos().size());

                    // Copies only the non-null photos into new ReportPicture objects, so later
                    // changes to the report's list leave this copy as it was loaded.
                    for (int i = 0; i < report.getExtraPhotos().size(); i++) {
                        if (report.getExtraPhotos().get(i) != null)
                            originalListOfPhotos.add(new ReportPicture(report.getExtraPhotos().get(i).getId(),
                                    report.getExtraPhotos().get(i).getPhotoData(), report.getExtraPhotos().get(i).getPhotoIndex()));
                    }

                    // Destroying the loader after the first delivery stops any further results
                    // from it.
                    LoaderManager.getInstance(this).destroyLoader(REPORT_DETAILS_LOADER);
                    // setReport must run before getAllDataFromDB because that method reads the
                    // report through getReport().
                    setReport(report);
                    getAllDataFromDB(getReport());
                    updateCards(report);

                }
                break;
            case REPORT_ID_LOADER:{
                // The loader is destroyed only when a machine row was found.
                if (data.moveToFirst()) {
                    machineIDFromMachines = data.getString(data.getColumnIndex("machineid"));
                    mMachineUUIDFromMachines = data.getString(data.getColumnIndex("machineUuid"));
                    LoaderManager.getInstance(this).destroyLoader(REPORT_ID_LOADER);

                }
                // Called after either loader finishes. If the report has not loaded yet, only an
                // error is logged. If the machine row has not arrived yet,
                // mMachineUUIDFromMachines is null, so no UUID matches and the card is left
                // unchanged.
                getAllDataFromDB(getReport());
                break;
            }
        }

    }

    private void setReport(ShaftReport report){
        mReport = report;
    }

    private ShaftReport getReport(){
        return mReport;
    }


    /**
     * Re-reads the report row by report.getId() and updates the report data card's checkbox from
     * the stored machine values.
     */
    private void getAllDataFromDB(ShaftReport report){

        if (report != null) {
            String machineUuid = null;
         // find machine UUID from report
            Cursor cursor = getContext().getContentResolver().query(ReportsProvider.REPORTS_URI,
                    CommonMeasurementDetailsContract.ALL_COLUMNS,
                    "_id = ?",
                    new String[]{String.valueOf(mReportID)},
                    null);
            // The UUID found here is only written to the debug log.
            if (cursor.moveToFirst()) {
                do {
                     machineUuid = cursor.getString(cursor.getColumnIndex("machineUuid"));
                    Log.d(TAG, "mUUID " + machineUuid);
                } while (cursor.moveToNext());
            }
            cursor.close();

           // compare machine ID from Machine Library to Imported ID
            Cursor cursorMachineIDs = getContext().getContentResolver().query(ReportsProvider.REPORTS_URI,
                    CommonMeasurementDetailsContract.ALL_COLUMNS,
                    "_id = ?",
                   new String[]{String.valueOf(report.getId())},
                    null);
            if (cursorMachineIDs.moveToFirst()) {
                do{
                String machineId = cursorMachineIDs.getString(cursorMachineIDs.getColumnIndex("machineid"));
                String uuidFromReport = cursorMachineIDs.getString(cursorMachineIDs.getColumnIndex("machineUuid"));
                String reportId = cursorMachineIDs.getString(cursorMachineIDs.getColumnIndex("_id"));

                // The card is looked up once for each matching report row.
                final ReportDataCard reportDataCard = (ReportDataCard) getCard(ReportDataCard.class);

                // The checkbox is set only when the report's UUID equals the library UUID,
                // ignoring case. For example, with report ID "pump-1" and library ID "PUMP-1" it
                // is hidden, and with library ID "PUMP-2" it is shown with "PUMP-2".
                if (uuidFromReport != null && uuidFromReport.equalsIgnoreCase(mMachineUUIDFromMachines)){
                      if (!machineIDFromMachines.equalsIgnoreCase(machineId)){
                        reportDataCard.showCheckBox(machineIDFromMachines);
                    }else
                        reportDataCard.hideCheckBox();
                }
               } while (cursorMachineIDs.moveToNext());
            }
            cursorMachineIDs.close();

        }else
            Log.e(TAG, "report null "  );
    }


    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Nothing is released on reset because the fragment keeps no reference to the cursor.
        switch (loader.getId()) {
            case REPORT_DETAILS_LOADER:
                break;
        }
    }

}
