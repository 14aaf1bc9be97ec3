package com.ralbevex.cs.core.realtime.verification;

import java.util.List;

/**
 * Groups actions that share one severity and one message.
 */
public interface ActionGroup {
	// Lets the client know the severity of the issue at hand

	public static enum ActionSeverity {
		INFO("INFO"), WARNING("WARNING"), FATAL("FATAL");
		private String sev;

		ActionSeverity(String sev) {
			this.sev = sev;
		}

		/**
		 * toString returns the stored string, which is identical to the constant's identifier.
		 */
		@Override
		public String toString() {
			return sev;
		}
	}

	/**
	 * Get the severity of the action.
	 * 
	 * @return
	 */
	ActionSeverity getSeverity();

	/**
	 * Get the message of the group.
	 * 
	 * @return
	 */
	String getMessage();

	/**
	 * Get all the actions.
	 * 
	 * @return java.util.List
	 */
	java.util.List<Action> getActions();
}
