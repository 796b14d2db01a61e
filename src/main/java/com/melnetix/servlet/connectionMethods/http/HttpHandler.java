package com.melnetix.servlet.connectionMethods.http;

import com.pelbevia.logging.LogChannel;
import com.pelbevia.logging.Logger;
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
import java.net.Socket;
import java.util.Vector;

import javax.servlet.http.HttpServletResponse;

/**
 * A runnable which gets sockets from the queue and processes the requests.
 * 
 */
class HttpHandler implements Runnable {

	// msg constants

	private static final String NOT_SUPPORTED_MSG =
			"<TITLE>Service Not Supported</TITLE>"
					+ "<H1>Service Not Supported</H1> This service requires HTTP 1.0 requests. ";

	/** Central channel for logging */
	private static LogChannel logChannel = Logger.getCentralLogger().getChannel("Tongserver");

	// Connection variables
	HttpRequest request = new HttpRequest();
	/**
	 * request and response are reused for every connection this handler serves; each handler runs
	 * on its own thread.
	 */
	HttpResponse response = new HttpResponse();

	private HttpConnectionMethod cm;

	// Constructor
	HttpHandler(HttpConnectionMethod cm) {
		this.cm = cm;
	}

	/**
	 * Entry point for this thread. Services connections until none arrives within the thread timeout.
	 */
	public void run() {
		Socket connection;
		// Serves sockets until getConnection returns null, i.e. until none arrives within
		// threadTimeout. The thread then removes itself from liveThreads.
		while ((connection = cm.getConnection()) != null) {
			try {
				processRequests(connection);
				connection.close();
			} catch (Throwable e) {
				// Throwable is caught so that a failure on one connection does not end the handler
				// thread.
				logChannel.write(3, "Error in HTTP Handler", e);
			}
		}

		cm.removeThread(Thread.currentThread());
	}

