/*
 * Carries one timestamped pose between processes as a long and two float arrays. writeToParcel
 * writes the timestamp, the orientation and then the position; the Parcel constructor, reached
 * through CREATOR, reads them back in that order into arrays allocated by the field initialisers.
 */
package com.prilevik.pvrservice;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Arrays;

/**
 * One head pose: orientation quaternion (x, y, z, w) and position (x, y, z) at a timestamp. Also
 * Serializable, for the socket transport.
 */
public class TrackingData implements Parcelable, Serializable {

	private long mTimestamp;
	private float mOrientation[] = new float[4];
	private float mPosition[] = new float[3];

	/**
	 * Keeps the caller's arrays themselves, and the getters hand out these same arrays, so a
	 * change made through either reference shows up in this object.
	 */
	protected TrackingData(long mTimestamp, float[] mOrientation, float[] mPosition) {
		this.mTimestamp = mTimestamp;
		this.mOrientation = mOrientation;
		this.mPosition = mPosition;
	}

	protected TrackingData(Parcel in) {
		mTimestamp = in.readLong();
		// readFloatArray fills the four- and three-element arrays already allocated, so the parcel
		// must hold arrays of exactly those lengths; any other length makes Parcel throw.
		in.readFloatArray(mOrientation);
		in.readFloatArray(mPosition);
	}

	public static final Creator<TrackingData> CREATOR = new Creator<TrackingData>() {
		@Override
		public TrackingData createFromParcel(Parcel in) {
			return new TrackingData(in);
		}

		@Override
		public TrackingData[] newArray(int size) {
			return new TrackingData[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	public long getTimestamp() {
		return mTimestamp;
	}

	public float[] getOrientation() {
		return mOrientation;
	}

	public float[] getPosition() {
		return mPosition;
	}

	@Override
	public String toString() {
		return "TrackingData: timestamp:" + mTimestamp + " orientation:" + Arrays.toString(mOrientation)
				+ " position:" + Arrays.toString(mPosition);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(mTimestamp);
		dest.writeFloatArray(mOrientation);
		dest.writeFloatArray(mPosition);
	}
}
