/*
 * Holds the properties of one display (resolution, density, refresh, orientation, physical size,
 * brightness, gap, vendor and three reserved ints) and carries them across an Android Parcel.
 * writeToParcel and the Parcel constructor handle the fields in one fixed order, and CREATOR
 * rebuilds instances through that constructor. The remaining methods get or set single fields, and
 * toString lists them all, one per line.
 */
package com.prilevik.pvrservice;

import android.os.Parcel;
import android.os.Parcelable;

public class DisplayInfo implements Parcelable {
	
	private int mType;
	private int mDisplayId;
	private int mResolutionX;
	private int mResolutionY;
	private float mDpiX;
	private float mDpiY;
	private float mRefreshRate;
	private int mRefreshDirection;
	private int mOrientation;
	private float mPhysicalWidth;
	private float mPhysicalHeight;
	private int mBrightnessLevel;
	private float mScreenGap;
	/**
	 * Starts as three zeros; the Parcel constructor fills this array in place, so its length fixes
	 * how many reserved values are read back.
	 */
	private int mReserved[] = new int[3];
	private String mVendor;
	
	/**
	 * Stores the given array itself rather than a copy, so later changes by the caller show
	 * through getReserved.
	 */
	protected DisplayInfo(int mType, int mDisplayId, int mResolutionX,
			int mResolutionY, float mDpiX, float mDpiY, float mRefreshRate,
			int mRefreshDirection, int mOrientation, float mPhysicalWidth,
			float mPhysicalHeight, int mBrightnessLevel, float mScreenGap,
			int[] mReserved, String mVendor) {
		this.mType = mType;
		this.mDisplayId = mDisplayId;
		this.mResolutionX = mResolutionX;
		this.mResolutionY = mResolutionY;
		this.mDpiX = mDpiX;
		this.mDpiY = mDpiY;
		this.mRefreshRate = mRefreshRate;
		this.mRefreshDirection = mRefreshDirection;
		this.mOrientation = mOrientation;
		this.mPhysicalWidth = mPhysicalWidth;
		this.mPhysicalHeight = mPhysicalHeight;
		this.mBrightnessLevel = mBrightnessLevel;
		this.mScreenGap = mScreenGap;
		this.mReserved = mReserved;
		this.mVendor = mVendor;
	}

	/**
	 * Must read in exactly the order writeToParcel writes: four ints, three floats, two ints, two
	 * floats, an int, a float, the int array, then the string; any mismatch shifts every later
	 * field.
	 */
	protected DisplayInfo(Parcel in) {
		mType = in.readInt();
		mDisplayId = in.readInt();
		mResolutionX = in.readInt();
		mResolutionY = in.readInt();
		mDpiX = in.readFloat();
		mDpiY = in.readFloat();
		mRefreshRate = in.readFloat();
		mRefreshDirection = in.readInt();
		mOrientation = in.readInt();
		mPhysicalWidth = in.readFloat();
		mPhysicalHeight = in.readFloat();
		mBrightnessLevel = in.readInt();
		mScreenGap = in.readFloat();
		// readIntArray fills the existing three-element array, so the sender must have written an
		// array of that same length.
		in.readIntArray(mReserved);
		mVendor = in.readString();
	}

	/**
	 * Lets Parcel users rebuild a DisplayInfo, or allocate an array of them, on the receiving
	 * side.
	 */
	public static final Creator<DisplayInfo> CREATOR = new Creator<DisplayInfo>() {
		@Override
		public DisplayInfo createFromParcel(Parcel in) {
			return new DisplayInfo(in);
		}

		@Override
		public DisplayInfo[] newArray(int size) {
			return new DisplayInfo[size];
		}
	};

	@Override
	public int describeContents() {
		// Returns 0 since the parcel holds only ints, floats, an int array and a string, none of
		// them file descriptors.
		return 0;
	}

	public int getBrightnessLevel() {
		return mBrightnessLevel;
	}

	public int getDisplayId() {
		return mDisplayId;
	}

	public float getDpiX() {
		return mDpiX;
	}

	public float getDpiY() {
		return mDpiY;
	}

	public int getOrientation() {
		return mOrientation;
	}

