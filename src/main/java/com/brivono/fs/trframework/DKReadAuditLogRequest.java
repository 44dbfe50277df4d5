/*
 * Operation request for reading an audit log that carries only the base request's fields. It goes
 * into and out of a Parcel through SERIALIZER, whose JSON form is the base class's toJsonObject,
 * so writeToParcel and CREATOR must share that serializer.
 */
package com.brivono.fs.trframework;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/** Reads a lock's audit log. */
public class DKReadAuditLogRequest extends DKOperationRequest
{
	/** Its own serializer, so a response reads the request back as this type. */
	static final ParcelJsonSerializer<DKReadAuditLogRequest> SERIALIZER = new ParcelJsonSerializer<DKReadAuditLogRequest>()
	{
		@Override
		DKReadAuditLogRequest fromJson(JSONObject source)
		{
			DKReadAuditLogRequest result = new DKReadAuditLogRequest();
			result.fillFromJsonObject(source);
			return result;
		}

		@Override
		JSONObject toJson(DKReadAuditLogRequest message)
		{
			return message.toJsonObject();
		}
	};

	public DKReadAuditLogRequest(TRDevice device, DKOperationAuthentication authentication)
	{
		super(device, authentication);
	}

	/**
	 * Used only by fromJson, which then calls fillFromJsonObject; being private, it keeps callers
	 * from building a request without device and authentication.
	 */
	private DKReadAuditLogRequest()
	{
		super();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Writing through this class's own SERIALIZER is what lets CREATOR rebuild the object as
		// this type and not as the base class.
		SERIALIZER.writeToParcel(this, dest, flags);
	}

	public static final Parcelable.Creator<DKReadAuditLogRequest> CREATOR = new Parcelable.Creator<DKReadAuditLogRequest>()
	{
		@Override
		public DKReadAuditLogRequest createFromParcel(Parcel source)
		{
			// The Parcel must come from writeToParcel above, since both sides go through the same
			// SERIALIZER.
			return SERIALIZER.fromParcel(source);
		}

		@Override
		public DKReadAuditLogRequest[] newArray(int size)
		{
			return new DKReadAuditLogRequest[size];
		}
	};
}
