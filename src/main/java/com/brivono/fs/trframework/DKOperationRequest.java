/*
 * Describes one operation to run against a device: the target device, its authentication, and
 * connection preferences such as MTU size, connection mode and BLE busy timeout. It also carries
 * flags for config reads, back-reads, tethering and pausing discovery. Constructors seed the
 * connection settings from DKFrameworkConfig defaults, and fillFromJsonObject and toJsonObject map
 * each field to a fixed JSON key. Parceling goes through SERIALIZER, which turns the request into
 * JSON and back, so subclasses extend the pair of JSON methods rather than writing parcel fields.
 * validateInputs runs its checks in a fixed order and returns the first TRError found, or
 * otherwise the authentication's own validation result.
 */
package com.brivono.fs.trframework;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

import org.json.JSONObject;

public class DKOperationRequest implements Parcelable
{
	/** BLE busy timeout. */
	Double bleBusyTimeout;

	/** Correlation ID of this request. */
	String correlationId = HexUtils2.generateId( );

	TRDevice device;
	
	DKOperationAuthentication authentication;
	
	protected boolean shouldReadConfig;
	
	protected boolean shouldDoBackreads;
	
	Integer desiredMtuSize;
	
	ConnectionMode desiredConnectionMode;
	
	boolean useTethering = false;
	
	/** Whether discovery is paused while the operation runs. Defaults to true.
     */
    boolean pauseDiscovery = true;

    /* Caller-defined intent type, at most INTENT_TYPE_MAX_LENGTH characters */
    String intentType = null;
	
	/**
	 * Bridges the Parcelable methods below to JSON; fromJson starts from the no-argument
	 * constructor, so the defaults are set before the JSON values overwrite them.
	 */
	static final ParcelJsonSerializer<DKOperationRequest> SERIALIZER = new ParcelJsonSerializer<DKOperationRequest>()
	{
		@Override
		DKOperationRequest fromJson(JSONObject source)
		{
			DKOperationRequest result = new DKOperationRequest();
			
			result.fillFromJsonObject(source);
			
			return result;
		}
		
		@Override
		JSONObject toJson(DKOperationRequest message)
		{
			return message.toJsonObject();
		}
	};

	/**
	 * Keys shared by fillFromJsonObject and toJsonObject, so renaming one stops data written under
	 * the old name from being read back.
	 */
	protected static final String 	AUTHENTICATION_KEY = "authentication",
									SHOULD_DO_BACK_READS_KEY = "shouldDoBackReads",
									SHOULD_READ_CONFIG_KEY = "shouldReadConfig",
									DESIRED_CONNECTION_MODE_KEY = "desiredConnectionMode",
									DESIRED_MTU_SIZE_KEY = "desiredMtuSize",
									TR_DEVICE_KEY = "device",
									CORRELATION_ID_KEY = "correlationId",
									USE_TETHERING = "useTethering",
	                                PAUSE_DISCOVERY = "pauseDiscovery",
	                                INTENT_TYPE = "intentType",
	                                BLE_BUSY_TIMEOUT = "bleBusyTimeout";

	/**
	 * Compared with String.length() in validateInputs, so a 15-character intentType passes and a
	 * 16-character one is rejected.
	 */
	public static final int INTENT_TYPE_MAX_LENGTH = 15;

	/**
	 * The device is set before initDefaults, which only touches the flags and connection settings,
	 * so the device is kept.
	 */
	DKOperationRequest( TRDevice device )
	{
		super();

		this.device = device;

		initDefaults();
	}
	
	boolean hasActiveSession()
	{
		TRCoreDatabase db = TRCoreDatabase.getInstance();
		return db != null && db.isPinReleaseShackleAllowed();
	}

