/*
 * Downloads an HTTP resource, or a "res:" classpath resource, on a background thread started by
 * fetch(), and reports to an optional NotifyLoadURL listener. The method, credentials and listener
 * have to be set before fetch(), since run() reads those fields on the new thread. run() follows
 * redirects and sends Basic credentials only to the first connection's protocol, host and port. It
 * then either hands the raw stream to the listener or reads it line by line into m_res, and calls
 * loaded() unless it returned early. The static open() and encode64() are also called on their
 * own, open() by UtilMidp.loadImage.
 */
package com.zalvenex.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/*
 * Fetches a URL in a background thread and accumulates the response in m_res.
 */
public class URLFetcher
	implements Runnable
	{
	/**
	 * Holds the body text, each line with its newline, or "Error:<status>" when the final status
	 * is not 200; it is only ever appended to, so running the same object twice adds to the
	 * earlier result.
	 */
	public StringBuffer m_res = new StringBuffer();
	private String m_url;
	boolean m_fetchOk = false;
	NotifyLoadURL m_ref = null;
	private String m_userName;
	private String m_password;
	private String m_method = "GET";
	
	/**
	 * Static, so it is shared by every fetch and by UtilMidp.loadImage: when set, open() adds it
	 * as an extra query part to each URL.
	 */
	public static String appendUrl = null;
			
	public URLFetcher(String in_url)
		{
		m_url = in_url;
		}
	
	public void setMethod(String inMethod) // "POST" or "GET"
		{
		m_method = inMethod;
		}
		
	public void setUserNamePassword(String inUsername,String inPassword)
		{
		m_userName = inUsername;
		m_password = inPassword;
		}
			
	public void fetch()
		{
		Thread t = new Thread(this);
		t.start();
		}
		
	public static HttpConnection open(String url) throws IOException
		{				
		if (appendUrl != null)
			{
			if (url.indexOf('?') == -1)
				{
				url += "?"+appendUrl;
				}else
				{
				url += "&"+appendUrl;
				}
			}
		
		return (HttpConnection)Connector.open(url);	
		}

	public void setListener(NotifyLoadURL inRef)
		{
		m_ref = inRef;
		}
		
	public void run()
		{
		HttpConnection cnx = null;
		InputStream is=null;
		String url = m_url;		
		// The path after the four-character prefix goes to getResourceAsStream, e.g. "res:/a.txt"
		// reads "/a.txt"; with no listener nothing is read, and in every case run() returns here
		// without calling loaded().
		if (m_url.startsWith("res:"))
			{		
			if (m_ref != null)
				{
				try
					{
					is = getClass().getResourceAsStream(m_url.substring(4));
					m_ref.inputStream(is,null);
					}catch (Exception e)
					{
					e.printStackTrace();
					m_ref.error(-1);
					}
				}		
			return;
			}
			
		try
			{								
			int status = -1;
			int nbredirects = 0;
			String authProtocol = null;
			String authHost = null;
			int authPort = -1;
			// The counter is incremented before the body runs, so the tenth connection sees
			// nbredirects 10: at most nine redirects are followed.
			while (nbredirects ++ < 10)
				{		
				UtilMidp.addInfo("URL:"+url);
			
				cnx = open(url);
				
				cnx.setRequestMethod(m_method);
				
				// The origin is taken from the first connection only, so credentials go only to
				// connections whose protocol, host and port match the URL first requested.
				if (authHost == null)
					{
					authProtocol = cnx.getProtocol();
					authHost = cnx.getHost();
					authPort = cnx.getPort();
					}
				
				if (m_userName != null && isSameOrigin(cnx,authProtocol,authHost,authPort))
					{
					// Basic authentication sends Base64 of "user:password"; for example "a:b"
					// encodes to "YTpi".
					String credential = encode64(m_userName+":"+m_password);				
					cnx.setRequestProperty("Authorization", "Basic "+credential);
					}				
					
				status = cnx.getResponseCode();
				cnx.getType();				
			
				// redirect
          		if (((status == cnx.HTTP_TEMP_REDIRECT) ||
          			(status == cnx.HTTP_MOVED_TEMP) ||
		          	(status == cnx.HTTP_MOVED_PERM)
			       ) && cnx.getHeaderField("Location") != null)
          			{
          			url = cnx.getHeaderField("Location");
          			// A path on the same server keeps the protocol, host and port of this connection.
          			if (url.startsWith("/"))
          				{
          				url = cnx.getProtocol()+"://"+cnx.getHost()+":"+cnx.getPort()+url;
          				}
          			cnx.close();
          			UtilMidp.addInfo("Status:"+status+" Redirecting to "+url);
          			// after too many redirects, the redirect status is reported as an error
          			if (nbredirects < 10)
          				{
						continue;
          				}
          			}
          			
          		// error
          		if (status != cnx.HTTP_OK)
          			{
          			m_res.append("Error:"+status);
					if (m_ref != null)
						{
						m_ref.error(status);						
						return;
						}else
						{				
						throw new IOException("Response status not OK ["+status+"]");
						}
          			}
          		
          		
				is = cnx.openInputStream();
				// send stream to listener
				if (m_ref != null)
					{
					// On false the loop ends and the finally block closes the stream and
					// connection, so the listener has to finish with the stream inside this call;
					// loaded() is still called afterwards.
					boolean proceed = m_ref.inputStream(is,cnx);
					// if the listener returns false, the stream is not read line by line
					if (!proceed)
						{
						break;
						}
					}
				// read line by line and feed listener
				ByteArrayOutputStream bo = new ByteArrayOutputStream();
				int ch;
				// Bytes are buffered until '\n' and decoded as UTF-8 one whole line at a time, so
				// a multi-byte character is not cut between two decodes.
				while ((ch = is.read()) != -1)
					{
					bo.write(ch);
					if (ch == '\n')
						{
						String line = new String(bo.toByteArray(),"UTF-8");
						if (m_ref != null)
							{
							// A false stops reading at once; the finally block still closes the
							// connection, but loaded() is skipped because of the return.
							boolean cont = m_ref.lineRead(this,line);
							if (!cont)
								{
								return;
								}
							}
						// reset line
						bo.reset();
						
						m_res.append(line);
				        System.out.println(line);
						}			
					}		
				// Adds the bytes after the last newline, which is nothing when the body ends with
				// '\n'.
				m_res.append(new String(bo.toByteArray(),"UTF-8"));
				
				UtilMidp.addInfo("\nLu:"+m_res.toString());
				break;
				}
			}catch (Exception e)
			{
			// Any failure, including the IOException thrown when there is no listener, is shown in
			// an alert, and loaded() still runs after cleanup.
			e.printStackTrace();
			UtilMidp.showException(e);
			}finally
			{
			try
				{
				if (is != null)
					{
					is.close();
					}
				if (cnx != null)
					{
					cnx.close();
					}
				}catch (Exception e)
				{
				e.printStackTrace();
				}
			}
		if (m_ref != null)
			{
			m_ref.loaded(this);
			}
		}


    /**
     * Compares protocol and host ignoring case, and the port exactly; a null name on either side
     * gives false, so no credentials are sent.
     */
    private static boolean isSameOrigin(HttpConnection cnx, String protocol, String host, int port)
    	{
    	String cnxProtocol = cnx.getProtocol();
    	String cnxHost = cnx.getHost();
    	if (cnxProtocol == null || cnxHost == null || protocol == null || host == null)
    		{
    		return false;
    		}
    	return cnxProtocol.toLowerCase().equals(protocol.toLowerCase())
    		&& cnxHost.toLowerCase().equals(host.toLowerCase())
    		&& cnx.getPort() == port;
    	}

    /* base64 conversion */
    
    
   
    final static char[] charTab = 
       "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
       
    public static String encode64(byte[] data)
       {
        return encode64( data, 0, data.length, null ).toString();
       }
       
    public static String encode64(String str)
    	{
    	// The bytes come from the platform's default character encoding.
    	return encode64(str.getBytes());
    	}
       
    /** 
     * Encodes <code>len</code> bytes of <code>data</code> in BASE64 
     * starting at <code>start</code>.  The encoded version is appended to 
     * <code>buf</code> which is returned.  If <code>buf</code> is null, a new 
     * buffer is allocated to hold the new bytes.  This method is useful 
     * when processing several data areas which have to be encoded in a 
     * row. */ 
	public static StringBuffer encode64(byte[] data, int start, int len, StringBuffer buf) {
		if (buf == null) {
			buf = new StringBuffer(data.length * 3 / 2);
		}
		// Each full 3-byte group becomes four characters: "Man" is the 24-bit value 0x4D616E,
		// split into 6-bit indices 19, 22, 5, 46, giving "TWFu"; end is the last index where a
		// full group can start.
		int end = start + len - 3;
		int i = start;
		while (i <= end) {
			int d = ((data[i] & 0x0ff) << 16)
					| ((data[i + 1] & 0x0ff) << 8)
					| (data[i + 2] & 0x0ff);

			buf.append(charTab[(d >> 18) & 63]);
			buf.append(charTab[(d >> 12) & 63]);
			buf.append(charTab[(d >> 6) & 63]);
			buf.append(charTab[d & 63]);

			i += 3;
		}
		// Two leftover bytes give three characters plus "=", one leftover byte gives two plus
		// "=="; for example "Ma" ends in "TWE=". With len 0 nothing is appended.
		if (i == start + len - 2) {
			int d = ((data[i] & 0x0ff) << 16)
					| ((data[i + 1] & 255) << 8);

			buf.append(charTab[(d >> 18) & 63]);
			buf.append(charTab[(d >> 12) & 63]);
			buf.append(charTab[(d >> 6) & 63]);
			buf.append("=");
		} else if (i == start + len - 1) {
			int d = (data[i] & 0x0ff) << 16;

			buf.append(charTab[(d >> 18) & 63]);
			buf.append(charTab[(d >> 12) & 63]);
			buf.append("==");
		}

		return buf;
	}
}
