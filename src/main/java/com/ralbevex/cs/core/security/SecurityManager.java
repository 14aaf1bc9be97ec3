/*
 * Reads and sets which groups hold a privilege, an ActionEnum applied to a CSObject, checking one
 * group or any of several, and lists the groups that hold it.
 */
package com.ralbevex.cs.core.security;

import java.util.List;
import java.util.Map;

public interface SecurityManager {
	boolean anyGroupHasPrivilege(List<String> groups, ActionEnum action,
			CSObject object) throws SecurityException;

	boolean hasPrivilege(String group, ActionEnum action, CSObject object)
			throws SecurityException;

	void setPrivilege(List<String> groups, ActionEnum action, CSObject object)
			throws SecurityException;

	List<String> getGroups(ActionEnum action, CSObject object)
			throws SecurityException;

	List<Map<String, Object>> listAllConfigs() throws SecurityException;
}
