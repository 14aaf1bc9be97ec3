/*
 * Actions a privilege can grant, each carrying an upper-case name used by both getName and
 * toString.
 */
package com.ralbevex.cs.core.security;

public enum ActionEnum {
	CREATE("CREATE"),UPDATE("UPDATE"),DELETE("DELETE"),READ("READ"),LIST("LIST");

	private String name;

	private ActionEnum(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String toString() {
		return getName();
	}

	public static ActionEnum fromString(String value) {
		if ( CREATE.getName().equals(value) )
			return CREATE;
		else if ( UPDATE.getName().equals(value) )
			return UPDATE;
		else if ( DELETE.getName().equals(value) )
			return DELETE;
		else if ( READ.getName().equals(value) )
			return READ;
		else if ( LIST.getName().equals(value) )
			return LIST;
		// Any value that matches no name falls back to CREATE instead of failing, including null
		// and lower-case text such as "read".
		return CREATE;
	}

	
}
