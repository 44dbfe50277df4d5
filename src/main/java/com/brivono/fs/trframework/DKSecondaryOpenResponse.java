/*
 * A response to a secondary open that adds an optional broker config to the base response.
 * SERIALIZER5 starts from the base JSON and overwrites the request entry with its
 * DKSecondaryOpenRequest form when the request has that type. It then adds the broker config when
 * one is set. fromJson reads the request, error, tracking data and broker config back.
 */
package com.brivono.fs.trframework;

import android.os.Parcel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DKSecondaryOpenResponse extends DKOperationResponse
{
	static final ParcelJsonSerializer<DKSecondaryOpenResponse> SERIALIZER5 = new ParcelJsonSerializer<DKSecondaryOpenResponse>()
	{
		@Override
		DKSecondaryOpenResponse fromJson(JSONObject source)
		{
			JSONObject requestData = JsonUtils.safeGet(JSONObject.class, source, DK_OPERATION_REQUEST_KEY );
			// Parsed with the DKSecondaryOpenRequest serializer, the counterpart of the form
			// toJson writes for that request type.
			DKSecondaryOpenRequest request = DKSecondaryOpenRequest.SERIALIZER.fromJson(requestData);
		 
			TRDevice device = TRDevice.fromJsonKey(source, TR_DEVICE_KEY);
			
			TRError error = ParcelableUtils.unmarshall( TRError.CREATOR, HexUtils2.fromHex( JsonUtils.getString( source, TR_ERROR_KEY, (String)null ) ) );
			
			JSONObject trackingData = JsonUtils.getJsonObject(source, OPERATION_TRACKING_KEY);
			DKTracking operationTracking = null;
			if(trackingData != null)
			{
				operationTracking = DKTracking.SERIALIZER.fromJson(trackingData);
			}
			
			JSONArray trackingArrayData = JsonUtils.getJsonArray(source, EXTRA_TRACKING_LIST_KEY);
			ArrayList<DKTracking> extraTrackingList = null;
			if( trackingArrayData != null )
			{
				extraTrackingList = DKTracking.SERIALIZER.fromJsonArray(trackingArrayData);
			}
			
			// A new TRBrokerConfig is created only when the key is present and is then filled from
			// that object; otherwise the field stays null.
			TRBrokerConfig brokerConfig = null;
			JSONObject brokerConfigObject = JsonUtils.getJsonObject(source, "brokerConfig");
			if ( brokerConfigObject != null )
			{
				brokerConfig = new TRBrokerConfig( );
				brokerConfig.fillFromJson(brokerConfigObject);
			}
			return new DKSecondaryOpenResponse(request, device, error, brokerConfig, operationTracking, extraTrackingList);
		}
		
		@Override
		JSONObject toJson(DKSecondaryOpenResponse message)
		{
			JSONObject jsonData = DKOperationResponse.SERIALIZER.toJson(message);
			DKOperationRequest request = message.getRequest();
				
			if(request != null)
			{
				// A request of any other type keeps the base JSON form written by
				// DKOperationResponse.SERIALIZER.
				if(request instanceof DKSecondaryOpenRequest)
				{
					JsonUtils.put(jsonData, DK_OPERATION_REQUEST_KEY, DKSecondaryOpenRequest.SERIALIZER.toJson( (DKSecondaryOpenRequest)request) );
				}
			}
			if(message.getBrokerConfig() != null )
			{
				JsonUtils.put(jsonData, "brokerConfig", message.getBrokerConfig().toJsonObject( ) );
			}
			return jsonData;
		}
	};
	
	@Override
	public void writeToParcel( Parcel dest , int flags )
    {
    	SERIALIZER5.writeToParcel( this, dest, flags );
    }
	
	public static final Creator<DKSecondaryOpenResponse> CREATOR = new Creator< DKSecondaryOpenResponse >( )
	{
		@Override
		public DKSecondaryOpenResponse createFromParcel( Parcel source )
		{
			return SERIALIZER5.fromParcel( source );
		}
		
		@Override
		public DKSecondaryOpenResponse[] newArray( int size )
		{
			return new DKSecondaryOpenResponse[ size ];
		}
	};
	
	TRBrokerConfig brokerConfig;

	/**
	 * The tracking data and device go to the base constructor, which stores a non-null device on
	 * the request.
	 */
	DKSecondaryOpenResponse(DKOperationRequest request, TRDevice device, TRError error, TRBrokerConfig brokerConfig, DKTracking operationTracking, ArrayList<DKTracking>extraTrackingList)
	{
		super( request, device, error, operationTracking, extraTrackingList );
		this.brokerConfig = brokerConfig;
	}

	public TRBrokerConfig getBrokerConfig()
	{
		return this.brokerConfig;
	}
}
