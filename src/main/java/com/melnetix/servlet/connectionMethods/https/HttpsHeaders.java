package com.melnetix.servlet.connectionMethods.https;

import java.io.IOException;
import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Class to handle multiple HTTPS headers.
 */
public class HttpsHeaders
{
    /**
     * Only slots 0 to numHeaderEntries-1 are in use. Lookups are linear and ignore case.
     */
    private int numHeaderEntries;		// number of HTTP headers
    private HttpsHeader[] headers;		// array of HTTP headers
    private static final int INIT_HEADER_TBL_SIZE = 16;
    private static final int MAX_EMPTY_HEADER_TBL_SIZE = 32;


    /**
     * Constructor
     */
    public HttpsHeaders()
    {
        numHeaderEntries = 0;
        headers = new HttpsHeader[INIT_HEADER_TBL_SIZE];
    }

    /**
     * Method to locate a HTTP header, given header name.
     * @param name	-- name of the HTTP header
     * @return		-- Null if not found; else, the HTTP header than matches the given name
     */
    protected synchronized HttpsHeader get(String name)
    {
        for (int i = 0; i < numHeaderEntries; i++)
        {
            if (headers[i].equals(name)) {return headers[i];}
        }

        return null;
    }

    /**
     * Method to create a new HTTP header
     * @param name	-- HTTP header name
     * @param value	-- HTTP header value
     */
    private void createHeader(String name, String value)
    {
        if (numHeaderEntries == headers.length)
        {
            // The capacity doubles when full: 16, 32, 64 and so on.
            HttpsHeader[] newHeaders = new HttpsHeader[headers.length * 2];

            System.arraycopy(headers, 0, newHeaders, 0, headers.length);
            headers = newHeaders;
        }

        headers[numHeaderEntries++] = new HttpsHeader(name, value);
    }

    /**
     * Add a new multi-valued header entry to this collection of headers.
     * @param name	-- HTTP header name
     * @param value	-- HTTP header value
     */
    protected synchronized void add(String name, String value)
    {
        HttpsHeader hdr = get(name);

        if (hdr == null)
        {
            createHeader(name, value);
        }
        else
        {
            hdr.addValue(value);
        }
    }

    /**
     * Drops the header of that name, if there is one.
     */
    protected synchronized void remove(String name)
    {
        for (int i = 0; i < numHeaderEntries; i++)
        {
            if (headers[i].equals(name))
            {
                System.arraycopy(headers, i + 1, headers, i, --numHeaderEntries - i);
                headers[numHeaderEntries] = null;
                return;
            }
        }
    }

    /**
     * Add a new single-valued header entry to this collection of headers.
     * @param name	-- HTTP header name
     * @param value	-- HTTP header value
     */
    protected synchronized void set(String name, String value)
    {
        HttpsHeader hdr = get(name);

        if (hdr == null)
        {
            createHeader(name, value);
        }
        else
        {
            hdr.setValue(value);
        }
    }

    /**
     * Method to check if a HTTP header exists.
     * @param name	-- HTTP header name
     * @return 		-- true if this header exists
     */
    protected boolean exists(String name)
    {
        return (get(name) != null) ? true : false;
    }

    /**
     * Return the value of a single-valued HTTP header
     * @param name	-- HTTP header name
     * @return 		-- null if header not found; otherwise the header's (first) value
     */
    protected String getValue(String name)
    {
        HttpsHeader hdr = get(name);
        return (hdr == null) ? null : hdr.getValue();
    }

    /**
     * Return the values for a HTTP header
     * @param name	-- HTTP header name
     * @return 		-- null if header not found
     */
    // returns all values of a multi-valued header,
    // or an array of length 1 for a single-valued header
    public String[] getValues(String name)
    {
        HttpsHeader hdr = get(name);
        return (hdr == null) ? null : hdr.getValues();
    }

    /**
     * Return the value of a single-valued HTTP header as Integer
     * @param name	-- HTTP header name
     * @return 		-- -1 if the header is not found; otherwise the given HTTP header int value
     */
    protected int getInt(String name)
    {
        // Returns -1 only when the header is absent. A present but non-numeric or multi-valued
        // header throws from parseInt.
        HttpsHeader header = get(name);

        return (header == null) ? -1 : header.getInt();
    }

    /**
     * Returns an enumeration of HTTP header names
     */
    public synchronized Enumeration getNames()
    {
        return new HeaderNameEnumeration();
    }

    /**
     * Writes out the header[s] in the given list and not yet written.
     * @param os 			-- output stream
     * @param headerList 	-- array of HTTP headers
     * @exception IOException	-- if an I/O error occurs
     */
    protected synchronized void write(HttpsOutputStream os, String[] headerList) throws IOException
    {
        HttpsHeader hdr;

        for (int i = 0; i < headerList.length; i++)
        {
            hdr = get(headerList[i]);

            if (hdr == null) continue;

            if (hdr.isWritten()) continue;

            hdr.write(os);
        }
    }

    /**
     * Writes out the HTTP header to the given output stream
     * @param os 	-- output stream to write header to
     * @exception IOException	-- if an I/O error occurs
     */
    protected synchronized void write(HttpsOutputStream os) throws IOException
    {
        for (int i = 0; i < numHeaderEntries; i++)
        {
            if (!headers[i].isWritten())
            {
                headers[i].write(os);
            }
        }
    }

    protected synchronized void clear()
    {
        // A table that grew past 32 slots (64 or more) is replaced by a fresh 16-slot one.
        // Otherwise only the used slots are nulled so the old headers can be collected.
        if (headers.length > MAX_EMPTY_HEADER_TBL_SIZE)
            headers = new HttpsHeader[INIT_HEADER_TBL_SIZE];
        else
            for (int i = 0; i < numHeaderEntries; i++)
                headers[i] = null;

        numHeaderEntries = 0;
    }

    /**
     * Takes a snapshot of the count and a copy of the array when created. Headers added afterwards are
     * not enumerated.
     */
    private class HeaderNameEnumeration implements Enumeration
    {
        private int savedNumHeaderEntries;
        private HttpsHeader[] savedHeaders;
        private int nextIdx;

        HeaderNameEnumeration()
        {
            savedNumHeaderEntries = numHeaderEntries;
            savedHeaders = headers.clone();
            nextIdx = 0;
        }

        public boolean hasMoreElements()
        {
            return (nextIdx < savedNumHeaderEntries);
        }

        public Object nextElement() throws NoSuchElementException
        {
            if (nextIdx >= savedNumHeaderEntries)
            {
                throw new NoSuchElementException("no more HTTP headers");
            }

            return savedHeaders[nextIdx++].getName();
        }
    }

}
