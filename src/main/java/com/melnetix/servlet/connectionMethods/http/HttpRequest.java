/*
 * Presents a parsed HTTP request through the servlet request API, reading method, URI, headers,
 * socket and streams from fields inherited from HttpRequestProcessor. Header getters delegate to
 * the HttpHeaders table. The body is read through HttpInputStream either as a stream or through
 * one reader, but not both, and parameters are parsed on first access. Attributes live in a
 * Hashtable that finish empties, while recycle resets the other request fields for reuse. Static
 * helpers join and convert paths using the platform's separator characters.
 */
package com.melnetix.servlet.connectionMethods.http;

import com.melnetix.servlet.ServletError;
import com.melnetix.servlet.webpipe.HeaderConverter;
import com.melnetix.webpipe.core.RequestAdapter;
import com.melnetix.webpipe.util.MimeHeaders;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.Principal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class HttpRequest
  extends HttpRequestProcessor
  implements HttpServletRequest, RequestAdapter
{
  /**
   * SimpleDateFormat is not thread-safe, so this shared parser is used only inside synchronized
   * (dateParser) in getDateHeader.
   */
  private static final DateFormat dateParser =
    new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);

  protected HttpRequest()
  {
  }

  public StringBuffer getRequestURL()
  {
    return null;
  }

  /**
   * private attributes: handled via get/setAttribute
   */
  protected Hashtable attributes = new Hashtable();

  /**
   * Characters treated as path separators: both '\' and '/' where the platform separator is a
   * backslash, otherwise only the platform separator.
   */
  private static String fileSeparators;

  static {
    if (File.separatorChar == '\\') {
      fileSeparators = new StringBuffer()
        .append(File.separator)
        .append("/")
        .toString();
    } else {
      fileSeparators = File.separator;
    }
  }


  /**
   * Strips separators at the join, and at both ends of pathName2, then puts exactly one
   * File.separator between the parts. On a '/' platform, "/docs/" and "/a/b.html" give
   * "/docs/a/b.html". A null or separator-only side is left out, and if both sides are, the result
   * is a single separator.
   */
  protected static String mergeFilePathNames(String pathName1,
                                             String pathName2)
  {
    StringBuffer mergedFilePathName = new StringBuffer();

    String trimmedPath1 = trimTrailingSeparators(pathName1,
                                                 fileSeparators);

    String trimmedPath2 =
      trimTrailingSeparators(trimLeadingSeparators(pathName2,
                                                   fileSeparators),
                             fileSeparators);

    if (trimmedPath1 != null) {
      mergedFilePathName.append(trimmedPath1);
      if (trimmedPath2 != null) {
        mergedFilePathName.append(File.separator);
        mergedFilePathName.append(trimmedPath2);
      }
    } else if (trimmedPath2 != null) {
      mergedFilePathName.append(trimmedPath2);
    } else {
      mergedFilePathName.append(File.separator);
    }

    return mergedFilePathName.toString();
  }


  /**
   * Replaces every character in fileSeparators with '/'. Indices are found in filePath but set in
   * the copy, which works because both have the same length; on a backslash platform, a\b/c
   * becomes a/b/c.
   */
  protected static String filePathToUrlPath(String filePath) {
    StringBuffer urlPath = new StringBuffer(filePath);
    for (int i = 0; i < fileSeparators.length(); i++) {
      char fileSeparator = fileSeparators.charAt(i);
      int index = 0;
      while ((index = filePath.indexOf(fileSeparator, index)) >= 0) {
        urlPath.setCharAt(index++, '/');
      }
    }
    return urlPath.toString();
  }


  /**
   * Rewrites every '/' as File.separatorChar and leaves all other characters as they are.
   */
  protected static String urlPathToFilePath(String urlPath) {
    StringBuffer filePath = new StringBuffer(urlPath);
    int index = 0;
    while ((index = urlPath.indexOf('/', index)) >= 0) {
      filePath.setCharAt(index++, File.separatorChar);
    }
    return filePath.toString();
  }


  /**
   * Returns what follows the leading separator characters, or null when the input is null, empty
   * or made only of separators.
   */
  private static String
    trimLeadingSeparators(String pathName,
                          String separatorSet)
  {
    if (pathName == null) {
      return null;
    }
    int idx = 0;
    while (idx < pathName.length()) {
      if (separatorSet.indexOf(pathName.charAt(idx)) < 0) {
        break;
      } else {
        idx++;
      }
    }
    if (idx >= pathName.length()) {
      return null;
    }
    return pathName.substring(idx);
  }


  /**
   * Mirror of trimLeadingSeparators for the end of the string: "a//" gives "a", and "//" gives
   * null.
   */
  private static String
    trimTrailingSeparators(String pathName,
                           String separatorSet)
  {
    if (pathName == null) {
      return null;
    }
    int idx = pathName.length() - 1;
    while (idx >= 0) {
      if (separatorSet.indexOf(pathName.charAt(idx)) < 0) {
        break;
      } else {
        idx--;
      }
    }
    if (idx < 0) {
      return null;
    }
    return pathName.substring(0, idx + 1);
  }


  /*
   * Methods called by the servlet to get information
   * on the request.  Some of these or trivially
   * implemented using information stored as fields
   * in the HttpRequestProcessor superclass.
   */


  public int getContentLength() {
    // Returns -1 when no content-length header is present, through HttpHeaders.getInt.
    return headers.getInt("content-length");
  }


  public String getContentType() {
    return headers.getValue("content-type");
  }


  public String getProtocol() {
    return httpVersion;
  }


  public String getScheme() {
    return "http";
  }


  public String getServerName() {
    return serverName;
  }


  public int getServerPort() {
    return serverPort;
  }


  public String getRemoteAddr() {
    return socket.getInetAddress().getHostAddress();
  }


  public String getRemoteHost() {
    // getHostName may trigger a reverse DNS lookup; getRemoteAddr returns the numeric form without
    // one.
    return socket.getInetAddress().getHostName();
  }


  public String getRealPath(String path) {
    return servletContext.getRealPath(path);
  }


  public ServletInputStream getInputStream()
    throws IOException
  {
    // Stream and reader are exclusive. This fails once getReader has built a reader, and
    // getInputStreamCalled makes getReader fail after this call.
    if (reader != null) {
      throw new IllegalStateException
        ("getReader() has been called on this " + 
         "request; can't use getInputStream()");
    }
    getInputStreamCalled = true;
    return inputStream;
  }


  public String getParameter(String name) {
    // Relies on getParsedParameters to fill parameters on first use by any of the three parameter
    // getters. Each name maps to a String[], and only its first value is returned here.
    if (parameters == null) {
      getParsedParameters();
    }
    if (parameters.containsKey(name)) {
      return ((String[]) parameters.get(name))[0];
    } else {
      return null;
    }
  }


  public String[] getParameterValues(String name) {
    if (parameters == null) {
      getParsedParameters();
    }
    if (parameters.containsKey(name)) {
      return (String[]) parameters.get(name);
    } else {
      return null;
    }
  }


  public Enumeration getParameterNames() {
    if (parameters == null) {
      getParsedParameters();
    }
    return parameters.keys();
  }


  public Object getAttribute(String name) {
    return attributes.get(name);
  }


  public synchronized BufferedReader getReader()
    throws IOException
  {
    if (getInputStreamCalled) {
      throw new IllegalStateException
        ("getInputStream() has been called on this " +
         "request; can't use getReader()");
    }
    if (reader == null) {
      // Built once and then reused; an InputStreamReader given no charset decodes with the
      // platform default.
      reader = new BufferedReader(new InputStreamReader(inputStream));
    }
    return reader;
  }

  // for methods getParameterMap(), getCharacterEncoding(),
  // setCharacterEncoding() documented in interface definition
  // (ServletRequest)

  public Map getParameterMap() {
      // not supported
      return null;
  }


  public String getCharacterEncoding() {
      // not supported
      return null;
  }


  public void setCharacterEncoding(String charset) {
      // ignored
  }


  /*
   * Methods only usable by servlets communicating
   * with its clients via the HTTP protocol (and
   * have no relevance for other specializations
   * of Servlet or ServletRequest or ...).
   */

  public Cookie[] getCookies()
        {
    try
        {
      // The clone gives the caller its own array, though the Cookie objects inside are shared.
      // rethrow passes any Throwable on unchanged.
      return cookies.clone();
            } catch (Throwable t) {
          throw rethrow(t);
    }
  }


  public String getMethod() {
    return method;
  }


  public String getRequestURI() {
    return requestUri;
  }


  public String getServletPath() {
    return servletPath;
  }


  public String getPathInfo() {
    // Returns the part of requestUri past servletPath's length. For example, "/app/run/x/y" with
    // servletPath "/app/run" gives "/x/y". servletPath is assumed to be a prefix, since only the
    // lengths are compared.
    if (servletPath.length() >= requestUri.length()) {
      return null;
    }
    return requestUri.substring(servletPath.length());
  }


  public String getPathTranslated() {
    String pathInfo = getPathInfo();
    if (pathInfo == null) {
      return null;
    }
    // Maps the extra path through the servlet context, so this is null whenever getPathInfo is
    // null.
    return getRealPath(pathInfo);
  }


  public String getQueryString() {
    return queryString;
  }


  public String getRemoteUser() {
    return remoteUser;
  }


  public String getAuthType() {
    return authType;
  }


  public String getHeader(String name) {
    return headers.getValue(name);
  }


  public int getIntHeader(String name) {
    return headers.getInt(name);
  }


  public long getDateHeader(String name) {
    // -1 when absent. A value the HTTP date format cannot parse throws
    // IllegalArgumentException.
    String dateString = headers.getValue(name);
    if (dateString == null) {
      return -1;
    }
    try {
      synchronized (dateParser) {
        return dateParser.parse(dateString).getTime();
      }
    } catch (ParseException e) {
      throw new IllegalArgumentException(e.getMessage());
    }
  }


  public Enumeration getHeaderNames() {
    return headers.getNames();
  }


  public HttpSession getSession(boolean create) {
    throw new ServletError("Servlet sessions are not yet implemented");
  }


  public String getRequestedSessionId() {
    throw new ServletError("Servlet sessions are not yet implemented");
  }


  public boolean isRequestedSessionIdValid() {
    throw new ServletError("Servlet sessions are not yet implemented");
  }


  public boolean isRequestedSessionIdFromCookie() {
    throw new ServletError("Servlet sessions are not yet implemented");
  }


  public boolean isRequestedSessionIdFromUrl() {
    throw new ServletError("Servlet sessions are not yet implemented");
  }


    public boolean isUserInRole(String role) { throw new Error("not implemented"); } 
    public Locale getLocale() { throw new Error("not implemented"); }
    public Principal getUserPrincipal() { throw new Error("not implemented"); }
    public Enumeration getLocales() { throw new Error("not implemented"); }
    public String getContextPath() { throw new Error("not implemented"); }
    public Enumeration getHeaders(String name) { throw new Error("not implemented"); }
    public void removeAttribute(String name) {
      attributes.remove(name);
    }
    public boolean isSecure() { throw new Error("not implemented"); }
    public boolean isRequestedSessionIdFromURL() { throw new Error("not implemented"); }
    public HttpSession getSession() { throw new Error("not implemented"); }
    public Enumeration getAttributeNames() {
      return attributes.keys();
    }
    public void setAttribute(String key, Object value) {
      // Hashtable rejects null values, so a null value means removal.
      if (value == null) {
        attributes.remove(key);
      } else {
        attributes.put(key, value);
      }
    }
    public RequestDispatcher getRequestDispatcher(String path) { throw new Error("not implemented"); } 
 
    /** clear the request attributes
     */
    protected void finish() {
      // recycle leaves attributes alone, so only this call empties them.
      attributes.clear();
    }

    protected long getByteCount() {
      // Bytes read through the current input stream since its last next(); header lines read with
      // readHeader count too.
      return inputStream.getByteCount();
    }

  //-------------------------------------------------------------

  // The following methods used by WebPipe

  public void recycle() {
    // Errors from close are ignored so the reset always runs. The input stream and header table
    // are replaced rather than cleared, so a table handed out earlier by getHeaders keeps the old
    // data.
    try { close(); } catch (IOException ioe) { }
    socket = null;
    inputStream = new HttpInputStream();
    method = null;
    requestUri = null;
    httpVersion = null;
    queryString = null;
    servletPath = null;
    serverName = null;
    serverPort = 0;
    remoteUser = null;
    authType = null;
    headers = new HttpHeaders();
    cookies = null;
    parameters = null;
    servletContext = null;
    getInputStreamCalled = false;
    reader = null;
    keepAlive = false;
  }

  public HttpHeaders getHeaders() {
    return headers;
  }

  public MimeHeaders getMimeHeaders() {
    // A new MimeHeaders is built from the table on every call.
    return HeaderConverter.toMimeHeaders(headers);
  }

  /*
   * Methods used by "protocol sensitive" "plumbing".
   */
  public String[] getCookieHeaders() {
throw new Error("not implemented");
  }


  public String getServletPrefix() {
throw new Error("not implemented");
  }


  public String getServletName() {
throw new Error("not implemented");
  }


  /**
   * Both doRead forms delegate to inputStream, so they add to its byte count.
   */
  public int doRead() throws IOException { return inputStream.read(); }


  public int doRead(byte[] bb, int off, int len) throws IOException {
    return inputStream.read(bb, off, len);
  }

  /**
   * The cast to T is erased at runtime, letting a checked exception propagate without a throws
   * clause. The RuntimeException return type lets callers write throw rethrow(t), so the compiler
   * sees that path end.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
    throw (T) x;
  }
}
