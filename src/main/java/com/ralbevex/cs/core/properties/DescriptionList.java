/*
 * A named collection exposing its entries through a raw iterator.
 */
package com.ralbevex.cs.core.properties;

import java.util.Iterator;

public interface DescriptionList {
	Iterator	iterator();
	String		name();
}
