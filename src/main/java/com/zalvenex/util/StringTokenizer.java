package com.zalvenex.util;

/**
 * Splits on a single delimiter character and trims each token.
 */
public class StringTokenizer
{
    String m_String;
    char m_delim;
    int pos = 0;
    public StringTokenizer(String inString, char inDelim )
    {
        m_String = inString;
        m_delim = inDelim;
        
    }
    
    public String nextToken()
    {
        String res = null;
        int next = -1;
        if ( pos != -1)
        {
            // For "a,b" on ',', the calls return "a", then "b", then null on every later call.
            next = m_String.indexOf(m_delim,pos);
            res = m_String.substring(pos, next == -1 ? m_String.length() : next).trim();
            if ( next != -1)
                next++;
        }
        System.out.println("TOKEN:"+ res+"#");
        pos = next;
        return res;
    }

}
