/*
 * Holds an offered update's version, description, package size and forced flag, and carries them
 * across process boundaries as a Parcelable. writeToParcel writes the four fields in a fixed
 * order. The Parcel constructor, reached through CREATOR, reads them back in that same order.
 */
package com.zennetra.upgrade.port;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The firmware update on offer: its version, description, package size and whether it is forced.
 */
public class UpgradeInfo implements Parcelable {
	/**
	 * Both strings start empty, not null, for the no-argument constructor; the four-argument
	 * constructor and the Parcel read can still store null.
	 */
	private String mVersion = "";
	private String mDescription = "";
	private int mPkgSize;
	private boolean mForced;

	public UpgradeInfo() {
	}

	public UpgradeInfo(String mVersion, String mDescription, int mPkgSize, boolean mForced) {
		this.mVersion = mVersion;
		this.mDescription = mDescription;
		this.mPkgSize = mPkgSize;
		this.mForced = mForced;
	}

	protected UpgradeInfo(Parcel in) {
		mVersion = in.readString();
		mDescription = in.readString();
		mPkgSize = in.readInt();
		// The boolean travels as an int: 1 reads back as true and any other value as false.
		mForced = in.readInt() == 1;
	}

	public static final Creator<UpgradeInfo> CREATOR = new Creator<UpgradeInfo>() {
		@Override
		public UpgradeInfo createFromParcel(Parcel in) {
			return new UpgradeInfo(in);
		}

		@Override
		public UpgradeInfo[] newArray(int size) {
			return new UpgradeInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	public String getVersion() {
		return mVersion;
	}

	public String getDescription() {
		return mDescription;
	}

	public int getPkgSize() {
		return mPkgSize;
	}

	public boolean isForced() {
		return mForced;
	}

	@Override
	public String toString() {
		return "UpgradeInfo: version:" + mVersion + " description:" + mDescription + " pkgSize:" + mPkgSize + " forced:" + mForced;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must mirror the reads in the Parcel constructor; swapping two lines would
		// hand values to the wrong fields on the receiving side.
		dest.writeString(mVersion);
		dest.writeString(mDescription);
		dest.writeInt(mPkgSize);
		dest.writeInt(mForced ? 1 : 0);
	}
}
