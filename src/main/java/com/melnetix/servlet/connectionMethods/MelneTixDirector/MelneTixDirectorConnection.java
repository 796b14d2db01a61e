package com.melnetix.servlet.connectionMethods.MelneTixDirector;

import com.pelbevia.http.HttpCookieParser;
import com.pelbevia.http.HttpStatus;
import com.pelbevia.logging.LogChannel;
import com.melnetix.servlet.ServletError;
import com.melnetix.servlet.ServletIOException;
import com.melnetix.servlet.webpipe.HeaderConverter;
import com.melnetix.tongServer.bootstrap.MelneTixConfig;
import com.melnetix.webbase.util.buf.UDecoder;
import com.melnetix.webpipe.core.RequestAdapter;
import com.melnetix.webpipe.core.ResponseAdapter;
import com.melnetix.webpipe.util.MimeHeaderField;
import com.melnetix.webpipe.util.MimeHeaders;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.security.Principal;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.TimeZone;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpUtils;

/**
 * One object is both the servlet request and the servlet response for a MelneTixDirector exchange.
 * It also acts as an always-empty Enumeration. Request data arrives through processCgiHeader,
 * processHttpHeader and processCookie. Response status, headers and cookies are held until commit
 * sends them, and activate prepares the object for the next request.
 */