    /**
     * Overwrites the fields from source, including the values initDefaults set: a missing key
     * gives null for MTU size, correlation ID, intent type and timeout, false for the three flags
     * and true for pauseDiscovery. Authentication is left as it was when its key is absent.
     */
    protected void fillFromJsonObject( JSONObject source )
    {
        this.device = TRDevice.fromJsonKey( source, TR_DEVICE_KEY );

        JSONObject authentication = JsonUtils.safeGet(JSONObject.class, source, AUTHENTICATION_KEY );
        if ( authentication != null )
    	{
            this.authentication = DKOperationAuthentication.serializer.fromJson( authentication );
    	}
        
        // Passing null as the default means a missing key clears the framework default instead of
        // keeping it.
        this.desiredMtuSize = JsonUtils.getInteger( source, DESIRED_MTU_SIZE_KEY, (Integer)null );
        
        this.desiredConnectionMode = ConnectionMode.fromValue( JsonUtils.getInteger( source, DESIRED_CONNECTION_MODE_KEY, (Integer)null ) );
        
        this.shouldReadConfig = JsonUtils.getBoolean( source, SHOULD_READ_CONFIG_KEY, false );
        
        this.shouldDoBackreads = JsonUtils.getBoolean( source, SHOULD_DO_BACK_READS_KEY, false );
        
        // A missing key leaves the field null; getCorrelationId passes it through
        // StringUtil.nonNull before returning it.
        this.correlationId = JsonUtils.getString( source, CORRELATION_ID_KEY, (String)null );
        
        this.useTethering = JsonUtils.getBoolean( source, USE_TETHERING, false );
        // Discovery pausing falls back to true, matching the field initializer, while the other
        // flags fall back to false.
        this.pauseDiscovery = JsonUtils.getBoolean( source, PAUSE_DISCOVERY, true );
        this.intentType = JsonUtils.getString( source, INTENT_TYPE, (String)null );
        this.bleBusyTimeout = JsonUtils.getDouble( source, BLE_BUSY_TIMEOUT, (Double)null );
    }
	
	public String getCorrelationId( )
	{
		return StringUtil.nonNull( this.correlationId );
	}
	
	/**
	 * Mirrors fillFromJsonObject key for key, so a round trip through SERIALIZER restores the
	 * request. The device must be non-null because its toJson is called without a check.
	 */
	protected JSONObject toJsonObject( )
	{
		JSONObject result = new JSONObject();
		
		JsonUtils.put( result, TR_DEVICE_KEY, this.device.toJson() );
		DKOperationAuthentication authentication = this.getAuthentication( );
		if ( authentication != null )
		{
			JSONObject authenticationObject = DKOperationAuthentication.serializer.toJson( authentication );
			JsonUtils.put( result, AUTHENTICATION_KEY,  authenticationObject );
		}
		
		JsonUtils.put( result, DESIRED_MTU_SIZE_KEY, desiredMtuSize );	
		// The connection mode is stored as its numeric value and written only when set; on
		// reading, a missing key reaches ConnectionMode.fromValue as null.
		if(desiredConnectionMode != null)
	        JsonUtils.put( result, DESIRED_CONNECTION_MODE_KEY, desiredConnectionMode.value );			
		JsonUtils.put( result, SHOULD_DO_BACK_READS_KEY, shouldDoBackreads );
		JsonUtils.put( result, SHOULD_READ_CONFIG_KEY, shouldReadConfig );		
		JsonUtils.put( result, CORRELATION_ID_KEY, this.correlationId );
		JsonUtils.put( result, USE_TETHERING, useTethering );
		JsonUtils.put( result, PAUSE_DISCOVERY, pauseDiscovery );
		JsonUtils.put( result, INTENT_TYPE, this.intentType );
		JsonUtils.put( result, BLE_BUSY_TIMEOUT, this.bleBusyTimeout );
		
		return result;
	}
	
	@Override
	public String toString()
	{
		return String.format( "Device: %s\nAuthentication: %s", this.device.getSerialNumber(), this.authentication.toString() );
	}
	
	/**
	 * Returns an error only when the authentication asks for an access code or module-code
	 * authentication that caps says the module lacks. The access-code check runs first, so a
	 * request failing both reports the access code. Authentication must be non-null, which
	 * validateInputs checks before calling this.
	 */
	protected TRError validateCapabilities(CapabilityMap caps)
	{
		if ( !caps.supportsAccessCode )
		{
			if (authentication.hasAccessCode() )
			{
				return TRError.invalidInput( "accessCode", "Module does not support access code." );
			}
		}
		if ( !caps.supportsModuleCode )
		{
			if (authentication.isModuleCode() )
			{
				return TRError.invalidInput( "authenticationCode", "Module does not support module code authentication." );
			}
		}
		return null;
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}
	
