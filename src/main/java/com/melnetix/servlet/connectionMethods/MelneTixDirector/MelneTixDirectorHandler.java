/*
 * Serves MelneTix Director connections on a worker thread. run pulls connections from the
 * connection method until it gets null, and prepares each one with authentication, activation, an
 * IP:port token and session affinity before calling processRequest. processRequest picks a channel
 * from those matching the URI prefix by comparing each channel's virtual host and aliases with the
 * Host header. It answers 404 or 503 itself when no channel is found or the chosen one is
 * disabled, and otherwise passes wrapped request and response objects to the servlet manager.
 * Servlet failures go through handlerServiceError, which logs them and sends a 500 page.
 */
package com.melnetix.servlet.connectionMethods.MelneTixDirector;

import com.pelbevia.logging.LogChannel;
import com.pelbevia.logging.Logger;
import com.pelbevia.util.Base64Encoder;
import com.pelbevia.util.ChainedException;
import com.melnetix.servlet.ServletContainer;
import com.melnetix.servlet.ServletIOException;
import com.melnetix.servlet.connectionMethods.Channel;
import com.melnetix.servlet.service.ServletServiceManager;
import com.melnetix.servlet.servletManager.ServletManager;
import com.melnetix.servlet.servletManager.ServletStatus;
import com.melnetix.servlet.webpipe.MelneTixRequest;
import com.melnetix.tongServer.bootstrap.MelneTixConfig;
import com.melnetix.webpipe.core.Response;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Vector;

import javax.servlet.http.HttpServletResponse;

class MelneTixDirectorHandler implements Runnable
{
   private static LogChannel logChannel = Logger.getCentralLogger().getChannel ("Tongserver");

   /**
    * Both name the current connection. They are instance fields, so a handler works on one
    * connection at a time, and processRequest reads them instead of taking parameters.
    */
   MelneTixDirectorConnection request, response;

   private MelneTixDirectorConnectionMethod connectionMethod;
   MelneTixDirectorConnection conn;

   private static final boolean debug = false;

   MelneTixDirectorHandler (MelneTixDirectorConnectionMethod connectionMethod)
   {
      this.connectionMethod = connectionMethod;
   }

   public void run()
   {
      // Each pass serves exactly one connection and then closes it; the loop ends only when the
      // connection method returns null.
      while ((conn = connectionMethod.getMelneTixDirectorConnection()) != null) {
	 try {
	    // The connection acts as both the request adapter and the response adapter.
	    request = response = conn;

	    // An exception from authenticate or activate skips the token setup and processing and goes
	    // straight to the close steps.
	    conn.authenticate();
            conn.activate();

	    // add IP:Port to token
	    int lport = connectionMethod.listenerSocket.getLocalPort();
	    // The token pairs the address from getTokenAddress with the listener socket's local port.
	    InetAddress ia = connectionMethod.getTokenAddress();
	    byte[] ip = ia.getAddress();

	    logChannel.write (7, "MelneTixDirectorHandler setting IP:Port token to \"(" +
		ia.getHostAddress() + ":" + lport + ")\"");

	    // The token is the address bytes (4, or 16 for IPv6) followed by the listener port, high
	    // byte first. For example, port 8080 (0x1F90) gives the bytes 0x1F, 0x90.
	    byte[] portinfo = new byte[ip.length + 2];

	    for (int i = 0; i < ip.length; i++)
	      portinfo[i] = ip[i];

	    portinfo[ip.length] = (byte)((lport >> 8) & 0xff);
	    portinfo[ip.length + 1] = (byte)(lport & 0xff);

	    logChannel.write (7, "MelneTixDirectorHandler base64 encoding IP:Port token " + 
		Base64Encoder.toBase64SessionKeyString(portinfo));

	    conn.setIPPortToken(Base64Encoder.toBase64SessionKeyString(portinfo));

	    conn.setSessionAffinity(connectionMethod.getSessionAffinity());

	    processRequest();

	 } catch (Throwable e) {
	    // Any Throwable, including Errors, is logged at level 3 so the loop keeps serving.
	    logChannel.write (3, "Error in MelneTix Handler", e);
	 }
	 // Each close sits in its own try, so a failure closing input does not stop the output or the
	 // connection from being closed.
	 try {
	    conn.closeInput();
	 } catch (Throwable e) {}
	 try {
	    conn.closeOutput();
	 } catch (Throwable e) {}
	 try {
	    conn.closeConnection();
	 } catch (Throwable e) {}
      }
   }

