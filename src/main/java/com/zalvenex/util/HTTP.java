package com.zalvenex.util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.HttpConnection;

/**
 * Blocking request helpers. Each returns the status message, then "\r\n", then the body, or
 * exactly "ERROR!" after any IOException.
 */
public class HTTP
{
    public HTTP()
    {
    }

    /**
     * Connect to a URL, using the POST method and the message, and returns the response.
     * 
     * @param requeststring Message to send, in UTF-8 or ASCII.
     * @param url URL to call.
     * @param boundary multipart boundary, or null for none.
     * 
     * @return Response of the call, or "ERROR!" if an error occured.
     */
    public static String sendPostRequest(final String requeststring, final String url, String boundary)
    {
        HttpConnection hc = null;
        DataInputStream dis = null;
        DataOutputStream dos = null;
        StringBuffer messagebuffer = new StringBuffer();

        try
        {
            // Connect to the server
            System.out.println("Sending:" + url);
            hc = URLFetcher.open(url);
            hc.setRequestMethod(HttpConnection.POST);
            if ( boundary != null )
                hc.setRequestProperty("Content-Type","multipart/form-data; boundary="+boundary);
            
            // Uses the platform default encoding. Content-Length is taken from the byte array
            // because it counts bytes, not characters.
            byte[] request_body = requeststring.getBytes();
            hc.setRequestProperty("Content-Length", Integer.toString(request_body.length));
            dos = hc.openDataOutputStream();
            // Writes one byte at a time and logs at bytes 0, 100, 200 and so on.
            for (int i = 0; i < request_body.length; i++)
            {
                dos.writeByte(request_body[i]);
                if ( i % 100 == 0)
                    System.out.println("writing..." + i);
            }
            System.out.println("Writing ok");
            
            // Getting the response message will open the connection,
            // send the request, and read the HTTP response headers.
            // The headers are stored until requested.
            messagebuffer.append(hc.getResponseMessage() + "\r\n");


            // Get the length and process the data
            dis = new DataInputStream(hc.openInputStream());
            int ch;
            // getLength returns -1 when the server sends no length; the body is then read until
            // end of stream. With a length, at most len bytes are read, and an early end of stream
            // just skips the remaining iterations.
            long len = hc.getLength();
            if (len != -1)
            {
                for (int i = 0; i < len; i++)
                {
                    if ((ch = dis.read()) != -1)
                    {
                        // Each byte becomes one char, so multi-byte UTF-8 text in the body is not
                        // decoded into single characters.
                        messagebuffer.append((char)ch);
                    }
                }
            }
            else
            {
                while ((ch = dis.read()) != -1)
                {
                    messagebuffer.append((char)ch);
                }
            }
            dis.close();
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
            // Any partial response is discarded; callers only see "ERROR!".
            messagebuffer = new StringBuffer("ERROR!");
        }
        finally
        {
            // Cleanup runs on every path and ignores close errors. On success dis was already
            // closed above, so it is closed a second time here.
            if (hc != null)
            {
                try
                {
                    hc.close();
                }
                catch (IOException ioe)
                {
                }
            }
            if (dis != null)
            {
                try
                {
                    dis.close();
                }
                catch (IOException ioe)
                {
                }
            }
            if (dos != null)
            {
                try
                {
                    dos.close();
                }
                catch (IOException ioe)
                {
                }
            }
        }

        return messagebuffer.toString();
    }

    /**
     * Connect to a URL, using the GET method, and returns the response.
     * 
     * @param url URL to call.
     * 
     * @return Response of the call, or "ERROR!" if an error occured.
     */
    public static String sendGetRequest(final String url)
    {

        HttpConnection hc = null;
        DataInputStream dis = null;
        DataOutputStream dos = null;
        StringBuffer messagebuffer = new StringBuffer();

        try
        {
            // Connect to the server
            System.out.println(url);
            hc = URLFetcher.open(url);
            hc.setRequestMethod(HttpConnection.GET);

            // Getting the response message will open the connection,
            // send the request, and read the HTTP response headers.
            // The headers are stored until requested.
            messagebuffer.append(hc.getResponseMessage() + "\r\n");


            // Get the length and process the data
            dis = new DataInputStream(hc.openInputStream());
            int ch;
            long len = hc.getLength();
            if (len != -1)
            {
                for (int i = 0; i < len; i++)
                {
                    if ((ch = dis.read()) != -1)
                    {
                        messagebuffer.append((char)ch);
                    }
                }
            }
            else
            {
                while ((ch = dis.read()) != -1)
                {
                    messagebuffer.append((char)ch);
                }
            }
            dis.close();
        }
        catch (IOException ioe)
        {
            // Unlike the POST variant, the exception is dropped without a stack trace.
            messagebuffer = new StringBuffer("ERROR!");
        }
        finally
        {
            if (hc != null)
            {
                try
                {
                    hc.close();
                }
                catch (IOException ioe)
                {
                }
            }
            if (dis != null)
            {
                try
                {
                    dis.close();
                }
                catch (IOException ioe)
                {
                }
            }
            if (dos != null)
            {
                try
                {
                    dos.close();
                }
                catch (IOException ioe)
                {
                }
            }
        }

        // The result is logged in both the success and the error case.
        System.out.println("Result of send:" + messagebuffer.toString());
        // Return result
        return messagebuffer.toString();
    }
}
