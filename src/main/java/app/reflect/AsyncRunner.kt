/*
 * Runs a function off the main thread in an AsyncTask and passes either what it threw or what it
 * returned to one of two callbacks in onPostExecute. createTask builds the task without starting
 * it. executeOn starts that task on a chosen executor, and execute uses the shared thread pool.
 */
@file:JvmName("AsyncRunner")

package app.reflect

import android.os.AsyncTask
import java.util.concurrent.Executor

fun <T> executeOn(
        executor: Executor,
        task: () -> T,
        onError: (Throwable) -> Unit,
        onResult: (T) -> Unit
): AsyncTask<Void?, Void?, T> = createTask(task, onError, onResult)
        .executeOnExecutor(executor)

fun <T> createTask(
        task: () -> T,
        onError: (Throwable) -> Unit,
        onResult: (T) -> Unit
): AsyncTask<Void?, Void?, T> = object : AsyncTask<Void?, Void?, T>() {
    // This is written on the background thread and read in onPostExecute. It stays null when the
    // task returns normally.
    private var error: Throwable? = null

    @Suppress("UNCHECKED_CAST")
    override fun doInBackground(vararg params: Void?): T? {
        return try {
            task()
        } catch (e: Throwable) {
            error = e
            null
        } as T?
    }

    @Suppress("UNCHECKED_CAST")
    override fun onPostExecute(result: T?) {
        // A task that threw reports its error; any other outcome, null included, is its result
        val failure = error
        if (failure != null) {
            onError(failure)
        } else {
            onResult(result as T)
        }
    }
}

fun <T> execute(
        task: () -> T,
        onError: (Throwable) -> Unit,
        onResult: (T) -> Unit
) = executeOn(AsyncTask.THREAD_POOL_EXECUTOR, task, onError, onResult)
