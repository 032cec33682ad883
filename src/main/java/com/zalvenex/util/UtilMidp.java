/*
 * Static helpers shared by a MIDP application. checkMIDP() probes optional APIs and stores the
 * MIDlet and Display that MsgBox(), showException() and platformRequest() use, so it has to run
 * before them. addInfo() logs to the console, to debugInfo and to os when that is set, and
 * URLFetcher calls it for each request. loadImage() fetches through URLFetcher.open and decodes
 * with ImagecreateImage(), whose fallback mode is kept in a static flag for all later images. The
 * rest are string helpers for splitting, URL encoding, entity decoding, tag stripping and query
 * parsing, plus nearest-neighbour image scaling.
 */
package com.zalvenex.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class UtilMidp
	{
	
	public static String urlServices = "";
	
	/**
	 * Once ImagecreateImage sets this after a stream decode fails, every later image is first read
	 * fully into a byte array.
	 */
	public static boolean m_useOldFormImage = false;
	public static boolean DEBUG = false;
	public static boolean isMIDP2 = true;
	public static boolean isCLDC11 = true;
	
	/**
	 * Every addInfo message is appended here with no separator and nothing removes it, so it grows
	 * for the life of the application.
	 */
	public static StringBuffer debugInfo = new StringBuffer();
	
	public static boolean m_locationAware = false;
	public static boolean m_bluetoothEnabled = false;
	public static boolean m_obexEnabled = false;
	
	public static boolean m_isFileAPIEnabled = false;
	
	
	public static Display m_display;
	public static Font m_smallFont;
	/**
	 * When non-null, addInfo also writes each message followed by a newline to this stream.
	 */
	static OutputStream os = null;	
	public static MIDlet m_midlet;
	
	public static void setDebug(boolean mode)
		{
		DEBUG = mode;
		}
	
	/**
	 * Catches Throwable, so both a missing class and a failure to link it count as unavailable.
	 */
	public static boolean checkAvail(String inClassName)
		{
		boolean res = false;
		try
			{
			Class.forName(inClassName);
			res = true;
			}catch (Throwable ex)
			{
			}
		return res;
		}
	
	public static boolean checkProp(String inPropName)
		{
		boolean res = false;
		if (System.getProperty(inPropName) != null)
			{
			res = true;
			}
		return res;
		}
		
	static Display getDisplay() 
		{
		return m_display;
		}
	
	/**
	 * If an Alert is already showing, the new message is dropped; otherwise the alert returns to
	 * the screen that was current. Needs m_display, set by checkMIDP.
	 */
	public static void MsgBox(String name, String text, AlertType type, int time)
		{
		Alert a = new Alert(name, text, null, type); 
			a.setTimeout(time);
			if (!(m_display.getCurrent() instanceof Alert))
		{
				m_display.setCurrent(a, m_display.getCurrent());
		}
 	}
	
	/**
	 * The presence of GameCanvas is taken as the MIDP 2 test, and that result is returned; the
	 * Font and Display stored here are used by the other helpers.
	 */
	public static boolean checkMIDP(MIDlet inMidlet)
		{
		m_midlet = inMidlet;
		m_display =  Display.getDisplay(m_midlet);
		
		m_locationAware = checkProp("microedition.location.version");
		System.out.println("JSR179 availibility:"+m_locationAware);
		
		m_bluetoothEnabled = checkAvail("javax.bluetooth.LocalDevice");
		
		m_obexEnabled = checkAvail("javax.obex.ServerRequestHandler");
	
		m_isFileAPIEnabled = checkAvail("javax.microedition.io.file.FileConnection");
		
		
		System.out.println("JSR075 availibility:"+m_isFileAPIEnabled);
		
		// is GameCanvas available ?
		isMIDP2 = checkAvail("javax.microedition.lcdui.game.GameCanvas");
		
		m_smallFont = Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL);
		return isMIDP2;
		}
		
	public static boolean isRIM()
		{
		return System.getProperty("microedition.platform").startsWith("RIM");
		}
		
	public static void addDebug(String text)
		{
		if (DEBUG)
			{
			addInfo(text);
			}
		}
		
	public static void addInfo(String text)
		{		
		System.out.println(text);
		debugInfo.append(text);
		if (os != null)
			{
			try
				{
				os.write((text+"\n").getBytes());
				}catch (IOException ex)
				{
				ex.printStackTrace();
				}
			}			
		}


	/**
	 * In stream mode an IOException sets the fallback flag and returns null for this image, so
	 * only later calls use the byte-array path; in byte mode a failure also returns null after
	 * printing how many bytes were read.
	 */
	public static Image ImagecreateImage(InputStream is)
		{
		Image ima = null;
		byte[] b = null;
		if (m_useOldFormImage)
			{			
			ByteArrayOutputStream bo = new ByteArrayOutputStream();							
			try
				{
				int c;
				while ((c = is.read()) != -1)
					{
					bo.write(c);
					}							
				b=bo.toByteArray();
				ima = Image.createImage(b,0,b.length);
				return ima;
				}catch (Exception e)
				{				
				e.printStackTrace();
				System.out.println("CA MERDE... length:"+bo.size());
				}							
			}else
			{
			try
				{
				ima = Image.createImage(is);				
				}catch (IOException e)
				{
					m_useOldFormImage = true;
					System.out.println("GOT AN EXCEPTION DURING createImage with Stream, falling back to old mode");
				}				
			}
		return ima;
		}
	
	
	
	static Image loadImage(String inUrl,String documentBase)
		{
		Image res = null;
		try
			{
			InputStream is = null;
			HttpConnection cnx = null;
			int nbredirects = 0;
			int status = -1;
			// Follows redirects like URLFetcher, up to nine, but uses Location exactly as given,
			// with no handling of a path-only value and no credentials.
			while (nbredirects ++ < 10)
				{		
				cnx = URLFetcher.open(inUrl);
				cnx.setRequestMethod("GET");
				
				status = cnx.getResponseCode();
			
				// redirect
				if (((status == cnx.HTTP_TEMP_REDIRECT) ||
          			(status == cnx.HTTP_MOVED_TEMP) ||
          			(status == cnx.HTTP_MOVED_PERM)
			       ) && cnx.getHeaderField("Location") != null)
          			{
          			inUrl = cnx.getHeaderField("Location");
          			cnx.close();	
          			}else
          			{				
					break;
          			}
				}			
				
			// Any final status other than 200, including a redirect left after the limit, returns
			// null without reading a body.
			if (status == HttpConnection.HTTP_OK)
				{
				is = cnx.openInputStream();
				res = ImagecreateImage(is);
				is.close();
				}
			cnx.close();
			return res;
			}catch (Exception e)
			{
			showException(e);
			}
		return res;
		}
	
	public static void setIndicator(Alert a,Gauge g)
		{
		// no indicator on BlackBerry (RIM) devices
		if (!isRIM())
			{
			a.setIndicator(g);
			}
		}
		
	public static void updateGauge(Gauge inGauge)
		{
		// On a Gauge of indefinite range this value advances the incremental-updating animation by
		// one step.
		inGauge.setValue(Gauge.INCREMENTAL_UPDATING);
		}
	
	static void notSupported(String inWhat)
		{
		System.out.println("MIDP1.0: "+inWhat+" is not supported...");
		}
	
	public static String[] explode(String theString)
		{
		return explode(theString, '!');
		}

	/**
	 * Splits on every separator and keeps empty pieces: "a!!b" gives "a", "", "b", "a!" gives "a",
	 * "", and "" gives one empty string.
	 */
	public static String[] explode(String theString, char separator) {
		Vector v = new Vector();
		int current = 0;
		do {
			int next = theString.indexOf(separator, current);

			String sub = "";
			if (next != -1) {
				sub = theString.substring(current, next);
			}
			else {
				sub = theString.substring(current);
			}

			if (DEBUG)
				System.out.println("----------Explode:" + sub);
			
			// When no separator is left, next is -1, so current becomes 0 and the loop ends after
			// adding the last piece.
			current = next + 1;
			v.addElement(sub);
		} while (current != 0);

		String[] exp = new String[v.size()];
		for (int i = 0; i < exp.length; i++)
			exp[i] = (String) v.elementAt(i);

		return exp;
	}

	/**
	 * Puts currentSel first, then each of the first five choices that differs from it, all joined
	 * with '!': choices "x","y","z" with "y" selected give "y!x!z". The limit counts the skipped
	 * entry too.
	 */
	public static String implode(ChoiceGroup cg, String currentSel) {
		String res = currentSel;
		for (int i = 0; i < cg.size() && i < 5; i++) {
			String cur = cg.getString(i);
			if (!cur.equals(currentSel)) {
				res += "!" + cur;
			}
		}
		return res;
	}		

	public static void showException(Exception e)
		{
		e.printStackTrace();
		MsgBox("ERROR", e.toString(),AlertType.ALARM,Alert.FOREVER);
		}
			
	public static boolean platformRequest(String url) throws ConnectionNotFoundException
		{
		return m_midlet.platformRequest(url);
		}
			
	public static Image getThumbnail(Graphics g,int inx,int iny,Image inIma,int width)
		{
		return getThumbnail(g,inx,iny,inIma,width,false);
		}		
	
	/**
	 * Height keeps the aspect ratio: a 200x100 image at width 50 gets height 25, and row i, column
	 * j read source row 4i, column 4j. With g null it draws into a new image and returns it;
	 * otherwise it draws at inx, iny on g and returns null.
	 */
	public static Image getThumbnail(Graphics g,int inx,int iny,Image inIma,int width, boolean processAlpha)
		{
		int imaWidthS = inIma.getWidth();
		int imaHeightS = inIma.getHeight();
		int height = (width * inIma.getHeight()) / inIma.getWidth();
		Image res = null;
		
		if (g == null)
			{
			res = Image.createImage(width,height);
			g = res.getGraphics();
			inx = 0;
			iny = 0;
			}
				
		int datas[] = new int[imaWidthS]; 
		int datad[] = new int[width]; 
		
		int array[] = new int[width];
		
		for (int j = 0 ; j < width ; j++)
			{
			// Precomputed source column for each target column, so each row only copies pixels.
			array[j] = (j * imaWidthS / width);
			}
		int line;
		int curLine = -1;
		for (int i = 0 ; i < height ; i++)
			{
			line = ((i * imaHeightS / height));			
			// A source row is fetched only when it changes; when enlarging, the same row is drawn
			// several times.
			if (line != curLine)
				{
				inIma.getRGB(datas, 0, imaWidthS, 0, line, imaWidthS, 1);
				curLine = line;				
				for (int j = 0 ; j < width ; j++)
					{
					datad[j] = datas[array[j]];
					}					
				}			
						
			g.drawRGB(datad, 0,width, inx,iny+i,width, 1, processAlpha);		
			}
			return res;
		}
	
	public static String urlEncode(String inUrl)
		{
		StringBuffer res = new StringBuffer();		
		for (int i=0;i<inUrl.length();i++)
			{
			char c = inUrl.charAt(i);
			switch (c)
				{
				case ' ':
				case '&':
				case ':':
				case '?':
				case '@':
				case '(':
				case ')':
				case '%':
				case '+':
				case '#':
				case '=':
					// Integer.toHexString gives lowercase digits with no padding, and every listed
					// character is at least 0x20, so it always gives two digits: ' ' becomes "%20"
					// and '#' becomes "%23".
					res.append("%"+Integer.toHexString(c));
					break;
				// For example 'é' (0xE9) becomes "%c3%a9". ASCII characters not listed above, such
				// as '/', are copied unchanged.
				default:
					// A non-ASCII char is sent as the "%XX" of each of its UTF-8 bytes.
					if (c > 0x7ff)
						res.append("%"+Integer.toHexString(0xe0 | c >> 12)+"%"+Integer.toHexString(0x80 | (c >> 6) & 0x3f)+"%"+Integer.toHexString(0x80 | c & 0x3f));
					else if (c > 0x7f)
						res.append("%"+Integer.toHexString(0xc0 | c >> 6)+"%"+Integer.toHexString(0x80 | c & 0x3f));
					else
						res.append(c);
					break;		
				}
			}
			return res.toString();
		}
	

	public static String toString(float f)
		{
		return Float.toString(f);
		}
		
	public static String toString(double f)
		{
		return Double.toString(f);
		}
		

		
	/**
	 * Replaces only the first occurrence: ("x=%d&y=%d", "%d", 5) gives "x=5&y=%d".
	 */
	public static String strReplace(String inString,String inPattern,int inVal)
		{
		int index = inString.indexOf(inPattern);
		if (index != -1)
			{
			return inString.substring(0,index)+Integer.toString(inVal)+inString.substring(index+inPattern.length());
			}
		return inString;
		}
		
	public static String strReplace(String inString,String inPattern,String inVal)
		{
		int index = inString.indexOf(inPattern);
		if (index != -1)
			{
			return inString.substring(0,index)+inVal+inString.substring(index+inPattern.length());
			}
		return inString;
		}	

	public static String strReplace(String inString,String inPattern,float infloat)
	{
	int index = inString.indexOf(inPattern);
	if (index != -1)
		{
		return inString.substring(0,index)+Float.toString(infloat)+inString.substring(index+inPattern.length());
		}
	return inString;
	}
	
	
		
	/**
	 * Copies the text between entities and replaces each span from '&' to the next ';' with its
	 * character: "a &lt;b&gt;" gives "a <b>".
	 */
	public static String decode_entities(String inString)
		{
		if (inString == null)
			return null;
				
		int pos = inString.indexOf('&');
		if (pos != -1)
			{
			// do the replacement
			int prev = 0;
			StringBuffer res = new StringBuffer();
			do
				{
				pos = inString.indexOf('&',prev);
				if (pos == -1)
					{
					res.append(inString.substring(prev));
					}else
					{
					res.append(inString.substring(prev,pos));
					int semicolon;
					semicolon = inString.indexOf(';',pos);
					if (semicolon == -1)
						{
						// An '&' with no ';' after it makes the whole input come back unchanged,
						// discarding any replacements already made.
						return inString;
						}
					String deb = inString.substring(pos,semicolon);
					String repl = "";
					// The tests are prefix matches, so "&ampx;" also becomes "&", and an unknown
					// entity is removed.
					if (deb.startsWith("&#39"))
						{
						repl = "'";
						}if (deb.startsWith("&amp"))
						{
						repl = "&";
						}if (deb.startsWith("&lt"))
						{
						repl = "<";
						}if (deb.startsWith("&quot"))
						{
						repl = "\"";
						}if (deb.startsWith("&gt"))
						{
						repl = ">";
						}
					if (deb.startsWith("&hellip"))
						{
						repl = "...";
						}
					res.append(repl);
					prev = semicolon+1;
					}				
				}while (pos != -1);
			
			return res.toString();
			}
		return inString;
		}
		
	/**
	 * Drops everything from each '<' to the next '>', then decodes entities: "<b>Hi</b> &amp; bye"
	 * gives "Hi & bye". An unclosed '<' drops the rest of the text.
	 */
	public static String checkString(String inDesc)
		{
		if (inDesc == null)
			return null;
		
		StringBuffer res = new StringBuffer();		
		if (inDesc.indexOf('<') == -1)
			{
			return decode_entities(inDesc);
			}
		boolean readIt = true;
		char c;
		for (int i=0;i<inDesc.length();i++)
			{
			c = inDesc.charAt(i);
			if (c == '<')
				{
				readIt = false;
				}else if (c == '>')
				{
				readIt = true;
				}else if (readIt)
				{
				res.append(c);
				}			
			}
		return decode_entities(res.toString());
		}
		
	/**
	 * Returns the double-quoted src value after the first "<img", or null when there is none.
	 */
	public static String getImgUrl(String inDesc)
		{
		String res = null;
		if (inDesc == null)
			return null;
			
		int pos = inDesc.indexOf("<img");
		if (pos != -1)
			{
			pos = inDesc.indexOf("src=\"",pos);
			if (pos != -1)
				{
				pos += "src=\"".length();
				int endPos = inDesc.indexOf("\"",pos+1);
				if (endPos != -1)
					{
					res = inDesc.substring(pos,endPos);
					System.out.println("Found:"+res);
					}
				}			
			
			}
		return res;
		}
		
	/**
	 * "p?a=1&b" gives a=1 and b empty. Values are entity-decoded with decode_entities, not
	 * percent-decoded.
	 */
	public static Hashtable getUrlParams(String request)
		{
		Hashtable res = new Hashtable();
		int deb = request.indexOf('?');
		if (deb != -1)
			{
			String values[] = UtilMidp.explode(request.substring(deb+1),'&');
			String tmp [];
			
			for (int i = 0;i<values.length;i++)
				{
				// A value containing '=' keeps only its first part: "a=b=c" stores "b" under a.
				tmp = UtilMidp.explode(values[i],'=');									
				if (tmp.length == 1) tmp = new String[] {tmp[0], ""};
				System.out.println("Addind:"+tmp[0]+" : "+UtilMidp.decode_entities(tmp[1]));
				// A pair with no '=' gets an empty value, and a duplicate key keeps its last value.
				res.put(tmp[0],UtilMidp.decode_entities(tmp[1]));					
				}											
			}		
		return res;
		}
		
	
	
	public static float parseFloat(String inString)
		{
		return Float.parseFloat(inString);
		}
	}
