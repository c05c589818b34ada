/*
 * Holds the values each measurement state carries and writes them to a Parcel with the concrete
 * class name first. CREATOR reads that name, then reflectively calls the class's Parcel
 * constructor. That constructor reads the remaining fields in the same order writeToParcel wrote
 * them. Target roll, previous measurements and acceptable deviance can change after construction;
 * the other fields are fixed.
 */
package com.soltador.common.measurement.state;

import android.os.Parcel;

import com.soltador.math.FloatMath;

/**
 * The data every state has. A parcel carries the concrete class, so one CREATOR serves them all.
 */
public abstract class BaseState implements IMeasureState {
    /**
     * How far in radians a saved roll may lie from the target unless the state sets otherwise.
     */
    public static final float DEFAULT_ACCEPTABLE_DEVIANCE = FloatMath.HALF_PI / 4f;

    public static final Creator<BaseState> CREATOR = new Creator<BaseState>() {
        @Override
        public BaseState createFromParcel(Parcel in) {
            try {
                // The class name written first by writeToParcel picks the constructor, so each
                // subclass needs a Parcel constructor CREATOR can reach. A missing class or
                // constructor becomes an IllegalStateException.
                return (BaseState) Class.forName(in.readString()).getDeclaredConstructor(Parcel.class).newInstance(in);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public BaseState[] newArray(int size) {
            return new BaseState[size];
        }
    };

    private final int mId;
    private float mTargetRoll;
    private final int mSubtitle;
    private final String mName;
    private final int mButtonText;
    /**
     * Starts empty rather than null. setPreviousMeasurements stores the given array itself,
     * without copying it.
     */
    private float[] mPreviousMeasurements = new float[0];
    /**
     * The default is HALF_PI / 4, that is PI / 8 or about 22.5 degrees. DeviceRotationHelper rates
     * a roll excellent within a quarter of it, about 5.6 degrees.
     */
    private float mAcceptableDeviance = DEFAULT_ACCEPTABLE_DEVIANCE;

    /**
     * @param stateMachine the machine the state is made for; a state needs nothing of it
     */
    protected BaseState(BaseStateMachine stateMachine, int id, double targetRoll, int subtitle, String name, int buttonText) {
        mId = id;
        // Narrowed to float. NaN marks a state without a target roll, for which
        // DeviceRotationHelper reports EXCELLENT.
        mTargetRoll = (float) targetRoll;
        mSubtitle = subtitle;
        mName = name;
        mButtonText = buttonText;
    }

    /**
     * The field order must match writeToParcel exactly, after the class name that CREATOR has
     * already read.
     */
    protected BaseState(Parcel in) {
        mId = in.readInt();
        mTargetRoll = in.readFloat();
        mSubtitle = in.readInt();
        mName = in.readString();
        mButtonText = in.readInt();
        mPreviousMeasurements = in.createFloatArray();
        mAcceptableDeviance = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay first, because CREATOR consumes it before the constructor reads the rest.
        dest.writeString(getClass().getName());
        dest.writeInt(mId);
        dest.writeFloat(mTargetRoll);
        dest.writeInt(mSubtitle);
        dest.writeString(mName);
        dest.writeInt(mButtonText);
        dest.writeFloatArray(mPreviousMeasurements);
        dest.writeFloat(mAcceptableDeviance);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int getId() {
        return mId;
    }

    @Override
    public int getSubtitle() {
        return mSubtitle;
    }

    @Override
    public int getButtonText() {
        return mButtonText;
    }

    public String getName() {
        // A null or empty name falls back to the simple class name, for example
        // "AlignVerticalState".
        return mName == null || mName.isEmpty() ? getClass().getSimpleName() : mName;
    }

    @Override
    public float getTargetRoll() {
        return mTargetRoll;
    }

    @Override
    public void setTargetRoll(float targetRoll) {
        mTargetRoll = targetRoll;
    }

    @Override
    public void reverseTargetRoll() {
        // Negation mirrors the target: HALF_PI becomes -HALF_PI, 0 stays 0 and NaN stays NaN.
        mTargetRoll = -mTargetRoll;
    }

    @Override
    public void setPreviousMeasurements(float[] previousRolls) {
        mPreviousMeasurements = previousRolls;
    }

    public float getAcceptableDeviance() {
        return mAcceptableDeviance;
    }

    public void setAcceptableDeviance(float acceptableDeviance) {
        // DeviceRotationHelper uses this value, except for ids 4 and 7, which keep the default
        // until setUseThirdStateException is called.
        mAcceptableDeviance = acceptableDeviance;
    }
}
