/*
 * A card fragment for editing a company name and an operator name and for picking or removing a
 * photo, with every user action forwarded to the one listener given to setListener. onViewCreated
 * wires the inflated views. Each name field commits its trimmed text through updateCompanyName or
 * updateOperatorName when it loses focus or the Done action fires; that writes GlobalValues and
 * calls back only when the value differs from the cached name. setCompanyName, setOperatorName and
 * setPhoto push values in from outside without calling back. They use views looked up in
 * onViewCreated, so they must run after it.
 */
package com.soltador.common.view.cards;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonFlat;
import com.soltador.GlobalValues;
import com.soltador.common.R;
import com.soltador.common.fragment.FontHandlingFragment;
import com.soltador.common.helper.FontHelper;
import com.soltador.common.view.AutoUnfocusableEditText;
import com.soltador.utilities.ImageHelper;
import com.soltador.utilities.Log;

public class ReportTemplateCard extends FontHandlingFragment {

	public static final String TAG = ReportTemplateCard.class.getSimpleName();

	/**
	 * Card-level focus state shared by the FocusListener instances of both fields; onFocusChanged
	 * fires only when this flag flips.
	 */
	private boolean mHasFocus;
	/**
	 * The listener may be null; every callback site checks for null first, so a card without a
	 * listener ignores clicks and edits.
	 */
	public void setListener ( OnReportTemplateCardChangedListener listener ) {
		mOnReportTemplateCardChangedListener = listener;
	}

    /**
     * onAddPhoto and onDeletePhoto only report the request; the shown photo changes only when
     * setPhoto is called.
     */
    public interface OnReportTemplateCardChangedListener {
    	public void onDeletePhoto();
    	public void onAddPhoto();
    	public void onCardClicked(ReportTemplateCard card);
		public void onFocusChanged(boolean focusStatus);
		public void onCompanyNameChanged(String companyName);
		public void onOperatorNameChanged(String operatorName);
	}

