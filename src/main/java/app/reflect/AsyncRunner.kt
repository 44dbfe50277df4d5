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
    private lateinit var error: Throwable

    @Suppress("UNCHECKED_CAST")
    override fun doInBackground(vararg params: Void?): T? {
        return try {
            task()
        } catch (e: Throwable) {
            error = e
            null
        } as T?
    }

    override fun onPostExecute(result: T?) {
        // onResult returns Unit, so onError runs only when there is no result
        if (result == null || onResult(result) == null) {
            onError(error)
        }
    }
}

fun <T> execute(
        task: () -> T,
        onError: (Throwable) -> Unit,
        onResult: (T) -> Unit
) = executeOn(AsyncTask.THREAD_POOL_EXECUTOR, task, onError, onResult)
