/*
 * An empty class with only a no-argument constructor and no fields.
 */
package com.obnotec.hdowl.adapter;

public class ListPlaceholder {

	public ListPlaceholder() {
	}
	
}
