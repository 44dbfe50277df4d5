/*
 * A single-method hook that returns an Android Location when the framework asks.
 */
package com.brivono.fs.trframework;

import android.location.Location;

/** Where the phone is when a session runs, if the app lets the framework know. */
interface TRLocationProvider {
    Location getLocation();
}
