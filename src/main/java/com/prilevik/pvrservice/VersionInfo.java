/*
 * Carries the service and firmware version strings between processes. writeToParcel writes the
 * service version first and the firmware version second, and the Parcel constructor, reached
 * through CREATOR, reads them back in that order.
 */
package com.prilevik.pvrservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Versions of the tracking service and of the HMD firmware.
 */
public class VersionInfo implements Parcelable {
	private String mServiceVersion;
	private String mHmdFirmwareVersion;

	protected VersionInfo(String mServiceVersion, String mHmdFirmwareVersion) {
		this.mServiceVersion = mServiceVersion;
		this.mHmdFirmwareVersion = mHmdFirmwareVersion;
	}

	/**
	 * Reads in writeToParcel's order; since both values are strings, swapping the two reads would
	 * silently exchange the versions.
	 */
	protected VersionInfo(Parcel in) {
		mServiceVersion = in.readString();
		mHmdFirmwareVersion = in.readString();
	}

	public static final Creator<VersionInfo> CREATOR = new Creator<VersionInfo>() {
		@Override
		public VersionInfo createFromParcel(Parcel in) {
			return new VersionInfo(in);
		}

		@Override
		public VersionInfo[] newArray(int size) {
			return new VersionInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	public String getServiceVersion() {
		return mServiceVersion;
	}

	public String getHmdFirmwareVersion() {
		return mHmdFirmwareVersion;
	}

	@Override
	public String toString() {
		return "VersionInfo:" + " serviceVersion:" + mServiceVersion + " hmdFirmwareVersion:" + mHmdFirmwareVersion;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mServiceVersion);
		dest.writeString(mHmdFirmwareVersion);
	}
}
