/*
 * Reads HTTP requests one after another from a socket and holds the state of the current request.
 * setConnection binds the socket and records the local host name and port. Each next() advances
 * the stream and parses the request line and headers, collecting cookies from every Cookie header.
 * It also sets the keep-alive flag and clears the auth and reader state. Parameters are parsed
 * only when requested, from the query string or a form-encoded body, while the servlet path,
 * context and auth values come from callers through the setters.
 */
package com.melnetix.servlet.connectionMethods.https;

import com.pelbevia.http.HttpCookieParser;
import com.pelbevia.util.FatalExceptionError;
import com.melnetix.servlet.ServletIOException;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpUtils;

class HttpsRequestProcessor {
	protected Socket socket;
	protected HttpsInputStream inputStream = new HttpsInputStream();

	protected String method;
	protected String requestUri;
	protected String httpVersion;
	protected String queryString;
	protected String servletPath;

	protected String serverName;
	protected int serverPort;

	protected String remoteUser;
	protected String authType;

	protected HttpsHeaders headers = new HttpsHeaders();
	protected Cookie[] cookies;
	protected Hashtable parameters;

	/**
	 * One table shared by every request that has no parameters, so it must never be modified.
	 */
	private static final Hashtable emptyHashTable = new Hashtable();

	protected ServletContext servletContext;

	protected boolean getInputStreamCalled;
	protected BufferedReader reader;

	protected boolean keepAlive;

	protected void setConnection(Socket socket) throws IOException {
		this.socket = socket;
		inputStream.setConnection(socket);

		// The server name comes from the host name of the local address the connection arrived on.
		serverName = this.socket.getLocalAddress().getHostName();
		serverPort = this.socket.getLocalPort();
	}

	public Socket getSocket() {
		return socket;
	}

	/**
	 * Closes the reader first, then the stream beneath it; an IOException is rethrown through
	 * ServletIOException.rethrow.
	 */
	protected void close() throws IOException {
		try {
			if (reader != null)
				reader.close();
			inputStream.close();
		} catch (IOException e) {
			throw ServletIOException.rethrow(e);
		}
	}

	/**
	 * Takes "GET /a/b?x=1 HTTP/1.1" apart into method "GET", requestUri "/a/b", queryString "x=1"
	 * and httpVersion "HTTP/1.1". Tokens after the third are ignored, and a null first line means
	 * the peer sent no further request.
	 */
	private boolean readRequest() throws IOException {
		String firstLine = inputStream.readHeader();
		if (firstLine == null) // end of stream reached - no more requests
								// coming in
			return false; // this socket's job is done

		StringTokenizer st = new StringTokenizer(firstLine);
		if (st.countTokens() < 3)
			throw new ServletIOException(
					"Invalid HTTP request line: \"" + firstLine + "\"");
		// The uppercasing lets parseParameters compare against "GET" and "POST" exactly.
		method = st.nextToken().toUpperCase(); // it
		// better
		// not
		// contain
		// lowercase
		// characters
		String uriAndQuery = st.nextToken();
		httpVersion = st.nextToken();
		int qmark = uriAndQuery.indexOf('?');
		if (qmark >= 0) {
			requestUri = uriAndQuery.substring(0, qmark);
			queryString = uriAndQuery.substring(qmark + 1);
		} else {
			requestUri = uriAndQuery;
			queryString = null;
		}

		return true;
	}

	/**
	 * Appends to any cookies from earlier Cookie headers, so several Cookie headers in one request
	 * accumulate.
	 */
	private void parseCookies(String cookieHeader) {
		Vector cookieList = HttpCookieParser.parseRequestHeader(cookieHeader);
		Cookie[] newCookies;
		if (this.cookies == null) {
			newCookies = new Cookie[cookieList.size()];
			cookieList.copyInto(newCookies);
		} else {
			newCookies = new Cookie[this.cookies.length + cookieList.size()];
			System.arraycopy(this.cookies, 0, newCookies, 0,
					this.cookies.length);
			int cookieIndex = this.cookies.length;
			for (Enumeration e = cookieList.elements(); e.hasMoreElements();) {
				newCookies[cookieIndex++] = (Cookie) e.nextElement();
			}
		}
		this.cookies = newCookies;
	}

