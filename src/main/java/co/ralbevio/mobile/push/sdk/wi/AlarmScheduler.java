/*
 * Stores the scheduled alarm listeners as one JSON object in SdkPreferences, mapping each listener
 * class name to its extras serialized as a JSON string, or to an empty string when there are none.
 * Every read, add and remove goes through readListenerList under one static lock, so the
 * read-modify-write cycles of all instances in the process run one at a time. When the preference
 * is unset, the first read migrates the list from a private file named runningAlarmList, copying
 * it into preferences and then deleting the file.
 */
package co.ralbevio.mobile.push.sdk.wi;

import android.content.Context;

import co.ralbevio.mobile.push.sdk.SdkPreferences;
import co.ralbevio.mobile.push.sdk.util.Logger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmScheduler extends AbstractAlarmScheduler {
    private static final String RUNNING_ALARM_LIST_FILE_NAME = "runningAlarmList";
    private static final String TAG = "AlarmScheduler";
    /**
     * Static so that all AlarmScheduler instances share the same lock.
     */
    private static final Object lock = new Object();
    private final Context context;

    public AlarmScheduler(Context context) {
        super(context, TAG);
        this.context = context;
    }

    @Override
    protected void removeListener(String listenerName) {
        synchronized (lock) {
            JSONObject listnersJson = readListenerList();
            if (listnersJson != null) {
                listnersJson.remove(listenerName);
                writeListenerList(listnersJson);
            }
        }
    }

    @Override
    protected void persistListener(String listenerName, Map<String, String> extra) {
        synchronized (lock) {
            JSONObject alarmExtra = null;
            if (extra != null) {
                alarmExtra = new JSONObject(extra);
            }
            JSONObject listnersJson = readListenerList();
            // A null list signals a read or parse failure (a missing list comes back as an empty
            // object), so nothing is written.
            if (listnersJson == null) {
                Logger.e(TAG, "Error occurred while persisting alarm. Couldn't read alarm listener list");
                return;
            }
            try {
                if (alarmExtra != null) {
                    listnersJson.put(listenerName, alarmExtra.toString());
                } else {
                    // An empty string marks a listener persisted without extras; getListners maps
                    // it back to a null extras map.
                    listnersJson.put(listenerName, "");
                }
                writeListenerList(listnersJson);
            } catch (JSONException e) {
                Logger.e(TAG, "Error occurred while persisting alarm. Alarm Name: " + listenerName + " ,Alarm extra: " + extra, e);
            }
        }
    }

    @Override
    protected Map<String, Map<String, String>> getListners() {
        Map<String, Map<String, String>> listeners;
        synchronized (lock) {
            JSONObject listnersJson = readListenerList();
            if (listnersJson != null) {
                listeners = new HashMap<>();
                Iterator<String> keys = listnersJson.keys();
                while (keys.hasNext()) {
                    String listener = keys.next();
                    Map<String, String> extra = null;
                    try {
                        String extraString = listnersJson.getString(listener);
                        if (extraString != null && !extraString.isEmpty()) {
                            JSONObject extraJson = new JSONObject(extraString);
                            if (extraJson.length() > 0) {
                                extra = new HashMap<>();
                                Iterator<String> extraKeys = extraJson.keys();
                                while (extraKeys.hasNext()) {
                                    String key = extraKeys.next();
                                    String val = extraJson.getString(key);
                                    extra.put(key, val);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        Logger.e("TAG", "Error while retrieving listeners list.", e);
                    }
                    listeners.put(listener, extra);
                }
            } else {
                listeners = null;
            }
        }
        return listeners;
    }

    private void writeListenerList(JSONObject listnersJson) {
        SdkPreferences.setListenersList(this.context, listnersJson.toString());
    }

    public static void clear(Context context) {
        // Setting the stored list to null makes the next read fall back to the legacy file and, if
        // that file is absent, to an empty list.
        SdkPreferences.setListenersList(context, null);
    }

    /**
     * Returns the stored JSON object, an empty object when neither the preference nor the legacy
     * file exists, or null on any other read or parse error.
     */
    private JSONObject readListenerList() {
        JSONObject listnersJson;
        String listnerListStr;
        String listenersListString;
        try {
            String storedList = SdkPreferences.getListenersList(this.context);
            if (storedList == null) {
                // Migrate the legacy file-based list into preferences
                FileInputStream fis = this.context.openFileInput(RUNNING_ALARM_LIST_FILE_NAME);
                // Reads one byte at a time and casts each byte to a char, so the file content is
                // treated as single-byte text.
                StringBuffer fileContent = new StringBuffer("");
                while (true) {
                    int content = fis.read();
                    if (content == -1) {
                        break;
                    }
                    fileContent.append((char) content);
                }
                String legacyFileList = String.valueOf(fileContent);
                fis.close();
                // The content is copied into preferences before the file is deleted, so if the
                // delete fails later reads still use the preference.
                SdkPreferences.setListenersList(this.context, legacyFileList);
                try {
                    this.context.deleteFile(RUNNING_ALARM_LIST_FILE_NAME);
                } catch (Exception e) {
                    Logger.e(TAG, "---- Error clearing listener list ----", e);
                }
                listenersListString = legacyFileList;
            } else {
                listenersListString = storedList;
            }
            if (listenersListString == null) {
                listnerListStr = "{}";
            } else {
                listnerListStr = listenersListString;
            }
            // An empty legacy file yields an empty string, which JSONObject rejects; that reaches
            // the generic catch below and the method returns null.
            listnersJson = new JSONObject(listnerListStr);
        } catch (FileNotFoundException e) {
            listnersJson = new JSONObject();
            Logger.w(TAG, "---- Listeners list file does not exist yet. ----" + e);
        } catch (Exception e) {
            Logger.e(TAG, "---- Error while reading listeners list. ----");
            listnersJson = null;
        }
        Logger.d(TAG, "Listeners list: " + listnersJson);
        return listnersJson;
    }

    /**
     * Deletes only the legacy file; the list held in preferences is not touched here (clear resets
     * that).
     */
    public void removeListenerList() {
        this.context.deleteFile(RUNNING_ALARM_LIST_FILE_NAME);
    }
}
