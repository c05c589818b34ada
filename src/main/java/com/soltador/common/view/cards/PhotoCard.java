/*
 * Shows the machine photo with a delete button that is visible only while a photo is set, along
 * with a row of extra photo slots. Clicks on add, delete and each slot are passed to a listener,
 * which supplies the bitmaps back through the setters.
 */
package com.soltador.common.view.cards;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soltador.common.R;
import com.soltador.common.fragment.FontHandlingFragment;

/**
 * Card with the machine photo and, on the machine information screen, the extra photos.
 */
public class PhotoCard extends FontHandlingFragment {

    public interface OnPhotoCardChangedListener {
        void onAddPhoto();
        void onDeletePhoto();
        void onAddExtraPhoto(int index);
    }

    private OnPhotoCardChangedListener mListener;
    private ImageView mPhoto;
    private View mDeleteButton;
    private LinearLayout mExtraPhotos;

    public static PhotoCard newInstance() {
        return new PhotoCard();
    }

    public void setListener(OnPhotoCardChangedListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.card_photo, container, false);
        mPhoto = view.findViewById(R.id.machine_photo);
        mDeleteButton = view.findViewById(R.id.delete_photo_button);
        mExtraPhotos = view.findViewById(R.id.extra_photos);
        view.findViewById(R.id.add_photo_button).setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onAddPhoto();
            }
        });
        mDeleteButton.setOnClickListener(v -> {
            // Clears the photo here first, which also hides the delete button, before the listener
            // is told.
            setPhoto(null);
            if (mListener != null) {
                mListener.onDeletePhoto();
            }
        });
        // Makes one tappable slot per allowed extra photo, with the count read from a resource
        // integer. Each slot's index is captured so the listener knows which slot was tapped.
        for (int i = 0; i < getResources().getInteger(R.integer.max_extra_report_photos); i++) {
            final int index = i;
            // Inflated with the row as parent for its layout parameters but not attached, since
            // addView attaches it.
            ImageView extraPhoto = (ImageView) inflater.inflate(R.layout.extra_photo, mExtraPhotos, false);
            extraPhoto.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onAddExtraPhoto(index);
                }
            });
            mExtraPhotos.addView(extraPhoto);
        }
        return view;
    }

    /**
     * Shows the photo; null shows the empty frame.
     */
    public void setPhoto(Bitmap photo) {
        mPhoto.setImageBitmap(photo);
        mDeleteButton.setVisibility(photo == null ? View.GONE : View.VISIBLE);
    }

    public void showExtraPhotos() {
        mExtraPhotos.setVisibility(View.VISIBLE);
    }

    /**
     * The index must be below the number of slots made in onCreateView, because getChildAt gives
     * null outside that range.
     */
    public void setExtraPhoto(int index, Bitmap photo) {
        ((ImageView) mExtraPhotos.getChildAt(index)).setImageBitmap(photo);
    }
}
