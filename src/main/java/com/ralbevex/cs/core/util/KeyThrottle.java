package com.ralbevex.cs.core.util;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public final class KeyThrottle
{
    /**
     * Not synchronized itself; every access goes through the synchronized block in execute.
     */
    private final Map _keyLockMap = new WeakValueMap();

    /**
     * Defines a function to call in a throttled fashion.
     * 
     */
    public static interface Function
    {
        /**
         * 
         * Do some work.
         * 
         * @throws Exception
         *             when an exception occurs
         */
        void doWork() throws Exception;
    }

    /**
     * Runs the given function while holding a lock that is shared by all
     * callers using an equal key, so only one execution per key runs at a
     * time.
     * 
     * @param key
     *            the key identifying the lock that must be acquired
     * @param fun
     *            the work to perform while holding the lock
     * @throws Exception
     *             when an exception occurs
     */
    public void execute(Object key, Function fun) throws Exception
    {
        Object lock;

        // Lookup and creation are atomic under the map's monitor, so equal keys get the same lock
        // object while it stays reachable.
        synchronized (_keyLockMap)
        {
            // ensure a single lock object for a particular key
            if (null == (lock = _keyLockMap.get(key)))
                _keyLockMap.put(key, lock = new Object());
        }
        // The map monitor is released before the work, so different keys run concurrently. The
        // local reference keeps the weak value alive during doWork; once no caller holds it, the
        // entry can be purged. Monitors are reentrant, so a nested call with the same key on the
        // same thread does not block.
        synchronized (lock)
        {
            // guarantee only one execution at a time for a particular key
            fun.doWork();
        }
    }

    /**
     * Map implementation in which values are only retained by weak
     * references.
     * 
     * NOTE: values that are still strongly referenced elsewhere stay in
     * the map
     */
    private static class WeakValueMap extends HashMap
    {
        private ReferenceQueue _queue = new ReferenceQueue();

        /**
         * Carries the key so the entry can be removed after the value is cleared.
         */
        private static class _valueRef extends WeakReference
        {
            private final Object _key;

            public _valueRef(Object value, Object key, ReferenceQueue q)
            {
                super(value, q);
                _key = key;
            }
        }

        public Object put(Object key, Object value)
        {
            _removeWeakRefs(); // drop entries whose values were collected
            _valueRef ref = new _valueRef(value, key, _queue);
            return super.put(key, ref);
        }

        public Object get(Object key)
        {
            _removeWeakRefs(); // drop entries whose values were collected
            _valueRef ref = (_valueRef) super.get(key);
            // A cleared reference not yet polled also yields null, so the caller treats the key as
            // absent.
            return (null == ref ? null : ref.get());
        }

        private void _removeWeakRefs()
        {
            _valueRef ref;

            // This polls the queue, and if there are cleared references,
            // it removes their entries from the map, unless a newer lock
            // already took the key's place
            while ((ref = (_valueRef) _queue.poll()) != null)
                super.remove(ref._key, ref);
        }
    }

}
