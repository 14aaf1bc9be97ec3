/*
 * A ResourceId that also carries a replaceable payload of type D.
 */
package com.ralbevex.cs.core.realtime;

public interface ResourceData<T, D> extends ResourceId<T> {
	public D getData();

	public void setData(D data);

}
