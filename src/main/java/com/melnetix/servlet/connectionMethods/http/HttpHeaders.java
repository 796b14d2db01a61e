/*
 * Keeps a request's or response's headers as a growable array of HttpHeader entries, one per
 * distinct name, in first-added order. Every lookup is a linear scan in get, which add, set,
 * remove and the value readers go through; add appends a value to an existing entry while set
 * replaces it. The write overloads skip entries whose isWritten() is true.
 */
package com.melnetix.servlet.connectionMethods.http;

import java.io.IOException;
import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Utility class for use by {@link
 * com.melnetix.servlet.connectionMethods.http.HttpRequest} and
 * {@link com.melnetix.servlet.connectionMethods.http.HttpResponse} for
 * storage of the HTTP header information they carry around.
 */

public class HttpHeaders {

  /**
   * Starting capacity; createHeader doubles it when full, so 16 becomes 32, then 64.
   */
  private static final int INIT_HEADER_TBL_SIZE = 16;

  /**
   * clear keeps a table of up to 32 slots and replaces a larger one with a fresh 16-slot table.
   */
  private static final int MAX_EMPTY_HEADER_TBL_SIZE = 32;

  /**
   * Count of used slots; entries sit contiguously in headers[0..numHeaderEntries-1] and the slots
   * after them are null.
   */
  private int numHeaderEntries = 0;

  private HttpHeader[] headers = new HttpHeader[INIT_HEADER_TBL_SIZE];


  // Enumeration returned by getNames()

  private class HeaderNameEnumeration implements Enumeration {

    /**
     * Count and array are captured when the enumeration is created, so it lists only the names
     * present at that moment. The array is copied, so later changes to the table leave this
     * snapshot alone.
     */
    private int savedNumHeaderEntries = numHeaderEntries;

    private HttpHeader[] savedHeaders = headers.clone();

    private int nextIdx = 0;


    public boolean hasMoreElements() {
      return (nextIdx < savedNumHeaderEntries);
    }

    public Object nextElement()
      throws NoSuchElementException
    {
      if (nextIdx >= savedNumHeaderEntries) {
        throw new NoSuchElementException("no more HTTP headers");
      }
      return savedHeaders[nextIdx++].getName();
    }

  }


  /**
   * Returns the first entry whose equals accepts the name string, or null. add and set create an
   * entry only when this finds none, so a name has at most one entry.
   */
  protected synchronized HttpHeader get(String name) {
    for (int i = 0; i < numHeaderEntries; i++) {
      if (headers[i].equals(name)) {
        return headers[i];
      }
    }

    return null;
  }


  private void createHeader(String name, String value) {
    // Called only from the synchronized add and set. A full array doubles: the 17th header grows
    // 16 slots to 32 before it is stored.
    if (numHeaderEntries == headers.length) {
      HttpHeader[] newHeaders = new HttpHeader[headers.length * 2];
      System.arraycopy(headers, 0, newHeaders, 0, headers.length);
      headers = newHeaders;
    }
    headers[numHeaderEntries++] = new HttpHeader(name, value);
  }


  protected synchronized void add(String name, String value) {
    HttpHeader header = get(name);
    if (header == null) {
      createHeader(name, value);
    } else {
      header.addValue(value);
    }
  }


  protected synchronized void set(String name, String value) {
    HttpHeader header = get(name);
    if (header == null) {
      createHeader(name, value);
    } else {
      header.setValue(value);
    }
  }


  /**
   * Drops the header of that name, if there is one.
   */
  protected synchronized void remove(String name) {
    for (int i = 0; i < numHeaderEntries; i++) {
      if (headers[i].equals(name)) {
        // Shifts later entries down one slot: with 5 entries and a match at i=1, the count drops
        // to 4 and slots 2..4 move to 1..3, then the vacated slot 4 is nulled.
        System.arraycopy(headers, i + 1, headers, i, --numHeaderEntries - i);
        headers[numHeaderEntries] = null;
        return;
      }
    }
  }


  protected boolean exists(String name) {
    return get(name) != null;
  }


  protected String getValue(String name) {
    HttpHeader header = get(name);
    if (header == null) {
      return null;
    }
    return header.getValue();
  }


  public String[] getValues(String name) {
    HttpHeader header = get(name);
    if (header == null) {
      return null;
    }
    return header.getValues();
  }


  /**
   * Returns -1 when the header is absent.
   */
  protected int getInt(String name) {
    HttpHeader header = get(name);
    if (header == null) {
      return -1;
    }
    return header.getInt();
  }


  public synchronized Enumeration getNames() {
    return new HeaderNameEnumeration();
  }


  protected synchronized void write(HttpOutputStream outputStream,
                                    String[] names)
    throws IOException
  {
    // Writes the found headers in the order of names, not table order; names with no entry are
    // skipped.
    for (int i = 0; i < names.length; i++) {
      HttpHeader header = get(names[i]);
      if ((header != null) && !header.isWritten()) {
        header.write(outputStream);
      }
    }
  }


  protected synchronized void write(HttpOutputStream outputStream)
    throws IOException
  {
    for (int i = 0; i < numHeaderEntries; i++) {
      if (!headers[i].isWritten()) {
        headers[i].write(outputStream);
      }
    }
  }


  protected synchronized void write(StringBuffer buffer) {
    for (int i = 0; i < numHeaderEntries; i++) {
      if (!headers[i].isWritten()) {
        headers[i].write(buffer);
      }
    }
  }

	
  protected synchronized void clear() {
    // A table grown past 32 slots (64 or more) is replaced by a fresh 16-slot one. A smaller table
    // is kept, and only its used slots are nulled.
    if (headers.length > MAX_EMPTY_HEADER_TBL_SIZE) {
      headers = new HttpHeader[INIT_HEADER_TBL_SIZE];
    } else {
      for (int i = 0; i < numHeaderEntries; i++) {
        headers[i] = null;
      }
    }
    numHeaderEntries = 0;
  }

}