   /**
    * Logs a servlet failure and then tries to send a 500 page; a dropped client and a real servlet
    * error both get the same response attempt.
    */
   private void handlerServiceError(Throwable t, String servletName, HttpServletResponse resp)
   {
      boolean isSocketClosed = false;

      Throwable cause = t;

      // Walks the cause chain only through ChainedException links and stops at the first
      // ServletIOException whose isTrueIOException is true. That case is logged at level 7 as a
      // dropped client, and anything else is logged at level 3 with the stack trace.
      while (cause != null) {
	 if (cause instanceof ServletIOException) {
	    if (((ServletIOException)cause).isTrueIOException()) {
	       isSocketClosed = true;
	       break;
	    }
	 }

	 if (cause instanceof ChainedException)
	   cause = ((ChainedException)cause).getCause();
	 else
	   break;
      }

      if (isSocketClosed)
	logChannel.write (7, "Client appeared to drop connection: " + servletName);
      else
	logChannel.write (3, "Error from servlet: " + servletName, t);

      // Any exception from sendError is ignored, so nothing propagates back to processRequest.
      try {

	resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
            "<TITLE>Server Error</TITLE>" +
            "<H1>Server Error</H1> " +
            "This MelneTix Tongserver has encountered an internal error which " +
            "prevents it from fulfilling your request. " +
            "The most likely cause is a misconfiguration. " +
            "Please ask the administrator to look for " +
            "messages in the server's error log.");
      } catch (Exception e) {
      }
   }

   /**
    * Selection order: a channel whose vhost or alias matches the Host header wins, then the
    * channel for the configured default virtual host, then the first channel returned for the
    * prefix.
    */
   private void processRequest()
     throws IOException
   {
      String requestedURI = request.getRequestURI();

      Channel c = null;
      Channel defaultVHostc = null;
      // Vector of Channel objects whose URL prefix matches the URI; an empty vector leads to the
      // 404 below.
      Vector channels = connectionMethod.getChannelsByURLPrefix(requestedURI);

      ServletContainer container = 
	ServletServiceManager.getServletContainer();

      ServletManager manager = container.getServletManager();

      int numChannels = channels.size();
      if (numChannels > 0) {

	 String DefaultVirtualHost = MelneTixConfig.getDefaultVirtualHost();

	 for (int i = 0; i < numChannels; i++) {
	    Channel channel = (Channel)channels.elementAt(i);
	    String servId = channel.getServletID();

	    String vHost = manager.getStatus(servId).vhost;

	    // Channels with no virtual host are never matched here, though one can still be picked as
	    // the first-channel fallback.
	    if (vHost != null) {
	    
	       /* The following code makes the default virtual host 
		  default only when the default virtual host exists and 
		  there is not a virtual host matching the "Host" header in the request.
	       */
	       if(vHost.equals(DefaultVirtualHost))
		  defaultVHostc = channel;

	       String vHostAliases = manager.getStatus(servId).vhostAliases;

	       String header = request.getHeader("Host");
	       // A missing Host header stops the scan, leaving the default vhost found so far or the
	       // first channel.
	       if (header == null) break;
	       String requestedVHost = null;
		
	       // Any port is stripped from the Host header, so "example.com:8080" gives "example.com".
	       int colonindex = header.indexOf(':');
		
	       if(colonindex > -1){
	       		requestedVHost = header.substring(0,colonindex);
	       }else{
			requestedVHost = header;
	       }
				

	       // Exact, case-sensitive comparison with the channel's vhost; if that fails, the alias
	       // list is checked through ServletStatus.containsHost.
	       if (vHost.equals(requestedVHost)) {
		  c = channel;
		  break;
	       }
	       if (vHostAliases != null) {
		  if (ServletStatus.containsHost(vHostAliases, requestedVHost)) {
		     c = channel;
		     break;
		  }
	       }
	    }
	 }
      }

      /* default virtual host.
	 The following code makes the default virtual host 
	 default only when the default virtual host exists and 
	 there is not a virtual host matching the "Host" header in the request.
      */
      if(c == null) {
	 // defaultVHostc only reflects channels examined before the loop stopped.
	 if(defaultVHostc != null)
	   c = defaultVHostc;
	 else if (numChannels > 0)
	   c = (Channel)channels.elementAt(0);
      }

      if (c == null) {
	 // A 404 is sent only when the prefix matched no channel at all, and it is logged at level 6.
	 response.sendError(HttpServletResponse.SC_NOT_FOUND,
	    "<TITLE>Not Found</TITLE>" +
	    "<H1>Not Found</H1>\n" +
	    "The requested object does not exist on " +
	    "this MelneTix Tongserver.<P>\n" +
	    "The link you followed is either outdated, " +
	    "inaccurate, or the server has been instructed " +
	    "not to let you have it.");
	 logChannel.write(6,"request for files, only servlets supported");
	 return;
      }

      // A channel that was found but is disabled gets a 503, logged at level 4.
      if (! c.getEnabled()) {
	 response.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE,
	    "<TITLE>Temporarily Unavailable</TITLE>\n" +
	    "<H1>Temporarily Unavailable</H1>\n" +
	    "The requested object is temporarily " +
	    "unavailable. Please try again later.\n");
	 logChannel.write(4,"channel is disabled");
	 return;
      }

      String urlPrefix = c.getURLPrefix();
      // The servlet path is the URI cut to the prefix length, or the whole URI if it is shorter.
      // For example, prefix "/app" with URI "/app/x" gives "/app".
      int servletPathLength = urlPrefix.length() < requestedURI.length() ?
	urlPrefix.length() : requestedURI.length();
      String servletPath = requestedURI.substring(0, servletPathLength);

      // The path info is passed as null.
      request.setServletInfo(servletPath, null);

      try {
	 // The count is raised before servicing, so requests that fail are counted too.
	 c.incrRequestCount();

	 MelneTixRequest tongRequest = new MelneTixRequest();
	 Response tongResponse = new Response();
	 tongRequest.setRequestAdapter (request);
	 tongResponse.setResponseAdapter(response);

	 // The connection method's compression setting is copied onto the response before the servlet
	 // writes anything.
	 response.setCompress(connectionMethod.getCompress());
	 container.getServletManager()
           .service (c, tongRequest, tongResponse);

      } catch (Throwable e) {
	 // c is not null here, because the null case returned earlier.
	 handlerServiceError (e, c.getServletID(), response);
      }
   }
}
