package com.ralbevex.cs.core.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * Values are held only softly. The most recently read values are also pinned in hardCache, so the
 * collector cannot clear them.
 */
public class SoftHashMap extends AbstractMap implements Serializable
{
    private static final long serialVersionUID = 2808326185370914845L;

    /**
     * The internal HashMap that will hold the SoftReference. References do not serialize, so
     * writeObject writes the values instead and readObject builds a new map.
     */
    private transient Map map = new HashMap();

    /**
     * Upper bound on hardCache length, not on distinct values: one value read twice takes two
     * slots. With 0, each added entry is removed at once, so nothing is pinned.
     */
    private final int MAX_LIMIT;

    /** The list of hard references, most recently accessed first. */
    private final LinkedList hardCache = new LinkedList();

    /** Reference queue for cleared SoftReference objects. */
    private transient ReferenceQueue queue = new ReferenceQueue();

    public SoftHashMap()
    {
        this(100);
    }

    public SoftHashMap(int hardReferenceSize)
    {
        this.MAX_LIMIT = hardReferenceSize;
    }

    /**
     * Only a successful get pins a value. put does not, so a value that is never read can be
     * cleared at any time.
     */
    @Override
    public Object get(Object key)
    {
        Object result = null;
        // We get the SoftReference represented by that key
        SoftReference softRef = (SoftReference) this.map.get(key);
        if (softRef != null)
        {
            // From the SoftReference we get the value, which is null
            // once it has been garbage collected
            result = softRef.get();
            if (result == null)
            {
                // If the value has been garbage collected, remove the
                // entry from the HashMap.
                this.map.remove(key);
            }
            else
            {
                // We now add this object to the beginning of the
                // hard reference list. One value can occur more
                // than once in the list.

                synchronized (this.hardCache)
                {
                    // add entry to the beginning of the list.
                    this.hardCache.addFirst(result);

                    // Must keep only MAX entries in the list!
                    if (this.hardCache.size() > MAX_LIMIT)
                    {
                        // With the default of 100, the 101st read drops the oldest pin.
                        this.hardCache.removeLast();
                    }
                }
            }
        }
        return result;
    }

    /**
     * We define our own subclass of SoftReference which contains not only
     * the value but also the key to make it easier to find the entry in
     * the HashMap after it's been garbage collected.
     *
     */
    private static class SoftValue extends SoftReference implements
            Serializable
    {
        private static final long serialVersionUID = 2808326185370914846L;
        /**
         * Lets processSoftReferenceQueue find the map entry after the value has been cleared.
         */
        private final Object key;

        private SoftValue(Object k, Object key, ReferenceQueue q)
        {
            super(k, q);
            this.key = key;
        }
    }

    /**
     * Here we go through the ReferenceQueue and remove garbage collected
     * SoftValue objects from the HashMap by looking them up using the
     * SoftValue.key data member.
     */
    private void processSoftReferenceQueue()
    {
        SoftValue sv;
        while ((sv = (SoftValue) this.queue.poll()) != null)
        {
            // A key that was put again since holds a newer value, which stays.
            this.map.remove(sv.key, sv);
        }
    }

    @Override
    public Object put(Object key, Object value)
    {
        processSoftReferenceQueue(); // throw out garbage collected values
                                     // first
        return unwrap(this.map.put(key, new SoftValue(value, key, this.queue)));
    }

    @Override
    public Object remove(Object key)
    {
        processSoftReferenceQueue(); // throw out garbage collected values
                                     // first
        return unwrap(this.map.remove(key));
    }

    /**
     * @return the value the reference still holds, or null
     */
    private static Object unwrap(Object softRef)
    {
        return softRef == null ? null : ((SoftReference) softRef).get();
    }

    @Override
    public void clear()
    {
        this.hardCache.clear();
        processSoftReferenceQueue(); // throw out garbage collected values
        this.map.clear();
    }

    @Override
    public int size()
    {
        // The count can still include entries whose values are cleared but not yet enqueued.
        processSoftReferenceQueue(); // throw out garbage collected values
                                     // first
        return this.map.size();
    }

    /**
     * AbstractMap operations built on entrySet, such as containsKey, containsValue, keySet and
     * values, therefore throw too.
     */
    @Override
    public Set entrySet()
    {
        // entry views are not supported
        throw new UnsupportedOperationException();
    }

    /**
     * Writes each key whose value is still held, with that value.
     */
    private void writeObject(ObjectOutputStream out) throws IOException
    {
        out.defaultWriteObject();
        Map values = new HashMap();
        for (Object entry : this.map.entrySet())
        {
            Object value = unwrap(((Map.Entry) entry).getValue());
            if (value != null)
                values.put(((Map.Entry) entry).getKey(), value);
        }
        out.writeObject(values);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        this.map = new HashMap();
        this.queue = new ReferenceQueue();
        for (Object entry : ((Map) in.readObject()).entrySet())
            put(((Map.Entry) entry).getKey(), ((Map.Entry) entry).getValue());
    }

    @Override
    public String toString()
    {
        // Prints the reference objects held in the map, not the cached values.
        return this.map.toString();
    }
}
