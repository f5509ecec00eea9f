/*
 * Plain holder for one ad's title, description, image URL and numeric type.
 */
package com.calvonia.adplugin;

public class AdConfig
{
public String title;
public String description = "";
public String imageUrl = "";
public int type = 0;
}
