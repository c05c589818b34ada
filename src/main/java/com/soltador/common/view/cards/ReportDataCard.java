/*
 * Binds the report's name and notes fields and an optional checkbox for the library's machine id,
 * and reads and writes them for the caller. showCheckBox and hideCheckBox switch the offer on and
 * off. isMachineIdChecked, together with getLibraryMachineId, tells the caller whether to take an
 * id and which one.
 */
package com.soltador.common.view.cards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.soltador.common.R;
import com.soltador.common.fragment.FontHandlingFragment;
import com.soltador.common.helper.FontHelper;

/**
 * Card for the report's name and notes. When the machine library names the report's machine
 * under another id, a checkbox offers to take that id.
 */
public class ReportDataCard extends FontHandlingFragment {

    public static final String TAG = ReportDataCard.class.getSimpleName();

    private EditText mName;
    private EditText mNotes;
    private CheckBox mMachineIdCheckBox;
    private String mLibraryMachineId;

    public static ReportDataCard newInstance() {
        return new ReportDataCard();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.report_data_card, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setFont(view.findViewById(R.id.title), FontHelper.FontStyle.MEDIUM);
        // setFont returns the view it was given, so the cast keeps the field's type. All fields
        // are bound here, so the setters and getters need the view to exist.
        mName = (EditText) setFont(view.findViewById(R.id.report_name_input), FontHelper.FontStyle.MEDIUM);
        mNotes = (EditText) setFont(view.findViewById(R.id.report_notes_input), FontHelper.FontStyle.MEDIUM);
        mMachineIdCheckBox = (CheckBox) setFont(view.findViewById(R.id.machine_id_checkbox), FontHelper.FontStyle.LIGHT);
    }

    public void setName(String name) {
        mName.setText(name);
    }

    public String getName() {
        return mName.getText().toString().trim();
    }

    public void setNotes(String notes) {
        mNotes.setText(notes);
    }

    public String getNotes() {
        return mNotes.getText().toString().trim();
    }

    /** Offers the machine library's id of the report's machine. */
    public void showCheckBox(String libraryMachineId) {
        mLibraryMachineId = libraryMachineId;
        // The id is put into the string resource's format argument.
        mMachineIdCheckBox.setText(getString(R.string.ReportUseLibraryMachineIdKey, libraryMachineId));
        mMachineIdCheckBox.setVisibility(View.VISIBLE);
    }

    public void hideCheckBox() {
        // Unchecking keeps an earlier check on a hidden box from being carried into a later
        // showing.
        mMachineIdCheckBox.setChecked(false);
        mMachineIdCheckBox.setVisibility(View.GONE);
    }

    public boolean isMachineIdChecked() {
        // A checked box counts only while it is shown.
        return mMachineIdCheckBox.getVisibility() == View.VISIBLE && mMachineIdCheckBox.isChecked();
    }

    /**
     * Keeps the last offered id even after hideCheckBox, and is null before any offer.
     */
    public String getLibraryMachineId() {
        return mLibraryMachineId;
    }
}
