/*
 * Draws a map of 256-pixel tiles on an MIDP Canvas and lets the keys pan, zoom and pick a place.
 * paint works out which tiles cover the screen and asks getImage for each one. getImage queues any
 * URL it has not seen in m_missing and wakes the loader thread. run then fetches the queued URLs
 * one at a time through IconPool, stores each result in m_tiles and repaints, so the next paint
 * can draw it. Tracks, places and the last GPS fix are drawn on top of the tiles, from zoom-0
 * pixels shifted by the centre. m_missing is the monitor that paint and the loader share, and the
 * loader runs only while m_loader refers to its own thread.
 */
package com.zalvenex.map;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.zalvenex.util.IconPool;
import com.zalvenex.util.UtilMidp;

/**
 * Map of 256-pixel tiles. Zoom runs from 0 (most detailed) to 17 (the world in one tile); the
 * centre is kept in global pixels at zoom 0, and a global pixel g lies at g >> zoom at a zoom.
 */
public class MapCanvas extends Canvas implements Runnable
{
	/**
	 * 256 << 17 is 2^25 = 33554432 pixels, the width of the world at zoom 0; at zoom 17 this
	 * shrinks to exactly 256.
	 */
	static final int WORLD = 256 << 17;
	static final String MAP_URL = "http://tiles.example/map";
	static final String SAT_URL = "http://tiles.example/sat";

	/**
	 * select searches these places and paint draws them; callers add to the Vector directly.
	 */
	public Vector m_listMyPlaces = new Vector();
	/**
	 * displayTrack removes a track before adding it, so each track is held here at most once.
	 */
	Vector m_tracks = new Vector();
	// url -> Image, or the url itself once its load has failed
	Hashtable m_tiles = new Hashtable();
	/**
	 * URLs waiting for the loader; getImage checks contains before adding, so a URL is never
	 * queued twice.
	 */
	Vector m_missing = new Vector();
	/**
	 * Replacing this field or setting it to null stops the thread that is running, once its
	 * current fetch ends.
	 */
	Thread m_loader = null;

	/**
	 * The map starts centred on the middle of the world, pixel 128 of the single tile at zoom 17.
	 */
	int m_x = WORLD / 2;
	int m_y = WORLD / 2;
	int m_zoom = 17;
	boolean m_isSat = false;
	boolean m_modeProxy = false;
	MapCustomOverlay m_overlay = null;
	MapListener m_listener = null;
	oneGPSPos m_pos = null;

	/**
	 * This is linear in longitude: -180 gives 0, 0 gives 2^24, and 90 gives 0.75 * 2^25 =
	 * 25165824.
	 */
	public static int xFromLon(float lon)
	{
		return (int)((lon + 180.0) / 360.0 * WORLD);
	}

	/**
	 * Mercator: at latitude 0, s = 0 and ln(1) = 0, which gives 0.5 * WORLD = 2^24; northern
	 * latitudes give smaller y.
	 */
	public static int yFromLat(float lat)
	{
		double s = Math.sin(Math.toRadians(lat));
		return (int)((0.5 - ln((1 + s) / (1 - s)) / (4 * Math.PI)) * WORLD);
	}

	/**
	 * Natural log for CLDC: x = m * 2^k with m in [1, 2), and ln(m) = 2 atanh((m-1)/(m+1)).
	 */
	private static double ln(double x)
	{
		// x must be positive. For x = 10, the loop halves three times to 1.25 with k = 3, and 2 *
		// atanh(1/9) + 3 ln 2 is about 0.2231 + 2.0794 = 2.3026.
		int k = 0;
		while (x >= 2)
		{
			x /= 2;
			k++;
		}
		while (x < 1)
		{
			x *= 2;
			k--;
		}
		double t = (x - 1) / (x + 1);
		double term = t;
		double sum = 0;
		// With m in [1, 2), t stays below 1/3, so twenty odd terms leave an error far under double
		// precision.
		for (int i = 1; i < 40; i += 2)
		{
			sum += term / i;
			term *= t * t;
		}
		return 2 * sum + k * 0.6931471805599453;
	}

	/**
	 * Starts the background loader; showing the canvas does the same.
	 */
	public void init()
	{
		// A second call while a loader is set starts no extra thread.
		if (m_loader == null)
		{
			m_loader = new Thread(this);
			m_loader.start();
		}
	}

	protected void showNotify()
	{
		init();
	}

	protected void hideNotify()
	{
		// The notify wakes a loader that is waiting; it then fails its loop check and ends.
		synchronized (m_missing)
		{
			m_loader = null;
			m_missing.notify();
		}
	}

