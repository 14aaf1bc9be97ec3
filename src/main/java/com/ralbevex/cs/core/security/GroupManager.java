/*
 * Maintains groups: listing all, adding or removing several at once, fetching by names, updating
 * one, and testing whether a name exists; every call declares SecurityException.
 */
package com.ralbevex.cs.core.security;

import java.util.List;

public interface GroupManager {
	public List<Group> list() throws SecurityException;
	public void addGroups(List<Group> groups) throws SecurityException;
	public void removeGroups(List<String> groupNames) throws SecurityException;
	public List<Group> getGroups(List<String> groupNames) throws SecurityException;
	public void updateGroup(Group group) throws SecurityException;
	public boolean exist(String name) throws SecurityException;
}
