package com.ralbevex.cs.core.realtime.verification;

import java.util.Map;

/**
 * A single executable choice, shown by the UI element named in getUIElementName, with its
 * parameters taken from the user.
 */
public interface Action {
	/**
	 * Get the type of UI element for this action.
	 * 
	 * @return String
	 */
	String getUIElementName();

	/**
	 * Get the message for the action
	 * 
	 * @return String
	 */
	String getMessage();

	/**
	 * Get the parameters for this action that will be provided during execution
	 * (generally based on choices made by the user from the UI)
	 * 
	 * @return Map
	 */
	Map<Object, Object> getParameters();

	/**
	 * Execute the action.
	 */
	void execute();
}
