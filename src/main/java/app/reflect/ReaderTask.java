/*
 * Two builders returning Response2 steps. buildTasks takes no input. buildTasksWithCallback also
 * receives the callback, the endpoint API and context, the settings store, the queue of pending
 * requests and the application properties.
 */
package app.reflect;

import com.assaabloy.mobilekeys.api.ApplicationProperty;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;

import java.util.List;
import java.util.Queue;

/** Builds the storage steps run at start-up: the migrations, and the endpoint checks with a callback. */
public interface ReaderTask {
    Response2 buildTasks();

    Response2 buildTasksWithCallback(MobileKeysCallback callback, EndpointApi endpointApi, EndpointContext endpoint,
            SettingsStore2 settings, Queue<EventTag> pendingRequests, List<ApplicationProperty> applicationProperties);
}