public class MelneTixDirectorConnection extends MelneTixDirectorProtocol
    implements HttpServletRequest,
               HttpServletResponse, Enumeration, RequestAdapter, ResponseAdapter {

    public static final String FORM_POST_MIME_TYPE = "application/x-www-form-urlencoded";
    static final private DateFormat dateParser = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
    static private DateFormat dateFormatter = null;

    // Data I need to implement a complete request
    private byte[] authData = null;
    /**
     * Header tables map lower-cased names to InternalHeader value lists, so repeated headers
     * accumulate and the getters read the last value.
     */
    private Hashtable requestHeaders;
    private Hashtable cgiVars;
    private Hashtable privateHeaders;
    private Vector requestCookies;
    private Hashtable queryParameters;
    private boolean haveQueryParameters;
    private boolean usingInputStream;
    private MelneTixDirectorInputStream inStream;
    private BufferedReader reader;
    private boolean usingOutputStream;
    private MelneTixDirectorOutputStream outStream;
    private PrintWriter writer;
    private GZIPOutputStream gzip;
    private ServletContext servletContext;
    private String servletPath;
    private Locale locale;
    private String cookieMangle = null;

    // Stuff I need to implement the protocol
    private boolean committed = false;
    private Hashtable responseHeaders = new Hashtable();
    private Vector responseCookies = new Vector();
    private int statusCode = HttpServletResponse.SC_OK;
    private String statusMsg = "OK";
    private final static boolean debug = false;


    // Load-balancing state for the web server plug-in
    private String ipPortToken = null;
    private boolean sessionAffinity = true;
    
    //Attributes
    private Hashtable attributes = new Hashtable();
   
    public StringBuffer getRequestURL()
    {
         return null;
    }

    public Map getParameterMap()
    {
         return null;
    }

    public void setCharacterEncoding(String string)
    {
    }

    public void resetBuffer()
    {
    }  


    public MelneTixDirectorConnection(LogChannel logChannel)
        throws IOException {
        super(logChannel);

        // This check is unsynchronized; setDateFormatter repeats it under the lock.
        if (dateFormatter == null) {
            setDateFormatter();
        }

        inStream = new MelneTixDirectorInputStream(this);
        outStream = new MelneTixDirectorOutputStream(this);
    }


    // ServletRequest methods
    // --------------------------------------------------------

    public void setServletInfo(String servletPath, ServletContext servletContext) {
        this.servletPath = servletPath;
        this.servletContext = servletContext;        
    }

    // Synchronized because parsing POST data consumes the request body.
    private Hashtable postParams = null;
    /**
     * Parses parameters once per request. haveQueryParameters is set even when there are none, so
     * later calls return at once. An exception leaves it false, so the next call tries again.
     * Values are String[] as built by HttpUtils.
     */
    private synchronized void parseQueryParameters()
        throws IOException {

        if (!haveQueryParameters)    {
            Hashtable params = null;

            String method = getMethod().toUpperCase();
            String contentType = getContentType();
            int contentLength = getContentLength();
            String queryString = getQueryString();

            // The method is compared upper-cased, so "post" also counts. A POST without
            // Content-Type throws. A form POST needs a Content-Length of at least 0, and
            // getContentLength gives -1 for an absent or non-numeric header.
            if (method.equals("POST")) {
                if (contentType == null)
                    throw new ServletIOException("Invalid HTTP post request: Content-Type not specified");

                // getContentType trims and lower-cases its result, so
                // "Application/X-WWW-Form-Urlencoded; charset=UTF-8" still matches by prefix. Only
                // form POSTs read the body here; other POST bodies are left for the stream.
                if (contentType.startsWith(FORM_POST_MIME_TYPE)) {
                    if (contentLength < 0)
                        throw new ServletIOException("Invalid HTTP post request: Content-Length invalid.");

                    if (postParams == null)
                        postParams = HttpUtils.parsePostData(contentLength, inStream);
                    params = postParams;

                    // Query-string parameters are written into the body table and replace body
                    // values with the same name. For example, body a=1 with query a=2 gives a =
                    // {"2"}. params is the cached postParams table, so the merge changes that
                    // table too.
                    if (queryString != null) {
                        Hashtable queryParams =
                            HttpUtils.parseQueryString(from8859_1(queryString) );
                        Enumeration keys = queryParams.keys();
                        while (keys.hasMoreElements()) {
                            String key = (String) keys.nextElement();
                            params.put( key, queryParams.get(key) );
                        }
                    }
                } else if (queryString != null)
                    params = HttpUtils.parseQueryString(queryString);
            } else if (queryString != null)
                params = HttpUtils.parseQueryString(from8859_1(queryString) );

            queryParameters = params;
            haveQueryParameters = true;
        }
    }


    // HttpServletRequest methods
    // --------------------------------------------------------

    private static synchronized void setDateFormatter() {
        // Checked again under the class lock, because the constructor tests without it. The
        // formatter is created once and shared by all connections. Times are in GMT. "HH" counts
        // hours 0-23, so midnight prints as 00. Day and month names are English.
        if (dateFormatter == null) {
            dateFormatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
            dateFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        }
    }

    // --------------------------------------------------------
    // Handle responses...
    synchronized void commit()
        throws IOException
    {
        // Sends status, headers and cookies once; later calls return at once. committed is set
        // only after finishHeaders, so if sending throws, a later call sends everything again.
        // This method removes status, content-type and content-length from responseHeaders, so
        // containsHeader reports false for them afterwards.
        if (committed) return;

        // Start off with the status header line
        responseHeaders.remove("status");
        String status;
        // A null or empty reason phrase falls back to HttpStatus. For example, code 404 with msg
        // "" sends "404 " followed by the library's phrase.
        if (statusMsg != null && statusMsg.length() >= 1) {
            status = "" + statusCode + " " + statusMsg;
        } else {
             status = "" + statusCode + " " + HttpStatus.getStatusMsg(statusCode);
        }
        sendHeader("Status", status);

        //Work with content type
        InternalHeader header = (InternalHeader) responseHeaders.get("content-type");
        String contentType;
        // Only the last Content-Type value is sent. Without one, the response is declared
        // "text/html".
        if (header == null || header.size() < 1) {
            contentType = "text/html";
        } else {
            contentType = (String) header.lastElement();
        }
        responseHeaders.remove("content-type");
        sendHeader("Content-Type", contentType);

        // Figure out whether to send a 'keep alive' header
        boolean alive = false;

        // Get the content length
        header = (InternalHeader) responseHeaders.get("content-length");
        String clen;
        if (header == null || header.size() < 1) {
            clen = null;
        } else {
            clen = (String) header.lastElement();
        }
        responseHeaders.remove("content-length");
        // Keep-alive is possible only when a Content-Length was set. Without a length, the client
        // can find the end of the body only when the connection closes.
        if (clen != null) {
            sendHeader("Content-Length", clen);
            alive = true;
        }

        // Send the connection header
        header = (InternalHeader) requestHeaders.get("connection");
        if (header != null) {
            if (alive) {
                String connection = (String) header.lastElement();
                if (connection != null && connection.trim().equalsIgnoreCase("keep-alive")) {
                    sendHeader("Connection", "Keep-Alive");
                } else {
                    sendHeader("Connection", "close");
                }
            } else {
                sendHeader("Connection", "close");
            }
        }
        // Any "server" or "date" header set by the application is dropped and never sent.
        responseHeaders.remove("server");
        responseHeaders.remove("date");
        // Send the headers
        Enumeration enumHeaders = responseHeaders.elements();
        if (enumHeaders != null) {
            while (enumHeaders.hasMoreElements()) {
                header = (InternalHeader) enumHeaders.nextElement();
                Enumeration enumVals = header.elements();
                if (enumVals != null) {
                    while (enumVals.hasMoreElements()) {
                        String hval = (String) enumVals.nextElement();
                        sendHeader(header.name, hval);
                    }
                }
            }
        }
        
        // Now the cookies 
	Enumeration rcookies = responseCookies.elements();
        while( rcookies.hasMoreElements() ) {
            Cookie c = (Cookie)rcookies.nextElement();

	    // Send the formatted cookie without its leading "name="
	    String hval = HttpCookieParser.formatResponseCookie( c );
	    String name = c.getName();
	    if ( name == null ) name = "";
	    // A null name counts as "", so only the "=" is stripped. If the formatted text were
	    // "id=42; Path=/", the value passed on would be "42; Path=/", converted by to8859_1.
	    sendCookie(name, to8859_1(hval.substring(1 + name.length())) );         
        }	
		
	finishHeaders();
	committed = true;
    }


    /**
     * Store the IP:Port token for the Web Server Plug-In's load balancing
     * logic.
     */
    public void setIPPortToken(String s)
    {
        ipPortToken = s;
    }


    public String getIPPortToken()
    {
        return ipPortToken;
    }


    /**
     * Store the Session Affinity flag
     */
    public void setSessionAffinity(boolean b)
    {
        sessionAffinity = b;

        /* Re-send IPPort token if necessary */
        if (b == true && ipPortToken != null)
        {
            stuffInternalHeader(":aff:", ipPortToken);
        }
    }


    public boolean getSessionAffinity()
    {
        return sessionAffinity;
    }

    // ================================================================
    // LifeCycle state
    // ================================================================

    public void activate() throws IOException {
        // Resets response state, header tables, cookie lists, stream flags and parameter flags
        // before the superclass activates. Request attributes are cleared by recycle, not here.
        committed = false;
        statusCode = SC_OK;
        statusMsg = "OK";
        requestHeaders = new Hashtable();
        cgiVars = new Hashtable();
        responseCookies = new Vector();
        privateHeaders = new Hashtable();
        responseHeaders = new Hashtable();
        requestCookies = new Vector();
        queryParameters = null;
        haveQueryParameters = false;
        usingInputStream = false;
        inStream.reset();
        reader = null;
        usingOutputStream = false;
        outStream.reset();
        writer = null;
        gzip = null;
        servletContext = null;
        servletPath = null;
        locale = Locale.getDefault();
        cookieMangle = null;

        super.activate();
    }

    /*
     * Obtain the function indicated by the functionId.  No functions
     * are provided.
     */
    protected MelneTixDirectorFunction getFunction(int functionId) {
        return null;
    }


    /*
     * Indicate whether authentication is required for this request
     *
     * @return whether authentication is required
     */
    protected boolean authRequired() {
        if (authData == null) {
            return false;
        } else {
            return true;
        }
    }


    protected byte[] getAuthData() {
            return authData;
    }


    /**
     * Store the authorization words for Basic authentication.
     *
     * @param data authorization word when going through Basic
     *             authentication; null or empty clears it
     */
    public void setAuthData(String data) {
        if (data == null || data.length() < 1) {
            authData = null;
        } else {
            // getBytes uses the platform default charset. authRequired reports true whenever bytes
            // are stored here.
            authData = data.getBytes();
        }
    }


    /*
     * Implements parsing of CGI Headers Called through
     * MelneTixDirectorProtocol.processHeader().
     *
     * @param nm is the name of the CGI header
     * @param vl is the value of the CGI header
     */
    protected void processCgiHeader(byte[] nm, byte[] vl) {
        // Masking each byte with 0xFF maps bytes 0x80-0xFF to U+0080-U+00FF instead of negative
        // values. The lower-cased copy is the table key, so lookups ignore case, while header.name
        // keeps the spelling that was received.
        char[] chars = new char[nm.length];
        char[] lowerChars = new char[nm.length];

        for (int i = 0; i < chars.length; ++i) {
            chars[i] = (char)(nm[i] & 0x00FF);
            lowerChars[i] = Character.toLowerCase(chars[i]);
        }

        String name = new String(chars);
        String lowerName = new String(lowerChars);

        // For SSL_CLIENT_CERT, convert the value to X509 Certificate and cache
        // only that.
        if ("SSL_CLIENT_CERT".equalsIgnoreCase(name)) {
            ByteArrayInputStream bais = new ByteArrayInputStream(vl);
            CertificateFactory cf;
            X509Certificate cert = null;
            try {
                cf = CertificateFactory.getInstance("X.509");
                cert = (X509Certificate) cf.generateCertificate(bais);
                X509Certificate []certArry = new X509Certificate[1];
                certArry[0] = cert;

                InternalHeader h = new InternalHeader();
                h.name = name;
                h.addElement(certArry);
                cgiVars.put(lowerName, h);
            } catch (CertificateException e) {
                logChannel.write(3, e.getMessage());
            }
            return;
        }

        char[] valChars = new char[vl.length];
        for (int i = 0; i < valChars.length; ++i)
            valChars[i] = (char)(vl[i] & 0x00FF);

        // Store it in the cgiVars hashtable
        String value = "";
        // QUERY_STRING keeps its one-char-per-byte form. When it is shorter than four characters
        // or has no '%', the chars are turned back into bytes and re-read with the platform
        // default charset. Otherwise the UDecoder result replaces the raw value only when the two
        // lengths differ. Any exception leaves whatever value was already assigned.
        if ("QUERY_STRING".equalsIgnoreCase(name)) {
            try {
                value = new String(valChars);
                // Re-decode the query string when it contains escapes
                if (value != null && (value.length() < 4 || value.indexOf('%') == -1)) {
                    value = new String(value.getBytes("ISO-8859-1") );
                } else {
                    UDecoder decoder = new UDecoder();
                    String decoded = decoder.convert(value);
                    if (value.length() != decoded.length()) {
                        value = new String(decoded.getBytes("ISO-8859-1"));
                    }
                }
            } catch (Exception e) {
            }

        } else {
            // Every other CGI variable is read as UTF-8. If that throws, the stored value is the
            // empty string.
            try {
                value = new String(vl, "UTF-8");
            } catch (Exception e) {
            }
        }
        
        InternalHeader header = (InternalHeader) cgiVars.get(lowerName);
        if (header == null) {
            header = new InternalHeader();
            header.name = name;
            cgiVars.put(lowerName, header);
        }

        // Every value, the query string included, then passes through translateHanzi, so '%'
        // escapes still present at this point are decoded once more. Repeated variables append to
        // the list, and the getters read the last value.
        String translated = value;
        try {
            translated = translateHanzi(value);
        } catch (RuntimeException e) {
        }
        header.addElement(translated);

    }

    protected void stuffInternalHeader(String name, String value)
    {
        String lowerName = name.toLowerCase();
        InternalHeader info = (InternalHeader) privateHeaders.get(lowerName);
               if (info == null) {
                   info = new InternalHeader();
                   info.name = name;
                   privateHeaders.put(lowerName, info);
               }
               info.addElement(value);
    }


    /**
     * Implements parsing of HTTP Headers Called through
     * MelneTixDirectorProtocol.processHeader().
     *
     * @param nm is the name of the HTTP header
     * @param vl is the value of the HTTP header
     */
    protected void processHttpHeader(byte[] nm, byte[] vl) {
        char[] chars = new char[nm.length];
        char[] lowerChars = new char[nm.length];

        for (int i = 0; i < chars.length; ++i) {
            chars[i] = (char)(nm[i] & 0x00FF);
            lowerChars[i] = Character.toLowerCase(chars[i]);
        }

        String name = new String(chars);
        String lowerName = new String(lowerChars);

        // Value chars map one-to-one from bytes, with no further decoding, unlike CGI variables.
        char[] valChars = new char[vl.length];
        for (int i = 0; i < valChars.length; ++i)
            valChars[i] = (char)(vl[i] & 0x00FF);

        // Store it in the header hashtable
        String value = new String(valChars);
        InternalHeader info = (InternalHeader) requestHeaders.get(lowerName);
        if (info == null) {
            info = new InternalHeader();
            info.name = name;
            requestHeaders.put(lowerName, info);
        }
        info.addElement(value);
    }


    /**
     * Implements parsing of user cookies Called through
     * MelneTixDirectorProtocol.processHeader().
     *
     * @param nm is the name of the cookie
     * @param vl is the value of the cookie
     */
    protected void processCookie(byte[] nm, byte[] vl) {
        char[] chars = new char[nm.length];
        char[] lowerChars = new char[nm.length];

        for (int i = 0; i < chars.length; ++i) {
            chars[i] = (char)(nm[i] & 0x00FF);
            lowerChars[i] = Character.toLowerCase(chars[i]);
        }

        String name = (new String(chars));
        String lowerName = new String(lowerChars);

        char[] valChars = new char[vl.length];

        String value = "";
        try
        {
                // The bytes are read as ISO-8859-1 and then reinterpreted by from8859_1 in the
                // platform default charset. If that throws, the stack trace is printed and the
                // cookie gets the empty value.
                value = (from8859_1(new String(vl, "ISO-8859-1")));
        }
        catch (Exception e)
        {
                e.printStackTrace();
        }

        // The servlet Cookie constructor rejects invalid or reserved names with
        // IllegalArgumentException, which propagates from here.
        Cookie c = new Cookie(name, value);

        requestCookies.addElement(c);

        // Handle multiple cookie headers
        if (cookieMangle != null) {
            // Every cookie is appended to cookieMangle, and the "cookie" request header is
            // rewritten to that single joined value each time. For example, cookies a=1 and b=2
            // give "a=1;b=2". activate resets cookieMangle to null.
            cookieMangle = cookieMangle + ";" + name + "=" + value;
        } else {
            cookieMangle = name + "=" + value;
        }

        InternalHeader info = (InternalHeader) requestHeaders.get("cookie");
        if (info == null) {
            info = new InternalHeader();
            info.name = "cookie";
            requestHeaders.put("cookie", info);
        }

        // Keep a single combined cookie header
        info.removeAllElements();
        info.addElement(cookieMangle);
    }

    // ================================================================
    // Implement Enumeration Interface
    // ================================================================
    /**
     * Always false; this object serves as an empty enumeration.
     */
    public boolean hasMoreElements() {
        return false;
    }

    /**
     * Always throws, as this enumeration is empty.
     *
     * @exception  NoSuchElementException  always
     */
    public Object nextElement()
        throws NoSuchElementException {
        throw new NoSuchElementException("Empty enumeration");
    }

    // ================================================================
    // HTTPServletRequest methods
    // ================================================================
    public X509Certificate[] getSSLX509Certificate() {
            X509Certificate[] cert = null;
            InternalHeader info = (InternalHeader) cgiVars.get("ssl_client_cert");

            if (info != null) {
                    cert = (X509Certificate[]) info.lastElement();
            }

            return cert;
    }

    public String getSSLCipherSuite() {
            String ciph = null;
            InternalHeader info = (InternalHeader) cgiVars.get("ssl_cipher");

            if (info != null) {
                    ciph = (String) info.lastElement();
            }
            return ciph;
    }

    public Integer getSSLKeySize()
    {
        Integer bitSize = null;
        String str = null;
        InternalHeader info = (InternalHeader) cgiVars.get("ssl_cipher_usekeysize");
        if (info != null)
        {
            str = (String) info.lastElement();
            try
            {
                // A value that is not an integer yields null.
                bitSize = new Integer(str);
            }
            catch (NumberFormatException e)
            {
                //Just return bitSize as null
            }
        }
        return bitSize;
    }


    // ================================================================
    // Implement HttpServletRequest Interface
    // ================================================================

    /*
     * Returns the AUTH_TYPE CGI variable, or <code>null</code> if not set.
     */
    public String getAuthType() {
        InternalHeader info = (InternalHeader) cgiVars.get("auth_type");
        return (info == null ? null : (String) info.lastElement());
    }

    /*
     * Returns the "context_path" private header, or <code>null</code>
     * if not set.
     */
    public String getContextPath() {
        InternalHeader info = (InternalHeader) privateHeaders.get("context_path");
        return (info == null ? null : (String) info.lastElement());
    }

    /*
     * Returns an array containing all of the <code>Cookie</code> objects
     * the client sent with this request; empty if none were sent.
     */
    public Cookie[] getCookies() {
        // Never null; the array is empty when no cookies arrived.
        Cookie[] cookies = new Cookie[requestCookies.size()];

        requestCookies.copyInto(cookies);

        return cookies;
    }

    /*
     * Returns the value of the specified request header as milliseconds
     * since the epoch, or -1 if the header is absent.
     *
     * @exception IllegalArgumentException If the header value
     *      can't be converted to a date
     */
    public long getDateHeader(String name) {
        InternalHeader info = (InternalHeader) requestHeaders.get(name.toLowerCase());

        if (info == null) {
            return -1;
        } else {
            String value = (String) info.lastElement();
            if (value == null) {
                return -1;
            } else {
                try {
                    synchronized (dateParser) {
                        return dateParser.parse(value).getTime();
                    }
                } catch (ParseException ex) {
                    throw new IllegalArgumentException( ex.getMessage() );
                }
            }
        }
    }

    /**
     * Returns the value of the specified request header, or
     * <code>null</code> if absent. Names starting with ':' are looked up
     * among the private headers. The header name is case insensitive.
     */
    public String getHeader(String name) {
        InternalHeader info;
        String lowerName = name.toLowerCase();
        // Names starting with ":" read the private headers filled by stuffInternalHeader, such as
        // ":aff:". getHeaderNames enumerates only requestHeaders, so these names never appear
        // there.
        if (lowerName.startsWith(":")) {
            info = (InternalHeader) privateHeaders.get(lowerName);
        } else {
            info = (InternalHeader) requestHeaders.get(lowerName);
        }
        return (info == null ? null : (String) info.lastElement());
    }

    /**
     * Returns an enumeration of all the header names this request contains.
     */
    public Enumeration getHeaderNames() {
        return new InternalHeaderKeyEnumeration(requestHeaders);
    }

    /**
     * Returns all the values of the specified request header, or an
     * empty enumeration if the request has none of that name.
     * Names starting with ':' are looked up among the private headers.
     */
    public Enumeration getHeaders(String name) {
        InternalHeader info;
        if (name.toLowerCase().startsWith(":")) {
            info = (InternalHeader) privateHeaders.get(name.toLowerCase());
        } else {
            info = (InternalHeader) requestHeaders.get(name.toLowerCase());
        }

        // An absent header returns this object, whose enumeration is always empty.
        if (info == null || info.size() < 1) {
            return this;
        } else {
            return info.elements();
        }
    }

    /**
     * Returns the value of the specified request header as an int,
     * or -1 if the header is absent.
     *
     * @exception NumberFormatException   If the header value
     *         can't be converted to an <code>int</code>
     */
    public int getIntHeader(String name)
        throws NumberFormatException {
        InternalHeader info = (InternalHeader) requestHeaders.get(name.toLowerCase());

        if (info == null || info.size() < 1) {
            return -1;
        } else {
            return Integer.parseInt((String) info.lastElement());
        }
    }

    /**
     * Returns the REQUEST_METHOD CGI variable, or "GET" if not set.
     */
    public String getMethod() {
        InternalHeader info = (InternalHeader) cgiVars.get("request_method");
        if (info == null || info.size() < 1) {
            return "GET";
        } else {
            return (String) info.lastElement();
        }
    }

    /**
     * Returns the PATH_INFO CGI variable, or an empty string if not set.
     */
    public String getPathInfo() {
        InternalHeader info = (InternalHeader) cgiVars.get("path_info");
        if (info == null || info.size() < 1)
            return "";
        else
            return (String) info.lastElement();
    }

    /**
     * Returns the PATH_TRANSLATED CGI variable, or <code>null</code>
     * if not set.
     */
    public String getPathTranslated() {
        InternalHeader info = (InternalHeader) cgiVars.get("path_translated");
        return (info == null || info.size() < 1 ? null : (String) info.lastElement());
    }

    /**
     * Returns the QUERY_STRING CGI variable, or <code>null</code>
     * if not set.
     */
    public String getQueryString() {
        InternalHeader info = (InternalHeader) cgiVars.get("query_string");
        return (info == null || info.size() < 1 ? null : (String) info.lastElement());
    }

    /**
     * Returns the REMOTE_USER CGI variable, or <code>null</code>
     * if not set.
     */
    public String getRemoteUser() {
        InternalHeader info = (InternalHeader) cgiVars.get("remote_user");
        return (info == null || info.size() < 1 ? null : (String) info.lastElement());
    }

    /**
     * Sessions are not supported; always throws <code>ServletError</code>.
     */
    public String getRequestedSessionId() {
        throw new ServletError("Servlet sessions are not yet implemented");
    }

    /**
     * Returns the REQUEST_URI CGI variable, or an empty string if not set.
     */
    public String getRequestURI() {
        InternalHeader info = (InternalHeader) cgiVars.get("request_uri");
        return (info == null || info.size() < 1 ? "" : (String) info.lastElement());
    }

    /**
     * Returns the SCRIPT_NAME CGI variable with a trailing "/" added
     * if missing, or "/" if not set.
     */
    public String getServletPath() {
	// The result always ends in "/". SCRIPT_NAME "/app" gives "/app/", and no SCRIPT_NAME gives
	// "/".
	InternalHeader info = (InternalHeader) cgiVars.get("script_name");
        String scriptName = (info == null || info.size() < 1 ? "/" : (String) info.lastElement());
        scriptName = scriptName.endsWith("/") ? scriptName : scriptName+"/";
        return (scriptName);
    }

    /**
     * Same as <code>getSession(true)</code>.
     *
     * @see          #getSession(boolean)
     */

    public HttpSession getSession() {
        return (getSession(true));
    }
    /**
     * Sessions are not supported; always throws <code>ServletError</code>.
     */
    public HttpSession getSession(boolean create) {
        throw new ServletError("Servlet sessions are not yet implemented");
    }

    /**
     * Security is not supported; always throws <code>ServletError</code>.
     */
    public Principal getUserPrincipal() {
        throw new ServletError("Servlet 2.1 Security not yet implemented");
    }

    /**
     * Sessions are not supported; always throws <code>ServletError</code>.
     */
    public boolean isRequestedSessionIdFromCookie() {
        throw new ServletError("Servlet sessions are not yet implemented");
    }

    /**
     * Sessions are not supported; always throws <code>ServletError</code>.
     */
    public boolean isRequestedSessionIdFromUrl() {
        throw new ServletError("Servlet sessions are not yet implemented");
    }

    /**
     * Sessions are not supported; always throws <code>ServletError</code>.
     */
    public boolean isRequestedSessionIdFromURL() {
        throw new ServletError("Servlet sessions are not yet implemented");
    }

    /**
     * Sessions are not supported; always throws <code>ServletError</code>.
     */
    public boolean isRequestedSessionIdValid() {
        throw new ServletError("Servlet sessions are not yet implemented");
    }

    /**
     * Security is not supported; always throws <code>ServletError</code>.
     */
    public boolean isUserInRole(String role) {
        throw new ServletError("Servlet 2.1 Security not yet implemented");
    }

    /**
     * Returns the value of the named attribute, or <code>null</code>
     * if no attribute of the given name exists.
     */
    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    /**
     * Returns an <code>Enumeration</code> of the names of the attributes
     * of this request.
     */
    public Enumeration getAttributeNames() {
        return attributes.keys();
    }

    /**
     * Returns the Content-Length header, or -1 if absent or invalid.
     */
    public int getContentLength() {
        // -1 covers both an absent header and one that is not an integer, because getIntHeader
        // throws in the second case.
        int retVal;
        try {
            retVal = getIntHeader("content-length");
        } catch (NumberFormatException ex) {
            retVal = -1;
        }

        return retVal;
    }

    /**
     * Returns the trimmed, lower-cased Content-Type header, or
     * <code>null</code> if absent.
     */
    public String getContentType() {
        String retVal = getHeader("content-type");
        return (retVal == null ? null : retVal.trim().toLowerCase());
    }

    /**
     * Returns an input stream for reading binary data in the
     * request body.
     *
     * @exception IllegalStateException if getReader() has been called
     * @see                  #getReader
     */
    public ServletInputStream getInputStream()
        throws IOException {
        if (reader != null) {
            throw new IllegalStateException("getReader() has been called on this request; can't use getInputStream()");
        } else {
            usingInputStream = true;
            return inStream;
        }
    }

    /**
     * Returns an empty enumeration of locales.
     */
    public Enumeration getLocales() {
        return this;
    }
    /**
     * Returns the first value of the named request parameter, or
     * <code>null</code> if it does not exist or the parameters
     * cannot be read.
     */
    public String getParameter(String name) {
        try {
            if (!haveQueryParameters) {
                parseQueryParameters();
            }

            if (queryParameters == null) {
                return null;
            }

            Object val = queryParameters.get(name);
            if (val == null) {
                return null;
            } else if (val instanceof String) {
                return (String) val;
            } else if (val instanceof String[]) {
                String[] vals = (String[]) val;
                // For multi-valued parameters, the first value is returned. An empty array gives
                // null.
                if (vals.length > 0) {
                    return vals[0];
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } catch (IOException e) {
            logChannel.write(3, "MelneTixDirector Connection " + this.toString() + ": "
                             + "Error processing query parameters: " + e);
            return null;
        }
    }


    /**
     * Returns an <code>Enumeration</code> of the names of the parameters
     * in this request; empty if none exist.
     *
     * <p>For a form POST this consumes the request body.
     */
    public Enumeration getParameterNames() {
        try {
            if (!haveQueryParameters) {
                parseQueryParameters();
            }

            if (queryParameters == null) {
                return this;
            } else {
                return queryParameters.keys();
            }
        } catch (IOException e) {
            logChannel.write(3, "MelneTixDirector Connection " + this.toString() + ": "
                             + "Error processing query parameters: " + e);
            return this;
        }
    }

    /**
     * Returns a copy of the values of the named parameter,
     * or null if the parameter does not exist.
     */
    public String[] getParameterValues(String name) {
        try {
            if (!haveQueryParameters) {
                parseQueryParameters();
            }

            if (queryParameters == null) {
                return null;
            }

            Object val = queryParameters.get(name);
            if (val == null) {
                return null;
            }

            String[] result = null;
            if (val instanceof String) {
                result = new String[1];
                result[0] = (String) val;
            } else if (val instanceof String[]) {
                String[] vals = (String[])val;
                result = new String[vals.length];
                // Returns a copy, so a caller that changes the array does not alter the cached
                // parameters.
                System.arraycopy(vals, 0, result, 0, result.length);
            }

            return result;
        } catch (IOException e) {
            logChannel.write(3, "MelneTixDirector Connection " + this.toString() + ": "
                             + "Error processing query parameters: " + e);
            return null;
        }
    }

    /**
     * Returns the SERVER_PROTOCOL CGI variable, or "HTTP/1.0" if not set.
     */
    public String getProtocol() {
        InternalHeader info = (InternalHeader) cgiVars.get("server_protocol");
        return (info == null || info.size() < 1 ? "HTTP/1.0" : (String) info.lastElement());
    }

    /**
     * Returns a buffered reader for reading text in the request body,
     * using the platform default encoding.
     *
     * @exception IllegalStateException if the input stream is already in use
     * @see                          #getInputStream
     */
    public synchronized BufferedReader getReader() throws IOException {
        if (usingInputStream && reader == null) {
            throw new IllegalStateException("getInputStream() has been called on this request; can't use getReader()");
        }
        usingInputStream = true;

        if (reader == null) {
            reader = new BufferedReader(new InputStreamReader(inStream));
        }
        return reader;
    }

    /**
     * Returns the real path for a given virtual path, as resolved by
     * the servlet context.
     */
    public String getRealPath(String path) {
        return servletContext.getRealPath(path);
    }

    /**
     * Returns the REMOTE_ADDR CGI variable, or <code>null</code>
     * if not set.
     */
    public String getRemoteAddr() {
        InternalHeader info = (InternalHeader) cgiVars.get("remote_addr");
        return (info == null || info.size() < 1 ? null : (String) info.lastElement());
    }

    /**
     * Returns the REMOTE_HOST CGI variable, or <code>null</code>
     * if not set.
     */
    public String getRemoteHost() {
        InternalHeader info = (InternalHeader) cgiVars.get("remote_host");
        return (info == null || info.size() < 1 ? null : (String) info.lastElement());
    }

    /**
     * Returns the SERVER_SCHEME CGI variable, or "http" if not set.
     */
    public String getScheme() {
        InternalHeader info = (InternalHeader) cgiVars.get("server_scheme");
        return (info == null || info.size() < 1 ? "http" : (String) info.lastElement());
    }

    /**
     * Returns the SERVER_NAME CGI variable, or "http" if not set.
     */
    public String getServerName() {
        InternalHeader info = (InternalHeader) cgiVars.get("server_name");
        return (info == null || info.size() < 1 ? "http" : (String) info.lastElement());
    }

    /**
     * Returns the SERVER_PORT CGI variable, or -1 if not set or invalid.
     */
    public int getServerPort() {
        InternalHeader info = (InternalHeader) cgiVars.get("server_port");
        String portValue = (info == null || info.size() < 1 ? "-1" : (String) info.lastElement());
        int port = -1;
        try {
            // An absent or non-numeric SERVER_PORT yields -1.
            port = Integer.parseInt(portValue);
        } catch (Exception e) {
            port = -1;
        }
        return port;
    }

    /**
     * Always false; SSL detection is not implemented.
     */
    public boolean isSecure() {
        return false;
    }

    /**
     * Removes an attribute from this request.
     *
     * @param name     the name of the attribute to remove
     */
    public void removeAttribute(String name) {
        attributes.remove(name);
    }

    /**
     * Does nothing.
     */
    public void setAttribute(String string) {
    }


    /*
     * Set the value for the outgoing HTTP header, replacing any
     * existing values for the same header.
     *
     * @param name is the name of the HTTP header
     * @param value is the value of the HTTP header
     */
    public void setHeader(String name, String value) {
        String lowerName = name.toLowerCase();

        responseHeaders.remove(lowerName);

        InternalHeader info = new InternalHeader();
        info.name = name;
        info.addElement(value);
        responseHeaders.put(lowerName, info);
    }


    /*
     * Adds a new value for the outgoing HTTP header.
     *
     * <p>This method allows response headers to have multiple values.
     *
     * @param name is the name of the HTTP header
     * @param value is the value of the HTTP header
     */
    public void addHeader(String name, String value) {
        String lowerName = name.toLowerCase();
        InternalHeader info = (InternalHeader) responseHeaders.get(lowerName);

        if (info == null) {
            info = new InternalHeader();
            info.name = name;
            responseHeaders.put(lowerName, info);
        }

        // Only Location values are converted with to8859_1; values of other headers are stored
        // unchanged. Names match case-insensitively, and the first spelling used is the one sent.
        if (!lowerName.equals("location")) {
            info.addElement(value);
        } else {
            info.addElement(to8859_1(value));
        }
    }

    /**
     * Adds the specified cookie to the response.  This method can be called
     * multiple times to set more than one cookie.
     *
     * @param cookie the Cookie to return to the client
     *
     */
    public void addCookie(Cookie cookie) {
       responseCookies.addElement(cookie);
    }

    /*
     * Does the Response contain a named header?
     *
     * @param name is the name of the HTTP header
     * @return true if the response contains the header, otherwise false
     */
    public boolean containsHeader(String name) {
        String lowerName = name.toLowerCase();
        return (responseHeaders.get(lowerName) != null);
    }

    /**
     * Returns the URL unchanged.
     */
    public String encodeUrl(String url) {
        return url;
    }
    /**
     * Returns the URL unchanged.
     */
    public String encodeRedirectUrl(String url) {
        return url;
    }

    private String getErrorPage(int sc, String msg) {
        StringBuffer page = new StringBuffer();

        page.append("<HTML><HEAD><TITLE>");
        // The status text appears in both the title and the heading. msg is HTML-escaped.
        page.append(HttpStatus.getStatusMsg(sc));
        page.append("</TITLE><CENTER><H1>");
        page.append(HttpStatus.getStatusMsg(sc));
        page.append("</H1></CENTER>");
        if (msg != null) {
            page.append(escapeHtml(msg));
            page.append("<P>");
        }
        page.append("</BODY></HTML>");

        return page.toString();
    }

    /**
     * Sends an error response to the client using the specified status
     * code and including the specified message in the entity body.
     *
     * @param sc     the status code
     * @param msg    the detail message shown in the web browser
     */
    public void sendError(int sc, String msg) throws IOException {
        String page = getErrorPage(sc, msg);
        // When uncommitted, reset first clears earlier headers, cookies and the buffered body, so
        // only the error page and its length go out. When already committed, the page is written
        // after whatever was already sent, under the earlier status.
        if (!committed) {
            // Clear response headers, etc.
            reset();
            setStatus(sc);
            setContentType("text/html");
            setContentLength(page.length());
            commit();
        }
          
        outStream.print(page);
        outStream.flush();
        
    }

    /**
     * Sends an error response to the client using the specified
     * status code and a default message.
     *
     * @param sc     the status code
     */
    public void sendError(int sc) throws IOException {
        sendError(sc, HttpStatus.getStatusMsg(sc));
    }

    private String getRedirectPage(String location) {
        StringBuffer page = new StringBuffer();
        // The escaped location is used in both the link target and the link text.
        String escaped = escapeHtml(location);

        page.append("<HTML><HEAD><TITLE>Document Has Moved</TITLE>");
        page.append("<BODY><CENTER><H1>Document Has Moved</H1></CENTER>");
        page.append("This document has moved to <A HREF=\"");
        page.append(escaped);
        page.append("\">");
        page.append(escaped);
        page.append("</A><P>");
        page.append("</BODY></HTML>\r\n");

        return page.toString();
    }

    // Escapes HTML special characters so a location cannot inject markup.
    private static String escapeHtml(String s) {
        if (s == null) return null;
        StringBuffer out = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            switch (ch) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(ch);
            }
        }
        return out.toString();
    }

    /**
     * Sends a temporary redirect response to the client using the specified
     * redirect location URL.
     *
     * @param location the redirect location URL
     */
    public void sendRedirect(String location) throws IOException {
        String page = getRedirectPage(location);

        // reset replaces the header table and the cookie list, so both are saved here and put
        // back. This keeps headers and cookies that were set before the redirect. reset also
        // throws if the response is already committed.
        Hashtable hdrs = responseHeaders;
        Vector cookies = responseCookies;
        // Reset, keeping headers and cookies
        reset();
        responseHeaders = hdrs;
        responseCookies = cookies;

        setStatus(SC_MOVED_TEMPORARILY);
        setContentType("text/html");
        // setHeader stores the location as given. Only addHeader passes Location values through
        // to8859_1.
        setHeader("Location", location);
        setContentLength(page.length());
        commit();

        outStream.print(page);
        outStream.flush();
    }

    /*
     * Set a date value for the outgoing HTTP header.
     *
     * @param name is the name of the HTTP header
     * @param date is the date
     */
    public void setDateHeader(String name, long date) {
        String value;
        synchronized (dateFormatter) {
            value = dateFormatter.format(new java.util.Date(date));
        }
        setHeader(name, value);
    }

    /*
     * Adds a date value to the outgoing HTTP header.
     *
     * <p>This method allows response headers to have multiple values.
     *
     * @param name is the name of the HTTP header
     * @param date is the date
     */
    public void addDateHeader(String name, long date) {
        String value;
        synchronized (dateFormatter) {
            value = dateFormatter.format(new java.util.Date(date));
        }
        addHeader(name, value);
    }

    /*
     * Set an integer value for the outgoing HTTP header.
     *
     * @param name is the name of the HTTP header
     * @param value is the int
     */
    public void setIntHeader(String name, int value) {
        setHeader(name, "" + value);
    }

    /*
     * Adds an integer value to the outgoing HTTP header.
     *
     * <p>This method allows response headers to have multiple values.
     *
     * @param name is the name of the HTTP header
     * @param value is the int
     */
    public void addIntHeader(String name, int value) {
        addHeader(name, "" + value);
    }

    /*
     * Set the HTTP Status-Code and Reason-Phrase for this response.
     * If msg is null, the default reason phrase is used.
     *
     * @param code is the HTTP status code
     * @param msg is the HTTP reason phrase
     * @exception IllegalStateException if the response is committed
     */
    public void setStatus(int code, String msg) {
        if (committed) {
            throw new IllegalStateException("Already committed.");
        }

        statusCode = code;
        if (msg == null) {
            statusMsg = HttpStatus.getStatusMsg(code);
        } else {
            statusMsg = msg;
        }
    }

    /*
     * Set the HTTP Status-Code for this response with its default
     * reason phrase.
     *
     * @param code is the HTTP status code
     */
    public void setStatus(int code) {
        setStatus(code, HttpStatus.getStatusMsg(code));
    }
    // ================================================================
    // Implement the ServletResponse methods.
    // ================================================================

    public String getCharacterEncoding() {
        return "ISO-8859-1";
    }

    /**
     * Returns a {@link ServletOutputStream} suitable for writing binary
     * data in the response.
     *
     * @exception IllegalStateException if the getWriter method has been called on this response
     */
    public ServletOutputStream getOutputStream() throws IOException {
        if (writer != null) {
            throw new IllegalStateException("getWriter() alrady called.");
        } else {
            usingOutputStream = true;
            return outStream;
        }
    }

    /**
     * Returns a <code>PrintWriter</code> over the output stream, using
     * the platform default encoding.
     *
     * @exception IllegalStateException if the getOutputStream method has been called on this response
     */
    public PrintWriter getWriter() throws IOException {
        if (usingOutputStream) {
            throw new IllegalStateException("getOutputStream() already called.");
        }
        // The writer is created once and reused on later calls. It wraps the same outStream that
        // getOutputStream returns.
        if (writer == null) {
            OutputStreamWriter osw = new OutputStreamWriter(outStream);
            writer = new PrintWriter(osw);
        }
        return writer;
    }

    /**
     * Sets the Content-Length header.
     *
     * @param len the length of the content
     */
    public void setContentLength(int len) {
        setIntHeader("Content-Length", len);
    }

    /**
     * Sets the Content-Type header.
     *
     * @param type the MIME type of the content
     */
    public void setContentType(String type) {
        setHeader("Content-Type", type);
    }

    /**
     * Sets the buffer size of the output stream.
     *
     * @see #getBufferSize
     */
    public void setBufferSize(int size) {
        outStream.setBufferSize(size);
    }

    /**
     * Returns the buffer size of the output stream.
     *
     * @see #setBufferSize
     */
    public int getBufferSize() {
        return outStream.getBufferSize();
    }

    /**
     * Commits the response if needed and flushes the output stream.
     *
     * @see #setBufferSize
     */
    public void flushBuffer() throws IOException {
        if (!committed) {
            commit();
        }

        outStream.flush();
    }

    /**
     * Returns a boolean indicating if the response has been
     * committed.
     */
    public boolean isCommitted() {
        return committed;
    }

    /**
     * Clears the output buffer, the response headers, cookies and status.
     *
     * @exception IllegalStateException if the response is committed
     */
    public void reset() throws IllegalStateException {
        if ( committed ) {
            throw new IllegalStateException("Response already committed.");
        } else {
            outStream.reset();
            responseHeaders = new Hashtable();
            responseCookies = new Vector();
            statusCode = SC_OK;
            // Unlike activate, which sets "OK", the reason phrase here comes from HttpStatus.
            statusMsg = HttpStatus.getStatusMsg(statusCode);
        }
    }

    /**
     * Sets the locale of the response; null selects the default locale.
     */
    public void setLocale(Locale locale) {
        if (locale != null) {
            this.locale = locale;
        } else {
            this.locale = Locale.getDefault();
        }
    }

    /**
     * Returns the locale specified for this response.
     *
     * @see #setLocale
     */
    public Locale getLocale() {
        return locale;
    }


    public String getServletPrefix() {
        throw new Error("not implemented");
    }

    public String getServletName() {
        throw new Error("not implemented");
    }
    
   public RequestDispatcher getRequestDispatcher(String s)
    {
        throw new Error("MelneTixDirectorConnection.getRequestDispatcher() not implemented!");
    }

    public String encodeURL(String string)
    {
        throw new Error("MelneTixDirectorConnection.encodeURL() not implemented!");
    }

    public void setAttribute(String string, Object object)
    {
        if (object == null)
            attributes.remove(string);
        else
            attributes.put(string, object);
    }

    public String encodeRedirectURL(String string)
    {
        throw new Error("MelneTixDirectorConnection.encodeRedirectURL() not implemented!");
    }

    public void recycle() {
        // Clears only the request attributes; activate resets the other per-request state.
        attributes.clear();
    }

    public MimeHeaders getMimeHeaders() {
        return HeaderConverter.toMimeHeaders( this.requestHeaders );
    }

    public String[] getCookieHeaders() {
        throw new Error("not implemented");
    }

    public int doRead() throws IOException {
        return inStream.read();
    }

    public int doRead(byte[] b, int off, int len) throws IOException {
        return inStream.read(b, off, len);
    }

    public void addMimeHeaders(MimeHeaders headers) throws IOException {
        int size = headers.size();
        for (int i = 0; i < size; i++) {
            // Each field goes through addHeader, so values append to existing ones and Location
            // values get the to8859_1 conversion.
            MimeHeaderField field = headers.getField(i);
            addHeader(field.getName(), field.getValue());
        }
    }

    public void endResponse() throws IOException {
    }


    // --------------------------------------------------------

    private static final byte[] CRLF = {13, 10};

    public void endHeaders() throws IOException {

    }

    public ServletOutputStream getServletOutputStream()
        throws IOException {
        return outStream;
    }

    public void closeOutput() throws IOException {
        // Commits first, so status and headers are sent even when nothing was written.
        if ( ! committed ) {
            commit();
        }
        if (gzip != null) {
            gzip.finish();
            outStream.flush();
        }
        super.closeOutput();
    }

    /**
     * Encodes with the platform default charset and reads the bytes back as ISO-8859-1, one char
     * per byte; from8859_1 reverses this. With a UTF-8 default, "é" becomes the two chars "Ã©" and
     * converts back to "é". Null, empty or blank input is returned unchanged. If a conversion
     * throws, the result is null.
     */
    public static String to8859_1(String text) {
        byte[] bytes;
        String converted = null;
        if (text == null || text.trim().equals(""))
        {
          return text;
        }
        else
        {                   
                try
                {
                     bytes = text.getBytes();
                     converted = new String(bytes, "ISO8859_1");
                }
                catch (Exception e)
                {
                }
                return converted;
         }
    }

    /**
     * Reverses to8859_1: the chars become ISO-8859-1 bytes, which are then read with the platform
     * default charset.
     */
    public static String from8859_1(String text) {
        byte[] bytes;
        String converted = null;

        if (text == null || text.trim().equals(""))
        {
          return text;
        }
        else
        {
              try
              {
                  bytes = text.getBytes("ISO8859_1");
                  converted = new String(bytes);
              }
              catch (Exception e)
              {
              }
              return converted;
        }
    }


    // Decodes %XX escapes (skipping %00) and reads the bytes as UTF-8.
    public static String translateHanzi(String source)
    {
    // Decodes %XX escapes into raw bytes and reads those bytes as UTF-8. Strings shorter than four
    // characters, or without '%', come back unchanged, so "%41" stays "%41". For example, "a%20b"
    // gives the bytes 0x61 0x20 0x62 and returns "a b". "a%00b" returns "ab" because %00 is
    // dropped.
    if ( source == null || source.length() < 4 || source.indexOf('%') == -1) return source;

    int n = 0;

    byte[] decodedBytes;
    // Each escape takes three characters and yields at most one byte, so source.length() bytes
    // always suffice. n counts the bytes actually filled.
    decodedBytes = new byte[source.length()];
    int i = 0;
    while (i < source.length())
    {

       if (! (source.substring(i,i+1)).equals("%")  )
       { decodedBytes[n] = (byte) source.charAt(i);
         n++; i++;
       }
       else
       {
          i++;
          // Each hex digit is parsed on its own, so each value is 0-15. A '%' followed by fewer
          // than two characters, or by a non-hex digit, throws a runtime exception here, outside
          // the try below, and it reaches the caller.
          byte b1 = Byte.parseByte(source.substring(i, i+1), 16);
          byte b2 = Byte.parseByte(source.substring(i+1, i+2), 16);
          i += 2;

          if (b1 == 0 && b2 == 0) continue;
          // For "%C3", b1 = 12 and b2 = 3, so the byte is (12 << 4) | 3 = 0xC3. Values above 127
          // become negative bytes with the same bit pattern.
          decodedBytes[n] = (byte) (b1 << 4 | b2);
          n++;
       }
    }

    try
    {
        // Only the first n bytes are decoded. Byte sequences that are not valid UTF-8 become
        // replacement characters instead of throwing.
        return new String(decodedBytes, 0, n, "UTF-8");
    }
    catch (Exception ex) {
          // On failure, the input is returned with "--Exception" appended rather than thrown.
          return (source+"--Exception");
    }
  }

  public Hashtable getRequestHeaders() {
     return this.requestHeaders;
  }
  private String compress;
  public void setCompress(String compress) {
      this.compress = compress;
  }

  /**
   * setCompress must have been called with a non-null value before the first write. "on"
   * compresses only what isCompressable accepts. "force" skips that method's content-type check.
   * Any other value writes plain output. Plain writes are flushed on every call.
   */
  public void doWrite(byte[] b, int off, int len) throws IOException {
    // the rest of a body that is being compressed as one stream
    if (gzip != null) {
      gzip.write(b, off, len);
      return;
    }
    if (compress.equalsIgnoreCase("on")) {
      if (isCompressable()) {
        compressOutput(b, off, len);
      }
      else {
          outStream.write(b, off, len);
          outStream.flush();
      }
  }
   else if (compress.equalsIgnoreCase("force")) {
      String contentEncoding = getHeader("content-encoding");
      if (contentEncoding == null || contentEncoding.indexOf("gzip") == -1) {
        compressOutput(b, off, len);
      }
      else {
          outStream.write(b, off, len);
          outStream.flush();
      }
  }
  else {
      outStream.write(b, off, len);
      outStream.flush();
  }
}
  private boolean isCompressable() {
    // Compress only when the request has no gzip Content-Encoding and the
    // response content type starts with a configured compressable MIME type.
    String[] compressable_mime_types = MelneTixConfig.getCompressableMimeTypes();
    String contentEncoding = getHeader("content-encoding");
   
    if(contentEncoding!=null && contentEncoding.indexOf("gzip")!=-1)
        return false;
   
    InternalHeader ih = (InternalHeader) this.responseHeaders.get("content-type");

    // Prefix match against the last Content-Type value, so a configured "text/html" also accepts
    // "text/html; charset=UTF-8". A missing configured list, or a missing Content-Type, means no
    // compression.
    if (compressable_mime_types != null && ih != null &&
        startsWithStringArray(compressable_mime_types, (String)ih.lastElement())) {
       return true;
    }
    return false;
}

  private boolean startsWithStringArray(String[] sArray, String value) {
       // A null value, or an empty array, gives false.
       if (value == null) return false;
       for (int i=0 ; i<sArray.length ; i++) {
           if(value.startsWith(sArray[i])) return true;
       }

       return false;
  }


private void compressOutput(byte[] b, int off, int len) throws IOException {
     // The Content-Encoding header reaches the client only if this runs before commit, because
     // commit sends headers once. The body is compressed as one stream, which closeOutput ends;
     // the plain length is not sent with it. An IOException is passed to the caller.
     setHeader("Content-Encoding","gzip");
     responseHeaders.remove("content-length");

     try{
        gzip = new GZIPOutputStream(outStream);
        gzip.write(b, off, len);
     }
     catch(IOException e1)
     {
       throw ServletIOException.rethrow(e1);
     }
}


}
