/*
 * Machine information form whose cards edit the machine held by TksaApplication. machine() fetches
 * that machine on each call rather than keeping it, so the form works on the application's current
 * machine. onStart wires each card that exists: edits update that machine, some also write default
 * SharedPreferences, and each notifies the host through the listener taken from the context in
 * onAttach. Photo requests go to the host, which hands the result back through setPhoto; extra
 * photos land in the ongoing report rather than in the machine. The update methods push the
 * machine back into the cards and skip when the machine or the card is missing.
 */
package com.soltador.common.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;


import com.soltador.common.R;
import com.soltador.common.application.TksaApplication;
import com.soltador.common.view.cards.DistancesCard;
import com.soltador.common.view.cards.GapCard;
import com.soltador.common.view.cards.MachineIdCard;
import com.soltador.common.view.cards.PhotoCard;
import com.soltador.common.view.cards.ReportInformationCard;
import com.soltador.common.view.cards.VerticalAdjustmentCard;
import com.soltador.objects.CommonReport;
import com.soltador.objects.Machine;
import com.soltador.objects.ReportPicture;

/**
 * Machine information form made of cards. The cards show and edit the application's machine and
 * tell the host activity what changed.
 */
public abstract class CommonMachineInfoFragment extends CardsFragment implements IMachineInfoFragment {

    /**
     * The host activity, cast in onAttach; a host without this interface fails there with
     * ClassCastException.
     */
    protected IMachineInfoFragment.IMachineInformationFragmentListener mFragmentListener;
    /**
     * Taken from the "reverse_side" argument; false when there are no arguments.
     */
    protected boolean mOnReverseSide;
    protected boolean mUsingTksa71;

    protected abstract void runQueryLoader(int id, Bundle arguments);

    protected abstract void updateCards(Machine machine);

    protected abstract void updateDistancesCard();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mFragmentListener = (IMachineInfoFragment.IMachineInformationFragmentListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mOnReverseSide = getArguments() != null && getArguments().getBoolean("reverse_side");
        super.onCreate(savedInstanceState);
    }

    private Machine machine() {
        // May be null; canSave and the update methods check for that.
        return ((TksaApplication) getActivity().getApplication()).getMachine();
    }

    @Override
    public void onStart() {
        super.onStart();
        MachineIdCard idCard = (MachineIdCard) getCard(MachineIdCard.class);
        if (idCard != null) {
            idCard.setListener(new MachineIdCard.OnMachineIdCardChangedListener() {
                @Override
                public void onMachineIdChanged(String machineId) {
                    // Typed ids go straight into the application's machine.
                    machine().setMachineId(machineId);
                }

                @Override
                public void onQrCodeClicked(boolean hasQrCode) {
                    // Both buttons are handled by the host.
                    mFragmentListener.onLaunchQrReader(hasQrCode);
                }

                @Override
                public void onFindMachineClicked() {
                    mFragmentListener.onScanQrCode();
                }
            });
        }
        DistancesCard distancesCard = (DistancesCard) getCard(DistancesCard.class);
        if (distancesCard != null) {
            distancesCard.setListener(new DistancesCard.OnDistancesCardChangedListener() {
                @Override
                public void onNewDistanceStoC(double distance) {
                    // Each distance goes into the machine and into the preference the 3D view
                    // reads, and storeDistance then notifies the host.
                    machine().setLengthSToC(distance);
                    storeDistance("vertical_s_length_s_to_c", distance);
                }

                @Override
                public void onNewDistanceCtoM(double distance) {
                    machine().setLengthCToM(distance);
                    storeDistance("m_length_c_to_m", distance);
                }

                @Override
                public void onNewDistanceMtoF1(double distance) {
                    machine().setLengthMToF1(distance);
                    storeDistance("m_length_m_to_f1", distance);
                }

                @Override
                public void onNewDistanceF1toF2(double distance) {
                    machine().setLengthF1ToF2(distance);
                    storeDistance("m_length_f1_to_f2", distance);
                }

                @Override
                public void focusChanged(boolean hasFocus) {
                }

                @Override
                public void onCardClicked(DistancesCard card) {
                }
            });
        }
        GapCard gapCard = (GapCard) getCard(GapCard.class);
        if (gapCard != null) {
            gapCard.setListener(diameter -> {
                // The host is told only after the machine holds the new diameter.
                machine().setCouplingDiameter(diameter);
                mFragmentListener.onUpdateCouplingDiameter();
            });
        }
        PhotoCard photoCard = (PhotoCard) getCard(PhotoCard.class);
        if (photoCard != null) {
            // The photo card shows its extra photo slots in this form.
            photoCard.showExtraPhotos();
            photoCard.setListener(new PhotoCard.OnPhotoCardChangedListener() {
                @Override
                public void onAddPhoto() {
                    // The host picks the photo and answers through setPhoto.
                    mFragmentListener.onPhotoRequest();
                }

                @Override
                public void onDeletePhoto() {
                    // Clears the photo path of the application's machine.
                    machine().setPhotoData(null);
                }

                @Override
                public void onAddExtraPhoto(int index) {
                    mFragmentListener.onPhotosRequest(index);
                }
            });
        }
        VerticalAdjustmentCard adjustmentCard = (VerticalAdjustmentCard) getCard(VerticalAdjustmentCard.class);
        if (adjustmentCard != null) {
            adjustmentCard.setListener(method -> {
                // CHOCKS gives true and SHIMS false, and the same boolean goes to both the machine
                // and the preference.
                boolean chocks = method == VerticalAdjustmentCard.AdjustmentMethod.CHOCKS;
                machine().usesChocks(chocks);
                // The measurement screen reads the adjustment method from this preference.
                PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("live_shims", chocks).apply();
                mFragmentListener.onUpdateLiveChocks();
            });
        }
    }

