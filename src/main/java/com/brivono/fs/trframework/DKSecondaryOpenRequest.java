/*
 * Operation request for opening a lock with a module code or PIN, adding no fields to the base
 * request. It goes into and out of a Parcel through SERIALIZER, whose JSON form is the base
 * class's toJsonObject, so writeToParcel and CREATOR must keep using the same serializer.
 */
package com.brivono.fs.trframework;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/** Opens a lock with a module code or a PIN (a primary open needs the user's PIN). */
public class DKSecondaryOpenRequest extends DKOperationRequest
{
	/** Its own serializer, so a response reads the request back as this type. */
	static final ParcelJsonSerializer<DKSecondaryOpenRequest> SERIALIZER = new ParcelJsonSerializer<DKSecondaryOpenRequest>()
	{
		@Override
		DKSecondaryOpenRequest fromJson(JSONObject source)
		{
			DKSecondaryOpenRequest result = new DKSecondaryOpenRequest();
			result.fillFromJsonObject(source);
			return result;
		}

		@Override
		JSONObject toJson(DKSecondaryOpenRequest message)
		{
			return message.toJsonObject();
		}
	};

	public DKSecondaryOpenRequest(TRDevice device, DKOperationAuthentication authentication)
	{
		super(device, authentication);
	}

	/**
	 * Used only by fromJson, which then calls fillFromJsonObject; being private, it keeps callers
	 * from making a request without device and authentication.
	 */
	private DKSecondaryOpenRequest()
	{
		super();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Going through this class's own SERIALIZER lets CREATOR rebuild the object as this type
		// and not as the base class.
		SERIALIZER.writeToParcel(this, dest, flags);
	}

	public static final Parcelable.Creator<DKSecondaryOpenRequest> CREATOR = new Parcelable.Creator<DKSecondaryOpenRequest>()
	{
		@Override
		public DKSecondaryOpenRequest createFromParcel(Parcel source)
		{
			// The Parcel must come from writeToParcel above, since both sides use the same
			// SERIALIZER.
			return SERIALIZER.fromParcel(source);
		}

		@Override
		public DKSecondaryOpenRequest[] newArray(int size)
		{
			return new DKSecondaryOpenRequest[size];
		}
	};
}
