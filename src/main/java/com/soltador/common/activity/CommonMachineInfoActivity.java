/*
 * Lets the user edit a machine's information in a dialog-styled activity that hosts a
 * CommonMachineInfoFragment and carries out the fragment's requests for photos, tolerance and
 * thermal growth editing, and barcode reading. Each request starts a sub-activity with its own
 * request code, and onActivityResult routes the result back by that code. Photos are scaled,
 * stored and handed to the fragment as a path plus a miniature; tolerance edits go into the
 * application's Machine, the default preferences and the fragment. Fragment callbacks set update
 * flags, which are returned as result extras when onMachineInformation finishes the activity and
 * which the static getters read back. Subclasses supply thermal growth editing and QR code
 * deletion.
 */
package com.soltador.common.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;

import com.soltador.GlobalValues;
import com.soltador.common.R;
import com.soltador.common.application.TksaApplication;
import com.soltador.common.fragment.CommonMachineInfoFragment;
import com.soltador.common.fragment.IMachineInfoFragment;
import com.soltador.common.object.ReduceBitmapSize;
import com.soltador.common.view.SkfAlertDialog;
import com.soltador.objects.Machine;
import com.soltador.utilities.ImageHelper;
import com.soltador.utilities.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;

/**
 * Base activity for the machine information dialog; subclasses implement
 * onEditThermalGrowthCompensation and deleteQrCodeFor.
 */
