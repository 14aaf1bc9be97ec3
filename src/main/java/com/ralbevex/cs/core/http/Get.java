package com.ralbevex.cs.core.http;

/**
 * This Request Type represents a Get operation to be carried out on a
 * target realm.
 */
public class Get extends AbstractRequest {

	public RequestType getType() {
		return RequestType.GET;
	}

	public String toString() {
		return "[GET{" + super.toString() + "}]";
	}
}
