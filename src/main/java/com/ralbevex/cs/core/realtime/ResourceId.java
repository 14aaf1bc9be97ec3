/*
 * Identifies a resource by a typed id and a ResourceType, with a replaceable collection of
 * dependencies.
 */
package com.ralbevex.cs.core.realtime;

import java.util.Collection;

public interface ResourceId<T> {
	public T getResourceId();

	public ResourceType getType();

	public Collection<Dependency> getDependencies();
	
	public void	setDependencies(Collection<Dependency> dependencies);


}
