/*
 * Carries a battery level and status between processes. writeToParcel writes the two ints in a
 * fixed order, and CREATOR rebuilds the object through the Parcel constructor, which reads them
 * back in that same order.
 */
package com.prilevik.pvrservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The HMD battery: level in percent and charging status.
 */
public class BatteryInfo implements Parcelable {
	private int mLevel;
	private int mStatus;

	protected BatteryInfo(int mLevel, int mStatus) {
		this.mLevel = mLevel;
		this.mStatus = mStatus;
	}

	/**
	 * Reads level, then status, the order writeToParcel writes them; swapping either side would
	 * swap the two values without any error.
	 */
	protected BatteryInfo(Parcel in) {
		mLevel = in.readInt();
		mStatus = in.readInt();
	}

	/**
	 * The platform finds CREATOR by this exact name when it unparcels a BatteryInfo, so the field
	 * must stay public, static and final.
	 */
	public static final Creator<BatteryInfo> CREATOR = new Creator<BatteryInfo>() {
		@Override
		public BatteryInfo createFromParcel(Parcel in) {
			return new BatteryInfo(in);
		}

		@Override
		public BatteryInfo[] newArray(int size) {
			return new BatteryInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	public int getLevel() {
		return mLevel;
	}

	public int getStatus() {
		return mStatus;
	}

	@Override
	public String toString() {
		return "BatteryInfo:" + " level:" + mLevel + " status:" + mStatus;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mLevel);
		dest.writeInt(mStatus);
	}
}
