package com.zalvenex.map;

/**
 * Told of the place selected on the map; returning false lets the map show its details.
 */
public interface MapListener
{
	/**
	 * Returning true stops the map from showing the place's alert.
	 */
	public boolean oneLocationSelected(MapCanvas c, OneLoc theLoc);
}
