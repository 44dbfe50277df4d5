/*
 * A response to an audit log read that adds a list of audit log records and an optional broker
 * config to the base response. Its serializer, SERIALIZER3, writes the base JSON through
 * DKOperationResponse.SERIALIZER and then replaces the request entry with the
 * DKReadAuditLogRequest form. It also adds the records and the broker config under their own keys.
 * Reading reverses this and rebuilds the request as a DKReadAuditLogRequest.
 */
package com.brivono.fs.trframework;

import android.os.Parcel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DKReadAuditLogResponse extends DKOperationResponse
{
	static final ParcelJsonSerializer<DKReadAuditLogResponse> SERIALIZER3 = new ParcelJsonSerializer<DKReadAuditLogResponse>()
	{
		@Override
		DKReadAuditLogResponse fromJson(JSONObject source)
		{
			JSONObject requestData = JsonUtils.safeGet(JSONObject.class, source, DK_OPERATION_REQUEST_KEY );
			// The request key is parsed as a DKReadAuditLogRequest, matching the form toJson
			// writes for that request type.
			DKReadAuditLogRequest request = DKReadAuditLogRequest.SERIALIZER.fromJson(requestData);
			TRDevice device = TRDevice.fromJsonKey(source, TR_DEVICE_KEY);
			TRError error = ParcelableUtils.unmarshall( TRError.CREATOR, HexUtils2.fromHex( JsonUtils.getString( source, TR_ERROR_KEY, (String)null ) ) );
			
			JSONObject trackingData = JsonUtils.getJsonObject(source, OPERATION_TRACKING_KEY);
			DKTracking operationTracking = null;
			if (trackingData != null)
			{
				operationTracking = DKTracking.SERIALIZER.fromJson(trackingData);
			}
			
			JSONArray trackingArrayData = JsonUtils.getJsonArray(source, EXTRA_TRACKING_LIST_KEY);
			ArrayList<DKTracking> extraTrackingList = null;
			if (trackingArrayData != null )
			{
				extraTrackingList = DKTracking.SERIALIZER.fromJsonArray(trackingArrayData);
			}
			
			// The records and the broker config stay null when their keys are absent, which is how
			// toJson leaves them when they are null, since it omits those keys.
			JSONArray arrayData = JsonUtils.getJsonArray(source, "auditLogRecords");
			ArrayList<DKAuditLogRecord> auditLogRecords = null;
			if(arrayData != null )
			{
				auditLogRecords = DKAuditLogRecord.SERIALIZER.fromJsonArray(arrayData);
			}
			
			TRBrokerConfig brokerConfig = null;
			JSONObject brokerConfigObject = JsonUtils.getJsonObject(source, "brokerConfig");
			if ( brokerConfigObject != null)
			{
				brokerConfig = new TRBrokerConfig( );
				brokerConfig.fillFromJson(brokerConfigObject);
			}
			return new DKReadAuditLogResponse( request, device, error, brokerConfig, operationTracking, extraTrackingList, auditLogRecords );
		}
		
		@Override
		JSONObject toJson(DKReadAuditLogResponse message)
		{
			// Starting from the base JSON keeps the error and tracking entries; the request key is
			// then put again, so the subclass form replaces the base form.
			JSONObject jsonData = DKOperationResponse.SERIALIZER.toJson(message);
			DKOperationRequest request = message.getRequest();
			if(request != null )
			{
				// A request of any other type keeps the base JSON form written above.
				if(request instanceof DKReadAuditLogRequest )
				{
					JsonUtils.put(jsonData, DK_OPERATION_REQUEST_KEY , DKReadAuditLogRequest.SERIALIZER.toJson( (DKReadAuditLogRequest)request ) );
				}
			}
			if(message.getResults() != null )
			{
				JsonUtils.put(jsonData, "auditLogRecords" ,  DKAuditLogRecord.SERIALIZER.toJsonArray(message.getResults()));
			}
			if(message.getBrokerConfig() != null )
			{
				JsonUtils.put(jsonData, "brokerConfig", message.getBrokerConfig().toJsonObject() );
			}
			 
			return jsonData;
		}
	};
	
	@Override
    public void writeToParcel( Parcel dest, int flags )
    {
    	SERIALIZER3.writeToParcel( this, dest, flags );
    }
	
	public static final Creator<DKReadAuditLogResponse> CREATOR = new Creator< DKReadAuditLogResponse >()
	{
		@Override
		public DKReadAuditLogResponse createFromParcel( Parcel source )
		{
			return SERIALIZER3.fromParcel( source );
		}
		
		@Override
		public DKReadAuditLogResponse[] newArray( int size )
		{
			return new DKReadAuditLogResponse[ size ];
		}
	};
	
	ArrayList<DKAuditLogRecord> auditLogRecords;
	
	TRBrokerConfig brokerConfig;

	/**
	 * The device goes to the base constructor, which stores it on the request when it is non-null.
	 */
	DKReadAuditLogResponse( DKOperationRequest request, TRDevice device, TRError error, TRBrokerConfig brokerConfig, DKTracking operationTracking, ArrayList<DKTracking>extraTrackingList, ArrayList<DKAuditLogRecord> auditLogRecords )
	{
		super(request, device, error, operationTracking, extraTrackingList);
		this.auditLogRecords = auditLogRecords;
		this.brokerConfig = brokerConfig;
	}
	
	public TRBrokerConfig getBrokerConfig()
	{
		return this.brokerConfig;
	}
	
	public ArrayList<DKAuditLogRecord> getResults()
	{
		return this.auditLogRecords;
	}
}
