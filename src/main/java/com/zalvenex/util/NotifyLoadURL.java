/*
 * Declares callbacks for URL loading: raw stream, each line read, completion, and error code.
 */
package com.zalvenex.util;

import java.io.InputStream;

import javax.microedition.io.HttpConnection;

public interface NotifyLoadURL
{
    public boolean inputStream(InputStream is, HttpConnection cnx);
    public void loaded(URLFetcher t );
    public boolean lineRead(URLFetcher t,String line);
    public void error(int rc);

}
