/*
 * Collects a hot and a cold shaft result and turns them into four target values. Each select
 * button starts SelectReportActivity through the host activity with its own request code. The
 * chosen report then arrives through setHotResult or setColdResult, which store the result and
 * show its name, date and thumbnail. calculate needs both results; it returns both report ids and
 * the differences as the activity's result and closes the activity. The two report ids and two
 * results are this fragment's only state.
 */
package com.soltador.shaftalignment.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.soltador.activity.CalculateHotColdActivity;
import com.soltador.activity.SelectReportActivity;
import com.soltador.objects.Machine;
import com.soltador.objects.MeasurementResult;
import com.soltador.shaftalignment.R;
import com.soltador.shaftalignment.objects.ShaftMeasurementResult;

import java.util.Date;

/**
 * Hot/cold calculator: the as-found results of a report measured hot and of one measured cold give
 * the four target values, the change from hot to cold, so that the cold alignment grows into line.
 */
public class CalculateHotColdFragment extends Fragment {

    public static final String TAG = CalculateHotColdFragment.class.getSimpleName();

    /**
     * Stay 0 until a report is set; they are only passed on in the result, and calculate checks
     * the results, not these ids.
     */
    private long mHotReportId;
    private long mColdReportId;
    /**
     * Null until chosen; a null here blocks calculate.
     */
    private ShaftMeasurementResult mHotResult;
    private ShaftMeasurementResult mColdResult;

    public static CalculateHotColdFragment newInstance(Machine machine) {
        CalculateHotColdFragment fragment = new CalculateHotColdFragment();
        Bundle args = new Bundle();
        args.putParcelable("ARG_MACHINE", machine);
        fragment.setArguments(args);
        return fragment;
    }

    /** Vertical offset, vertical angle, horizontal offset and horizontal angle: cold less hot. */
    public static double[] targetValues(MeasurementResult hot, MeasurementResult cold) {
        return new double[]{cold.getVerticalOffset() - hot.getVerticalOffset(), cold.getVerticalAngle() - hot.getVerticalAngle(),
                cold.getHorizontalOffset() - hot.getHorizontalOffset(), cold.getHorizontalAngle() - hot.getHorizontalAngle()};
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_calculate_hot_cold, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each button passes its own request code, so the result from SelectReportActivity comes
        // back tagged as the hot or the cold choice.
        view.findViewById(R.id.select_hot_report).setOnClickListener(v -> selectReport(CalculateHotColdActivity.REQ_SELECT_HOT_REPORT));
        view.findViewById(R.id.select_cold_report).setOnClickListener(v -> selectReport(CalculateHotColdActivity.REQ_SELECT_COLD_REPORT));
        view.findViewById(R.id.calculate).setOnClickListener(v -> calculate());
    }

    private void selectReport(int requestCode) {
        // Started from the activity, whose onActivityResult hands the choice to this fragment.
        requireActivity().startActivityForResult(new Intent(requireContext(), SelectReportActivity.class), requestCode);
    }

    /**
     * Replaces any earlier hot choice. The result is kept even when the view is gone, so calculate
     * still sees it.
     */
    public void setHotResult(long reportId, String reportName, Date creationDate, String thumbnail, ShaftMeasurementResult result) {
        mHotReportId = reportId;
        mHotResult = result;
        showReport(R.id.hot_report_name, R.id.hot_report_thumbnail, reportName, creationDate, thumbnail);
    }

    public void setColdResult(long reportId, String reportName, Date creationDate, String thumbnail, ShaftMeasurementResult result) {
        mColdReportId = reportId;
        mColdResult = result;
        showReport(R.id.cold_report_name, R.id.cold_report_thumbnail, reportName, creationDate, thumbnail);
    }

    private void showReport(int nameId, int thumbnailId, String reportName, Date creationDate, String thumbnail) {
        View view = getView();
        // Before the view exists or after it is destroyed, only the labels are skipped; the stored
        // ids and results stay.
        if (view == null) return;
        ((TextView) view.findViewById(nameId)).setText(creationDate == null ? reportName
                : reportName + "\n" + DateFormat.getDateFormat(requireContext()).format(creationDate));
        ((ImageView) view.findViewById(thumbnailId)).setImageBitmap(thumbnail == null ? null : BitmapFactory.decodeFile(thumbnail));
    }

    private void calculate() {
        // Both results must be chosen; otherwise a short toast is shown and the activity stays
        // open with no result.
        if (mHotResult == null || mColdResult == null) {
            Toast.makeText(requireContext(), R.string.HotColdSelectBothKey, Toast.LENGTH_SHORT).show();
            return;
        }
        double[] targets = targetValues(mHotResult, mColdResult);
        Intent data = new Intent()
                .putExtra("EXTRA_HOT_REPORT_ID", mHotReportId)
                .putExtra("EXTRA_COLD_REPORT_ID", mColdReportId)
                .putExtra("EXTRA_TARGET_VERTICAL_OFFSET", targets[0])
                .putExtra("EXTRA_TARGET_VERTICAL_ANGLE", targets[1])
                .putExtra("EXTRA_TARGET_HORIZONTAL_OFFSET", targets[2])
                .putExtra("EXTRA_TARGET_HORIZONTAL_ANGLE", targets[3]);
        // The caller receives RESULT_OK with the six extras, then the activity closes.
        requireActivity().setResult(Activity.RESULT_OK, data);
        requireActivity().finish();
    }
}
