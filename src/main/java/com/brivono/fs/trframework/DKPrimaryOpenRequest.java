/*
 * A request for a primary open that adds an updateRtc flag to the base request, turns back-reads
 * on and accepts only PIN-code authentication. Its own serializer, SERIALIZER2, carries updateRtc
 * in parcels alongside the base fields. Its JSON methods call the base versions first and then
 * handle the one extra key.
 */
package com.brivono.fs.trframework;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class DKPrimaryOpenRequest extends DKOperationRequest
{
	/**
	 * fromJson goes through the private no-argument constructor, so shouldDoBackreads comes only
	 * from the JSON, falling back to false.
	 */
	static final ParcelJsonSerializer<DKPrimaryOpenRequest> SERIALIZER2 = new ParcelJsonSerializer<DKPrimaryOpenRequest>()
	{
		@Override
		DKPrimaryOpenRequest fromJson(JSONObject source)
		{
			DKPrimaryOpenRequest result = new DKPrimaryOpenRequest();
			
			result.fillFromJsonObject(source);
			
			return result;
		}

		@Override
		JSONObject toJson(DKPrimaryOpenRequest message)
		{
			return message.toJsonObject();
		}
	};
	
	private static final String UPDATE_RTC_KEY = "updateRtc";

	boolean updateRtc;
	
	@Override
	protected void fillFromJsonObject(JSONObject source)
    {
        super.fillFromJsonObject( source );
        this.updateRtc = JsonUtils.getBoolean( source, UPDATE_RTC_KEY, false );
    }
	
	@Override
	protected JSONObject toJsonObject()
	{
		JSONObject result = super.toJsonObject();
		JsonUtils.put( result, UPDATE_RTC_KEY, this.updateRtc );
		return result;
	}
	
    @Override
    protected TRError validateInputs( )
    {
		TRError error = super.validateInputs( );
		if ( error != null )
		{
			return error;
		}
		// Reached only after the base checks pass, so authentication is non-null here.
		if ( !this.authentication.isPinCode() )
		{
			return TRError.invalidInput( "authenticationCode", "Primary open requires user pin authentication." );
		}
		return null;
    }
    	
    @Override
	public void writeToParcel( Parcel dest, int flags )
    {
    	SERIALIZER2.writeToParcel( this, dest, flags );
    }
	
	public static final Parcelable.Creator<DKPrimaryOpenRequest> CREATOR = new Parcelable.Creator< DKPrimaryOpenRequest >( )
	{
		@Override
		public DKPrimaryOpenRequest createFromParcel( Parcel source )
		{
			return SERIALIZER2.fromParcel( source );
		}
		
		@Override
		public DKPrimaryOpenRequest[] newArray( int size )
		{
			return new DKPrimaryOpenRequest[ size ];
		}
	};
    
    /**
     * Back-reads are switched on after the base constructor, because initDefaults sets them to
     * false.
     */
    public DKPrimaryOpenRequest( TRDevice device, DKOperationAuthentication authentication, boolean updateRtcIfNeeded )
    {
    	super( device, authentication );
    	this.shouldDoBackreads = true;
		this.updateRtc = updateRtcIfNeeded;
    }

	private DKPrimaryOpenRequest()
	{
		super();
	}
    
    public boolean isUpdateRtcIfNeeded()
    {
    	return updateRtc;
    }
}
