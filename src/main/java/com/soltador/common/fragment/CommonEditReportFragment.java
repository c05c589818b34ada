/*
 * Edits one report: onCreate asks the subclass to load it with the fragment arguments, updateCards
 * puts the loaded report into three child cards, and saveReport turns the edited state into column
 * values plus lists of added and removed extra photos for updateReport. The loaded report and the
 * company, operator and logo values are kept in fields. Card callbacks and picker results change
 * these fields, and saveReport reads them back. Saving, and picking a machine or extra photo, do
 * nothing until updateCards has set the report; picking a logo works before that.
 */
package com.soltador.common.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.soltador.common.R;
import com.soltador.common.view.cards.PhotoCard;
import com.soltador.common.view.cards.ReportDataCard;
import com.soltador.common.view.cards.ReportTemplateCard;
import com.soltador.objects.CommonReport;
import com.soltador.objects.ReportPicture;
import com.soltador.utilities.ImageHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Edit form of one report, built from cards: the report data (name, notes, machine id), the
 * report template (company, operator, company logo) and the photos (machine photo and extra
 * photos). The subclass loads the report and writes it.
 */
public abstract class CommonEditReportFragment<T extends CommonReport> extends FontHandlingFragment
        implements ReportTemplateCard.OnReportTemplateCardChangedListener {

    protected static final String TAG = CommonEditReportFragment.class.getSimpleName();
    /**
     * Loader id handed to runQueryLoader for the report.
     */
    private static final int REPORT_LOADER = 0;
    /**
     * Request codes: SELECT_LOGO, then SELECT_PHOTO for the machine photo, then one code per extra
     * slot from SELECT_PHOTO + 1 upward, so onActivityResult can derive the slot; extra slot 0
     * uses 3.
     */
    private static final int SELECT_LOGO = 1;
    /** The machine photo; SELECT_PHOTO + 1 + index picks the extra photo of that slot. */
    private static final int SELECT_PHOTO = 2;

    /** The extra photos as loaded, to tell new and deleted photos apart when saving. */
    protected List<ReportPicture> originalListOfPhotos = new ArrayList<ReportPicture>();

    /**
     * Null until updateCards runs; the save and photo paths check it.
     */
    private T mReport;
    /**
     * Template values are tracked here from the card's callbacks rather than read from the card at
     * save time.
     */
    private String mCompanyName;
    private String mOperatorName;
    /**
     * A bare file name; the card display and the picker turn it into a full path with
     * ImageHelper.generateFullPath.
     */
    private String mLogoFilename;

    /**
     * The subclass starts the query for the given loader id.
     */
    protected abstract void runQueryLoader(int id, Bundle args);

    /**
     * Receives the report id, the column values, and the extra photos added and removed since
     * loading.
     */
    protected abstract void updateReport(long reportId, ContentValues values, List<ReportPicture> newPhotos, List<ReportPicture> deletedPhotos);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loading starts before the view exists, with the fragment's arguments.
        runQueryLoader(REPORT_LOADER, getArguments());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_report, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation the child fragment manager restores the cards itself, so they are added
        // only when it holds none; commitNow makes them findable by getCard at once.
        if (getChildFragmentManager().getFragments().isEmpty()) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.cards, ReportDataCard.newInstance(), ReportDataCard.TAG)
                    .add(R.id.cards, ReportTemplateCard.newInstance(), ReportTemplateCard.TAG)
                    .add(R.id.cards, PhotoCard.newInstance(), PhotoCard.class.getSimpleName())
                    .commitNow();
        }
        ((ReportTemplateCard) getCard(ReportTemplateCard.class)).setListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener is set on every start and replaces the previous one.
        PhotoCard photoCard = (PhotoCard) getCard(PhotoCard.class);
        photoCard.showExtraPhotos();
        photoCard.setListener(new PhotoCard.OnPhotoCardChangedListener() {
            @Override
            public void onAddPhoto() {
                pickPicture(SELECT_PHOTO);
            }

            @Override
            public void onDeletePhoto() {
                // Clears the machine photo path, so saveReport writes a null photodata; this is
                // ignored before the report loads.
                if (mReport != null) {
                    mReport.getMachine().setPhotoData(null);
                }
            }

            @Override
            public void onAddExtraPhoto(int index) {
                // Extra slot index 2 asks with request code 5, and onActivityResult gets back 5 -
                // 2 - 1 = 2.
                pickPicture(SELECT_PHOTO + 1 + index);
            }
        });
    }

    /** The card of the given class in this form, or null. */
    protected Fragment getCard(Class<? extends Fragment> cardClass) {
        // Returns the first child fragment that is an instance of the class, subclasses included.
        for (Fragment card : getChildFragmentManager().getFragments()) {
            if (cardClass.isInstance(card)) {
                return card;
            }
        }
        return null;
    }

    /** Shows the loaded report in the cards. */
    protected void updateCards(T report) {
        // The report and its company values are stored first, so save and picker results see this
        // report.
        mReport = report;
        mCompanyName = report.getCompany().getCompany();
        mOperatorName = report.getCompany().getOperator();
        mLogoFilename = report.getCompany().getLogoFilename();
        ReportDataCard dataCard = (ReportDataCard) getCard(ReportDataCard.class);
        dataCard.setName(report.getName());
        dataCard.setNotes(report.getNotes());
        ReportTemplateCard templateCard = (ReportTemplateCard) getCard(ReportTemplateCard.class);
        templateCard.setCompanyName(mCompanyName);
        templateCard.setOperatorName(mOperatorName);
        // A null or empty logo file name clears the card's photo.
        templateCard.setPhoto(TextUtils.isEmpty(mLogoFilename) ? null : ImageHelper.generateFullPath(getActivity(), mLogoFilename));
        PhotoCard photoCard = (PhotoCard) getCard(PhotoCard.class);
        photoCard.setPhoto(CommonMachineDetailsFragment.thumbnail(report.getMachine().getPhotoData()));
        // Extra photos may contain null slots; each picture goes to the card slot given by its own
        // photo index, not by its list position.
        for (Object photo : report.getExtraPhotos()) {
            if (photo != null) {
                ReportPicture picture = (ReportPicture) photo;
                photoCard.setExtraPhoto(picture.getPhotoIndex(), CommonMachineDetailsFragment.thumbnail(picture.getPhotoData()));
            }
        }
    }

    /** Writes the edited report, when it has loaded. */
    public void saveReport() {
        if (mReport == null) {
            return;
        }
        // commit a field that is still being edited
        View focused = getView().findFocus();
        if (focused != null) {
            focused.clearFocus();
        }
        ReportDataCard dataCard = (ReportDataCard) getCard(ReportDataCard.class);
        // Every column is put each time, so untouched fields are written with the values they were
        // loaded with.
        ContentValues values = new ContentValues();
        values.put("name", dataCard.getName());
        values.put("notes", dataCard.getNotes());
        values.put("company", mCompanyName);
        values.put("operator", mOperatorName);
        values.put("logofilename", mLogoFilename);
        values.put("photodata", mReport.getMachine().getPhotoData());
        // Without the check, the machineid key is left out of the values entirely.
        if (dataCard.isMachineIdChecked()) {
            values.put("machineid", dataCard.getLibraryMachineId());
        }

        // Null slots are skipped; the rest are the current extra photos.
        List<ReportPicture> photos = new ArrayList<ReportPicture>();
        for (Object photo : mReport.getExtraPhotos()) {
            if (photo != null) {
                photos.add((ReportPicture) photo);
            }
        }
        // A current photo whose id is not among the originals is new; indexOfId never matches id
        // 0, so every picture picked in this form counts as new.
        List<ReportPicture> newPhotos = new ArrayList<ReportPicture>();
        for (ReportPicture photo : photos) {
            if (indexOfId(originalListOfPhotos, photo.getId()) < 0) {
                newPhotos.add(photo);
            }
        }
        // An original whose id is gone from the current list counts as deleted; a stored photo
        // with id 7 replaced in its slot by a new pick lands here, while the pick lands in
        // newPhotos.
        List<ReportPicture> deletedPhotos = new ArrayList<ReportPicture>();
        for (ReportPicture photo : originalListOfPhotos) {
            if (indexOfId(photos, photo.getId()) < 0) {
                deletedPhotos.add(photo);
            }
        }
        updateReport(mReport.getId(), values, newPhotos, deletedPhotos);
    }

    /**
     * Position of the first photo with this nonzero id, or -1; an id of 0 never matches, so
     * unsaved pictures are never found.
     */
    private static int indexOfId(List<ReportPicture> photos, long id) {
        for (int i = 0; i < photos.size(); i++) {
            if (photos.get(i).getId() != 0 && photos.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onDeletePhoto() {
        // Logo removed from the template card; saveReport then writes a null logofilename.
        mLogoFilename = null;
        ((ReportTemplateCard) getCard(ReportTemplateCard.class)).setPhoto(null);
    }

    @Override
    public void onAddPhoto() {
        pickPicture(SELECT_LOGO);
    }

    private void pickPicture(int requestCode) {
        // Any app offering image content may answer; the chooser title names the logo or the photo
        // depending on the code.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, getString(requestCode == SELECT_LOGO
                ? R.string.SettingsTitleCompanyLogoKey : R.string.MachineInfoSelectPhotoKey)), requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or empty results are dropped, and so are machine and extra photo results
        // before the report has loaded, since those change mReport.
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null
                || (requestCode != SELECT_LOGO && mReport == null)) {
            return;
        }
        // The picked image is copied into app storage first; on failure nothing changes.
        String filename = storePicture(data.getData());
        if (filename == null) {
            return;
        }
        String path = ImageHelper.generateFullPath(getActivity(), filename);
        PhotoCard photoCard = (PhotoCard) getCard(PhotoCard.class);
        // For SELECT_PHOTO this is -1, meaning the machine photo; for SELECT_LOGO it is -2, but
        // the logo branch is checked first.
        int index = requestCode - SELECT_PHOTO - 1;
        if (requestCode == SELECT_LOGO) {
            // Only the file name is kept for the logo, whereas the machine and extra photos keep
            // the full path.
            mLogoFilename = filename;
            ((ReportTemplateCard) getCard(ReportTemplateCard.class)).setPhoto(path);
        } else if (index < 0) {
            mReport.getMachine().setPhotoData(path);
            photoCard.setPhoto(CommonMachineDetailsFragment.thumbnail(path));
        } else {
            // a new photo (id 0): saveReport hands it on to be inserted
            mReport.getExtraPhotos().set(index, new ReportPicture(0, path, index));
            photoCard.setExtraPhoto(index, CommonMachineDetailsFragment.thumbnail(path));
        }
    }

    /** Stores the picked picture scaled to the report size; answers its file name, or null. */
    private String storePicture(Uri picked) {
        // try-with-resources closes the stream; an unreadable Uri throws FileNotFoundException,
        // which this catch also takes.
        try (InputStream in = getActivity().getContentResolver().openInputStream(picked)) {
            // Each pick gets a fresh file name, and the bitmap is scaled to the report size before
            // it is written.
            String filename = ImageHelper.generateFilename();
            ImageHelper.storeImage(ImageHelper.scaleBitmap(BitmapFactory.decodeStream(in), ImageHelper.getReportSize()),
                    ImageHelper.generateFullPath(getActivity(), filename));
            return filename;
        } catch (IOException e) {
            Log.e(TAG, "picture not read: " + e);
            // onActivityResult treats null as nothing to store.
            return null;
        }
    }

    /**
     * Clicks and focus changes on the template card need nothing here.
     */
    @Override
    public void onCardClicked(ReportTemplateCard card) {
    }

    @Override
    public void onFocusChanged(boolean focusStatus) {
    }

    @Override
    public void onCompanyNameChanged(String companyName) {
        // Read by saveReport as the company column.
        mCompanyName = companyName;
    }

    @Override
    public void onOperatorNameChanged(String operatorName) {
        mOperatorName = operatorName;
    }
}
