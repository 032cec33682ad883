package com.zalvenex.map;

/**
 * Tiles of another source, drawn over the map's own tiles when transparent, else instead of them.
 */
public interface MapCustomOverlay
{
	/**
	 * X is wrapped into the world, z is the canvas's zoom, and sizeSq is 256.
	 */
	public String getTileURL(int x, int y, int z, int sizeSq, boolean isSat);
	public boolean isTransparent();
	public String getName();
}
