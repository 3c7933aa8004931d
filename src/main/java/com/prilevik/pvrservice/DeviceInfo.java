/*
 * Carries a device name and vendor between processes as two parcelled strings. CREATOR rebuilds
 * the object through the Parcel constructor, which reads the strings in the order writeToParcel
 * writes them.
 */
package com.prilevik.pvrservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The tracking service's device: its name and vendor.
 */
public class DeviceInfo implements Parcelable {
	private String mName;
	private String mVendor;

	protected DeviceInfo(String mName, String mVendor) {
		this.mName = mName;
		this.mVendor = mVendor;
	}

	/**
	 * Reads name, then vendor, matching writeToParcel; a null written on the other side comes back
	 * as null.
	 */
	protected DeviceInfo(Parcel in) {
		mName = in.readString();
		mVendor = in.readString();
	}

	public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
		@Override
		public DeviceInfo createFromParcel(Parcel in) {
			return new DeviceInfo(in);
		}

		@Override
		public DeviceInfo[] newArray(int size) {
			return new DeviceInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	public String getName() {
		return mName;
	}

	public String getVendor() {
		return mVendor;
	}

	@Override
	public String toString() {
		return "DeviceInfo:" + " name:" + mName + " vendor:" + mVendor;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mName);
		dest.writeString(mVendor);
	}
}
