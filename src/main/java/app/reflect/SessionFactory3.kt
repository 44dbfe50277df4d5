package app.reflect

import com.assaabloy.mobilekeys.api.ApplicationProperty
import com.assaabloy.mobilekeys.api.MobileKeysCallback
import java.util.Queue

/**
 * A factory that provides [TaskList]s.
 */
internal interface SessionFactory3 {

    /**
     * Creates a new [TaskList].
     */
    fun newTaskList(
        callback: MobileKeysCallback,
        readerCallback: ReaderCallback,
        writerCallback: EndpointPropertyBuilder,
        deviceInfo: DeviceInfo?,
        responses: Queue<EventTag>,
        applicationProperties: List<ApplicationProperty>
    ): TaskList

    /**
     * Gets the current [TaskList]
     */
    fun getTaskList(): TaskList
}
