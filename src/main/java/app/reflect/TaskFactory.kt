package app.reflect

import android.content.Context
import com.assaabloy.mobilekeys.api.ApplicationProperty
import com.assaabloy.mobilekeys.api.MobileKeysCallback
import java.util.Queue

class TaskFactory(
    private val context: Context,
    private val credentials: ErrorReporter
) : ReaderTask {

    override fun buildTasks(): TaskList {
        val steps: List<EndpointTaskBase> = listOf(
            ContextInitTask(context),
            PreferenceKeyStore(context),
            ContextSetupTask(context),
            EncryptedPrefsMigrator(context, credentials),
            CredentialSetupTask(context, credentials)
        )
        return TaskList(steps, credentials)
    }

    override fun buildTasksWithCallback(
        callback: MobileKeysCallback,
        readerCallback: ReaderCallback,
        endpointPropertyBuilder: EndpointPropertyBuilder,
        readerParams: ReaderParams,
        queue: Queue<PendingRequest>,
        list: List<ApplicationProperty>
    ): TaskList {
        val steps: List<EndpointTaskBase> = listOf(
            EndpointSessionValidator(readerParams),
            EndpointSessionLoader(context, endpointPropertyBuilder, list)
        )
        return TaskList(steps, credentials, callback)
    }
}
