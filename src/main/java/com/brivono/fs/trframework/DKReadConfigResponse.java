/*
 * A response to a config read, carrying an optional broker config on top of the base response.
 * SERIALIZER4 builds on the base JSON, puts the request back in its DKReadConfigRequest form and
 * adds the broker config when present. Reading rebuilds the request as a DKReadConfigRequest and
 * fills a new TRBrokerConfig from its JSON object.
 */
package com.brivono.fs.trframework;

import android.os.Parcel;

import org.json.JSONObject;

public class DKReadConfigResponse extends DKOperationResponse
{
	static final ParcelJsonSerializer<DKReadConfigResponse> SERIALIZER4 = new ParcelJsonSerializer<DKReadConfigResponse>()
	{
		@Override
		DKReadConfigResponse fromJson(JSONObject source)
		{
			// The literal "request" is the same key as DK_OPERATION_REQUEST_KEY in the base class.
			JSONObject requestData = JsonUtils.safeGet(JSONObject.class, source, "request");
			DKReadConfigRequest request = DKReadConfigRequest.SERIALIZER.fromJson(requestData);

			TRDevice device = TRDevice.fromJsonKey(source, TR_DEVICE_KEY);
			
			TRError error = ParcelableUtils.unmarshall( TRError.CREATOR, HexUtils2.fromHex( JsonUtils.getString( source, TR_ERROR_KEY, (String)null ) ) );
			
			TRBrokerConfig config = null;
			JSONObject configData = JsonUtils.getJsonObject(source,  "brokerConfig");
			// A broker config is created only when its key is present; otherwise the field stays
			// null.
			if(configData != null)
			{
				config = new TRBrokerConfig( );
				config.fillFromJson(configData);
			}
			
			return new DKReadConfigResponse( request, device, error, config );
		}
		
		@Override
		JSONObject toJson(DKReadConfigResponse message)
		{
			JSONObject jsonData = DKOperationResponse.SERIALIZER.toJson(message);
			DKOperationRequest request = message.getRequest();
			if(request != null)
			{
				if(request instanceof DKReadConfigRequest)
				{
					 JsonUtils.put(jsonData, "request", DKReadConfigRequest.SERIALIZER.toJson( (DKReadConfigRequest)request) );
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
	public void writeToParcel( Parcel dest, int flags )
    {
    	SERIALIZER4.writeToParcel( this, dest, flags );
    }
	
	public static final Creator<DKReadConfigResponse> CREATOR = new Creator< DKReadConfigResponse >( )
	{
		@Override
		public DKReadConfigResponse createFromParcel( Parcel source )
		{
			return SERIALIZER4.fromParcel( source );
		}
		
		@Override
		public DKReadConfigResponse[] newArray( int size )
		{
			return new DKReadConfigResponse[ size ];
		}
	};
	
	TRBrokerConfig brokerConfig;

	/**
	 * Uses the three-argument base constructor, so both tracking fields are null.
	 */
	DKReadConfigResponse( DKOperationRequest request, TRDevice device, TRError error, TRBrokerConfig brokerConfig )
	{
		super( request, device, error );
		this.brokerConfig = brokerConfig;
	}

	public TRBrokerConfig getBrokerConfig()
	{
		return this.brokerConfig;
	}
}