	/**
	 * Written as JSON through SERIALIZER; subclasses override this with their own serializer so
	 * their extra fields reach the parcel.
	 */
	@Override
	public void writeToParcel(Parcel dest , int flags)
	{
		this.SERIALIZER.writeToParcel( this, dest, flags );
	}
	
	public static final Parcelable.Creator<DKOperationRequest> CREATOR = new Parcelable.Creator< DKOperationRequest >( )
	{
		@Override
		public DKOperationRequest createFromParcel( Parcel source )
		{
			return SERIALIZER.fromParcel( source );
		}
		
		@Override
		public DKOperationRequest[] newArray( int size )
		{
			return new DKOperationRequest[ size ];
		}
	};

	/**
	 * Shared by the constructors; fillFromJsonObject overwrites every value set here when a
	 * request is rebuilt from JSON.
	 */
	private void initDefaults()
	{
		this.shouldDoBackreads = false;
		this.shouldReadConfig = false;
		// Initialize desired connection settings from the framework defaults
		this.desiredMtuSize = DKFrameworkConfig.defaultMtuSize();
		this.desiredConnectionMode = DKFrameworkConfig.defaultConnectionMode();
        this.bleBusyTimeout = DKFrameworkConfig.defaultBleBusyTimeout();
	}

    // Overridden in subclasses to return class-specific errors that depend on the module key.
	protected TRError validateKey(DKOperationAuthentication authentication)
    {
        return null;
    }
	
	/**
	 * The first failure wins, in this order: authentication present, subclass key check,
	 * peripheral from scanning, module capabilities (skipped when CapabilityMap.fromPeripheral
	 * returns null), device permission, intent type length, then authentication.validate(). For
	 * example, a request with no peripheral and a 20-character intent type reports the device
	 * error, not the intent type.
	 */
	protected TRError validateInputs( )
	{
		TRError error;

		if(authentication == null)
		{
			return TRError.invalidInput("authentication", "Authentication must not be nil.");
		}

		// Runs before the device checks, so a subclass key error is reported even for a device
		// that was not obtained by scanning.
		error = validateKey(authentication);
		if (error != null) return error;
		
		BeaconPeripheral peripheral = device != null ? device.getPeripheral( ) : null;
		if ( peripheral == null )
		{
			return TRError.invalidInput( "device", "Must obtain device object from scanning." );
		}
		CapabilityMap caps = CapabilityMap.fromPeripheral( peripheral );
		if ( caps != null )
		{
			error = this.validateCapabilities( caps );
			if ( error != null )
			{
				return error;
			}
		}
		
		if ( !this.device.hasPermission() )
		{
			return TRError.invalidInput( "authCookie", "No permission for this device." );
		}

		if ( this.intentType != null )
		{
			if ( this.intentType.length( ) > INTENT_TYPE_MAX_LENGTH )
			{
				return TRError.invalidInput( "intentType", String.format(Locale.US, "intentType must not be greater than %d characters", INTENT_TYPE_MAX_LENGTH ) );
			}
		}

		return authentication.validate();
	}
	
	/**
	 * Chains through the device constructor so the defaults are in place before authentication is
	 * assigned.
	 */
	DKOperationRequest(TRDevice device, DKOperationAuthentication authentication)
	{
		this(device);
		this.authentication = authentication;
	}
	
	/**
	 * Used by the serializers, which fill every field from JSON right after construction.
	 */
	DKOperationRequest()
	{
		super( );
		initDefaults();
	}
	
	public DKOperationAuthentication getAuthentication()
	{
		return authentication;
	}

	public TRDevice getDevice()
	{
		return device;
	}

	public String getIntentType( )
	{
		return intentType;
	}

	public void setCorrelationId( String correlationId)
	{
		this.correlationId = correlationId;
	}

	public void setIntentType( String intentType )
	{
		this.intentType = intentType;
	}

	public void setPauseDiscovery( boolean pauseDiscovery )
	{
		this.pauseDiscovery = pauseDiscovery;
	}

	public boolean shouldPauseDiscovery( )
	{
		return pauseDiscovery;
	}
}
