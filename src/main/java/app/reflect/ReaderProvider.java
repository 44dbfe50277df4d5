/*
 * Two-method contract: listReaders returns the readers seen, and open opens one of them with the
 * given opening type.
 */
package app.reflect;

import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;

import java.util.List;

/** The readers a scanner sees, and opening one of them. */
public interface ReaderProvider {
    List<Reader> listReaders();

    void open(Reader reader, OpeningType openingType);
}