	/**
	 * Returns a new instance of this fragment.
     */
	public static ReportTemplateCard newInstance() {
		Bundle args = new Bundle();
        ReportTemplateCard fragment = new ReportTemplateCard();
        fragment.setArguments(args);
        return fragment;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.report_template_card, container, false);
	}

	private String photoData;

	private TextView mSelectPhotoButton;

	private ImageView mPhoto;

	private ButtonFlat mDeleteButton;

	/**
	 * Each field gets its own anonymous subclass instance, so the two flags are not shared between
	 * the fields. Only mHasFocus of the enclosing card is common to both.
	 */
	public class FocusListener implements View.OnFocusChangeListener {

		protected boolean mCompanyNameHasFocus = false;
		protected boolean mOperatorNameHasFocus = false;

		public void onFocusChange(View v, final boolean focusStatus) {

			if (v.getId() == R.id.company_name) {

				mCompanyNameHasFocus = focusStatus;

			} else if (v.getId() == R.id.operator_name) {

				mOperatorNameHasFocus = focusStatus;
			}

			// Example: the operator field gains focus while mHasFocus is false, so the flag
			// becomes true and onFocusChanged(true) fires. A later loss on that field clears its
			// flag, sets mHasFocus false and fires onFocusChanged(false).
			if (mCompanyNameHasFocus || mOperatorNameHasFocus) {

				// Notifies only when the card's focus state flips, so a repeated gain does not
				// repeat the callback.
				if (mOnReportTemplateCardChangedListener != null && !mHasFocus) {
					mHasFocus = true;
					mOnReportTemplateCardChangedListener.onFocusChanged(mHasFocus);
				}

			} else {

				if (mOnReportTemplateCardChangedListener != null && mHasFocus) {
					mHasFocus = false;
					mOnReportTemplateCardChangedListener.onFocusChanged(mHasFocus);
				}
			}
		}
	}

	private AutoUnfocusableEditText mCompanyNameInput;
	private AutoUnfocusableEditText mOperatorNameInput;

	private String mCompanyName;
	private String mOperatorName;
	private OnReportTemplateCardChangedListener mOnReportTemplateCardChangedListener;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// A click on the card background passes the card itself, so the listener can tell which
		// card was tapped.
		view.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnReportTemplateCardChangedListener != null) {
					mOnReportTemplateCardChangedListener.onCardClicked(ReportTemplateCard.this);
				}
			}
		});

		FontHelper.FontStyle style = FontHelper.FontStyle.MEDIUM;
		View titleView = view.findViewById(R.id.title);
		titleView = setFont(titleView, style);

		style = FontHelper.FontStyle.MEDIUM;
		mCompanyNameInput = view.findViewById(R.id.company_name);

		mCompanyNameInput = (AutoUnfocusableEditText) setFont(mCompanyNameInput, style);

		// Commits the trimmed text only when the field loses focus, after the inherited
		// FocusListener body has told the listener.
		mCompanyNameInput.setOnFocusChangeListener( new FocusListener() {
			@Override
			public void onFocusChange(View view, boolean focusStatus) {
				super.onFocusChange(view, focusStatus);
				if (!focusStatus) {
					String companyName = mCompanyNameInput.getText().toString().trim();
					updateCompanyName(companyName);
				}
			}
		});

		// Returning false leaves the Done action to the editor's default handling. The name is
		// committed here and again on focus loss, and the second commit sends no callback when the
		// text has not changed.
		mCompanyNameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				boolean result = false;

				if (actionId == EditorInfo.IME_ACTION_DONE) {
					String companyName = mCompanyNameInput.getText().toString().trim();
					updateCompanyName(companyName);
				}

				return result;
			}
		});

		// The operator field reuses the MEDIUM style set for the company field.
		mOperatorNameInput = view.findViewById(R.id.operator_name);

		mOperatorNameInput = (AutoUnfocusableEditText) setFont(mOperatorNameInput, style);

		mOperatorNameInput.setOnFocusChangeListener( new FocusListener() {
			@Override
			public void onFocusChange(View view, boolean focusStatus) {
				super.onFocusChange(view, focusStatus);
				if (!focusStatus) {
					String operatorName = mOperatorNameInput.getText().toString().trim();
					updateOperatorName(operatorName);
				}
			}
		});

		mOperatorNameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				boolean result = false;

				if (actionId == EditorInfo.IME_ACTION_DONE) {
					String operatorName = mOperatorNameInput.getText().toString().trim();
					updateOperatorName(operatorName);
				}

				return result;
			}
		});

		mPhoto = view.findViewById(R.id.machine_photo);

		style = FontHelper.FontStyle.MEDIUM;
		titleView = view.findViewById(R.id.title);

		titleView = setFont(titleView, style);

		mPhoto.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if ( mOnReportTemplateCardChangedListener != null ) {
					mOnReportTemplateCardChangedListener.onAddPhoto();
				}
			}
		});

		mDeleteButton = view.findViewById(R.id.delete_button);
		mDeleteButton = (ButtonFlat) setFont(mDeleteButton, FontHelper.FontStyle.LIGHT);
		mDeleteButton.setRippleSpeed(30f);
		mDeleteButton.getTextView().setTextSize(16f);

		mDeleteButton.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if ( mOnReportTemplateCardChangedListener != null ) {
					mOnReportTemplateCardChangedListener.onDeletePhoto();
				}
			}
		});

		// The inner text view gets its own handler as well, so a tap that lands on the label also
		// reports onDeletePhoto.
		mDeleteButton.getTextView().setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if ( mOnReportTemplateCardChangedListener != null ) {
					mOnReportTemplateCardChangedListener.onDeletePhoto();
				}
			}
		});

		mSelectPhotoButton = view.findViewById(R.id.select_photo_button);
		mSelectPhotoButton = (TextView) setFont(mSelectPhotoButton, FontHelper.FontStyle.BOLD);
		mSelectPhotoButton.setText(R.string.SettingsTitleCompanyLogoKey);
		// Both this button and the photo image report onAddPhoto.
		mSelectPhotoButton.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if ( mOnReportTemplateCardChangedListener != null ) {
					mOnReportTemplateCardChangedListener.onAddPhoto();
				}
			}
		});
	}

	/**
	 * The text arrives already trimmed. GlobalValues is written on every call, but the listener
	 * and setText run only when the value changes.
	 */
	private void updateCompanyName(String companyName) {

		Log.d(TAG, "updateCompanyName(" + companyName + ")");

		GlobalValues.companyName = companyName;

		// companyName is never null here because it comes from toString().trim(). mCompanyName
		// starts null, so equals returns false and the first commit always notifies. Example:
		// cache "North", field " North ": trimmed equals cache, so there is no callback, and the
		// field keeps its spaces because setText is skipped.
		if (!companyName.equals(mCompanyName)) {
			mCompanyName = companyName;

			if (mOnReportTemplateCardChangedListener != null) {
				mOnReportTemplateCardChangedListener.onCompanyNameChanged(companyName);
			}

			// Writes the trimmed value back into the field, e.g. "  North " becomes "North".
			mCompanyNameInput.setText(companyName);
		}
	}

	/**
	 * Follows the same rules as updateCompanyName, using GlobalValues.operatorName and
	 * onOperatorNameChanged.
	 */
	private void updateOperatorName(String operatorName) {

		Log.d(TAG, "updateOperatorName(" + operatorName + ")");

		GlobalValues.operatorName = operatorName;

		if (!operatorName.equals(mOperatorName)) {
			mOperatorName = operatorName;

			if (mOnReportTemplateCardChangedListener != null) {
				mOnReportTemplateCardChangedListener.onOperatorNameChanged(operatorName);
			}

			mOperatorNameInput.setText(operatorName);
		}
	}

	/**
	 * Accepts null and trims anything else. TextUtils.equals treats two nulls as equal. Neither
	 * the listener nor GlobalValues is touched, so pushing a value in never comes back as
	 * onCompanyNameChanged.
	 */
	public void setCompanyName( String companyName ) {

		Log.d(TAG, "setCompanyName(" + companyName + ")");

		if ( companyName != null ) {
			companyName = companyName.trim();
		}

		if ( !TextUtils.equals(companyName,mCompanyName) ) {

			mCompanyName = companyName;

			mCompanyNameInput.setText(companyName);
		}
	}

	public void setOperatorName( String operatorName ) {

		Log.d(TAG, "setOperatorName(" + operatorName + ")");

		if ( operatorName != null ) {
			operatorName = operatorName.trim();
		}

		if ( !TextUtils.equals(operatorName, mOperatorName) ) {

			mOperatorName = operatorName;

			mOperatorNameInput.setText(operatorName);
		}
	}

	/**
	 * Three cases. A non-empty value is shown, the delete button appears and the select button
	 * hides. null restores the photo_frame drawable and swaps that visibility back. An empty
	 * string matches neither branch and changes nothing.
	 */
	public void setPhoto( String photoData ) {

		Log.d(TAG, "setPhoto(" + photoData + ")");

		if ( !TextUtils.isEmpty(photoData) ) {

			final int size = ImageHelper.getThumbnailSize();
			// The bitmap is read from photoData and scaled with the helper's thumbnail size before
			// it is displayed.
			final Bitmap bitmap = ImageHelper.scaleBitmap(ImageHelper.readBitmap(photoData), size);

			this.photoData = photoData;
			mPhoto.setImageBitmap(bitmap);

			mDeleteButton.setVisibility(View.VISIBLE);
			mSelectPhotoButton.setVisibility(View.GONE);

		} else if ( photoData == null ) {

			this.photoData = null;
			mPhoto.setImageBitmap(null);
			mPhoto.setImageResource(R.drawable.photo_frame);

			mDeleteButton.setVisibility(View.GONE);
			mSelectPhotoButton.setVisibility(View.VISIBLE);
		}
	}
}
