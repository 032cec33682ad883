/*
 * Tests Menu with a blank Canvas that only paints the menu. Each test builds a fresh menu of Back,
 * Zoom and More, where More opens a two-item submenu, and the listener records chosen labels in
 * m_chosen. Keys are passed as a key code or as a game action. The tests paint between steps that
 * depend on the drawn rows.
 */
package com.zalvenex.menu;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.zalvenex.Phone;

public class MenuTest {

    Canvas m_canvas;
    Menu m_menu;
    Vector m_chosen = new Vector();
    MenuItem m_more;

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start("com.zalvenex.test.TestMap");
    }

    @Before
    public void buildMenu() {
        m_canvas = new Canvas() {
            protected void paint(Graphics g) {
                m_menu.paint(g);
            }
        };
        m_menu = new Menu(m_canvas);
        m_menu.addCommand(new MenuItem("Back", Command.BACK, 1));
        m_menu.addCommand(new MenuItem("Zoom", Command.SCREEN, 2, '1'));
        m_more = new MenuItem("More", Command.SCREEN, 3);
        m_menu.addCommand(m_more);
        Menu sub = new Menu(m_canvas);
        sub.addCommand(new MenuItem("Sub 1", Command.SCREEN, 2));
        sub.addCommand(new MenuItem("Sub 2", Command.SCREEN, 2));
        m_more.setSubMenu(sub);
        m_menu.setCommandListener(new CommandListener() {
            public void commandAction(Command c, Displayable d) {
                m_chosen.addElement(c.getLabel());
            }
        });
    }

    void paint() {
        m_menu.paint(Image.createImage(m_canvas.getWidth(), m_canvas.getHeight()).getGraphics());
    }

    @Test
    public void softKeysOpenTheMenuOrFireTheAlternateCommand() {
        // The right soft key fires Back directly without opening the menu; the left soft key opens
        // and closes it.
        m_menu.keyPressed(Menu.KEY_RIGHTSOFTKEY, 0);
        assertEquals("Back", m_chosen.elementAt(0));
        assertFalse(m_menu.isOpen);
        m_menu.keyPressed(Menu.KEY_LEFTSOFTKEY, 0);
        assertTrue(m_menu.isOpen);
        paint();
        m_menu.keyPressed(Menu.KEY_LEFTSOFTKEY, 0);
        assertFalse(m_menu.isOpen);
    }

    @Test
    public void keysWalkTheItemsAndTheSubmenu() {
        m_menu.keyPressed(Menu.KEY_LEFTSOFTKEY, 0);
        // One UP from the opening selection reaches More, which both reports More and opens its
        // submenu.
        m_menu.keyPressed(0, Canvas.UP);
        m_menu.keyPressed(0, Canvas.FIRE);
        assertEquals("More", m_chosen.elementAt(0));
        assertTrue(m_more.subMenu.isOpen);
        paint();
        m_menu.keyPressed(0, Canvas.DOWN);
        // Choosing Sub 2 closes the whole menu.
        m_menu.keyPressed(0, Canvas.FIRE);
        assertEquals("Sub 2", m_chosen.elementAt(1));
        assertFalse(m_menu.isOpen);

        m_menu.keyPressed(Menu.KEY_LEFTSOFTKEY, 0);
        // LEFT closes the menu without choosing anything, so the count stays at 2.
        m_menu.keyPressed(0, Canvas.LEFT);
        assertFalse(m_menu.isOpen);
        assertEquals(2, m_chosen.size());

        // A menu with no items opens, but FIRE chooses nothing and leaves it closed.
        Menu empty = new Menu(m_canvas);
        empty.keyPressed(Menu.KEY_LEFTSOFTKEY, 0);
        empty.keyPressed(0, Canvas.UP);
        empty.keyPressed(0, Canvas.FIRE);
        assertFalse(empty.isOpen);
    }

    @Test
    public void pointerTapsChooseTheRowUnderThem() {
        int h = m_canvas.getHeight();
        paint();
        // A tap at the bar's right end fires Back; a tap at its left end opens the menu.
        m_menu.pointerPressed(m_canvas.getWidth() - 5, h - 2);
        assertEquals("Back", m_chosen.elementAt(0));
        assertTrue(m_menu.pointerPressed(5, h - 2));
        paint();
        // The rows start above the bar: Zoom is centred at half a row and More at one and a half
        // rows.
        int top = h - m_menu.menuHeight - m_menu.menuBarHeight;
        assertTrue(m_menu.pointerPressed(5, top + m_menu.itemHeight / 2));
        assertEquals("Zoom", m_chosen.elementAt(1));
        assertFalse(m_menu.isOpen);

        m_menu.pointerPressed(5, h - 2);
        paint();
        m_menu.pointerPressed(5, top + m_menu.itemHeight * 3 / 2);
        paint();
        Menu sub = m_more.subMenu;
        m_menu.pointerPressed(sub.menuX + 5, sub.menuY + sub.itemHeight * 3 / 2);
        assertEquals("Sub 2", m_chosen.elementAt(3));
        // Once the submenu is open, a tap on a main row still chooses that row; m_chosen then
        // holds Back, Zoom, More, Sub 2 and Zoom.
        m_menu.pointerPressed(5, top + m_menu.itemHeight / 2);
        assertEquals("Zoom", m_chosen.elementAt(4));
    }
}
