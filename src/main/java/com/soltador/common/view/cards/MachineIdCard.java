package com.soltador.common.view.cards;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.soltador.common.R;
import com.soltador.common.fragment.FontHandlingFragment;
import com.soltador.utilities.ValueFormatter;

/**
 * Card with the machine id and, on the machine information screen, the machine's QR code. It
 * holds the cursor over the library's machines.
 */
public class MachineIdCard extends FontHandlingFragment {

    public static final String TAG = MachineIdCard.class.getSimpleName();

    public interface OnMachineIdCardChangedListener {
        void onMachineIdChanged(String machineId);
        void onQrCodeClicked(boolean hasQrCode);
        void onFindMachineClicked();
    }

    private OnMachineIdCardChangedListener mListener;
    private EditText mMachineId;
    private TextView mQrCode;
    private TextView mQrButton;
    private String mQrCodeValue;
    private Cursor mCursor;

    public static MachineIdCard newInstance() {
        return new MachineIdCard();
    }

    public void setListener(OnMachineIdCardChangedListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.card_machine_id, container, false);
        mMachineId = view.findViewById(R.id.machine_id);
        mQrCode = view.findViewById(R.id.qr_code);
        mQrButton = view.findViewById(R.id.qr_button);
        onCommit(mMachineId, () -> {
            if (mListener != null) {
                mListener.onMachineIdChanged(mMachineId.getText().toString().trim());
            }
        });
        mQrButton.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onQrCodeClicked(!TextUtils.isEmpty(mQrCodeValue));
            }
        });
        view.findViewById(R.id.find_machine_button).setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onFindMachineClicked();
            }
        });
        return view;
    }

    public void setMachineId(String machineId) {
        mMachineId.setText(machineId);
    }

    /**
     * Shows the QR code row with the given code, or with "no code" for null.
     */
    public void setQrCode(String qrCode) {
        mQrCodeValue = qrCode;
        getView().findViewById(R.id.qr_row).setVisibility(View.VISIBLE);
        boolean hasCode = !TextUtils.isEmpty(qrCode);
        mQrCode.setText(hasCode ? qrCode : getString(R.string.MachineNoQRCodeKey));
        mQrButton.setText(hasCode ? R.string.RemoveQRCodeKey : R.string.AddQRCodeKey);
    }

    public void swapCursor(Cursor cursor) {
        mCursor = cursor;
    }

    public int getNumberOfMachinesInLibrary() {
        return (mCursor == null || mCursor.isClosed()) ? 0 : mCursor.getCount();
    }

    /**
     * Runs commit when the field loses its focus or its edit is done.
     */
    static void onCommit(final EditText field, final Runnable commit) {
        field.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                commit.run();
            }
        });
        field.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                commit.run();
            }
            return false;
        });
    }

    /**
     * The number in the field, or NaN when it holds none.
     */
    static double numberIn(EditText field) {
        try {
            return Double.parseDouble(field.getText().toString().trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /**
     * The distance in the field, typed in the display unit, in metres; NaN when it holds none.
     */
    static double metresIn(EditText field) {
        return ValueFormatter.getInstance(field.getContext()).toDistanceValue(numberIn(field));
    }

    /**
     * Shows a distance in metres in the display unit.
     */
    static void showDistance(TextView field, double metres) {
        field.setText(ValueFormatter.getInstance(field.getContext()).fromDistanceValue(metres, false));
    }

    /**
     * Titles a card of distances with the display unit, e.g. "Distances (mm)".
     */
    static void showDistanceUnit(TextView title) {
        ValueFormatter formatter = ValueFormatter.getInstance(title.getContext());
        title.setText(title.getText() + " (" + formatter.getDistanceUnit(formatter.getDisplayUnit()) + ")");
    }
}
