/*
 * Monitored job that is given a Deserializer, a DataStore and a Context, then returns a
 * ResourceGroupCollection from execute.
 */
package com.ralbevex.cs.core.realtime;

import com.ralbevex.cs.core.realtime.messaging.MonitoredJob;

public interface DataUnpacker<T extends DataStore<Storable>> extends MonitoredJob {
	public void setDeserializer(Deserializer deserializer);
	public Deserializer getDeserializer();
	public void setDataStore(T dataStore);
	public T getDataStore();
	public void setContext(Context context);
	public Context getContext();
	public ResourceGroupCollection execute() throws DataException;
	
}
