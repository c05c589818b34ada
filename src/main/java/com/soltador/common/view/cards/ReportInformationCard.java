package com.soltador.common.view.cards;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltador.common.R;
import com.soltador.common.fragment.FontHandlingFragment;

import java.util.Date;

/**
 * Card with the name and date of the report the ongoing measurement is stored in.
 */
public class ReportInformationCard extends FontHandlingFragment {

    private TextView mReport;

    public static ReportInformationCard newInstance() {
        return new ReportInformationCard();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.card_report_information, container, false);
        mReport = view.findViewById(R.id.report_information);
        return view;
    }

    /**
     * A null name tells that no report is stored yet.
     */
    public void setReport(String name, Date date) {
        mReport.setText(name == null ? getString(R.string.ReportInformationNoReportKey)
                : name + "\n" + DateFormat.getDateFormat(getContext()).format(date));
    }
}
