/*
 * Caches images by URL in a static table shared by all callers. Each image is loaded on its first
 * request, either from an application resource or over HTTP, and HTTP loads can run synchronously
 * or on a background thread. Redirects are followed. The static getImageFromPool overloads all end
 * in the four-argument form; the instance fields and the constructor only store state and are not
 * used by those methods.
 */
package com.zalvenex.util;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

public class IconPool
{
	String name = "";
	int count = 0;
	boolean inError = false;
	public Image icon = null;
	Vector m_listeners = null;
	static Hashtable icons = new Hashtable();
	static boolean isStarted = false;
	
	public IconPool(String inName)
	{
		name = inName;
	}
	
	public static Image getImageFromPool(String inUrl,int maxWidth )
	{
	    // A web URL is rewritten to go through an image service that returns a PNG scaled to
	    // maxWidth. The rewritten URL, not the original one, becomes the cache key.
	    if (inUrl.startsWith("http://") )
	        inUrl = "http://images.example/mob/img.php?out=png&destWidth="+maxWidth+"&url="+UtilMidp.urlEncode(inUrl);
	    return getImageFromPool(inUrl,null);
	}
	
	public static Image getImageFromPool(String inUrl )
	{	
		return getImageFromPool(inUrl,null);
	}
	
	public static Image getImageFromPool(String inUrl,String inDocumentBase )
	{	
	    return getImageFromPool(inUrl,inDocumentBase,false);
	}
	public static Image getImageFromPool(String inUrl,String inDocumentBase,final boolean isAsync)
	{
	    if ( inUrl == null )
	        return null;
	    // Relative names get the document base prefixed, so the same name under two bases has two
	    // cache entries.
	    if (! inUrl.startsWith("http://") && inDocumentBase != null)
		{
			inUrl = inDocumentBase + inUrl;
		}
		try
		{
		    Image ima = (Image)icons.get(inUrl);
		    if(ima == null)
		    {
		        System.out.println("Tryinbg to get:" + inUrl);
		        // Any colon marks the name as a URL to fetch. Otherwise, a name longer than one
		        // character is loaded as an application resource.
		        if ( inUrl.indexOf(':') != -1)
				{
					System.out.println("Loading from web");
					// In async mode this call caches and returns the wait image at once. The
					// thread later replaces that cache entry, but only if it fetched an image.
					if (isAsync)
					{
					    final String url = inUrl;
					    Thread t = new Thread(new Runnable() {
				            

	                        public void run()
	                        {
	                            Image ima = IconPool.getImageFromUrl(url);

	                            if (ima != null)
	                            {
	                                icons.put(url, ima);
	                            }
	                        }
				            
				        });
					    t.start();
					}
					else
					{
					    ima = getImageFromUrl(inUrl);
					}
				}
				else if(inUrl.length() > 1)
				{
				    ima = Image.createImage(inUrl);
				}
				// The wait image stands in for a pending or failed load and is cached under this
				// URL, so later calls return it without fetching again.
				if (ima == null)
				{
				    ima = Image.createImage("/wait.png");
				}
				icons.put(inUrl, ima);
				System.out.println("Ima creation ok..");
		    }
			return ima;
        }
        catch (Exception e)
        {
            System.out.println("Error while creating image:" +inUrl);
            e.printStackTrace();
        }
		// Reached when an exception was caught, for example when a resource or the wait image
		// cannot be created.
		return null;
	}
	
	/**
	 * Returns null when the final status is not 200 or when any exception is caught.
	 */
	static Image getImageFromUrl(String inUrl)
    {
        Image ret = null;
        try
        {
	        // Follows 301, 302 and 307 redirects that name a Location, with no limit. A Location
	        // path gets the current protocol, host and port prefixed. Any other non-200 code
	        // returns null.
	        while (true)
	        {
	            
	            HttpConnection cnx = URLFetcher.open(inUrl);
	            
	            int rc = cnx.getResponseCode();
	            if ((rc == HttpConnection.HTTP_TEMP_REDIRECT || rc == HttpConnection.HTTP_MOVED_TEMP || rc == HttpConnection.HTTP_MOVED_PERM) && cnx.getHeaderField("Location") != null)
	            {
	
	                inUrl = cnx.getHeaderField("Location");
	                if (inUrl.startsWith("/"))
	                    inUrl = cnx.getProtocol() + "://" + cnx.getHost() + ":" + cnx.getPort() + inUrl;
	                cnx.close();
	                
	                // redirect.
	            }
	            else
	            if(rc == HttpConnection.HTTP_OK)
	            {
	                
	                InputStream is = cnx.openInputStream();
	                
	                ret = UtilMidp.ImagecreateImage(is);
	                is.close();
	                cnx.close();
	                return ret;
	            }
	            else
	            {
	                cnx.close();
	                return ret;
	            }
	
	           
	            
	        }
	        
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return ret;
    }
}
