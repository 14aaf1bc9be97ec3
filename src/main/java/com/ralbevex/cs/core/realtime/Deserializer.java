/*
 * Rebuilds one ResourceData from a list of Storables under a Context; copy yields another
 * instance.
 */
package com.ralbevex.cs.core.realtime;

import java.util.List;

public interface Deserializer {
	public void setContext(Context context);
	public Context getContext();
	public ResourceData execute(List<? extends Storable> stores) throws DataException;
	public Deserializer	copy();
}
