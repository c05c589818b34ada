/*
 * Base of a machine library form built from cards. Subclasses choose what to load and react to
 * edits through the abstract methods; this class wires card listeners to those methods in onStart
 * and pushes machine values back into cards through the update helpers. Each card is looked up and
 * may be absent, so every step checks for null. A photo picked from the gallery or taken with the
 * camera is scaled and saved under a new file name. Its path is then written straight to the
 * machine's row in MachinesProvider, keyed by ARG_MACHINE_UUID. The static thumbnail helper is
 * also used by the machine info and report forms.
 */
package com.soltador.common.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;


import com.soltador.common.R;
import com.soltador.common.view.cards.GapCard;
import com.soltador.common.view.cards.MachineIdCard;
import com.soltador.common.view.cards.PhotoCard;
import com.soltador.common.view.cards.ToleranceCard;
import com.soltador.common.view.cards.VerticalAdjustmentCard;
import com.soltador.objects.Machine;
import com.soltador.shaftalignment.persistence.providers.machines.MachinesProvider;
import com.soltador.utilities.ImageHelper;

import java.io.FileNotFoundException;

/**
 * Machine-library form made of cards for the machine chosen by "ARG_MACHINE_UUID"; a
 * placeholder shows while no machine is loaded. Card edits go to the template methods.
 */
public abstract class CommonMachineDetailsFragment<T extends Machine> extends CardsFragment {

    /**
     * Which of the two views toggleActiveViewContent shows.
     */
    public enum ContentType {
        PLACEHOLDER, FORM
    }

    private static final int SELECT_PICTURE = 1;

    protected boolean mUsingTksa71;
    /**
     * Set by the subclass through setMachine; null until then.
     */
    private T mMachine;

    public abstract void loadArguments(Bundle arguments);

    public abstract void loadMachine(T machine);

    protected abstract void runQueryLoader(int id, Bundle arguments);

    /**
     * Called with each id typed into the machine id card.
     */
    protected abstract void onMachineIdChanged(String machineId);

    protected abstract void onGapDiameterChanged(double value);

    protected abstract void onDeletePhoto();

    protected abstract void onAdjustmentMethodChanged(VerticalAdjustmentCard.AdjustmentMethod newMethod);

    /**
     * Receives the machine's tolerance rpm, or null when no machine is set.
     */
    protected abstract void onRequestEditTolerance(String tag);

    protected abstract void updateDistancesCard(Machine machine);

    protected T getMachine() {
        return mMachine;
    }

    protected void setMachine(T machine) {
        mMachine = machine;
    }

    protected String getMachineUuid() {
        // Requires arguments; the UUID keys the provider row that the photo path is written to.
        return getArguments().getString("ARG_MACHINE_UUID");
    }

