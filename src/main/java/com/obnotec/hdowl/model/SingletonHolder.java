/*
 * Holds only a private static reference to its own type, initially null.
 */
package com.obnotec.hdowl.model;

public class SingletonHolder {

	private static SingletonHolder instance = null;

}
