package com.melnetix.servlet.connectionMethods.http;

import com.pelbevia.http.HttpCookieParser;
import com.pelbevia.util.FatalExceptionError;
import com.melnetix.servlet.ServletIOException;
import com.melnetix.webpipe.core.RequestUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpUtils;

/* HttpRequestProcessor implements and process the request */
class HttpRequestProcessor {

    /**
     * Socket associated with this request processor
     */
    protected Socket socket;

    /**
     * HTTP input stream for reading headers and POST request parameters
     */
    protected HttpInputStream inputStream = new HttpInputStream();

    /**
     * Request method (Post, Get, Head)
     */
    protected String method;

    /**
     * Request Uniform Resource Identifier; e.g. /servlet/Test
     */
    protected String requestUri;

    /**
     * HTTP version (1.0 or 1.1)
     */
    protected String httpVersion;

    /**
     * Request query string - can be null
     */
    protected String queryString;

    /**
     * Request servlet path
     *
     * @see #setServletInfo
     */
    protected String servletPath;

    /**
     * Server hostname for this request
     */
    protected String serverName;

    /**
     * Server port for this request
     */
    protected int serverPort;

    /**
     * HTTP request remote user
     *
     * @see #setRemoteUser
     */
    protected String remoteUser;

    /**
     * HTTP request authorization type
     *
     * @see #setAuthType
     */
    protected String authType;

    /**
     * Table of HTTP Headers for this HTTP request
     */
    protected HttpHeaders headers = new HttpHeaders();

    /**
     * Array of Cookie objects for this request; never null once the
     * headers have been read.
     */
    protected Cookie[] cookies;

    /**
     * Hashtable of parameters for this HTTP request. It is reset for each
     * new request and filled by getParsedParameters().
     */
    protected Hashtable parameters;

	/* empty hash table for when we have
    no parameters */

    private static final Hashtable emptyHashTable = new Hashtable();

    /**
     * Context that this request is servicing
     */
    protected ServletContext servletContext;

    /**
     * Has the getInputStream() method
     * been called for this request?
     */
    protected boolean getInputStreamCalled;

    /**
     * BufferedReader for this HTTP request - only created when getReader()
     * called.
     */
    protected BufferedReader reader;

    /**
     * Was this request a Keep-Alive request when parsed?
     */
    protected boolean keepAlive;

    /**
     * Associate this request pipeline with it's socket
     *
     * @param socket binds this request pipeline to this socket
     */
    protected void setConnection(Socket socket) throws IOException {
        this.socket = socket;

		/* pass the socket down to the input stream used
		   for reading the headers and the POST body */

        this.inputStream.setConnection(this.socket);

        // Cache the server port number

        serverPort = this.socket.getLocalPort();
    }//end setConnection

    public Socket getSocket() {
        return socket;
    }

    /**
     * Close current request processor
     * Tidy up by closing the request input stream if it has been opened
     */
    protected void close() throws IOException {
        try {
            if (reader != null) {
                reader.close();
            }

            inputStream.close();
        } catch (IOException e) {
            throw ServletIOException.rethrow(e);
        }
    }//end close

    /**
     * Parse HTTP request message from request input stream and assign its
     * various elements to local fields
     */
    private boolean readRequest() throws IOException {
	/* parse the request line e.g. GET /servlet/test HTTP/1.0 */
        String line = inputStream.readHeader();
        if (line == null) {
            return false;
        }

        // Break out the request line into its fields

        StringTokenizer st = new StringTokenizer(line);
        if (st.countTokens() < 3) {
            throw new ServletIOException("Invalid HTTP request line: "
                                             + "\"" + line + "\"");
        }

        method = st.nextToken().toUpperCase();

        String uri = st.nextToken();

        httpVersion = st.nextToken();
	
	/* parse the request URI and get the query string fields */

        int question = uri.indexOf('?');
        if (question >= 0) {
            requestUri = translateHanzi(uri.substring(0, question));
            queryString = uri.substring(question+1);
        } else { // No query string
            requestUri = translateHanzi(uri);
            queryString = null;
        }

        return true;
    }//end readRequest

    /**
     * Parse cookie data from a cookie header line and append the cookies
     * to those already known for this request.
     */
    private void parseCookies(String cookieHeader) {

        Vector cookieList = HttpCookieParser.parseRequestHeader(cookieHeader);

        // Now convert vector to array

        Cookie[] newCookies;
        if (cookies == null) // cookie header can arrive in several lines
        {
            newCookies = new Cookie[cookieList.size()];
            cookieList.copyInto(newCookies);
        } else {
            newCookies = new Cookie[cookies.length + cookieList.size()];
            System.arraycopy(cookies, 0, newCookies, 0, cookies.length);
            int i = cookies.length;
            for (Enumeration e = cookieList.elements(); e.hasMoreElements();) {
                newCookies[i++] = (Cookie) e.nextElement();
            }
        }
        cookies = newCookies;
    }//end parseCookies

    /**
     * Parse HTTP request header from HTTP request input stream.
     */
    private void parseHeaderLine(String header) throws IOException {
        int colon = header.indexOf(':');
        if (colon < 0) {
            throw new ServletIOException("Invalid HTTP request header: "
                                             + "\"" + header + "\"");
        }

        String name = header.substring(0, colon).trim();
        String value = header.substring(colon + 1).trim();
        this.headers.add(name, value);
        if (name.equalsIgnoreCase("Cookie")) {
            parseCookies(value);
        }
    }//end parseHeaderLine

    /**
     * Parse all the request headers from the HTTP request input stream
     * into the headers table.
     */
    private void readHeaders() throws IOException {
        String curHeader;

        // Get HTTP headers one by one and store in headers hashtable

        while ((curHeader = inputStream.readHeader()) != null) {
            this.parseHeaderLine(curHeader);
        }

        // Guarantee that cookies will never be null

        if (cookies == null){
            cookies = new Cookie[0];
        }
    }//end readHeaders