    protected void toggleActiveViewContent(ContentType contentType) {
        // Exactly one of the card list and the placeholder is visible.
        getView().findViewById(R.id.cards).setVisibility(contentType == ContentType.FORM ? View.VISIBLE : View.GONE);
        getView().findViewById(R.id.placeholder).setVisibility(contentType == ContentType.PLACEHOLDER ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        MachineIdCard idCard = (MachineIdCard) getCard(MachineIdCard.class);
        // Listeners are set on every start; cards not present in this form are skipped.
        if (idCard != null) {
            idCard.setListener(new MachineIdCard.OnMachineIdCardChangedListener() {
                @Override
                public void onMachineIdChanged(String machineId) {
                    CommonMachineDetailsFragment.this.onMachineIdChanged(machineId);
                }

                // The QR code and find-machine buttons do nothing in the library form.
                @Override
                public void onQrCodeClicked(boolean hasQrCode) {
                }

                @Override
                public void onFindMachineClicked() {
                }
            });
        }
        GapCard gapCard = (GapCard) getCard(GapCard.class);
        if (gapCard != null) {
            gapCard.setListener(this::onGapDiameterChanged);
        }
        PhotoCard photoCard = (PhotoCard) getCard(PhotoCard.class);
        if (photoCard != null) {
            photoCard.setListener(new PhotoCard.OnPhotoCardChangedListener() {
                @Override
                public void onAddPhoto() {
                    Intent gallery = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
                    Intent chooser = Intent.createChooser(gallery, getString(R.string.MachineInfoSelectPhotoKey));
                    // EXTRA_INITIAL_INTENTS adds a camera capture option to the chooser, next to
                    // the apps that offer images.
                    chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
                    startActivityForResult(chooser, SELECT_PICTURE);
                }

                @Override
                public void onDeletePhoto() {
                    CommonMachineDetailsFragment.this.onDeletePhoto();
                }

                @Override
                public void onAddExtraPhoto(int index) {
                }
            });
        }
        ToleranceCard toleranceCard = (ToleranceCard) getCard(ToleranceCard.class);
        if (toleranceCard != null) {
            // mMachine is read on click, not when the listener is set, so a machine set later is
            // still used.
            toleranceCard.setListener(card -> onRequestEditTolerance(mMachine == null ? null : mMachine.getToleranceRpm()));
        }
        VerticalAdjustmentCard adjustmentCard = (VerticalAdjustmentCard) getCard(VerticalAdjustmentCard.class);
        if (adjustmentCard != null) {
            adjustmentCard.setListener(this::onAdjustmentMethodChanged);
        }
    }

    /**
     * Stores the picked photo scaled and writes its path to the machine's row.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, cancellations and empty results are ignored.
        if (requestCode != SELECT_PICTURE || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        Bitmap photo = null;
        try {
            // A gallery pick returns a content Uri to decode; a camera capture without an output
            // Uri returns a small bitmap in the "data" extra instead.
            photo = data.getData() != null
                    ? BitmapFactory.decodeStream(getActivity().getContentResolver().openInputStream(data.getData()))
                    : (Bitmap) data.getExtras().get("data");
        } catch (FileNotFoundException e) {
            // The photo stays null, so nothing is stored.
            e.printStackTrace();
        }
        if (photo == null) {
            return;
        }
        String path = ImageHelper.generateFullPath(getActivity(), ImageHelper.generateFilename());
        // Scaled to the report size before writing, like the pictures in the report form.
        ImageHelper.storeImage(ImageHelper.scaleBitmap(photo, ImageHelper.getReportSize()), path);
        ContentValues values = new ContentValues();
        values.put("photodata", path);
        // Only the provider row changes here; mMachine and the photo card are left as they are.
        getActivity().getContentResolver().update(Uri.withAppendedPath(MachinesProvider.MACHINES_URI, getMachineUuid()), values, null, null);
    }

    protected void updateMachineIdCard(Machine machine) {
        MachineIdCard card = (MachineIdCard) getCard(MachineIdCard.class);
        if (card != null) {
            // Each update helper does nothing when its card is absent.
            card.setMachineId(machine.getMachineId());
        }
    }

    protected void updateGapCard(Machine machine) {
        GapCard card = (GapCard) getCard(GapCard.class);
        if (card != null) {
            card.setCouplingDiameter(machine.getCouplingDiameter());
        }
    }

    protected void updatePhotoCard(Machine machine) {
        PhotoCard card = (PhotoCard) getCard(PhotoCard.class);
        if (card != null) {
            card.setPhoto(thumbnail(machine.getPhotoData()));
        }
    }

    protected void updateVerticalAdjustmentCard(Machine machine) {
        VerticalAdjustmentCard card = (VerticalAdjustmentCard) getCard(VerticalAdjustmentCard.class);
        if (card != null) {
            // usesChocks true shows CHOCKS, false shows SHIMS.
            card.setAdjustmentMethod(machine.usesChocks()
                    ? VerticalAdjustmentCard.AdjustmentMethod.CHOCKS : VerticalAdjustmentCard.AdjustmentMethod.SHIMS);
        }
    }

    /**
     * The stored photo scaled to a thumbnail, or null without one.
     */
    static Bitmap thumbnail(String path) {
        // A null path gives null without reading a file, and a null bitmap from readBitmap also
        // gives null; otherwise the bitmap is scaled to the thumbnail size.
        Bitmap photo = path == null ? null : ImageHelper.readBitmap(path);
        return photo == null ? null : ImageHelper.scaleBitmap(photo, ImageHelper.getThumbnailSize());
    }
}
