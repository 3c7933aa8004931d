/*
 * Carries the lens field of view and separation between processes as two parcelled floats. CREATOR
 * rebuilds the object through the Parcel constructor, which reads the floats back in the order
 * writeToParcel writes them.
 */
package com.prilevik.pvrservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The HMD lens: field of view in degrees and lens separation in meters.
 */
public class LensParameters implements Parcelable {
	private float mFov;
	private float mSeparation;

	protected LensParameters(float mFov, float mSeparation) {
		this.mFov = mFov;
		this.mSeparation = mSeparation;
	}

	/**
	 * Reads fov, then separation, the order writeToParcel uses; both are floats, so swapping them
	 * would go unnoticed at run time.
	 */
	protected LensParameters(Parcel in) {
		mFov = in.readFloat();
		mSeparation = in.readFloat();
	}

	public static final Creator<LensParameters> CREATOR = new Creator<LensParameters>() {
		@Override
		public LensParameters createFromParcel(Parcel in) {
			return new LensParameters(in);
		}

		@Override
		public LensParameters[] newArray(int size) {
			return new LensParameters[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	public float getFov() {
		return mFov;
	}

	public float getSeparation() {
		return mSeparation;
	}

	@Override
	public String toString() {
		return "LensParameters:" + " fov:" + mFov + " separation:" + mSeparation;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeFloat(mFov);
		dest.writeFloat(mSeparation);
	}
}
