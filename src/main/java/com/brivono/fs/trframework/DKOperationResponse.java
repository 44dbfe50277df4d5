/*
 * Carries the result of an operation: the request that was run, an optional TRError and optional
 * tracking data. It moves between processes as JSON inside a Parcel through SERIALIZER. The error
 * is kept in JSON as a hex string of its own parcel bytes, while the request and tracking entries
 * use their own serializers. Subclasses add fields by calling SERIALIZER.toJson first and then
 * adding or replacing keys, and they supply their own fromJson.
 */
package com.brivono.fs.trframework;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DKOperationResponse implements Parcelable
{
	static final ParcelJsonSerializer<DKOperationResponse> SERIALIZER = new ParcelJsonSerializer<DKOperationResponse>()
	{
		@Override
		DKOperationResponse fromJson(JSONObject source)
		{
			// The request is rebuilt as a base DKOperationRequest; the subclass serializers read
			// the same key with their own request types.
			JSONObject requestData = JsonUtils.safeGet(JSONObject.class, source, DK_OPERATION_REQUEST_KEY );
			DKOperationRequest request = DKOperationRequest.SERIALIZER.fromJson(requestData);

			TRDevice device = TRDevice.fromJsonKey(source, TR_DEVICE_KEY);
			
			// The error travels as hex of its marshalled parcel bytes; when the key is missing,
			// null is passed on to HexUtils2.fromHex.
			TRError error = ParcelableUtils.unmarshall( TRError.CREATOR, HexUtils2.fromHex( JsonUtils.getString( source, TR_ERROR_KEY, (String)null ) ) );
			
			JSONObject trackingData = JsonUtils.getJsonObject(source, OPERATION_TRACKING_KEY);
			DKTracking operationTracking = null;
			if(trackingData != null)
			{
				operationTracking = DKTracking.SERIALIZER.fromJson(trackingData);
			}
			
			JSONArray trackingArrayData = JsonUtils.getJsonArray(source, EXTRA_TRACKING_LIST_KEY);
			ArrayList<DKTracking> extraTrackingList = null;
			if(trackingArrayData != null )
			{
				extraTrackingList = DKTracking.SERIALIZER.fromJsonArray(trackingArrayData);
			}
			return new DKOperationResponse( request, device, error, operationTracking, extraTrackingList );
		}
		
		@Override
		JSONObject toJson(DKOperationResponse message)
		{
			JSONObject jsonData = new JSONObject();
			JsonUtils.put(jsonData, DK_OPERATION_REQUEST_KEY, DKOperationRequest.SERIALIZER.toJson(message.request));
			if(message.getError() != null )
			{
				// Written only when an error exists, so a response without an error has no error
				// key.
				JsonUtils.put(jsonData, TR_ERROR_KEY, HexUtils2.toHex( ParcelableUtils.marshall( message.getError() ) ));
			}
			
			if ( message.getOperationTracking() != null )
			{
				JsonUtils.put(jsonData, OPERATION_TRACKING_KEY , DKTracking.SERIALIZER.toJson(message.getOperationTracking() ) );
			}
			
			if ( message.getExtraTrackings() != null)
			{
				JsonUtils.put(jsonData, EXTRA_TRACKING_LIST_KEY,  DKTracking.SERIALIZER.toJsonArray(message.getExtraTrackings() ) );
			}
						
			return jsonData;
		}
	};

	protected static final String 	TR_ERROR_KEY = "error",
									DK_OPERATION_REQUEST_KEY = "request",
									OPERATION_TRACKING_KEY = "operationTracking",
									EXTRA_TRACKING_LIST_KEY = "extraTrackingList",
									TR_DEVICE_KEY = "device";

	/**
	 * The device is held on the request: getDevice reads request.device, and the constructor
	 * overwrites it when a device is passed.
	 */
	DKOperationRequest request;

	TRError error;

	DKTracking operationTracking;

	ArrayList<DKTracking> extraTrackingList;

	/**
	 * Leaves both tracking fields null.
	 */
	DKOperationResponse(DKOperationRequest request, TRDevice device, TRError error)
	{
		this(request, device, error, null, null);
	}
	
	public TRError getError()
	{
		return error;
	}
	
	public TRDevice getDevice()
	{
		return request.device;
	}
	
	public ArrayList<DKTracking> getExtraTrackings()
	{
		return extraTrackingList;
	}
	
	public DKTracking getOperationTracking()
	{
		return operationTracking;
	}
	
	public DKOperationRequest getRequest()
	{
		return request;
	}
	
	@Override
	public int describeContents( )
	{
		return 0;
	}
	
	@Override
	public void writeToParcel( Parcel dest, int flags )
	{
		SERIALIZER.writeToParcel( this, dest, flags );
	}
	
	/**
	 * A non-null device replaces the device on the passed request object itself, so every holder
	 * of that request sees the change, and request must then be non-null.
	 */
	DKOperationResponse( DKOperationRequest request, TRDevice device, TRError error, DKTracking operationTracking, ArrayList<DKTracking>extraTrackingList )
	{
		this.request = request;
		this.error = error;

		if(device != null)
		{
			request.device = device;
		}
		
		this.operationTracking = operationTracking;
		this.extraTrackingList = extraTrackingList;
	}
	
	public static final Creator<DKOperationResponse> CREATOR = new Creator< DKOperationResponse >()
	{
		@Override
		public DKOperationResponse createFromParcel( Parcel source )
		{
			return SERIALIZER.fromParcel( source );
		}
		
		@Override
		public DKOperationResponse[] newArray( int size )
		{
			return new DKOperationResponse[ size ];
		}
	};
}
