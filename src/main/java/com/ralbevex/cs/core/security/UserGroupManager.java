/*
 * Maintains group membership per user: assigns a list of groups to a username, reads or removes
 * one user's groups, or lists every mapping at once.
 */
package com.ralbevex.cs.core.security;

import java.util.List;
import java.util.Map;

public interface UserGroupManager {
	public void assignUserGroups(String username, List<String> groups)
			throws SecurityException;

	public Map<String, List<String>> listUserGroups() throws SecurityException;

	public void removeUserGroups(String username) throws SecurityException;

	public List<String> getUserGroups(String username) throws SecurityException;
}