	public void run()
	{
		while (m_loader == Thread.currentThread())
		{
			String url = null;
			synchronized (m_missing)
			{
				// After a wake, continue re-checks the loop condition, so a wake from hideNotify
				// ends the thread and a wake from getImage picks up the new URL.
				if (m_missing.size() == 0)
				{
					try
					{
						m_missing.wait();
					}
					catch (InterruptedException e)
					{
					}
					continue;
				}
				// The URL stays at the head of the queue until its result is stored, so getImage
				// does not queue it again while it is being fetched.
				url = (String)m_missing.elementAt(0);
			}
			// The fetch runs outside the lock, so paint's calls to getImage do not wait on the
			// network.
			Image ima = m_modeProxy ? IconPool.getImageFromPool(url, 256) : IconPool.getImageFromPool(url);
			// A failed load stores the URL itself, which stops getImage from queuing it again; the
			// tile then stays a grey outline.
			m_tiles.put(url, ima != null ? (Object)ima : url);
			m_missing.removeElement(url);
			repaint();
		}
	}

	/**
	 * The image loaded for url, or null while the loader fetches it.
	 */
	Image getImage(String url)
	{
		// There are three cases: an Image is returned; the URL string marks a failure, and null is
		// returned without queuing; absent means the URL is queued and null is returned.
		Object o = m_tiles.get(url);
		if (o == null)
		{
			synchronized (m_missing)
			{
				if (!m_missing.contains(url))
				{
					m_missing.addElement(url);
					m_missing.notify();
				}
			}
		}
		return o instanceof Image ? (Image)o : null;
	}

	/**
	 * The zoom is stored unchecked; only the keys keep it within 0 to 17.
	 */
	public void gotoLonLat(float lon, float lat, int zoom, boolean isSat)
	{
		m_x = xFromLon(lon);
		m_y = yFromLat(lat);
		m_zoom = zoom;
		m_isSat = isSat;
		repaint();
	}

	public void setModeProxy(boolean inMode)
	{
		m_modeProxy = inMode;
		repaint();
	}

	public void setOverlay(MapCustomOverlay inOverlay)
	{
		m_overlay = inOverlay;
		repaint();
	}

	public void setListener(MapListener inListener)
	{
		m_listener = inListener;
	}

	public void displayTrack(Track t, boolean isVisible)
	{
		// A track already shown moves to the end, so it is drawn last.
		m_tracks.removeElement(t);
		if (isVisible)
			m_tracks.addElement(t);
		repaint();
	}

	/**
	 * A valid fix recentres the map on it; an invalid one is only drawn greyed.
	 */
	public void setLoc(oneGPSPos pos)
	{
		m_pos = pos;
		// An invalid fix only replaces m_pos, and paint draws it grey.
		if (pos.isValid)
		{
			m_x = xFromLon((float)pos.lon);
			m_y = yFromLat((float)pos.lat);
		}
		repaint();
	}

	/**
	 * URL of tile (x, y) at the current zoom: the overlay's, else the map's or satellite's own.
	 */
	String getTileURL(int x, int y, boolean fromOverlay)
	{
		// This is reached only when m_overlay is set; paint ensures that.
		if (fromOverlay)
			return m_overlay.getTileURL(x, y, m_zoom, 256, m_isSat);
		return (m_isSat ? SAT_URL : MAP_URL) + "?x=" + x + "&y=" + y + "&zoom=" + m_zoom;
	}

	int toScreenX(int gx)
	{
		// Both values are shifted before subtracting, matching paint's tile grid. At zoom 1, gx =
		// 2^24 + 100 with the centre at 2^24 gives w/2 + 50.
		return (gx >> m_zoom) - (m_x >> m_zoom) + getWidth() / 2;
	}

	int toScreenY(int gy)
	{
		return (gy >> m_zoom) - (m_y >> m_zoom) + getHeight() / 2;
	}

	/**
	 * A tile that is still loading, or failed, is shown as a light grey box of 256 by 256 pixels.
	 */
	void drawTile(Graphics g, String url, int sx, int sy)
	{
		Image ima = getImage(url);
		if (ima != null)
		{
			g.drawImage(ima, sx, sy, Graphics.TOP | Graphics.LEFT);
		}
		else
		{
			g.setColor(0xd0d0d0);
			g.drawRect(sx, sy, 255, 255);
		}
	}

