package com.ralbevex.cs.core.realtime.messaging;

/**
 * Interface for an object that contains detailed information about a task.
 */
public interface DetailObject {
	// Set/get type
	/**
	 * Set the type of the detail object.
	 * @param type
	 */
	void setDetailType(DetailType type);

	/**
	 * Get the type of the detail object.
	 * @return DetailType
	 */
	DetailType getDetailType();
}
