package app.reflect;

import android.content.Context;

public class ScanControllerFactory {

    public ScanController createSession(Context context, TaskQueue handler, ModeCallback callback, ReaderSession2 session) {
        return new ScanSession(context, handler, callback, session);
    }

}
