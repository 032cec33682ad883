/*
 * Loads UI strings from a UTF-8 resource file for one language, one label per line, where the line
 * number is the label id. The active set is held in the static Current for lookup through getL.
 * setLang builds the set from the file for that language, and the constructor falls back to the
 * English file when that resource is missing.
 */
package com.zalvenex.util;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class Labels
{
    public static Labels Current = null;
    static String lang = "";
    
    public static void setLang(String inLang)
    {
        // Compares references, not contents, so an equal string from another source still reloads
        // the file.
        if ( inLang != lang)
        {
            System.out.println("Setting labels to:" + inLang);
            // For example, "fr" loads /lang/Engine_FR.csv.
            Current = new Labels("/lang/Engine_"+inLang.toUpperCase()+".csv");
            lang = inLang;
        }
    }
            
    Vector labels = new Vector();
    
    /**
     * An out-of-range id returns "Label error:" followed by the id, never null.
     */
    public String get(int id)
    {
        if ( id >= 0 && id < labels.size())
            return (String)labels.elementAt(id);
        return "Label error:" + id;
    }
    
    /**
     * Returns "Init Error" until setLang has set Current.
     */
    public static String getL(int id)
    {
        if ( Current != null)
            return Current.get(id);
        return "Init Error";
    }
    
    public Labels(String name)
    {
        InputStream is = null;
        try
        {
        	is = getClass().getResourceAsStream(name);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            UtilMidp.showException(e);
        }
        // If the English file is also missing, labels stays empty and every get returns a label
        // error.
        if ( is == null )
            is = getClass().getResourceAsStream("/lang/Engine_EN.csv");
        if ( is != null )
            setLabels(is);
    }
    
    public  void setLabels(InputStream is)
    {
        try
        {
            InputStreamReader reader = new InputStreamReader(is,"UTF-8");
            int c = 0;
            StringBuffer buff = new StringBuffer();
            int idx = 0;
            try
            {
                do
                {
                    c = reader.read();
                    // Only a newline stores a label, so text after the final newline is not kept.
                    // A carriage return before a newline stays in the label.
                    if ( c != '\n')
                    {
                        buff.append((char)c);
                    }
                    else
                    {
                        // Growing the vector first keeps setElementAt in range; idx counts lines,
                        // so line n from 0 becomes label n.
                        labels.setSize(idx+1);
                        labels.setElementAt(buff.toString(),idx++);
                        buff.setLength(0);
                    }
                }while (c != -1);
                reader.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                UtilMidp.showException(e);
            }
          
        }
        catch (UnsupportedEncodingException ex1)
        {
            ex1.printStackTrace();
            UtilMidp.showException(ex1);
        }

       
    }
}