	protected void paint(Graphics g)
	{
		int w = getWidth();
		int h = getHeight();
		// n is the number of tiles per side: 1 at zoom 17 and 2^17 at zoom 0.
		int n = 1 << (17 - m_zoom);
		// left and top are the current-zoom pixels at the screen's top-left corner.
		int left = (m_x >> m_zoom) - w / 2;
		int top = (m_y >> m_zoom) - h / 2;
		g.setColor(0xf0f0f0);
		g.fillRect(0, 0, w, h);
		// The bounds are inclusive, and >> floors negatives, so partly visible edge tiles are
		// drawn. At zoom 17 on a 176-pixel screen, left = 128 - 88 = 40, so only tile 0 is drawn,
		// at -40.
		for (int ty = top >> 8; ty <= (top + h) >> 8; ty++)
		{
			for (int tx = left >> 8; tx <= (left + w) >> 8; tx++)
			{
				// the world repeats from east to west
				int x = tx & (n - 1);
				// The x mask wraps columns; with n = 4, tx = -1 fetches tile 3. Rows do not wrap,
				// so rows outside 0 to n-1 keep the background. The map's own tiles are skipped
				// under an opaque overlay.
				if ((m_overlay == null || m_overlay.isTransparent()) && ty >= 0 && ty < n)
					drawTile(g, getTileURL(x, ty, false), tx * 256 - left, ty * 256 - top);
				// Overlay tiles are drawn after the map's own, so they cover them.
				if (m_overlay != null)
					drawTile(g, getTileURL(x, ty, true), tx * 256 - left, ty * 256 - top);
			}
		}

		g.setColor(0x0000ff);
		for (int i = 0; i < m_tracks.size(); i++)
		{
			// coordSeg holds (y, x) pairs. Each step joins one place to the next, so a track with
			// a single place draws nothing.
			int[] seg = ((Track)m_tracks.elementAt(i)).coordSeg;
			for (int j = 0; j + 3 < seg.length; j += 2)
			{
				g.drawLine(toScreenX(seg[j + 1]), toScreenY(seg[j]), toScreenX(seg[j + 3]), toScreenY(seg[j + 2]));
			}
		}

		// A place uses its preloaded iconImage, otherwise iconName loaded through the tile cache,
		// otherwise a red dot 8 pixels wide.
		for (int i = 0; i < m_listMyPlaces.size(); i++)
		{
			OneLoc l = (OneLoc)m_listMyPlaces.elementAt(i);
			int sx = toScreenX(xFromLon(l.m_lon));
			int sy = toScreenY(yFromLat(l.m_lat));
			Image ima = l.iconImage;
			if (ima == null && l.iconName != null)
				ima = getImage(l.iconName);
			if (ima != null)
			{
				g.drawImage(ima, sx, sy, Graphics.HCENTER | Graphics.VCENTER);
			}
			else
			{
				g.setColor(0xff0000);
				g.fillArc(sx - 4, sy - 4, 8, 8, 0, 360);
				g.setColor(0);
				g.drawArc(sx - 4, sy - 4, 8, 8, 0, 360);
			}
		}

		// The fix is green when valid and grey when not.
		if (m_pos != null)
		{
			int sx = toScreenX(xFromLon((float)m_pos.lon));
			int sy = toScreenY(yFromLat((float)m_pos.lat));
			g.setColor(m_pos.isValid ? 0x00a000 : 0x909090);
			g.fillArc(sx - 6, sy - 6, 12, 12, 0, 360);
			g.setColor(0);
			g.drawArc(sx - 6, sy - 6, 12, 12, 0, 360);
		}

		// The cross marks m_x, m_y, the point that keys and select work from.
		g.setColor(0);
		g.drawLine(w / 2 - 4, h / 2, w / 2 + 4, h / 2);
		g.drawLine(w / 2, h / 2 - 4, w / 2, h / 2 + 4);
		if (m_overlay != null)
			g.drawString(m_overlay.getName(), 2, 2, Graphics.TOP | Graphics.LEFT);
	}

	protected void keyPressed(int keyCode)
	{
		int action = getGameAction(keyCode);
		// Zooming keeps m_x and m_y in zoom-0 pixels, so the map zooms about the centre. Each pan
		// moves a quarter of the screen, shifted to zoom 0: 176 / 4 << 1 = 88 at zoom 1.
		if (keyCode == KEY_NUM1)
		{
			if (m_zoom > 0)
				m_zoom--;
		}
		else if (keyCode == KEY_NUM3)
		{
			if (m_zoom < 17)
				m_zoom++;
		}
		else if (action == LEFT)
			m_x -= (getWidth() / 4) << m_zoom;
		else if (action == RIGHT)
			m_x += (getWidth() / 4) << m_zoom;
		else if (action == UP)
			m_y -= (getHeight() / 4) << m_zoom;
		else if (action == DOWN)
			m_y += (getHeight() / 4) << m_zoom;
		else if (action == FIRE)
			select();
		// Every key repaints, even one that changes nothing.
		repaint();
	}

	/**
	 * Tells the listener of the place on screen nearest the centre; with no listener, or when it
	 * returns false, shows the place's name and description.
	 */
	void select()
	{
		// Only places within half a screen of the centre on both axes count; squared distances are
		// kept in long.
		OneLoc best = null;
		long bestDist = Long.MAX_VALUE;
		for (int i = 0; i < m_listMyPlaces.size(); i++)
		{
			OneLoc l = (OneLoc)m_listMyPlaces.elementAt(i);
			long dx = toScreenX(xFromLon(l.m_lon)) - getWidth() / 2;
			long dy = toScreenY(yFromLat(l.m_lat)) - getHeight() / 2;
			// The strict < keeps the earlier place when two are tied.
			if (Math.abs(dx) <= getWidth() / 2 && Math.abs(dy) <= getHeight() / 2 && dx * dx + dy * dy < bestDist)
			{
				best = l;
				bestDist = dx * dx + dy * dy;
			}
		}
		// A listener that returns true suppresses the message box.
		if (best != null && (m_listener == null || !m_listener.oneLocationSelected(this, best)))
			UtilMidp.MsgBox(best.name, best.description, AlertType.INFO, Alert.FOREVER);
	}
}
