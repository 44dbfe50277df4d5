/*
 * Gives one shared database helper over the custom location and place tables, created lazily from
 * the application context so that no activity is kept alive through it. Typed accessors hand out
 * each table's access object.
 */
package co.ralbevio.mobile.push.sdk.location.cognitive;

import android.content.Context;

import co.ralbevio.mobile.push.sdk.api.db.SdkDatabaseOpenHelper;
import co.ralbevio.mobile.push.sdk.util.db.Database;
import co.ralbevio.mobile.push.sdk.util.db.DatabaseHelper;

/** The custom locations and their places. */
@Database(name = "cognitive.sqlite", tables = {CustomLocation.class, Place.class})
public class CognitiveLocationDatabaseHelper extends DatabaseHelper {
    private static CognitiveLocationDatabaseHelper instance;

    // Synchronized so that two first callers cannot create two helpers.
    public static synchronized CognitiveLocationDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new CognitiveLocationDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    private CognitiveLocationDatabaseHelper(Context context) {
        super(context, CognitiveLocationDatabaseHelper.class);
    }

    @SuppressWarnings("unchecked")
    public ClassAccess<CustomLocation> getCustomLocationAccess() {
        return getClassAccess(CustomLocationClassAccess.class);
    }

    public PlaceClassAccess getPlaceAccess() {
        return (PlaceClassAccess) getClassAccess(PlaceClassAccess.class);
    }

    public static class CustomLocationClassAccess extends ClassAccess<CustomLocation> {
        public CustomLocationClassAccess(SdkDatabaseOpenHelper helper, Database.TableTemplate template) {
            super(helper, template);
        }
    }

    public static class PlaceClassAccess extends ClassAccess<Place> {
        public PlaceClassAccess(SdkDatabaseOpenHelper helper, Database.TableTemplate template) {
            super(helper, template);
        }

        /**
         * Inside this nested class the String argument resolves to the inherited getInstance, not
         * the outer static getInstance(Context), which the inherited member hides.
         */
        public Place getPlaceById(String id) {
            return getInstance(id);
        }
    }
}
