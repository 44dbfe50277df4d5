/*
 * Describes when a request should happen. Either the immediate flag is set, or value holds a
 * specific Instant; an optional label can go with either. Gson maps the three JSON fields by name,
 * while PlainStringTimeWindowTypeAdapter in KcsticketApiJson offers a single-string form that
 * carries only the flag or the instant. Parcel support writes the fields in a fixed order, and the
 * Parcel constructor reads them back in that order.
 */
package com.allatro.api.sdk.infrastructure;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.threeten.bp.Instant;

public class TimeWindow implements Parcelable {
	@SerializedName("immediate")
	private boolean immediate;

	@SerializedName("label")
	private String label;

	@SerializedName("value")
	private Instant value;

	public static final Parcelable.Creator<TimeWindow> CREATOR
	= new Parcelable.Creator<TimeWindow>() {
		public TimeWindow createFromParcel(Parcel in) {
			return new TimeWindow(in);
		}

		public TimeWindow[] newArray(int size) {
			return new TimeWindow[size];
		}
	};

	TimeWindow(Parcel in) {
		// Order must match writeToParcel: value, then immediate as an int, then label. A 1 becomes
		// true, and any other int becomes false.
		this.value = (Instant) in.readValue(getClass().getClassLoader());
		this.immediate = in.readInt() == 1;
		this.label = in.readString();
	}

	public TimeWindow() {
	};

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("TimeWindow: {\n");
		sb.append("  value=").append("\"").append(value).append("\",\n");
		sb.append("  immediate=").append("\"").append(immediate).append("\",\n");
		sb.append("  label=").append("\"").append(label).append("\"\n");
		sb.append("}");
		return sb.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int i) {
		// The Instant goes through writeValue, and the Parcel constructor's readValue restores it
		// with this class's loader.
		out.writeValue(this.value);
		out.writeInt(this.immediate ? 1 : 0);
		out.writeString(this.label);
	}

	/**
	 * Get immediate
	 * @return immediate
	 */

	public boolean getImmediate() {
		return immediate;
	}

	/**
	 * Get label
	 * @return label
	 */

	public String getLabel() {
		return label;
	}

	/**
	 * Get value
	 * @return value
	 */

	public Instant getValue() {
		return value;
	}
	/**
	 * Set immediate
	 */
	public void setImmediate(boolean immediate) {
		this.immediate = immediate;
	}

	/**
	 * Set label
	 */

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Set value
	 */

	public void setValue(Instant value) {
		this.value = value;
	}

}