public abstract class CommonMachineInfoActivity extends PermissionsHandlingActivity
		implements IMachineInfoFragment.IMachineInformationFragmentListener, ActivityCompat.OnRequestPermissionsResultCallback {
	private static final String TAG = CommonMachineInfoActivity.class.getSimpleName();
	public static final String ON_REVERSE_SIDE_KEY = "reverse_side";
	public static final int EDIT_TOLERANCE_REQUEST = 11;
	public static final int EDIT_THERMALGROWTH_REQUEST = 12;
	public static final String UPDATED_DISTANCES_KEY = "updated_distances";
	public static final String UPDATED_GAP_VALUE = "updated_gap_value";
	public static final String UPDATED_LIVE_CHOCKS = "updated_live_chocks";
	public static final String UPDATED_TOLERANCES_VALUE = "updated_tolerances_value";
	private static final int SELECT_PICTURE = 1;
	/**
	 * Base request code for extra photos: extra photo slot i is requested as SELECT_EXTRA_PICTURES
	 * + i, so slot 2 uses 43115 and onActivityResult subtracts the base to get 2 back.
	 */
	private static final int SELECT_EXTRA_PICTURES = 43113; // some unlikely value

	/**
	 * Update flags are set by the fragment callbacks, are never cleared in this class, and are
	 * reported to the caller in onMachineInformation.
	 */
	private boolean mLiveChocksUpdated;
	private boolean mDistancesUpdated;
	private boolean mGapValueUpdated;
    /**
     * Set only when the tolerance editor returns RESULT_OK.
     */
    public boolean mTolerancesValueUpdated;
    /**
     * Read from the launching intent in onCreate; false when the extra is absent.
     */
    private boolean mOnReverseSide;

    protected CommonMachineInfoFragment mMachineInfoFragment;

    /**
     * -1 selects the main photo and 0 or more selects an extra photo slot; pickPhoto turns it into
     * a request code and then resets it to -1.
     */
    private int mPickedPhotoIndex = -1;
    /**
     * These two codes serve both as permission request codes and as activity request codes, so a
     * permission result can start the reader under the code of the request that asked.
     */
    protected static final int REQ_ADD_BARCODE = 63;
	protected static final int REQ_FIND_BARCODE = 66;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_for_dialog);

		// The landscape lock depends on a resource flag and is applied again in
		// onConfigurationChanged.
		if (getResources().getBoolean(R.bool.landscapeOnly)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}

		// Touches outside the dialog window do not close it, so leaving goes through onBackPressed
		// and its canSave check.
		setFinishOnTouchOutside(false);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mOnReverseSide = bundle.getBoolean(ON_REVERSE_SIDE_KEY);
		}

        // The fragment is found by tag and not created here, so the layout or restored state must
        // supply it; every fragment callback below goes through this field.
        mMachineInfoFragment = (CommonMachineInfoFragment) getSupportFragmentManager().findFragmentByTag(
                "MachineInfoFragment");
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		if (getResources().getBoolean(R.bool.landscapeOnly)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v(TAG, "onActivityResult() " + requestCode + " " + resultCode);

		// Fetched first for the tolerance branch; the thermal growth branch replaces the
		// application's machine instead.
		Machine machine = ((TksaApplication) getApplication()).getMachine();

		if (requestCode == SELECT_PICTURE && resultCode == RESULT_OK) {
			Bitmap bitmap = null;
			// On Q and later, an OK result whose intent has no data URI is treated as a camera
			// capture written to GlobalValues.output. A VIEW intent pointing at that file is built
			// so getPictureFromResult can decode it by path.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && data != null) {
				if (data.getData() == null){
					// This case is returned by the Camera only(App dependent).
					Intent viewCamera = new Intent(Intent.ACTION_VIEW);
					viewCamera.setDataAndType(Uri.fromFile(GlobalValues.output),"image/jpeg");
					bitmap = getPictureFromResult(viewCamera);
				}else{
					bitmap = getPictureFromResult(data);
				}
			}else if(data == null){
				// This case is returned by the Camera only(App dependent).
				Intent viewCamera = new Intent(Intent.ACTION_VIEW);
				viewCamera.setDataAndType(Uri.fromFile(GlobalValues.output),"image/jpeg");
				bitmap = getPictureFromResult(viewCamera);
			}else{
				bitmap = getPictureFromResult(data);
			}

			// The scaled image is stored under a freshly generated name; the miniature is then
			// decoded from the app's files directory under that same name rather than from the
			// in-memory bitmap.
			String filename = ImageHelper.generateFilename();
			String fullPath = ImageHelper.generateFullPath(this, filename);

			Bitmap scaledBitmap = ImageHelper.scaleBitmap(
					bitmap,
					ImageHelper.getReportSize());

			ImageHelper.storeImage(scaledBitmap, fullPath);

			Bitmap miniatureBitmap = ReduceBitmapSize.decodeFile(new File(getFilesDir(), filename));

            // -1 tells the fragment this is the main photo, not an extra slot.
            mMachineInfoFragment.setPhoto(-1, fullPath, miniatureBitmap);
		} else if (requestCode >= SELECT_EXTRA_PICTURES &&
				requestCode < (SELECT_EXTRA_PICTURES + getResources().getInteger(R.integer.max_extra_report_photos)) &&
				resultCode == RESULT_OK) {
			// The range check above admits codes from the base up to base +
			// max_extra_report_photos - 1, so with a maximum of 3 the codes 43113 to 43115 map to
			// slots 0 to 2.
			int photoIndex = requestCode - SELECT_EXTRA_PICTURES;
			Bitmap bitmap = null;
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && data != null) {
				if (data.getData() == null){
					// This case is returned by the Camera only(App dependent).
					Intent viewCamera = new Intent(Intent.ACTION_VIEW);
					viewCamera.setDataAndType(Uri.fromFile(GlobalValues.output),"image/jpeg");
					bitmap = getPictureFromResult(viewCamera);
				}else{
					bitmap = getPictureFromResult(data);
				}
			}else if(data == null){
				// This case is returned by the Camera only(App dependent).
				Intent viewCamera = new Intent(Intent.ACTION_VIEW);
				viewCamera.setDataAndType(Uri.fromFile(GlobalValues.output),"image/jpeg");
				bitmap = getPictureFromResult(viewCamera);
			}else{
				bitmap = getPictureFromResult(data);
			}

			String filename = ImageHelper.generateFilename();
			String fullPath = ImageHelper.generateFullPath(this, filename);

			Bitmap scaledBitmap = ImageHelper.scaleBitmap(
					bitmap,
					ImageHelper.getReportSize());

			ImageHelper.storeImage(scaledBitmap, fullPath);

			Bitmap miniatureBitmap = ReduceBitmapSize.decodeFile(new File(getFilesDir(), filename));

            mMachineInfoFragment.setPhoto(photoIndex, fullPath, miniatureBitmap);
		} else if (requestCode == EDIT_TOLERANCE_REQUEST) {
			if (resultCode == Activity.RESULT_OK) {
				// Extras from the tolerance editor are read by fixed keys and written both to the
				// shared Machine and, as defaults for later sessions, to the default preferences.
				Bundle bundle = data.getExtras();
				int index = bundle.getInt("index");
				Log.d("DefaultValues", "Index after selection " + index);
				machine.setToleranceIndex(index);
				String rpm = bundle.getString("speed");
				Log.d("DefaultValues", "rpm after selection " + rpm);
				machine.setToleranceRpm(rpm);
				double angleError = bundle.getDouble("ang_err");
				machine.setAcceptableAngleTolerance(angleError);
				double offsetError = bundle.getDouble("offset_err");
				machine.setAcceptableOffsetTolerance(offsetError);
				// The coupling type is only passed to the fragment; it is stored neither in the
				// machine nor in the preferences.
				int coupling = bundle.getInt("coupling");

				SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(this);
				// Each value is written with its own synchronous commit; rpm and the two errors
				// are stored as strings.
				defaultPreferences.edit().putInt("tolerance_index", index).commit();
				defaultPreferences.edit().putString("shaft_rpm", String.valueOf(rpm)).commit();
				defaultPreferences.edit().putString("angle_tolerance_error", String.valueOf(angleError)).commit();
				defaultPreferences.edit().putString("offset_tolerance_error", String.valueOf(offsetError)).commit();

                mMachineInfoFragment.updateTolerances(coupling, rpm, angleError, offsetError, index);

                mTolerancesValueUpdated = true;
			}
		} else if (requestCode == EDIT_THERMALGROWTH_REQUEST) {
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle = data.getExtras();
				// The editor returns a whole Machine parcel, which replaces the application-wide
				// instance instead of being merged into it.
				machine = bundle.getParcelable("EXTRA_UPDATED_MACHINE");

				((TksaApplication) getApplication()).setMachine(machine);

                mMachineInfoFragment.updateThermalGrowthCompensation();
			}
		} else {
			// All other codes, including the barcode reader results, are left to the superclass.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

    /**
     * Clears the focus and hides the keyboard when the user touches outside the focused machine information field.
     *
     * @param ev the motion event to be dispatched
     * @return  true if the event was handled by the view, false otherwise
     */
	@Override
     public boolean dispatchTouchEvent(MotionEvent ev) {

         // Only a touch-down is checked, and the event is always passed on at the end, so views
         // still receive it.
         if (ev.getAction() == MotionEvent.ACTION_DOWN) {
             View view = getCurrentFocus();

             if (view instanceof EditText) {
				 // Only the one field whose resource name the fragment reports (compared
				 // case-insensitively) loses focus and hides the keyboard on an outside touch.
				 String id = mMachineInfoFragment.getEditText_id();
                 String focusedEditTextId = view.getResources().getResourceName(view.getId());
                 if (id.equalsIgnoreCase(focusedEditTextId)) {
                     Rect outRect = new Rect();
                     view.getGlobalVisibleRect(outRect);

                     // If the user touches outside the focused EditText, clear the focus and hide the keyboard
                     if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                         view.clearFocus();
                         // Hides the keyboard attached to the window of the field that just lost
                         // focus.
                         InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                     }
                 }
             }
         }
         return super.dispatchTouchEvent(ev);
     }

	@Override
	public void onBackPressed() {
		// When the fragment says the data cannot be saved, back is swallowed and the activity
		// stays open.
		if (mMachineInfoFragment.canSave()) {
			// Focus is cleared before sending, so the focused field has lost focus before the
			// information is sent.
			if (getCurrentFocus() != null) {
				getCurrentFocus().clearFocus();		
			}
			
			mMachineInfoFragment.sendMachineInformation();
			super.onBackPressed();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Log.d(TAG, "onRequestPermissionsResult "+requestCode+" grantResults "+grantResults);
		if (requestCode == REQ_FIND_BARCODE || requestCode == REQ_ADD_BARCODE) {
			// A permission result for a barcode request opens the reader for the request that
			// asked: find (REQ_FIND_BARCODE) or assign (REQ_ADD_BARCODE).
			onScanQrCodesUpdated(requestCode);
		} else {
			// Other codes, such as the code 1 request from isCameraAndStoragePermissionGranted,
			// pick a photo only when the first result, WRITE_EXTERNAL_STORAGE in that request, is
			// granted; mPickedPhotoIndex still holds the slot chosen before the request.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				pickPhoto();
			}
		}
	}

	private void onScanQrCodesUpdated(int requestCode) {
		Log.d(TAG, "onScanQrCodesUpdated ");
		// Reuses the permission request code, so the reader's result arrives under the code of the
		// action that asked.
		startActivityForResult(new Intent(this, BarcodeReaderActivity.class), requestCode);

	}

	/**
	 * Packs the four update flags into the result intent, returns RESULT_OK and closes the
	 * activity.
	 */
	@Override
	public void onMachineInformation(Machine selectedMachine) {
		Intent result = new Intent();
		result.putExtra(UPDATED_DISTANCES_KEY, mDistancesUpdated);
		result.putExtra(UPDATED_LIVE_CHOCKS, mLiveChocksUpdated);
		result.putExtra(UPDATED_GAP_VALUE, mGapValueUpdated);
		result.putExtra(UPDATED_TOLERANCES_VALUE, mTolerancesValueUpdated);
		
		setResult(Activity.RESULT_OK, result);
		Log.d(TAG, "onMachineInformation() ");
		this.finish();
	}

	@Override
	public void onEditTolerances(int defaultTypeOfCoupling) {
        // The editor starts from the current machine's rpm and returns via EDIT_TOLERANCE_REQUEST
        // to onActivityResult.
        String rpm = ((TksaApplication) getApplication()).getMachine().
                getToleranceRpm();
		EditTolerancesActivity.startActivityForResult(this,
				this.findViewById(android.R.id.content),
				rpm,
				defaultTypeOfCoupling, CommonMachineInfoActivity.EDIT_TOLERANCE_REQUEST,
                null);
	}

	@Override
	abstract public void onEditThermalGrowthCompensation();

	@Override
	public void onUpdateDistances() {
		mDistancesUpdated = true;
	}

	@Override
	public void onUpdateLiveChocks() {
		mLiveChocksUpdated = true;
	}

	@Override
	public void onUpdateCouplingDiameter() {
		mGapValueUpdated = true;
	}

	@Override
	public void onPhotoRequest() {
        // Selects the main photo code in pickPhoto.
        mPickedPhotoIndex = -1; // reset the index

		// If permissions are missing, the request is issued and pickPhoto runs later from
		// onRequestPermissionsResult.
		if (isCameraAndStoragePermissionGranted()) {
			pickPhoto();
		}
	}

	@Override
	public void onPhotosRequest(int photoNumber) {
        // The photo number becomes the offset added to SELECT_EXTRA_PICTURES.
        mPickedPhotoIndex = photoNumber;

		if (isCameraAndStoragePermissionGranted()) {
			pickPhoto();
		}
	}

	@Override
	public void onScanQrCode() {
		// Before M, permissions are granted at install time, so the reader starts directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			String[] perm = {android.Manifest.permission.CAMERA};
			if (!hasPermissions(perm)) {
				Log.d(TAG, "onScanQrCode inside if ");
				ActivityCompat.requestPermissions(this, perm, REQ_FIND_BARCODE);
			} else {
				Log.d(TAG, "onScanQrCode inside else ");
				startActivityForResult(new Intent(this, BarcodeReaderActivity.class), REQ_FIND_BARCODE);
			}
		} else {
			startActivityForResult(new Intent(this, BarcodeReaderActivity.class), REQ_FIND_BARCODE);
		}
	}

	@Override
	public void onLaunchQrReader(final boolean shouldDeleteQrCode) {
		Log.d(TAG, "onLaunchQrReader " + shouldDeleteQrCode + " hasPermissions(CAMERA) " + hasPermissions(android.Manifest.permission.CAMERA));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			String[] perm = {android.Manifest.permission.CAMERA};
			// Without camera permission a request is issued under REQ_ADD_BARCODE; its result
			// opens the reader whatever shouldDeleteQrCode was.
			if (!hasPermissions(perm)) {
				Log.d(TAG, "onLaunchQrReader has permission");
				ActivityCompat.requestPermissions(this, perm, REQ_ADD_BARCODE);
			} else {
				Log.d(TAG, "onLaunchQrReader already has permission");
				if (!shouldDeleteQrCode) {
					Log.d(TAG, "onLaunchQrReader not having TAG");
					startActivityForResult(new Intent(this, BarcodeReaderActivity.class), REQ_ADD_BARCODE);
				} else {
					// When user already has registered machine with QR code
					Log.d(TAG, "onLaunchQrReader already having TAG from DB");
					// The uuid is captured when the dialog opens, so Yes deletes the code of the
					// machine shown at that moment.
					final String machineUuid =
							((TksaApplication) getApplication()).getMachine().getMachineUuid();
					new SkfAlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
							.setTitle(getString(R.string.RemoveQRCodeKey))
							.setMessage(getString(R.string.RemoveQRCodeKey))
							.setNegativeButton(getString(R.string.CancelKey), null)
							.setPositiveButton(
									getString(R.string.YesKey),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialogInterface, int i) {
											deleteQrCodeFor(machineUuid);
										}
									})
							.create()
							.show();
				}
			}
		} else {
			// Pre-M devices follow the same path as the granted case above.
			Log.d(TAG, "Pre Marshmellow devices");
			if (!shouldDeleteQrCode) {
				startActivityForResult(new Intent(this, BarcodeReaderActivity.class), REQ_ADD_BARCODE);
			} else {
				final String machineUuid =
						((TksaApplication) getApplication()).getMachine().getMachineUuid();
				new SkfAlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
						.setTitle(getString(R.string.RemoveQRCodeKey))
						.setMessage(getString(R.string.RemoveQRCodeKey))
						.setNegativeButton(getString(R.string.CancelKey), null)
						.setPositiveButton(
								getString(R.string.YesKey),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface, int i) {
										deleteQrCodeFor(machineUuid);
									}
								})
						.create()
						.show();
			}
		}

	}

	/**
	 * Implemented by subclasses to remove the QR code linked to the machine with this uuid.
	 */
	protected abstract void deleteQrCodeFor(String machineUuid);

	/**
     * Extracts the picked photo from the result of the picker
     * @param requestResult The result of the request
     * @return The photo as a bitmap
     */
    private Bitmap getPictureFromResult(Intent requestResult) {
        // Three sources: no data URI means a bitmap in the "data" extra; a docs.storage URI is
        // read as a stream; anything else is resolved to a file path.
        Uri r_uri = requestResult.getData();
        Bitmap bm = null;

        if (r_uri == null) {
            Bundle extras = requestResult.getExtras();
            bm = (Bitmap) extras.get("data");
        } else {
            // files coming from docs.storage are decoded from a stream
            if (requestResult.getDataString() != null &&
                    requestResult.getDataString().contains("docs.storage")) {
                try (InputStream inputStream = getContentResolver().openInputStream(r_uri)) {
                    bm = BitmapFactory.decodeStream(inputStream);
                } catch (IOException e) {
                    // A failed read leaves bm null, and the null is returned to the caller.
                    e.printStackTrace();
                }
            } else {
                String filePath = ImageHelper.getPath(this, r_uri);
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = false;
                // RGB_565 uses two bytes per pixel instead of four, halving memory for large
                // photos; the file's rotation is applied afterwards.
                opts.inPreferredConfig = Bitmap.Config.RGB_565;
                opts.inDither = true;
                bm = BitmapFactory.decodeFile(filePath, opts);
                bm = ImageHelper.getRotatedBitmap(filePath, bm);
            }
        }

        return bm;
    }

    

    /**
     * Opens a chooser that offers image pickers for GET_CONTENT plus a camera capture as an extra
     * initial option.
     */
    private void pickPhoto() {
        Intent galleryIntent = new Intent();

        //sets the select file to images only
        galleryIntent.setType("image/*");
        //allows to select data and return it
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

        Intent camera_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // The camera writes to this file, and onActivityResult reads it back whenever the result
        // has no data URI. It must therefore be set before the chooser starts. The name is the
        // timestamp in milliseconds, with no spaces or colons.
        GlobalValues.output = new File(file,timestamp.getTime()+".jpeg");
        camera_intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(GlobalValues.output));

        Intent chooser = Intent.createChooser(galleryIntent,
                getResources().getString(R.string.MachineInfoSelectPhotoKey));



        // Add the camera options.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera_intent});

        // The request code comes from mPickedPhotoIndex; negative values other than -1 start
        // nothing.
        if (mPickedPhotoIndex == -1) {
            startActivityForResult(chooser, SELECT_PICTURE);
        } else if (mPickedPhotoIndex > -1) {
            startActivityForResult(chooser, SELECT_EXTRA_PICTURES + mPickedPhotoIndex);
        }

        // The reset makes the next call default to the main photo unless onPhotosRequest sets a
        // slot again.
        mPickedPhotoIndex = -1;
    }
	
    /**
     * These static getters read the flags from the result extras bundle; a missing key yields
     * false.
     */
    public static boolean getUpdatedLiveChocks(Bundle bundle) {
        return bundle.getBoolean(UPDATED_LIVE_CHOCKS);
    }

    public static boolean getUpdatedDistances(Bundle bundle) {
        return bundle.getBoolean(UPDATED_DISTANCES_KEY);
    }

    public static boolean getUpdatedGapValue(Bundle bundle) {
        return bundle.getBoolean(UPDATED_GAP_VALUE);
    }
    
    public static boolean getUpdatedTolerances(Bundle bundle) {
        return bundle.getBoolean(UPDATED_TOLERANCES_VALUE);
    }

    public static boolean getOnReverseSideFromBundle(Bundle bundle) {
    	return bundle.getBoolean(ON_REVERSE_SIDE_KEY);
    }
    
    /**
     * Returns the flag read from the launching intent in onCreate.
     */
    public boolean isOnReverseSide() {
    	return mOnReverseSide;
    }
    
    /**
     * On M and later, returns false after issuing a request with code 1 when either permission is
     * missing; the answer arrives in onRequestPermissionsResult. Before M it always returns true.
     */
    public boolean isCameraAndStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA};
            if (!hasPermissions(perms)) {
                ActivityCompat.requestPermissions(this, perms, 1);
                return false;
            }
        }

        return true;
    }
}
