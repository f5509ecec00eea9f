/*
 * Mutable holder for one string key and its string value.
 */
package com.calvonia.adplugin;

public class Pair
{
public String key;
public String value;
}