    /**
     * A machine loaded from the library: its lengths go to the preferences that the 3D view reads.
     */
    protected void storeDistances(Machine machine) {
        // Each call notifies the host, so loading a machine gives four onUpdateDistances calls.
        storeDistance("vertical_s_length_s_to_c", machine.getLengthSToC());
        storeDistance("m_length_c_to_m", machine.getLengthCToM());
        storeDistance("m_length_m_to_f1", machine.getLengthMToF1());
        storeDistance("m_length_f1_to_f2", machine.getLengthF1ToF2());
    }

    /**
     * The 3D view reads the distances from these preferences.
     */
    private void storeDistance(String key, double distance) {
        // Stored as text, so 120.5 becomes "120.5"; apply writes to disk asynchronously while the
        // in-memory preferences change at once.
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString(key, String.valueOf(distance)).apply();
        mFragmentListener.onUpdateDistances();
    }

    @Override
    public boolean canSave() {
        // True as soon as the application holds a machine; card contents are not checked.
        return machine() != null;
    }

    @Override
    public String getEditText_id() {
        // Full resource name of the machine id field, in package:type/entry form.
        return getResources().getResourceName(R.id.machine_id);
    }

    @Override
    public void setPhoto(int index, String path, Bitmap miniature) {
        PhotoCard photoCard = (PhotoCard) getCard(PhotoCard.class);
        // A negative index means the machine photo.
        if (index < 0) {
            machine().setPhotoData(path);
            photoCard.setPhoto(miniature);
        } else {
            // The extra photos are the ongoing report's (max_extra_report_photos); it stores them.
            CommonReport report = ((TksaApplication) getActivity().getApplication()).getOngoingMeasurement();
            // Without an ongoing report, only the card shows the extra photo.
            if (report != null) {
                // The list is padded with nulls so that set works: index 2 on an empty list adds
                // three nulls, then slot 2 is filled.
                while (report.getExtraPhotos().size() <= index) {
                    report.getExtraPhotos().add(null);
                }
                // Id 0, as for pictures picked in the report form, so the picture is not matched
                // to a stored one.
                report.getExtraPhotos().set(index, new ReportPicture(0, path, index));
            }
            photoCard.setExtraPhoto(index, miniature);
        }
    }

    protected void updateMachineIdCard() {
        MachineIdCard card = (MachineIdCard) getCard(MachineIdCard.class);
        // Skips while the application holds no machine or the card is absent.
        if (machine() != null && card != null) {
            card.setMachineId(machine().getMachineId());
            // The QR state comes from the machine's raw tag.
            card.setQrCode(machine().getRawTag());
        }
    }

    protected void updateGapCard() {
        GapCard card = (GapCard) getCard(GapCard.class);
        if (machine() != null && card != null) {
            card.setCouplingDiameter(machine().getCouplingDiameter());
        }
    }

    protected void updatePhotoCard() {
        PhotoCard card = (PhotoCard) getCard(PhotoCard.class);
        if (machine() != null && card != null) {
            card.setPhoto(CommonMachineDetailsFragment.thumbnail(machine().getPhotoData()));
        }
    }

    protected void updateVerticalAdjustmentCard() {
        VerticalAdjustmentCard card = (VerticalAdjustmentCard) getCard(VerticalAdjustmentCard.class);
        if (machine() != null && card != null) {
            card.setAdjustmentMethod(machine().usesChocks()
                    ? VerticalAdjustmentCard.AdjustmentMethod.CHOCKS : VerticalAdjustmentCard.AdjustmentMethod.SHIMS);
        }
    }

    protected void updateReportInformationCard() {
        ReportInformationCard card = (ReportInformationCard) getCard(ReportInformationCard.class);
        CommonReport report = ((TksaApplication) getActivity().getApplication()).getOngoingMeasurement();
        if (card != null) {
            // Without an ongoing report, the card gets a null name and date.
            card.setReport(report == null ? null : report.getName(), report == null ? null : report.getDate());
        }
    }
}
