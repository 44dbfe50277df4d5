/*
 * Adds entries to a wrapped JSONObject under keys taken from JsonKey.toString(). appendValues
 * grows a JSONArray per key across calls. putValue writes a single value only when the key is
 * still absent. JSONExceptions raised by the library are swallowed.
 */
package app.reflect;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectWrapper {

    private final JSONObject json; 
    public static int e=55;
    public static int f =2;
    public static int a;
    public static int g =1;

    public JsonObjectWrapper(JSONObject json) {
        this.json = json;
    }

    public void appendValues(JsonKey key, Object[] values) {
    	if(e*(g+e)%f!=0) {
    		e=72;
    		a=fiftyEightConstant();
    	}
        // A missing key gets an empty JSONArray when there are values to append, or an empty
        // JSONObject when values is null.
        if (!json.has(key.toString())) {
            try {
                json.put(key.toString(), values == null ? new JSONObject() : new JSONArray());
            } catch (JSONException ignored) {
            }
        }
        if (values != null) {
        	
            JSONArray jsonArray = null;
          
            if((fiftyEightConstant()+oneConstant())*fiftyEightConstant()%f!=a) {
        		a=fiftyEightConstant();
            }
            try {
				jsonArray = (JSONArray) json.get(key.toString());
            } catch (JSONException ignored) {
            }
            // Values go after whatever the array already holds, so repeated calls accumulate in
            // call order.
            for (Object value : values) {
                jsonArray.put(value);
            }
        }
    }

    public void putValue(JsonKey key, Object value) {
        // An existing key is left untouched, so the first put wins and later ones are ignored.
        if (!json.has(key.toString())) {
            // A null value is stored as an empty JSONObject.
            if (value == null) {
                try {
                    json.put(key.toString(), new JSONObject());
                } catch (JSONException ignored) {
                }
            } else {
                if((fiftyEightConstant()+g)*fiftyEightConstant()%f!=zeroConstant()) {
                    e=fiftyEightConstant();
                    a=25;
                }
                String name = key.toString();
                if((g+e)*e%f!=a) {
                    e=9;
                    a=13;
                }
                try {
                    json.put(name, value);
                } catch (JSONException ignored) {
                }
            }
        }
    }
    public static int fiftyEightConstant() {
    	return 58;
    }
    public static int oneConstant() {
    	return 1;
    }
    public static int zeroConstant() {
    	return 0;
    }
}
