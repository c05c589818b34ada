/*
 * Declares what the host activity may call on the machine information form: the save check,
 * arguments, QR code, photos, tolerances and thermal growth. The nested listener is what the form
 * calls back when the user asks to edit values, take photos, scan a code or build a menu.
 */
package com.soltador.common.fragment;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.soltador.objects.Machine;

/**
 * The machine information form as its host activity sees it, and the host's callbacks.
 */
public interface IMachineInfoFragment {

    boolean canSave();
    void sendMachineInformation();
    void loadArguments(Bundle arguments);
    void setQrCode(String qrCode);
    void setPhoto(int index, String path, Bitmap miniature);
    void updateTolerances(int coupling, String rpm, double angleTolerance, double offsetTolerance, int index);
    void updateThermalGrowthCompensation();
    String getEditText_id();

    /**
     * onFragmentOnCreateOptionsMenu takes the framework android.app.Fragment, not the androidx
     * class.
     */
    interface IMachineInformationFragmentListener {
        void onMachineInformation(Machine machine);
        void onEditTolerances(int defaultTypeOfCoupling);
        void onEditThermalGrowthCompensation();
        void onEditTargetValues();
        void onUpdateDistances();
        void onUpdateLiveChocks();
        void onUpdateCouplingDiameter();
        void onPhotoRequest();
        void onPhotosRequest(int photoNumber);
        void onScanQrCode();
        void onLaunchQrReader(boolean shouldDeleteQrCode);
        void onFragmentOnCreateOptionsMenu(Fragment fragment);
    }
}
