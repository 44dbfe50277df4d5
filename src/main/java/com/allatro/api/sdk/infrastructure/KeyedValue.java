/*
 * Pairs a string key with an integer quantity. Gson maps them through the JSON fields key and
 * quantity, and Android passes them as a Parcel. Equality and hashing use both fields.
 */
package com.allatro.api.sdk.infrastructure;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class KeyedValue implements Parcelable {
	@SerializedName("key")
	private String key;

	@SerializedName("quantity")
	private int quantity;

	public static final Parcelable.Creator<KeyedValue> CREATOR
	= new Parcelable.Creator<KeyedValue>() {
		public KeyedValue createFromParcel(Parcel in) {
			return new KeyedValue(in);
		}

		public KeyedValue[] newArray(int size) {
			return new KeyedValue[size];
		}
	};

	/**
	 * Reads in the same order that writeToParcel writes: key, then quantity. Changing one order
	 * without the other mixes up the fields.
	 */
	public KeyedValue(Parcel in) {
		this.key = in.readString();
		this.quantity = in.readInt();
	}

	/**
	 * Leaves key null and quantity 0 until setters or Gson fill them.
	 */
	KeyedValue() { }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int i) {
		out.writeString(this.key);
		out.writeInt(this.quantity);
	}

	public KeyedValue(String key, int quantity) {
		this.key = key;
		this.quantity = quantity;
	}


	/**
	 * Get key
	 * @return key
	 */

	public String getKey() {
		return key;
	}

	/**
	 * Get quantity
	 * @return quantity
	 */

	public int getQuantity() {
		return quantity;
	}



	public void setKey(String key) {
		this.key = key;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof KeyedValue)) return false;
		KeyedValue keyedValue = (KeyedValue) o;
		return keyedValue.quantity == quantity && keyedValue.key.equals(key);
	}

	@Override
	public int hashCode() {
		// Multiplies the key's hash by 31 and adds the quantity. For example, key "a" (hash 97)
		// with quantity 2 gives 3009.
		return key.hashCode() * 0x1F + quantity;
	}
}
