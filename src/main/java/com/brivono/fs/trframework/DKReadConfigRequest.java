/*
 * Operation request that asks for the lock's configuration by setting the base request's
 * shouldReadConfig. It goes into and out of a Parcel through SERIALIZER, whose JSON form is the
 * base class's toJsonObject, so writeToParcel and CREATOR share that serializer.
 */
package com.brivono.fs.trframework;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/** Reads a lock's configuration (and writes one, through TRFramework.writeConfig). */
public class DKReadConfigRequest extends DKOperationRequest
{
	/** Its own serializer, so a response reads the request back as this type. */
	static final ParcelJsonSerializer<DKReadConfigRequest> SERIALIZER = new ParcelJsonSerializer<DKReadConfigRequest>()
	{
		@Override
		DKReadConfigRequest fromJson(JSONObject source)
		{
			DKReadConfigRequest result = new DKReadConfigRequest();
			result.fillFromJsonObject(source);
			return result;
		}

		@Override
		JSONObject toJson(DKReadConfigRequest message)
		{
			return message.toJsonObject();
		}
	};

	public DKReadConfigRequest(TRDevice device, DKOperationAuthentication authentication)
	{
		super(device, authentication);
		// Only this constructor sets the flag; a request rebuilt through fromJson holds whatever
		// fillFromJsonObject leaves in it.
		this.shouldReadConfig = true;
	}

	/**
	 * Used only by fromJson; being private, it keeps callers from building a request without
	 * device and authentication.
	 */
	private DKReadConfigRequest()
	{
		super();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		SERIALIZER.writeToParcel(this, dest, flags);
	}

	public static final Parcelable.Creator<DKReadConfigRequest> CREATOR = new Parcelable.Creator<DKReadConfigRequest>()
	{
		@Override
		public DKReadConfigRequest createFromParcel(Parcel source)
		{
			// The Parcel must come from writeToParcel above, since both sides go through the same
			// SERIALIZER and type.
			return SERIALIZER.fromParcel(source);
		}

		@Override
		public DKReadConfigRequest[] newArray(int size)
		{
			return new DKReadConfigRequest[size];
		}
	};
}