	public float getPhysicalHeight() {
		return mPhysicalHeight;
	}

	public float getPhysicalWidth() {
		return mPhysicalWidth;
	}

	public int getRefreshDirection() {
		return mRefreshDirection;
	}

	public float getRefreshRate() {
		return mRefreshRate;
	}

	/**
	 * Returns the live array, so changes made through it alter this object and what is later
	 * parcelled.
	 */
	public int[] getReserved() {
		return mReserved;
	}

	public int getResolutionX() {
		return mResolutionX;
	}

	public int getResolutionY() {
		return mResolutionY;
	}

	public float getScreenGap() {
		return mScreenGap;
	}

	public int getType() {
		return mType;
	}

	public String getVendor() {
		return mVendor;
	}

	public void setBrightnessLevel(int mBrightnessLevel) {
		this.mBrightnessLevel = mBrightnessLevel;
	}

	public void setDisplayId(int mDisplayId) {
		this.mDisplayId = mDisplayId;
	}

	public void setDpiX(float mDpiX) {
		this.mDpiX = mDpiX;
	}

	public void setDpiY(float mDpiY) {
		this.mDpiY = mDpiY;
	}

	public void setOrientation(int mOrientation) {
		this.mOrientation = mOrientation;
	}

	public void setPhysicalHeight(float mPhysicalHeight) {
		this.mPhysicalHeight = mPhysicalHeight;
	}

	public void setPhysicalWidth(float mPhysicalWidth) {
		this.mPhysicalWidth = mPhysicalWidth;
	}

	public void setRefreshDirection(int mRefreshDirection) {
		this.mRefreshDirection = mRefreshDirection;
	}

	public void setRefreshRate(float mRefreshRate) {
		this.mRefreshRate = mRefreshRate;
	}

	/**
	 * Keep the array at three entries to match what the Parcel constructor reads back.
	 */
	public void setReserved(int[] mReserved) {
		this.mReserved = mReserved;
	}

	public void setResolutionX(int mResolutionX) {
		this.mResolutionX = mResolutionX;
	}

	public void setResolutionY(int mResolutionY) {
		this.mResolutionY = mResolutionY;
	}

	public void setScreenGap(float mScreenGap) {
		this.mScreenGap = mScreenGap;
	}

	public void setType(int mType) {
		this.mType = mType;
	}

	public void setmVendor(String mVendor) {
		this.mVendor = mVendor;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("DisplayInfo:")
		.append("\ntype:" + getType())
		.append("\ndisplayId:" + getDisplayId())
		.append("\nresolutionX:" + getResolutionX())
		.append("\nresolutionY:" + getResolutionY())
		.append("\ndpiX:" + getDpiX())
		.append("\ndpiY:" + getDpiY())
		.append("\nrefreshrate:" + getRefreshRate())
		.append("\nrefreshDirection:" + getRefreshDirection())
		.append("\norientation:" + getOrientation())
		.append("\nphysicalWidth:" + getPhysicalWidth())
		.append("\nphysicalHeight:" + getPhysicalHeight())
		.append("\nbrightnessLevel:" + getBrightnessLevel())
		.append("\nscreenGap:" + getScreenGap())
		.append("\nvendor:" + getVendor());
		// Reserved values follow the vendor, one line each; with the default array this adds three
		// lines ending in 0.
		for(int i = 0; i < getReserved().length; i++) {
			sb.append("\nreserved[" + i + "] is:" + getReserved()[i]);
		}
		return sb.toString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the wire format the Parcel constructor depends on; a new field must go at
		// the same position in both.
		dest.writeInt(mType);
		dest.writeInt(mDisplayId);
		dest.writeInt(mResolutionX);
		dest.writeInt(mResolutionY);
		dest.writeFloat(mDpiX);
		dest.writeFloat(mDpiY);
		dest.writeFloat(mRefreshRate);
		dest.writeInt(mRefreshDirection);
		dest.writeInt(mOrientation);
		dest.writeFloat(mPhysicalWidth);
		dest.writeFloat(mPhysicalHeight);
		dest.writeInt(mBrightnessLevel);
		dest.writeFloat(mScreenGap);
		dest.writeIntArray(mReserved);
		dest.writeString(mVendor);
	}
}
