/*
 * Adapts one parsed HTTP request from a connection to the servlet request interface and to
 * RequestAdapter. The getters read fields that the inherited processor fills from the request line
 * and headers. Parameters are parsed lazily, on first access, through getParsedParameters.
 * getInputStream and getReader exclude each other within one request. recycle resets all
 * per-request state so the same object can serve another connection, and static helpers convert
 * between file paths and URL paths.
 */
package com.melnetix.servlet.connectionMethods.https;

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

public class HttpsRequest extends HttpsRequestProcessor implements HttpServletRequest,
		RequestAdapter {
	/**
	 * SimpleDateFormat keeps mutable state, so this shared instance is only used inside a
	 * synchronized block in getDateHeader; the pattern matches dates such as "Sun, 06 Nov 1994
	 * 08:49:37 GMT".
	 */
	private static final DateFormat dateParser = new SimpleDateFormat(
			"EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);

	protected Hashtable attributes = new Hashtable();
	private static String fileSeparators; // Support for Windows path mods
	static {
		// On Windows this becomes "\" followed by "/", so both characters count as separators in
		// the path helpers; elsewhere only the platform separator counts.
		if (File.separatorChar == '\\')
			fileSeparators = File.separator + "/";
		else
			fileSeparators = File.separator;
	}

	public Map getParameterMap() {
		return null;
	}

	public void setCharacterEncoding(String charset) {
	}

	public StringBuffer getRequestURL() {
		return null;
	}

	/**
	 * Joins two path pieces with exactly one platform separator: trailing separators of path1 and
	 * both ends of path2 are trimmed, so "a/" and "/b/" give "a" + separator + "b". Leading
	 * separators of path1 are kept. If both pieces are null or only separators, the result is a
	 * lone separator.
	 */
	protected static String mergeFilePathNames(String path1, String path2) {
		StringBuffer path = new StringBuffer();
		path1 = trimTrailingSeparators(path1, fileSeparators);
		path2 = trimTrailingSeparators(trimLeadingSeparators(path2,
				fileSeparators), fileSeparators);
		if (path1 != null) {
			path.append(path1);
			if (path2 != null) {
				path.append(File.separator);
				path.append(path2);
			}
		} else if (path2 != null) {
			path.append(path2);
		} else {
			path.append(File.separator);
		}

		return path.toString();
	}

	/**
	 * Scans the unchanged filePath but writes into urlPath, which is safe because each replacement
	 * keeps the length. On Windows "a\b/c" becomes "a/b/c".
	 */
	protected static String filePathToUrlPath(String filePath) {
		StringBuffer urlPath = new StringBuffer(filePath);
		for (int i = 0; i < fileSeparators.length(); ++i) {
			char nextSeparator = fileSeparators.charAt(i);
			int nextSepIndex = 0;
			while ((nextSepIndex = filePath.indexOf(nextSeparator,
					nextSepIndex)) >= 0) {
				urlPath.setCharAt(nextSepIndex, '/');
				++nextSepIndex;
			}
		}
		return urlPath.toString();
	}

	/**
	 * The reverse of filePathToUrlPath: each '/' becomes File.separatorChar, so "a/b" gives "a\b"
	 * on Windows and stays unchanged elsewhere.
	 */
	protected static String urlPathToFilePath(String urlPath) {
		StringBuffer filePath = new StringBuffer(urlPath);
		int nextSlashIndex = 0;
		while ((nextSlashIndex = urlPath.indexOf('/', nextSlashIndex)) >= 0) {
			filePath.setCharAt(nextSlashIndex, File.separatorChar);
			++nextSlashIndex;
		}
		return filePath.toString();
	}

	protected HttpsRequest() {
	}

	/**
	 * Returns null rather than an empty string when the path is empty or made only of separators,
	 * which mergeFilePathNames relies on to drop that piece.
	 */
	private static String trimLeadingSeparators(String path, String separators) {
		if (path == null)
			return null;
		int first;
		for (first = 0; (first < path.length())
				&& (separators.indexOf(path.charAt(first)) >= 0); ++first)
			/* empty body */;
		if (first >= path.length())
			return null;
		else
			return path.substring(first);
	}

	/**
	 * Walks back from the end; last ends at -1 when every character is a separator, and the method
	 * then returns null; "ab//" gives "ab".
	 */
	private static String trimTrailingSeparators(String path, String separators) {
		if (path == null)
			return null;
		int last;
		for (last = path.length(); (--last >= 0)
				&& (separators.indexOf(path.charAt(last)) >= 0);) {
		}
		if (last < 0)
			return null;
		else
			return path.substring(0, last + 1);
	}

	/*
	 * The following methods are from ServletRequest.
	 */

	public int getContentLength() {
		return headers.getInt("content-length");
	}

	public String getContentType() {
		return headers.getValue("content-type");
	}

	public String getProtocol() {
		return httpVersion;
	}

	public String getScheme() {
		return "https";
	}

	public String getServerName() {
		return serverName;
	}

	public int getServerPort() {
		return serverPort;
	}

	public String getRemoteAddr() {
		// Uses the socket bound by setConnection; recycle sets it to null, so this only works
		// while a connection is attached.
		return socket.getInetAddress().getHostAddress();
	}

	public String getRemoteHost() {
		return socket.getInetAddress().getHostName();
	}

	/**
	 * Resolves the given path through the servlet context.
	 */
	public String getRealPath(String path) {
		return servletContext.getRealPath(path);
	}

	/**
	 * 
	 * @return a ServletInputStream that can be used to read the body
	 *         parameters.
	 * @exception IOException
	 *                on other input or output related errors.
	 * @exception IllegalStateException
	 *                if the getReader method has already been called for this
	 *                request.
	 */
	public ServletInputStream getInputStream() throws IOException {
		// A non-null reader means getReader was called for this request; next() and recycle clear
		// both reader and the flag set below.
		if (reader != null)
			throw new IllegalStateException(
					"getReader() has been called on this request; can't use getInputStream()");
		getInputStreamCalled = true;
		return inputStream;
	}

	public String getParameter(String parameterName) {
		// getParsedParameters always leaves parameters non-null (an empty table at worst) or
		// throws, so the containsKey call below is safe. Values are String arrays, and only the
		// first value is returned.
		if (parameters == null) {
			getParsedParameters();
		}

		if (parameters.containsKey(parameterName)) {
			return ((String[]) parameters.get(parameterName))[0];
		} else {
			return null;
		}
	}

	public String[] getParameterValues(String parameterName) {
		if (parameters == null) {
			getParsedParameters();
		}
		if (parameters.containsKey(parameterName)) {
			return (String[]) parameters.get(parameterName);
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
		return (attributes.get(name));
	}

	/**
	 * Synchronized so concurrent callers share one reader; it is built once over the same
	 * inputStream, using the platform default charset.
	 */
	public synchronized BufferedReader getReader() throws IOException {
		if (getInputStreamCalled)
			throw new IllegalStateException(
					"getInputStream() has been called on this request; can't use getReader()");
		if (reader == null) {
			reader = new BufferedReader(new InputStreamReader(inputStream));
		}
		return reader;
	}

	/*
	 * Methods from HttpServletRequest.
	 */

	public String getCharacterEncoding() {
		return null;
	}

	public Cookie[] getCookies() {
		// Returns a copy of the array so callers cannot replace entries in the stored one;
		// readHeaders ensures it is non-null once a request has been read.
		return cookies.clone();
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
		// The path info is the part of requestUri that follows servletPath's length. For example,
		// "/app/run/x" with servletPath "/app/run" gives "/x". This relies on setServletInfo
		// having been called.
		if (servletPath.length() >= requestUri.length())
			return null;
		else
			return requestUri.substring(servletPath.length());
	}

	/**
	 * Maps the path info to a file-system path through the servlet context, so it needs a context
	 * set by setServletInfo.
	 */
	public String getPathTranslated() {
		String path = getPathInfo();
		if (path == null)
			return null;
		else
			return getRealPath(path);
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
		String date = headers.getValue(name);

		// -1 signals an absent header; an unparsable date is rethrown as IllegalArgumentException.
		if (date == null)
			return -1;

		try {
			synchronized (dateParser) {
				return dateParser.parse(date).getTime();
			}
		} catch (ParseException pe) {
			throw new IllegalArgumentException(pe.getMessage());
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

	// need to be implemented
	public boolean isUserInRole(String role) {
		throw new Error("not implemented");
	}

	public Locale getLocale() {
		throw new Error("not implemented");
	}

	public Principal getUserPrincipal() {
		throw new Error("not implemented");
	}

	public Enumeration getLocales() {
		throw new Error("not implemented");
	}

	public String getContextPath() {
		throw new Error("not implemented");
	}

	public Enumeration getHeaders(String name) {
		throw new Error("not implemented");
	}

	public void removeAttribute(String name) {
		this.attributes.remove(name);
	}

	public boolean isSecure() {
		throw new Error("not implemented");
	}

	public boolean isRequestedSessionIdFromURL() {
		throw new Error("not implemented");
	}

	public HttpSession getSession() {
		throw new Error("not implemented");
	}

	public Enumeration getAttributeNames() {
		return this.attributes.keys();
	}

	/**
	 * Hashtable rejects null values, so a null value removes the attribute instead of being
	 * stored.
	 */
	public void setAttribute(String name, Object value) {
		if (value == null)
			this.attributes.remove(name);
		else
			this.attributes.put(name, value);
	}

	public RequestDispatcher getRequestDispatcher(
			String path) {
		throw new Error("not implemented");
	}

	/*
	 * Methods from RequestAdapter.
	 */

	public void recycle() {
		// Close failures are ignored so the reset always completes. The stream and headers are
		// replaced with fresh objects instead of being cleared, and the servlet context is dropped
		// as well.
		try {
			close();
		} catch (IOException ignored) {
		}
		socket = null;

		inputStream = new HttpsInputStream();
		method = null;
		requestUri = null;
		httpVersion = null;
		queryString = null;
		servletPath = null;
		serverName = null;
		serverPort = 0;
		remoteUser = null;
		authType = null;
		headers = new HttpsHeaders();
		cookies = null;
		parameters = null;

		servletContext = null;

		getInputStreamCalled = false;
		reader = null;
		keepAlive = false;
	}

	public HttpsHeaders getHeaders() {
		return headers;
	}

	public MimeHeaders getMimeHeaders() {
		return HeaderConverter.toMimeHeaders(headers);
	}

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
	 * Reads the same stream that getInputStream returns, but without the stream-or-reader check.
	 */
	public int doRead() throws IOException {
		return inputStream.read();
	}

	public int doRead(byte[] buf, int offset, int length) throws IOException {
		return inputStream.read(buf, offset, length);
	}

}
