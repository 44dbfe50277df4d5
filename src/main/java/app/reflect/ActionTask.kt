/*
 * Runs a caller-supplied action on an AsyncTask background thread, without producing a result.
 */
package app.reflect

import android.os.AsyncTask

class ActionTask(val action: () -> Unit) : AsyncTask<Void, Void, Void>() {
    override fun doInBackground(vararg params: Void?): Void? {
        action()
        return null
    }
}
