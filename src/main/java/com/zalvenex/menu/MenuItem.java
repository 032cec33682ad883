/*
 * A Command that also draws itself as one row of a Menu popup, with an optional shortcut-key badge
 * at the right and a triangle when it owns a submenu; Menu sizes the popup from getWidth and calls
 * paint for each row with the popup width.
 */
package com.zalvenex.menu;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MenuItem extends Command {

	public Menu subMenu = null;

	/**
	 * Zero means no shortcut badge is drawn or measured.
	 */
	char shortKey = 0;

	/**
	 * Small proportional font set by both constructors; paint and getWidth both measure with it.
	 */
	Font f = null;

	public MenuItem(String inLabel, int type, int pos) {
		super(inLabel, type, pos);
		f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	}

	public MenuItem(String inLabel, int type, int pos, char c) {
		super(inLabel, type, pos);
		f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		shortKey = c;
	}

	public void setShortKey(char c) {
		shortKey = c;
	}

	public void setSubMenu(Menu inMenu) {
		subMenu = inMenu;
	}

	public void paint(Graphics g, boolean isSel, int x, int y, int menuw) {

		g.setFont(f);

		// Highlight height comes from this item's font, while Menu spaces rows by the default font
		// height plus 2.
		int itemHeight = f.getHeight() + 2;

		if (isSel) {
			g.setColor(0xa0a0a0);
			g.fillRect(x + 3, y, menuw - 5, itemHeight);
		}

		g.setColor(0x000000);
		g.drawString(getLabel(), x + 4, y + 1, Graphics.TOP | Graphics.LEFT);

		if (shortKey != 0) {
			// The badge is as wide as "#" plus 4 and ends 4 pixels in from the row's right edge.
			int width = f.stringWidth("#") + 4;
			g.setColor(0xffffff);
			g.fillRoundRect(x + menuw - width - 4, y + 1, width, f.getHeight(), 4,
					4);

			if (isSel)
				g.setColor(0x000000);
			else
				g.setColor(0x979797);

			g.drawRoundRect(x + menuw - width - 4, y + 1, width, f.getHeight() - 1,
					4, 4);

			g.setColor(0xb5b5b5);
			g.drawLine(x + menuw - width - 3, y + f.getHeight() - 1, x + menuw - 5,
					y + f.getHeight() - 1);
			g.setColor(0xd7d7d7);
			g.drawLine(x + menuw - width - 3, y + f.getHeight() - 2, x + menuw - 5,
					y + f.getHeight() - 2);

			g.setColor(0x000000);
			g.drawChar(shortKey, x + menuw - width - 1, y + 2, Graphics.TOP
					| Graphics.LEFT);
		}

		// The submenu marker is a triangle 6 pixels wide and 8 tall at the right edge, dark when
		// selected.
		if (subMenu != null) {
			if (isSel)
				g.setColor(0x000000);
			else
				g.setColor(0x979797);
			g.fillTriangle(x + menuw - 8, y + 2, x + menuw - 2, y + 6, x + menuw - 8,
					y + 10);
		}
	}

	public int getWidth() {

		int res = f.stringWidth(getLabel());
		// Label width plus 6 plus the shortcut character; doOpen adds 8 more when sizing the
		// popup.
		if (shortKey != 0) res += 6 + f.charWidth(shortKey);

		return res;
	}
}