    /**
     * POST parameters, cached once parsed
     */
    private Hashtable postParams = null;

    /**
     * Retrieve the POST data and turn it into a set of parameters
     */
    private Hashtable parsePostParameters() throws IOException {
        //
        // Validate request
        //

        // Make sure content type is set to "application/x-www-form-urlencoded"
        // otherwise we completely disregard it (Yucky HTML spec oversight)

        String contentType = headers.getValue("Content-Type");
        if (contentType== null) {
            throw new ServletIOException("Invalid HTTP post request: "
                                             + "Content-Type not specified");
        } else if (!contentType.startsWith("application/x-www-form-urlencoded")) {
            if (queryString != null) {
                return HttpUtils.parseQueryString(queryString);
            } else  {
                return null;
            }
        }

        // Get the content length as an integer. Throw a servlet exception
        // if the conversion fails.

        int contentLength = -1;
        try {
            contentLength = headers.getInt("content-length");
        } catch (NumberFormatException e) {
            throw new ServletIOException("Invalid HTTP post request: "
                                             + "Content-Length invalid");
        }

        // Content length must always be specified so throw a servlet
        // exception if it isn't present.

        if (contentLength < 0) {
            throw new ServletIOException("Invalid HTTP post request: "
                                             + "Content-Length not specified");
        }

        //
        // Parse the parameters
        //
        if (postParams != null) // suppress parsing if already done once
        {
            return postParams;
        }
        postParams = HttpUtils.parsePostData(contentLength, this.inputStream);
        return postParams;
    }//end parsePostParameters

    /**
     * Parse the POST body and the query-string looking for request
     * parameters.
     */
    private void parseParameters() throws IOException {
        Hashtable fromQueryString;

        if (method.equals("POST")) {
            this.parameters = parsePostParameters();
        }

        // With a GET it is possible to get a null reference for the post
        // parameters as they aren't mandatory

        if (this.parameters == null) {
            this.parameters = emptyHashTable;
        }

        // Combine them with query string parameters (unless there is no
        // query string)

        if (queryString != null) {
            fromQueryString = HttpUtils.parseQueryString(queryString);
            this.parameters = RequestUtil.mergeParameters(fromQueryString,
                                                          this.parameters);
        }//endif queryString parms required
    }//end parseParameters

    /**
     * Attempt to fill the parameters for this HTTP request
     */
    protected void getParsedParameters() {
        try {
            parseParameters();
        } catch (IOException e) {
            throw new FatalExceptionError(e);
        }
    }//end getParsedParameters

    /**
     * Reset this processor ready to read a new request.
     */
    protected boolean next() throws IOException {
        // Prepare input stream for reading HTTP headers & post parameters

        this.inputStream.next();

        // Read HTTP request and headers

        if (!this.readRequest()) {
            return false;
        }

        // Clean up current parameters and cookies list prior to reading new
        // set of header lines for new request.

        parameters = null;
        postParams = null;
        cookies = null;
        this.headers.clear();
        readHeaders();

        // Check for HTTP keepalive flag

        String keepAliveHeader = this.headers.getValue("Connection");
        if (null != keepAliveHeader &&
            keepAliveHeader.equalsIgnoreCase("Keep-Alive")) {
            keepAlive = true;
        } else {
            keepAlive = false;
        }

        // Clean up associated fields for the next pippeline.

        remoteUser = null;
        authType = null;
        getInputStreamCalled = false;
        reader = null;

        return true;
    }//end next

    /**
     * Set the servlet path and context
     *
     * @param servletPath    e.g. for mapping to test servlet would be "/servlet/test"
     * @param servletContext scope for the current servlet
     */
    protected void setServletInfo(String servletPath,
                                  ServletContext servletContext) {
        this.servletPath = servletPath;
        this.servletContext = servletContext;
    }//end setServletInfo

    /**
     * Method used to set the remote user name for this request.
     */
    public void setRemoteUser(String remoteUser) {
        this.remoteUser = remoteUser;
    }//end setRemoteUser

    /**
     *
     * Method used to set the auth type for this request.
     */
    public void setAuthType(String authType) {
        this.authType = authType;
    }//end setAuthType

    /**
     * Method used to return whether a Keep-Alive connection was requested
     * by the client.
     * @return  boolean which indicates whether HTTP Keep-Alive was requested
     */
    protected boolean keepAliveRequested() {
        return keepAlive;
    }//end keepAliveRequested

    /**
     * @return the source String with all occurrences of % followed by 2 digit hexadecimal
     * numbers replaced with the characters they represent
     */
    public static String translateHanzi(String source) {
        String result = null;
        if (source == null || source.length() < 4 || source.indexOf('%') == -1) {
            result = source;
        } else {
            byte[] byteSrc = new byte[source.length()];
            int index = 0;
            for (int i = 0; i < source.length();) {
                if (!source.substring(i, i + 1).equals("%") || i + 2 >= source.length()
                        || Character.digit(source.charAt(i + 1), 16) < 0
                        || Character.digit(source.charAt(i + 2), 16) < 0) {
                    byteSrc[index++] = (byte) source.charAt(i++);
                } else {
                    int digit1 = Byte.parseByte(source.substring(++i, ++i), 16) << 4;
                    int digit2 = Byte.parseByte(source.substring(i, ++i), 16);
                    byteSrc[index++] = (byte) (digit1 | digit2);
                }
            }
            try {
                result = new String(byteSrc, 0, index, "UTF-8");
            } catch (Exception ee) {
                result = source + "--Exception";
            }
        }
        return result;
    }
}//end HttpRequestProcessor
