/*
 * Supplies a ReaderTask's two task lists, each wrapped in a TaskList together with the shared
 * ErrorReporter. The plain list holds five CredentialSource steps built from the Context. The
 * callback variant holds two endpoint steps and also gives the MobileKeysCallback to TaskList.
 */
package app.reflect

import android.content.Context
import com.assaabloy.mobilekeys.api.ApplicationProperty
import com.assaabloy.mobilekeys.api.MobileKeysCallback
import java.util.Queue

class TaskFactory(
    private val context: Context,
    private val credentials: ErrorReporter
) : ReaderTask {

    override fun buildTasks(): Response2 {
        // The order of this list is the order TaskList receives. Only the last two steps also get
        // the ErrorReporter.
        val steps: List<CredentialSource> = listOf(
            PreferenceSessionFactory(context),
            PreferenceKeyStore(context),
            ContextSetupTask(context),
            EncryptedPrefsMigrator(context, credentials),
            ReaderTaskG(context, credentials)
        )
        return TaskList(steps, credentials)
    }

    override fun buildTasksWithCallback(
        callback: MobileKeysCallback,
        readerCallback: EndpointApi,
        endpointPropertyBuilder: EndpointContext,
        readerParams: SettingsStore2,
        queue: Queue<EventTag>,
        list: List<ApplicationProperty>
    ): Response2 {
        // The validator gets only readerParams. The loader gets the Context, the property builder
        // and the application property list.
        val steps: List<CredentialSource> = listOf(
            EndpointSessionValidator(readerParams),
            EndpointSessionLoader(context, endpointPropertyBuilder, list)
        )
        return TaskList(steps, credentials, callback)
    }
}
