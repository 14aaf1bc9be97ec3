package com.ralbevex.cs.core.realtime;

/**
 * Standard resource type identifiers (except for Manifest*).
 * <p/>
 * We associate one of these with each asset (and it's columns) being passed
 * through the caches.
 * Submitted by asset dataset builders as appropriate, for use by the consumers
 * of the assets (e.g. a deserializer, a publish manager, etc.).
 */
public enum ResourceType {
	ASSET("ASSET"),
	ASSETDATA("ASSETDATA"),
	TABLE_ROW("TABLE_ROW"),
	ASSET_TYPE("ASSET_TYPE"),
	MANIFEST("MANIFEST"),

	/*
	 * The Site rows, themselves.
	 * {@code Dependency::getID} will hold the site id,
	 * the asset table dependency will be ASSET (or ASSETDATA).
	 */
	SITE("SITE"),

	/**
	 * Global parameters row.
	 * {@code Dependency::getID} will hold the site id,
	 * the asset table dependency will be ASSET (or ASSETDATA).
	 */
	PARAMS("PARAMS"),

	/**
	 * The asset type category rows
	 * identify the AT.APIName to a save path.
	 */
	ASSETTYPE_CATEGORY("ASSETTYPE_CATEGORY"),

	EXTERNALCLIENT("EXTERNALCLIENT"),
	STARTMENU("STARTMENU"),
	SAVEDSEARCH("SAVEDSEARCH"),

	WORKFLOW("WORKFLOW"),
	WORKFLOW_STATE("WORKFLOW_STATE"),
	WORKFLOW_CONDITION("WORKFLOW_CONDITION"),
	WORKFLOW_ASSGACTION("WORKFLOW_ASSGACTION"),
	WORKFLOW_DDLKACTION("WORKFLOW_DDLKACTION"),
	WORKFLOW_DLGACTION("WORKFLOW_DLGACTION"),
	WORKFLOW_PROCESSACTION("WORKFLOW_PROCESSACTION"),
	WORKFLOW_STEPACTION("WORKFLOW_STEPACTION"),
	WORKFLOW_GRP("WORKFLOW_GRP"),
	WORKFLOW_GRPACTION("WORKFLOW_GRPACTION"),

	TREETAB("TREETAB"),

	ROLE("ROLE"),

	/** All rows from OpenMarket_ACL where {@code TO.getField(oname)} is non-null */
	ACL("ACL"),

	FLEX_FILTER("FLEX_FILTER"),

	DSKEY("DSKEY"),

	/*
	 *  Pseudo resources created when we can't be more specific.
	 */
	ELEMENTCATALOG("ELEMENTCATALOG"),
	SITECATALOG("SITECATALOG"),
	TAGS("TAGS");

	/**
	 * Set only in the constructor. Each constant passes its own identifier here.
	 */
	private String name;

	ResourceType(String name) {
		this.name = name;
	}

	/**
	 * Because every constant's string equals its identifier, toString() matches name() and
	 * ResourceType.valueOf(x.toString()) returns x. A constant given a different string would
	 * break that round trip.
	 */
	@Override
	public String toString() {
		return name;
	}
}
