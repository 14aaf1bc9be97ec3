/*
 * Turns one ResourceData into a list of Storable items under a Context.
 */
package com.ralbevex.cs.core.realtime;

import java.util.List;

public interface Serializer {
	void setContext(Context context);

	Context getContext();

	List<Storable> execute(ResourceData resourceData) throws DataException;
}
