/*
 * Stores at most one EventTag in a private SharedPreferences file, so the pending item outlives
 * the process. Each string field of the item is saved under its own key. size reports one when a
 * single particular key holds a value and zero otherwise, and isEmpty, offer and iterator rely on
 * that. offer writes only when the store is empty, peek rebuilds the item from the saved strings,
 * and poll reads before removing. Every write is committed synchronously.
 */
package app.reflect;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.AbstractQueue;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.Queue;

public class SharedPrefsQueue extends AbstractQueue<EventTag> implements Queue<EventTag>
{

    public static final String KEY_ITEM_ID;
    public static final String KEY_ITEM_DATA;
    public static final String KEY_ITEM_EXTRA;
    public static final String KEY_ITEM_FLAG;

    static {
        KEY_ITEM_ID = StringDecoder.decodeNameWide("", (char) (ConstantSourceA.getConstantD()^0x98040445), (char) (CharKeyA.getConstantC()^0xaa9955f3), (char) (ConstantSourceB.getConstantA()^0xba093eb9));
        KEY_ITEM_DATA = StringDecoder.decodeNameWide("", (char) (ConstantSourceB.getConstantA()^0xba093ee6), (char) (ConstantSourceA.getConstantD()^0x9804048d), (char) (ConstantSourceC.getConstantB()^0x4cdef9a0));
        KEY_ITEM_EXTRA = StringDecoder.decodeNameWide("", (char) (ConstantSourceB.getConstantA()^0xba093ea3), (char) (ConstantSourceB.getConstantA()^0xba093e2b), (char) (ConstantSourceA.getConstantD()^0x980404cd));
        KEY_ITEM_FLAG = StringDecoder.decodeName("", (char) (CharKeyA.getConstantC()^0xaa9955ef), (char) (ConstantSourceB.getConstantA()^0xba093ebb));
    }
    /**
     * Only used to open the preferences file; each access reopens it by name.
     */
    private final Context context;

    public SharedPrefsQueue(Context context)
    {
        this.context = context;
    }

    @Override
    public void clear() {
        // Clears every entry in the preferences file, not just the item's keys, and waits for the
        // write to finish.
        this.getPreferences().edit().clear().commit();
    }

    @Override
    public Iterator<EventTag> iterator() {
        // The iterator yields at most one element, the current peek result, or nothing when size
        // reports empty.
        Iterable<EventTag> collection = this.isEmpty() ? Collections.emptyList() : Arrays.asList(this.peek());
        return collection.iterator();
    }

    @Override
    public int size() {
        // Capacity is one: the count comes from whether a single key is present, so it is never
        // more than 1.
        return this.getPreferences().getString(StringDecoder.decodeName("", (char) (ConstantSourceA.getConstantD()^0x98040469), (char) (ConstantSourceC.getConstantB()^0x4cdef9a3)), null) == null ? 0 : 1;
    }

    @Override
    public EventTag peek() {
        String itemId = this.getPreferences().getString(StringDecoder.decodeName("", (char) (ConstantSourceA.getConstantD()^0x980404e4), (char) (ConstantSourceB.getConstantA()^0xba093eb9)), null);
        String itemData = this.getPreferences().getString(StringDecoder.decodeNameWide("", (char) (CharKeyA.getConstantC()^0xaa9955e2), (char) (CharKeyA.getConstantC()^0xaa9955f0), (char) (ConstantSourceC.getConstantB()^0x4cdef9a2)), null);
        String tagName = this.getPreferences().getString(StringDecoder.decodeName("", (char) (ConstantSourceB.getConstantA()^0xba093e79), (char) (CharKeyA.getConstantC()^0xaa995517)), null);

        EventTag item = null;
        // Presence of the id value alone decides whether an item exists; the other two values may
        // be null here.
        if(itemId != null)
            item = new EventTag(itemData, itemId, EndpointApi.RequestKind.fromString(tagName));

        return item;
    }

    public SharedPreferences getPreferences()
    {
        return this.context.getSharedPreferences(StringDecoder.decodeNameWide("", (char) (CharKeyA.getConstantC()^0xaa995568), (char) (ConstantSourceA.getConstantD()^0x98040451), (char) (ConstantSourceA.getConstantD()^0x980404cb)), Context.MODE_PRIVATE);
    }

    @Override
    public boolean offer(EventTag item) {

        if (item == null) {
            // Null is rejected by an exception instead of a false return.
            throw new IllegalArgumentException(StringDecoder.decodeNameWide("", (char) (ConstantSourceA.getConstantD()^0x98040416), (char) (ConstantSourceA.getConstantD()^0x98040496), (char) (ConstantSourceB.getConstantA()^0xba093ebd)));
        }
        else if (!this.isEmpty()) {
            // A second item is refused while one is stored, so the add method inherited from
            // AbstractQueue would throw IllegalStateException here.
            return false;
        }
        else {
            // All three values go into one edit and are committed together; getSource is converted
            // with toString, and peek later passes the stored text to RequestKind.fromString.
            this.getPreferences()
                    .edit()
                    .putString(StringDecoder.decodeName("", (char) (ConstantSourceC.getConstantB()^0x4cdef91b), (char) (CharKeyA.getConstantC()^0xaa995510)), item.getLabel())
                    .putString(StringDecoder.decodeNameWide("", (char) (ConstantSourceC.getConstantB()^0x4cdef957), (char) (ConstantSourceC.getConstantB()^0x4cdef9fc), (char) (CharKeyA.getConstantC()^0xaa995515)), item.getCategory())
                    .putString(StringDecoder.decodeName("", (char) (ConstantSourceB.getConstantA()^0xba093edb), (char) (ConstantSourceB.getConstantA()^0xba093eba)), item.getSource().toString())
                    .commit();
        }

        return true;
    }

    @Override
    public EventTag poll()
    {
        // The item is read before removal so the caller receives the values that were stored.
        EventTag item = this.peek();

        if(item != null) {
            this.getPreferences().edit().remove(StringDecoder.decodeNameWide("", (char) (ConstantSourceB.getConstantA()^0xba093ecf), (char) (ConstantSourceA.getConstantD()^0x98040459), (char) (ConstantSourceB.getConstantA()^0xba093eba))).remove(StringDecoder.decodeNameWide("", (char) (ConstantSourceB.getConstantA()^0xba093ed3), (char) (ConstantSourceA.getConstantD()^0x980404fd), (char) (ConstantSourceB.getConstantA()^0xba093ebe))).commit();
        }

        return item;
    }

}
