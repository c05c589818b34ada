/*
 * Holds the string keys used for analytics events and user properties, and keeps a
 * FirebaseAnalytics instance obtained for the context given at construction. The first group of
 * keys are public static fields that can be reassigned, while the last four are final constants.
 */
package com.soltador.shaftalignment.helper;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseAnalyticsHelper {
	public static String REPORT_INFORMATION = "report_information";
	public static String MACHINE_INFORMATION = "machine_information";
	public static String SENSOR_DETAILS = "sensorDetails";
	public static String AS_FOUND_COUNT = "as_foud_count";
	public static String AS_CORRECTED_COUNT = "as_corrected_count";
	public static String ADJUSTMENT_INFORMATION = "adjustment_information";
	public static String REPORT_COUNT = "report_count";
	public static String SIGNED_REPORT_COUNT = "signed_report_count";
	public static String QR_CODES_COUNT = "qr_codes_count";
	public static String MACHINES_COUNT = "machines_count";
	public static String MEASUREMENT_START_TIME = "measurement_start_time";
	public static String AS_FOUND_TIME = "as_found_time";
	public static String AS_CORRECTED_TIME = "as_corrected_time";
	public static String VERTICAL_ADJUSTMENT_TIME = "vertical_adjustment_time";
	public static String HORIZONTAL_ADJUSTMENT_TIME = "horizontal_adjustment_time";
	public static String USES_HARDWARE = "uses_hardware";
	public static String REPORT_DATE = "report_date";

	public static final String USES_TOLERANCE = "values_uses_tolerance";
	public static final String USES_HARDWARE_S = "usesHardwareS";
	public static final String USES_HARDWARE_M = "usesHardwareM";
	public static final String SENSOR_INFORMATION = "sensorInformation";
	/**
	 * Obtained once in the constructor, so every instance of this helper has it from the start.
	 */
	private FirebaseAnalytics mFirebaseAnalytics;
	private Context mContext;
	
	/**
	 * The Context is needed because FirebaseAnalytics.getInstance returns the analytics instance
	 * for that context's application.
	 */
	public FirebaseAnalyticsHelper(Context context) {
		mContext = context;
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
	}
	
}
