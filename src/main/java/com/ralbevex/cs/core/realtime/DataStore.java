/*
 * Key-addressed store of lists of Storable items, with key listing as DSKeyInfo, bulk removal, a
 * settable Context, a key derived from a ResourceId, and copying.
 */
package com.ralbevex.cs.core.realtime;

import java.util.List;

public interface DataStore<T extends Storable> {
	
	public List<T> get(String key) throws DataStoreException;
	
	public List<T> put(String key, List<T> item) throws DataStoreException;
	
	public List<T> remove(String key) throws DataStoreException;
	
	public void		removeAll() throws DataStoreException;
	
	public List<DSKeyInfo> keys() throws DataStoreException;
	
	public void setContext(Context context);
	
	public Context getContext();
	

	public String getKey(ResourceId resource);
	
	public DataStore<T> copy();

	
	
}