	private void parseHeaderLine(String headerLine) throws IOException {
		// Splits at the first colon only, so "Host: a:80" gives name "Host" and value "a:80"; both
		// sides are trimmed.
		int colonIndex = headerLine.indexOf(':');
		if (colonIndex < 0) {
			throw new ServletIOException(
					"Invalid HTTP request header: \"" + headerLine + "\"");
		}
		String headerName = headerLine.substring(0, colonIndex).trim();
		String headerValue = headerLine.substring(colonIndex + 1).trim();
		headers.add(headerName, headerValue);
		if (headerName.equalsIgnoreCase("Cookie"))
			parseCookies(headerValue);
	}

	private void readHeaders() throws IOException {
		String headerLine;
		while ((headerLine = inputStream.readHeader()) != null)
			parseHeaderLine(headerLine);
		// Assure there is always a cookies array
		if (cookies == null)
			cookies = new Cookie[0];
	}

	/**
	 * Form-encoded bodies need a numeric, non-negative Content-Length. Any other content type
	 * falls back to the query string, and the method returns null when there is none.
	 */
	private Hashtable parsePostParameters() throws IOException {
		String contentType;
		if ((contentType = headers.getValue("Content-Type")) == null)
			throw new ServletIOException(
					"Invalid HTTP post request: Content-Type not specified");
		if (contentType.startsWith("application/x-www-form-urlencoded")) {
			int contentLength;
			try {
				contentLength = headers.getInt("content-length");
			} catch (NumberFormatException e) {
				throw new ServletIOException(
						"Invalid HTTP post request: Content-Length invalid");
			}
			if (contentLength < 0) {
				throw new ServletIOException(
						"Invalid HTTP post request: Content-Length not specified");
			}
			return readPostData(contentLength, inputStream);
		} else {
			if (queryString != null)
				return HttpUtils.parseQueryString(queryString);
		}
		return null;
	}

	/**
	 * Reads exactly len bytes, in reads of at most 8192. For example, len 20000 takes at least
	 * three reads (8192, 8192, 3616 if each read is full). Bytes are decoded as ISO-8859-1; end of
	 * stream before len bytes throws "Short Read", and I/O errors become IllegalArgumentException.
	 */
	private static Hashtable readPostData(int len, InputStream in) {
		if (len <= 0)
			return new Hashtable();
		int chunk = Math.min(len, 8192);
		ByteArrayOutputStream body = new ByteArrayOutputStream(chunk);
		byte[] buf = new byte[chunk];
		int remaining = len;
		try {
			while (remaining > 0) {
				int n = in.read(buf, 0, Math.min(remaining, buf.length));
				if (n < 0)
					throw new IllegalArgumentException("Short Read");
				body.write(buf, 0, n);
				remaining -= n;
			}
			return HttpUtils.parseQueryString(body.toString("8859_1"));
		} catch (IOException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	private void parseParameters() throws IOException {
		// Only GET and POST yield parameters; any other method, or no data, ends with the shared
		// empty table.
		if (method.equals("GET")) {
			if (queryString != null)
				parameters = HttpUtils.parseQueryString(queryString);
		} else if (method.equals("POST")) {
			parameters = parsePostParameters();
		}
		if (parameters == null)
			parameters = emptyHashTable;
	}

	/**
	 * Servlet getters cannot throw IOException, so a parse failure surfaces as
	 * FatalExceptionError.
	 */
	protected void getParsedParameters() {
		try {
			parseParameters();
		} catch (IOException e) {
			throw new FatalExceptionError(e);
		}
	}

	protected boolean next() throws IOException {
		// The stream is advanced before the request line is read; per-request state is reset only
		// after a request line exists, so at end of stream the previous values remain.
		inputStream.next();

		if (!readRequest()) // no more requests on this connection
			return false;

		parameters = null;
		cookies = null;
		headers.clear();

		readHeaders();
		String connectionHeader = headers.getValue("Connection");
		// Keep-alive is set only for an exact, case-insensitive "Keep-Alive" value; a missing
		// header or any other value clears it.
		if ((connectionHeader != null)
				&& connectionHeader.equalsIgnoreCase("Keep-Alive"))
			keepAlive = true;
		else
			keepAlive = false;

		remoteUser = null;
		authType = null;

		getInputStreamCalled = false;
		reader = null;

		return true;
	}

	protected void finish() {
	}

	protected void setServletInfo(String servletPath, ServletContext context) {
		this.servletPath = servletPath;
		this.servletContext = context;
	}

	public void setRemoteUser(String remoteUser) {
		this.remoteUser = remoteUser;
	}

	public void setAuthType(String authType) {
		this.authType = authType;
	}

	protected boolean keepAliveRequested() {
		return keepAlive;
	}

}
