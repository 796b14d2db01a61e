package com.melnetix.servlet.connectionMethods.https;

import java.io.IOException;

/**
 * Class to handle HTTPS headers.
 */
class HttpsHeader
{
    private String name;      // header name
    private String value;     // header value - single-valued headers
    private String values[];   // header values, multi-valued headers
    private boolean written;  // true if written to output stream

    /**
     * constructor
     * @param n	-- header name
     * @param v	-- header value for single-valued HTTP header
     */
    protected HttpsHeader(String n, String v)
    {
        written = false;
        name = n;
        value = v;
    }

    /**
     * Set value of a single-valued HTTP header
     * @param v	-- header value
     */
    protected synchronized void setValue(String v)
    {
        value = v;
        values = null;
    }

    /**
     * Add a value to a multi-valued HTTP header
     * @param v	-- additional header value
     */
    protected synchronized void addValue(String v)
    {
        String newValues[];

        if (values == null)
        {
            values = new String[2];
            values[0] = value;
        }
        else
        {
            newValues = new String[values.length + 1];
            System.arraycopy(values, 0, newValues, 0, values.length);
            values = newValues;
        }

        values[values.length - 1] = v;
        value = null;
    }

    /**
     * Return this HTTP header's name
     * @return	-- HTTP header name
     */
    protected synchronized String getName()
    {
        return name;
    }

    /**
     * Return this HTTP header's value(s)
     * @return	-- single value for a single-valued HTTP header
     */
    protected synchronized String getValue()
    {
        // value is null only after addValue, and then values[0] holds the first value.
        if (value != null) return value;
        return values[0];
    }

    /**
     * Return an array of values for this HTTP header
     * @return	-- array of values of a HTTP header; for a single-valued HTTP header, this array will contain 1 value
     */
    protected synchronized String[] getValues()
    {
        if (values == null)
        {
            values = new String[1];
            values[0] = value;
        }

        return values;
    }

    /**
     * Return a boolean value indicating if this HTTP header is written to the output stream
     * @return	-- true if this HTTP header is written to output stream
     */
    protected boolean isWritten()
    {
        return written;
    }

    /**
     * Return the value of a HTTP header as Integer; this method supports only single-valued HTTP headers.
     * @return	-- int value of this HTTP header
     */
    protected int getInt()
    {
        return Integer.parseInt(value);
    }

    /**
     * Returns a boolean value indicating equality between this HTTP header's name and the given name.
     * Note: String comparison is case-insensitive.
     * @param n	-- name to be compared with this HTTP header's name
     * @return	-- true, if both are equal
     */
    protected boolean equals(String n)
    {
        return name.equalsIgnoreCase(n);
    }

    /**
     * MEthod to write HTTP header to the given output stream.
     * @param os	-- output stream to write header to
     * @exception IOException	-- if an I/O error occurs
     */
    protected void write(HttpsOutputStream os) throws IOException
    {
        // A multi-valued header is written as one "name: value" line per value, in insertion
        // order.
        if (value != null)
        {
            os.print(name);
            os.print(": ");
            os.println(value);
        }
        else
        {
            for (int i = 0; i < values.length; i++)
            {
                os.print(name);
                os.print(": ");
                os.println(values[i]);
            }
        }

        // The flag lets HttpsHeaders.write skip this header if it is written again later in the
        // same response.
        written = true;
    }

}
