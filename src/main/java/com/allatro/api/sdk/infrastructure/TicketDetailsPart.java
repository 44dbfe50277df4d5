/*
 * Holds one ticket detail entry: a key, a display label and a DefaultValue. Gson maps them from
 * the JSON fields key, label and value, and Android passes them between components as a
 * Parcelable. LegacyTicketDetailsPartParser builds these from either array or object JSON.
 */
package com.allatro.api.sdk.infrastructure;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TicketDetailsPart implements Parcelable {
	@SerializedName("key")
	private String key;

	@SerializedName("label")
	private String label;

	@SerializedName("value")
	private DefaultValue value;

	public static final Parcelable.Creator<TicketDetailsPart> CREATOR
	= new Parcelable.Creator<TicketDetailsPart>() {
		public TicketDetailsPart createFromParcel(Parcel in) {
			return new TicketDetailsPart(in);
		}

		public TicketDetailsPart[] newArray(int size) {
			return new TicketDetailsPart[size];
		}
	};

	TicketDetailsPart(Parcel in) {
		this.key = in.readString();
		this.label = in.readString();
		// Mirrors writeToParcel: key, then label, then value. The value is read with this class's
		// loader and cast, so it must have been written by writeValue as a DefaultValue or as
		// null.
		this.value = (DefaultValue) in.readValue(getClass().getClassLoader());
	}

	public TicketDetailsPart() {
	};

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("TicketDetailsPart: {\n");
		sb.append("  key=").append("\"").append(key).append("\",\n");
		sb.append("  label=").append("\"").append(label).append("\",\n");
		// Every field is wrapped in quotes, including a null one, which prints as "null".
		sb.append("  value=").append("\"").append(value).append("\"\n");
		sb.append("}");
		return sb.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int i) {
		out.writeString(this.key);
		out.writeString(this.label);
		out.writeValue(this.value);
	}

	/**
	 * Get key
	 * @return key
	 */

	public String getKey() {
		return key;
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

	public DefaultValue getValue() {
		return value;
	}

	/**
	 * Set key
	 */

	public void setKey(String key) {
		this.key = key;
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

	public void setValue(DefaultValue value) {
		this.value = value;
	}
}
