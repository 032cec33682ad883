package com.zalvenex.map;

import javax.microedition.lcdui.Image;

/**
 * A place on the map: its position, and how it is drawn and described.
 */
public class OneLoc
{
	/**
	 * Degrees. They are converted to pixels on each paint and selection.
	 */
	float m_lon;
	float m_lat;
	public Image iconImage = null;
	public String iconName = null;
	public int m_type = 0;
	public String name = null;
	public String description = null;

	public OneLoc(float lon, float lat)
	{
		m_lon = lon;
		m_lat = lat;
	}
}
