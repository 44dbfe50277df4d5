package com.brivono.fs.trframework;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Use a DKOperationAuthentication to provide a code (module code or PIN)
 * and optional access code (when using a PIN) for most operations.
 */
public class DKOperationAuthentication implements Parcelable
{

    static final ParcelJsonSerializer<DKOperationAuthentication> serializer = new ParcelJsonSerializer<DKOperationAuthentication>()
    {
        @Override
        DKOperationAuthentication fromJson(JSONObject jsonObject)
        {
            String code = JsonUtils.getString(jsonObject, "code");
            // A missing codeType becomes -1, which validate rejects.
            int codeType = JsonUtils.getInt(jsonObject, "codeType", -1);
            // A missing accessCode becomes null, meaning no access code.
            String accessCode = JsonUtils.getString(jsonObject, "accessCode", (String) null);

            return new DKOperationAuthentication(code, accessCode, codeType);
        }

        @Override
        JSONObject toJson(DKOperationAuthentication authentication)
        {
            JSONObject messageJsonObject = new JSONObject();
            JsonUtils.put(messageJsonObject, "code", authentication.code);
            JsonUtils.put(messageJsonObject, "accessCode", authentication.accessCode);
            JsonUtils.put(messageJsonObject, "codeType", authentication.codeType);
            return messageJsonObject;
        }
    };

    public static final Parcelable.Creator<DKOperationAuthentication> CREATOR = new Parcelable.Creator<DKOperationAuthentication>()
    {
        @Override
        public DKOperationAuthentication createFromParcel(Parcel source)
        {
            return serializer.fromParcel(source);
        }

        @Override
        public DKOperationAuthentication[] newArray(int size)
        {
            return new DKOperationAuthentication[size];
        }
    };

    private final String accessCode;
    private final String code;
    int codeType;

    DKOperationAuthentication(String code, String accessCode, int codeType)
    {
        this.code = code;
        this.accessCode = accessCode;
        this.codeType = codeType;
    }

    /**
     * Create a DKOperationAuthentication with a module code
     *
     * @param rtaCode The module code to use for this operation.
     * @return An instance of this class representing the provided rtaCode
     */
    public static DKOperationAuthentication moduleCode(String rtaCode)
    {
        // Code type 2 marks a module code. isModuleCode and validate depend on this value.
        return new DKOperationAuthentication(rtaCode, null, 2);
    }

    /**
     * Create a DKOperationAuthentication with a PIN and optional Access Code.
     *
     * @param pinCode    PIN to use for this operation.
     * @param accessCode ACCESS Code to use for this operation. null can be supplied.
     * @return An instance of this class representing the given pin and access code.
     */
    public static DKOperationAuthentication userPin(String pinCode, String accessCode)
    {
        // Code type 0 marks a PIN. isPinCode and validate depend on this value.
        return new DKOperationAuthentication(pinCode, accessCode, 0);
    }

    /**
     * Create a DKOperationAuthentication with a PIN and no Access Code.
     *
     * @param pinCode PIN to use for this operation.
     * @return An instance of this class representing the given pin.
     */
    public static DKOperationAuthentication userPin(String pinCode)
    {
        return DKOperationAuthentication.userPin(pinCode, null);
    }

    /* package */ TRError validate()
    {
        // The checks run in order and the first failure is returned. null means the values are
        // acceptable.
        if (StringUtil.isEmpty(this.code)) {
            return TRError.invalidParameter("authenticationCode", "Authentication code must not be null.");
        } else if (this.code.length() > 12) {
            return TRError.invalidParameter("authenticationCode", "Authentication code must less than twelve digits.");
        } else if (StringUtil.isNotEmpty(this.accessCode) && this.accessCode.length() != 7) {
            return TRError.invalidParameter("accessCode", "Access code must be exactly 7 digits");
        } else if (this.codeType != 0 && this.codeType != 2) {
            return TRError.invalidParameter("authenticationCode", "Invalid code type.");
        } else if ((isModuleCode() && StringUtil.isNotEmpty(this.accessCode))) {
                return TRError.invalidParameter("accessCode", "Access code is only supported with user pin authentication.");
        }

        return null;
    }

    /**
     * Used to retrieve what credential/pwd type was used in the Auth Code (PIN, Code, etc).
     *
     * @return String that will identify the cdential type
     */
    public String type()
    {
        // Any code type other than 0 or 2 reports "Unknown".
        String codeTypeString = "Unknown";
        switch (this.codeType)
        {
            case 0:
                codeTypeString = "Pin Code";
                break;
            case 2:
                codeTypeString = "Module Code";
                break;
        }
        return codeTypeString;
    }

    @Override
    public String toString()
    {
        return type() + ": " + this.code + ", AccessCode: " + this.accessCode;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /* package */ boolean hasAccessCode()
    {
        return StringUtil.isNotEmpty(this.accessCode);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        serializer.writeToParcel(this, dest, flags);
    }

    public String getAccessCode()
    {
        return accessCode;
    }

    public String getCode()
    {
        return code;
    }

    /* package */ boolean isModuleCode()
    {
        return this.codeType == 2;
    }

    /* package */ boolean isPinCode()
    {
        return this.codeType == 0;
    }
}
