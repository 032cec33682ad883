/*
 * A List whose items can carry image URLs that load in the background. append adds the text at
 * once and queues a URL-to-index pair in a table, starting a worker thread only when none is
 * recorded. The worker drains the table, sets each loaded image on its item, and then clears t so
 * a later append starts a new worker.
 */
package com.zalvenex.util;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class ListItem extends List implements Runnable
{
    Hashtable hash = new Hashtable();
    Thread t = null;
    public ListItem( String title,  int type)
    {
        super(title,type);
    }
    
    public void append(String title,String imaString)
    {
        int idx = super.append(title,null);
        if (imaString != null )
        {
            // The table is keyed by URL, so two items with the same URL keep only the last index.
            hash.put(imaString,new Integer(idx));
            if ( t == null )
            {
                t = new Thread (this);
                t.start();
            }
        }
    }
    public void run()
    {
        while (hash.size() > 0)
        {
            Enumeration e = hash.keys();
            while(e.hasMoreElements())
            {
                String theUrl = (String)e.nextElement();
                Image ima = UtilMidp.loadImage(theUrl,null);
                Integer idx = (Integer)hash.get(theUrl);
                set(idx.intValue(),getString(idx.intValue()),ima);
                hash.remove(theUrl);
            }
        }
        t = null;
    }
}
