/*
 * Object types for security checks; each constant carries a name string identical to its
 * identifier, and both getName and toString return it.
 */
package com.ralbevex.cs.core.security;

public enum CSObjectTypeEnum {
	ASSET("ASSET"),ASSETTYPE("ASSETTYPE"),APPLICATION("APPLICATION"),SITE("SITE"),USER("USER"),ROLE("ROLE"),INDEX("INDEX"),DB("DB"),ACL("ACL"),USERLOCALES("USERLOCALES"),GROUP("GROUP"),USERDEF("USERDEF"),ENGAGE("ENGAGE"),VISITOR("VISITOR");

	private String _name;

	private CSObjectTypeEnum(String name) {
		_name = name;
	}

	public String getName() {
		return _name;
	}

	public String toString() {
		return getName();
	}
}
