/*
 * Opens the report editor for one report id. The starter passes the id as EXTRA_REPORT_ID, and the
 * base class obtains its editing fragment through getEditReportFragment.
 */
package com.soltador.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.soltador.common.activity.CommonEditReportActivity;
import com.soltador.common.fragment.CommonEditReportFragment;
import com.soltador.shaftalignment.fragment.EditReportFragment;

public class EditReportActivity extends CommonEditReportActivity {

  public static void startActivityForResult(AppCompatActivity activity, int requestCode, long reportId) {
    Intent intent = new Intent(activity, EditReportActivity.class);
    Bundle bundle = new Bundle();
    bundle.putLong("EXTRA_REPORT_ID", reportId);
    intent.putExtras(bundle);
    activity.startActivityForResult(intent, requestCode);
  }

  /**
   * Supplies this module's fragment for the given report id to the base class.
   */
  @Override protected CommonEditReportFragment getEditReportFragment(long reportId) {
    return EditReportFragment.newInstance(reportId);
  }
}
