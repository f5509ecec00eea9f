/*
 * A cached download; AppWall compares version and builds paths from fileName.
 */
package com.calvonia.promotion;

public class CacheEntry {
	public String fileName;
	public String key;
	public int version;
}
