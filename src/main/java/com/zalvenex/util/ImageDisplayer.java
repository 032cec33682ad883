package com.zalvenex.util;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;

public class ImageDisplayer extends ImageItem implements Runnable
{
    Image theImage;
    String theUrl;

    public ImageDisplayer(String name, String inUrl)
    {
        super(name, null, ImageItem.LAYOUT_CENTER,"Loading...");
        init(inUrl);
    }
    
    public ImageDisplayer(String name, String inUrl, String documentBase)
    {
        super(name, null, ImageItem.LAYOUT_CENTER,"Loading...");
        if (documentBase != null && inUrl != null && ! inUrl.startsWith("http://"))
        {
            inUrl = documentBase+inUrl;
        }
        init(inUrl);
    }
    
    private void init(String inUrl)
    {
        // With a null URL no thread starts, and the item keeps only its alt text.
        if ( inUrl != null )
        {
            theUrl = inUrl;
            Thread t = new Thread(this);
            t.start();
           
        }
    }

    public void run()
    {
        
        // Runs on the thread started by init and sets whatever UtilMidp.loadImage returns.
        this.setImage(UtilMidp.loadImage(theUrl, null));
    }

}
