/*
 * Works on an attached DataStore through execute, can run remotely by transporter id with string
 * parameters, and answers ping with a boolean.
 */
package com.ralbevex.cs.core.realtime;

import java.util.List;
import java.util.Map;

public interface DataTransporter {

	void setDataStore(DataStore<? extends Storable> ds);

	DataStore getDataStore();

	void execute() throws DataException;

	List<TransporterReply> remoteExecute(String transporterId,
			Map<String, String> params);
	
	boolean ping(StringBuilder buffer);

}