	private void handlerServiceError(Throwable t, String servletId, HttpResponse response) {
		// Check if the client appears to have dropped the connection

		// Did the problem come from the response end ? then ignore it.
		for (Throwable cause = t; cause != null; cause = ((ChainedException)cause).getCause()) {
			if (cause instanceof ServletIOException && ((ServletIOException)cause).isTrueIOException()) {
				// Yes, so stifle it
				t = null;
				break;
			} else if (!(cause instanceof ChainedException))
				break;
		}

		if (t == null)
			logChannel.write(7, "Client appeared to drop connection: " + servletId);
		else
			logChannel.write(3, "Error from servlet: " + servletId, t);

		try {
			// Any failure sending the error page is ignored, because the client may already have
			// closed the stream.
			response
					.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "<TITLE>Server Error</TITLE>" + "<H1>Server Error</H1> "
							+ "This MelneTix Tongserver has encountered an internal error which prevents it from fulfilling your request. "
							+ "The most likely cause is a misconfiguration. " + "Please ask the administrator to look for messages in the server's error log.");
		} catch (Exception ex) {
			// Client stream is alredy in closed state
		}
	}

	/**
	 * Read a request and process it.
	 */
	private void doARequest() throws IOException {

		// Determine the Context of this request
		String reqURI = request.getRequestURI();

		Channel ch = null;
		Channel defaultVH = null;
		Vector candidates = cm.getChannelsByURLPrefix(reqURI);

		ServletContainer container = ServletServiceManager.getServletContainer();
		ServletManager servletManager = container.getServletManager();
		// Selection order: a vhost name matching the Host header, then a whole-name match in
		// vhostAliases, then the default virtual host seen so far, then the first candidate.
		int chCount = candidates.size();
		if (chCount > 0) {
			String defVHostId = MelneTixConfig.getDefaultVirtualHost();
			for (int i = 0; i < chCount; i++) {
				Channel candidateCh = (Channel)candidates.elementAt(i);
				String candidateServletId = candidateCh.getServletID();
				String virtualHost = servletManager.getStatus(candidateServletId).vhost;

				if (virtualHost != null) {
					if (virtualHost.equals(defVHostId)) {
						defaultVH = candidateCh;
					}
					// check the aliases as well

					String vhAliases = servletManager.getStatus(candidateServletId).vhostAliases;
					String hostHeader = request.getHeader("Host");

					// A missing Host header stops the scan, leaving the default vhost found so far
					// or the first candidate.
					if (hostHeader != null) {
						String hostName;
						int portIdx = hostHeader.indexOf(':');

						// Any port is stripped, e.g. "example.com:8080" gives "example.com".
						if (portIdx > -1) {
							hostName = hostHeader.substring(0, portIdx);
						} else {
							hostName = hostHeader;
						}

						if (virtualHost.equals(hostName)) {
							ch = candidateCh;
							break;
						} else {
							if (vhAliases != null && ServletStatus.containsHost(vhAliases, hostName)) {
								ch = candidateCh;
								break;
							}
						}
					} else {
						// virtual hosts are configured but host header is missing
						break;
					}
				}
			}
		}

		if (ch == null) {
			if (defaultVH != null) {
				ch = defaultVH;
			} else {
				// we are here cse vhost isn't found
				if (chCount > 0) {
					ch = (Channel)candidates.elementAt(0);
				}
			}
		}

		if (ch == null) {
			response
					.sendError(HttpServletResponse.SC_NOT_FOUND,
							"<TITLE>Not Found</TITLE>" + "<H1>Not Found</H1>\n"
									+ "The requested object does not exist on this MelneTix Tongserver.<P>\n"
									+ "The link you followed is either outdated, inaccurate, or the server has been instructed not to let you have it.");
			return;
		}
		if (ch.getEnabled() == false) {
			// A disabled channel is answered with status 503.
			response.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE,

			"<TITLE>Temporarily Unavailable</TITLE>\n"
					+ "<H1>Temporarily Unavailable</H1>\n"
					+ "The requested object is temporarily unavailable. Please try again later.\n");
			logChannel.write(4, "channel is disabled");
			return;
		}

		String urlPrefix = ch.getURLPrefix();
		// A prefix of "/" becomes empty. Example: prefix "/app" with URI "/app/x" gives "/app".
		String prefix = (urlPrefix.equals("/")) ? "" : urlPrefix;
		// just set the prefix..

		String prefixed = reqURI.substring(0, prefix.length());
		request.setServletInfo(prefixed, null);

		try {
			ch.incrRequestCount();
			MelneTixRequest pipeRequest = new MelneTixRequest();
			Response pipeResponse = new Response();

			pipeRequest.setRequestAdapter(request);
			pipeResponse.setResponseAdapter(response);
			// The response needs to know the compression setting
			response.setCompress(cm.getCompress());

			container.getServletManager().service(ch, pipeRequest, pipeResponse);
		} catch (Throwable e) {
			handlerServiceError(e, ch.getServletID(), response);
		}
	}

	/**
	 * Process one socket, multiple requests.
	 */
	private void processRequests(Socket s) throws IOException {

		// Create the input and output streams associated
		// with the connection.
		// Reusing these objects once per request reduces
		// the object allocation required.
		request.setConnection(s);
		// *******
		// Loop to process all the requests on this connection.

		try {
			response.setConnection(s);

			while (true) {

				// Read the request headers.
				// Returns false when the client closes the connection.
				if (request.next() == false)
					break; // from while

				// Now we can process the request and
				// transmit the response.

				boolean keepAliveRequested = request.keepAliveRequested();
				// Whether the client asked for keep-alive is given to the response before the
				// servlet writes anything.
				response.next(keepAliveRequested);

				cm.incrRequestCount();

				// Process the request
				doARequest();

				// Both sides are finished before their byte counts are read.
				request.finish();
				response.finish();

				// Add to the bytes sent/bytes received in the Channel
				cm.addBytesSent(response.getByteCount());
				cm.addBytesReceived(request.getByteCount());

				// If keep-alive connection is not supported or not
				// requested, exit loop

				if (!keepAliveRequested || !response.keepAlivePossible())
					break;
			}
		} catch (ServletIOException t) {
			// ServletIOExceptions that are true IO errors (from the client side) are not logged.
			if (t.isTrueIOException() == false) {
				logChannel.write(3, "unhandled exception in HTTP connection manager", t);
			}
		} catch (Throwable t) {
			logChannel.write(3, "unhandled exception in HTTP connection manager", t);
		} finally {
			try {
				// Request and response are closed in separate blocks, so a failure in one still
				// lets the other close.
				request.close();
			} catch (Throwable t) {
				logChannel.write(3, "close of HTTP request failed", t);
			}
			try {
				response.close();
			} catch (Throwable t) {
				logChannel.write(3, "close of HTTP response failed", t);
			}
		}

	}
}
