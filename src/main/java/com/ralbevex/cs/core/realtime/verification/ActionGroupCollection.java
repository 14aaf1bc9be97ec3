package com.ralbevex.cs.core.realtime.verification;

import com.ralbevex.cs.core.realtime.ResourceId;

import java.util.List;

/**
 * Gathers the action groups for a single resource, with an overall severity and message of its
 * own.
 */
public interface ActionGroupCollection {
	/**
	 * Get the severity of the action.
	 * 
	 * @return
	 */
	ActionGroup.ActionSeverity getSeverity();

	/**
	 * Get the message of the group.
	 * 
	 * @return String
	 */
	String getMessage();

	/**
	 * Get the resource.
	 * 
	 * @return ResourceId
	 */
	ResourceId getResource();

	/**
	 * Get the collection of action groups.
	 * 
	 * @return List<ActionGroup>
	 */
	List<ActionGroup> getActionGroups();
}
