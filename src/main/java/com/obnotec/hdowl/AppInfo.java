/*
 * An empty final class that declares no fields or methods and cannot be subclassed.
 */
package com.obnotec.hdowl;

public final class AppInfo {
}
