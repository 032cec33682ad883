/*
 * Draws a soft-key bar along the bottom of a Canvas and an optional popup list of MenuItem
 * commands above it, and turns key and pointer input into opening, moving through and running
 * those commands. The host canvas calls paint from its own paint and forwards keyPressed and
 * pointerPressed, and each chosen item is passed to the CommandListener stored in listener. Nested
 * menus chain through subMenu: paint, keyPressed and pointerPressed each hand control to an open
 * submenu first. The static fields are shared by every Menu, so the soft-key codes, the bar side
 * and the enabled flag act globally.
 */
package com.zalvenex.menu;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Menu {


	/**
	 * Default soft-key codes; checkCode can rewrite the two soft-key values at runtime, which
	 * changes them for every Menu.
	 */
	public static int KEY_LEFTSOFTKEY = -6;
	public static int  KEY_RIGHTSOFTKEY = -7;
	public static int  KEY_CLEAR = -8;
	public static int  KEY_BACK = -11;
	
	/**
	 * Text for the soft key opposite the menu while closed, taken from the alternate command.
	 */
	String label = null;

	public boolean isOpen = false;

	/**
	 * Index into items of the highlighted row; UP and DOWN wrap it, and a touch sets it before the
	 * item runs.
	 */
	int selectedItemIndex = 0;

	public Vector items = new Vector();

	Font menuFont = null;

	int menuFontHeight = 0;

	int itemHeight = 0;

	public Canvas currentCanvas = null;

	Menu subMenu = null;

	/**
	 * Command fired straight from the second soft key instead of being listed in the popup.
	 */
	MenuItem alternateCommand = null;

	public CommandListener listener;

	/**
	 * Raised to the widest item plus 8 in doOpen and never lowered, so it keeps the largest width
	 * seen so far.
	 */
	int menuWidth;

	int menuHeight;

	/**
	 * menuX and menuY hold the popup's top-left corner as last painted; pointerPressed hit-tests
	 * against them.
	 */
	int menuX;

	int menuY;

	/**
	 * Position and width of the menuLabel box, set on the first paint; ys is also the line below
	 * which bottom-bar touches count.
	 */
	int xs;

	int ys;

	int w;

	String menuLabel = null;

	public static Image menuBar = null;
	/**
	 * True puts the popup on the left soft key and the alternate command on the right; false swaps
	 * them.
	 */
	public static boolean isLeftMenu = true;
	public static int menuBarHeight = 0;
	/**
	 * When false, paint and the input handlers do nothing and setCommandListener gives the
	 * listener straight to the canvas.
	 */
	public static boolean isEnabled = true;


	public Menu(Canvas inC) {
		currentCanvas = inC;
	}

	public void addCommand(MenuItem inCmd) {
		// The first priority-1 item becomes the alternate soft-key command; later priority-1 items
		// go into the list.
		if (alternateCommand == null && inCmd.getPriority() == 1) {
			setAlternateCommand(inCmd);
		} else {
			items.addElement(inCmd);
		}
	}

	public void removeCommand(MenuItem inCmd) {
		if (inCmd == alternateCommand) {
			alternateCommand = null;
		} else {
			items.removeElement(inCmd);
		}
	}

	public void setAlternateCommand(MenuItem inCmd) {
		// A replaced alternate command moves into the popup list rather than being dropped.
		if (alternateCommand != null) items.addElement(alternateCommand);
		alternateCommand = inCmd;
		label = inCmd.getLabel();
	}

	public void setCommandListener(CommandListener l) {
		if (isEnabled)
			listener = l;
        else
            currentCanvas.setCommandListener(l);
	}


	public void paint(Graphics g) {
		if (isEnabled) paint(g, 0, 0, -1);
	}

	public void drawString(Graphics g, String s, int px, int py, int col1, int col2, int al,
						   boolean back) {
		if (s != null) {
			if (back) {
				int x = px - 2;
				int h = g.getFont().getHeight();
				int size = g.getFont().stringWidth(s);
				g.setColor(0x808080);
				if ((al & Graphics.RIGHT) != 0) x -= size;
				g.fillRoundRect(x - 2, py, size + 6, h, 5, 5);
				g.setColor(0);
				g.drawRoundRect(x - 2, py, size + 6, h, 5, 5);
			}
			g.setColor(col1);
			g.drawString(s, px + 1, py + 1, al);

			g.setColor(col2);
			g.drawString(s, px, py, al);
		}
	}

	// level is the nesting depth of the menu
	public void paint(Graphics g, int level, int startx, int starty) {

		// Font metrics and the label box are worked out only once, since menuFont is never reset.
		if (menuFont == null) {

			menuFont = Font.getDefaultFont();
			menuFontHeight = menuFont.getHeight();
			itemHeight = menuFontHeight + 2;

			if (menuLabel != null) {
				w = g.getFont().stringWidth(menuLabel) + 10;
				xs = currentCanvas.getWidth() - 10 - w;
			}
			// Example: canvas height 320 and itemHeight 18 give ys = 320 - 18 - 4 = 298.
			ys = currentCanvas.getHeight() - itemHeight - 4;

		}

		g.setFont(menuFont);

		boolean drawBack = false;

		// A bar image is tiled from x = 0 until it covers the width, drawn at least once; without
		// one, each soft-key label gets its own grey rounded background.
		if (menuBar != null) {
			menuBarHeight = menuFontHeight + 2;

			int pos = 0;
			do {
				g.drawImage(menuBar, pos, currentCanvas.getHeight() - menuBarHeight - 1, Graphics.TOP | Graphics.LEFT);
				pos += menuBar.getWidth();
			} while (pos < currentCanvas.getWidth());
		} else {
			menuBarHeight = menuFontHeight + 2;

			drawBack = true;
		}

		// Several items show "Menu", exactly one shows that item's label (pressing runs it
		// directly), and none shows an empty label.
		String leftCommand = "Menu";
		if (items.size() == 1)
			leftCommand = ((MenuItem) items.elementAt(0)).getLabel();
		else if (items.size() == 0) leftCommand = "";

		String rightCommand = null;
		if (isOpen) rightCommand = "Cancel"; else if (label != null) rightCommand = label;

		if (!isLeftMenu) {
			String swap = leftCommand;
			leftCommand = rightCommand;
			rightCommand = swap;
		}


		drawString(g, rightCommand, currentCanvas.getWidth() - 8,
				currentCanvas.getHeight() - menuBarHeight + 3, 0x666666, 0xffffff,
				Graphics.TOP | Graphics.RIGHT, drawBack);

		drawString(g, leftCommand, 6, currentCanvas.getHeight() - menuBarHeight + 3,
				0x666666, 0xffffff, Graphics.TOP | Graphics.LEFT, drawBack);

		if (isOpen) {

			// Example: 3 items at itemHeight 18 give menuHeight 3 * 18 + 4 = 58.
			menuHeight = items.size() * itemHeight + 4;

			// The popup sits above the bar, and each nesting level is raised 4 more pixels.
			int y = currentCanvas.getHeight() - 1 - menuHeight - level * 4 - (menuBarHeight);

			int x = 0;
			// On the left side startx is the parent's width, so a submenu opens to its right and
			// is pulled back to fit the screen.
			if (isLeftMenu) {
				x = startx;
				if ((x + menuWidth) > currentCanvas.getWidth()) x = currentCanvas.getWidth() - menuWidth;
			} else {
				x = currentCanvas.getWidth() - 1 - menuWidth - level * 3 - startx;
				if (x < 0) x = 0;
			}

			// starty is -1 for the top-level menu; a submenu moves up to the parent row that
			// opened it when that row is higher.
			if (starty != -1 && starty < y) {
				y = starty;
			}

			starty -= 20;
			menuX = x;
			menuY = y;

			g.setColor(0xffffff);
			g.fillRoundRect(x, y, menuWidth, menuHeight, 2, 2);

			g.setColor(0x666666);
			g.drawRoundRect(x, y, menuWidth, menuHeight, 2, 2);

			g.setColor(0xcccccc);
			g.drawRoundRect(x + 1, y + 1, menuWidth - 2, menuHeight - 2, 2, 2);

			// Lines in the lighter colour just outside the border give a one-pixel halo.
			g.drawLine(x - 1, y, x - 1, y + menuHeight - 1);
			g.drawLine(x + menuWidth, y, x + menuWidth, y + menuHeight - 1);
			g.drawLine(x, y - 1, x + menuWidth - 1, y - 1);
			g.drawLine(x, y + menuHeight, x + menuWidth - 1, y + menuHeight);

			int foundy = -1;
			y += 2;
			for (int i = 0; i < items.size(); i++) {
				MenuItem mi = (MenuItem) items.elementAt(i);
				mi.paint(g, selectedItemIndex == i, x, y, menuWidth);
				// Notes the row of the item that owns the open submenu so the submenu is drawn
				// level with it.
				if (subMenu == mi.subMenu) foundy = y;
				y += itemHeight;
			}

			if (subMenu != null)
				subMenu.paint(g, level + 1, menuWidth, foundy);
		} else {
			// While closed, menuLabel is drawn in a rounded box at the bottom right.
			if (menuLabel != null) {

				g.setColor(0xf0f0f0);
				g.fillRoundRect(xs, ys, w, itemHeight, 4, 4);
				g.setColor(0x000000);
				g.drawString(menuLabel, xs + 4, ys + 1, Graphics.TOP | Graphics.LEFT);

				g.setColor(0x808080);
				g.drawRoundRect(xs, ys, w, itemHeight, 4, 4);
			}
		}

	}

	private void doOpen() {
		// A single item is run directly without opening the popup, and an empty menu stays closed.
		if (items.size() == 1) {
			if (listener != null) listener.commandAction((Command) items.elementAt(0), currentCanvas);
			return;
		} else if (items.size() > 1) {
			isOpen = true;
			for (int i = 0; i < items.size(); i++) {
				MenuItem mi = (MenuItem) items.elementAt(i);
				int width = mi.getWidth() + 8;
				if (menuWidth < width) menuWidth = width;
			}
			currentCanvas.repaint();
		}
	}

	/**
	 * Returns true only when an item was run or the menu was opened.
	 */
	public boolean pointerPressed(int x, int y) {
		if (!isEnabled) return false;
		if (isOpen) {
			if (subMenu != null) {
				subMenu.pointerPressed(x, y);
				// Once the submenu closes it is dropped, so the next touch reaches this menu.
				if (!subMenu.isOpen) subMenu = null;
			} else {
				// The touch is measured from where paint last drew this popup.
				x -= menuX;

				int py = menuY + 1;
				// Rows are counted down from menuY + 1; with menuY 200 and itemHeight 18, a touch
				// at y 215 picks row 0 and y 225 picks row 1. Touches outside the width or above
				// the top close the popup.
				if (x >= 0 && x < menuWidth && y > py) {
					for (int i = 0; i < items.size(); i++) {
						if (py + itemHeight >= y) {
							selectedItemIndex = i;
							doAction();
							return true;
						}
						py += itemHeight;
					}
				} else {
					isOpen = false;
					return false;
				}
			}
		} else {

			// While closed only touches below ys count: the half on the menu's side opens it, the
			// other half fires the alternate command.
			if (y > ys) {
				if (isLeftMenu && x < currentCanvas.getWidth() / 2 || !isLeftMenu && x > currentCanvas.getWidth() / 2) {
					doOpen();
					currentCanvas.repaint();
					return true;
				} else {
					if (listener != null && alternateCommand != null)
						listener.commandAction(alternateCommand, currentCanvas);
				}
			}
		}
		return false;
	}

	/**
	 * An item with a submenu opens it with this menu's listener and leaves this popup open; any
	 * other item closes it. The listener gets the item either way.
	 */
	private void doAction() {
		MenuItem mi = (MenuItem) items.elementAt(selectedItemIndex);
		if (mi.subMenu != null) {
			subMenu = mi.subMenu;
			subMenu.listener = listener;
			subMenu.doOpen();
		} else
			isOpen = false;
		if (listener != null) listener.commandAction(mi, currentCanvas);
	}

	public boolean keyPressed(int inKey, int inAction) {

		// Soft keys clear the game action so they aren't also read as navigation, and navigation
		// actions clear the key code so it can't match a soft-key constant.
		if (inKey == KEY_LEFTSOFTKEY || inKey == KEY_RIGHTSOFTKEY)
			inAction = 0;

		if (inAction == Canvas.LEFT || inAction == Canvas.RIGHT
				|| inAction == Canvas.FIRE || inAction == Canvas.UP
				|| inAction == Canvas.DOWN)
			inKey = 0;

		inKey = checkCode(inKey);

		if (!isEnabled) return false;

		if (isOpen) {
			if (subMenu != null) {
				subMenu.keyPressed(inKey, inAction);
				// A submenu that closed on this key is dropped, and if FIRE closed it, this menu
				// closes too.
				if (subMenu != null && !subMenu.isOpen) {
					subMenu = null;
					if (inAction == Canvas.FIRE)
						isOpen = false;
				}
				return true;
			} else {
				switch (inAction) {
					case Canvas.UP:
						// Adding size keeps the value non-negative: with 4 items, UP from 0 gives
						// (4 + -1) % 4 = 3.
						selectedItemIndex = ((items.size() + (selectedItemIndex - 1)) % items.size());
						currentCanvas.repaint();
						break;
					case Canvas.DOWN:
						selectedItemIndex = ((items.size() + (selectedItemIndex + 1)) % items.size());
						currentCanvas.repaint();
						break;
					case Canvas.FIRE:
					case Canvas.RIGHT:
						doAction();
						currentCanvas.repaint();
						break;
					case Canvas.LEFT:
						isOpen = false;
						currentCanvas.repaint();
						break;
				}

				// Either soft key or clear closes the popup after any navigation above.
				if (inKey == KEY_RIGHTSOFTKEY || inKey == KEY_LEFTSOFTKEY || inKey == KEY_CLEAR) {
					isOpen = false;
					currentCanvas.repaint();
				}
			}

			return true;
		} else {
			// While closed, the soft key on the menu's side opens it and the other fires the
			// alternate command.
			if (inKey == KEY_LEFTSOFTKEY) {
				if (isLeftMenu)
					doOpen();
				else if (alternateCommand != null && listener != null)
					listener.commandAction(alternateCommand, currentCanvas);
			} else if (inKey == KEY_RIGHTSOFTKEY) {
				if (!isLeftMenu)
					doOpen();
				else if (alternateCommand != null && listener != null)
					listener.commandAction(alternateCommand, currentCanvas);

				return true;
			} else if (inKey == KEY_CLEAR || inKey == KEY_BACK) {
				isOpen = false;
				currentCanvas.repaint();
				return true;
			}
		}

		return false;
	}

	/*
	 * Switches the soft key codes to -21/-22 once such a key code is seen
	 */
	public static int checkCode (int keycode) {
		// && binds tighter than ||, so -21 always switches the codes and -22 switches them only if
		// they are not already switched; the key code is returned unchanged.
		if (keycode == -21 ||
				keycode ==  -22 && KEY_LEFTSOFTKEY != -21) {
			KEY_LEFTSOFTKEY = -21;
			KEY_RIGHTSOFTKEY = -22;
		}
		return keycode;

	}
}
