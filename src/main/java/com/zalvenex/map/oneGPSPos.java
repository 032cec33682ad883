package com.zalvenex.map;

/**
 * One fix of the GPS receiver; isValid is set by the caller after construction.
 */
public class oneGPSPos
{
	public double lon;
	public double lat;
	public double alt;
	public double dir;
	public double speed;
	public long stamp;
	/**
	 * Stays false unless the caller sets it. setLoc recentres only on true fixes, and paint greys
	 * false ones.
	 */
	public boolean isValid = false;

	public oneGPSPos(double inlon, double inlat, double inalt, double indir, double inspeed, long instamp)
	{
		lon = inlon;
		lat = inlat;
		alt = inalt;
		dir = indir;
		speed = inspeed;
		stamp = instamp;
	}
}
