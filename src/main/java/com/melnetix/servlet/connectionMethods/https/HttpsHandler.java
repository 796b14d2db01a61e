/*
 * Serves HTTPS connections: the loop takes sockets from the connection method and reads requests
 * from each socket in turn. It picks a channel for each request by URL prefix and Host header,
 * then passes the request to the servlet manager. One request object and one response object
 * belong to the handler and are reused for every connection and every kept-alive request. Two
 * threads running the same handler would therefore share them. processRequests drives each
 * connection, doARequest chooses the channel and dispatches, and handlerServiceError logs servlet
 * failures and answers with a 500.
 */
package com.melnetix.servlet.connectionMethods.https;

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

class HttpsHandler implements Runnable
{
    private static final String NOT_SUPPORTED_MSG = "<TITLE>Service Not Supported</TITLE>" + "<H1>Service Not Supported</H1> This service requires HTTPS 1.0 requests. ";
    private static LogChannel logChannel = Logger.getCentralLogger().getChannel("Tongserver");
    /**
     * Reused across connections: processRequests rebinds them to each socket with setConnection,
     * and next() resets them for each request.
     */
    HttpsRequest request = new HttpsRequest();
    HttpsResponse response = new HttpsResponse();
    private HttpsConnectionMethod connectionMethod;

    HttpsHandler(HttpsConnectionMethod connectionMethod)
    {
        this.connectionMethod = connectionMethod;
    }

    public void run()
    {
        Socket connection;
        // Stops when the connection method hands out null; a Throwable from one socket is logged
        // so the thread goes on to the next socket.
        while ((connection = connectionMethod.getConnection()) != null)
        {
            try
            {
                processRequests(connection);
                connection.close();
            }
            catch (Throwable e)
            {
                logChannel.write(3, "Error in HTTPS Handler", e);
            }
        }
    }

    /**
     * Tells a client that disconnected apart from a real servlet failure, so the log level fits
     * the case, then tries to send a 500 page either way.
     */
    private void handlerServiceError(Throwable t, String servletID, HttpsResponse response)
    {
        Throwable cause;
        boolean dropped = false;

        // walk the cause chain looking for a genuine I/O failure (client went away)
        for (cause = t; cause != null; cause = ((ChainedException) cause).getCause())
        {
            if (cause instanceof ServletIOException)
            {
                if (((ServletIOException) cause).isTrueIOException())
                {
                    dropped = true;
                    break;
                }
            }
            // Stops before the loop's cast to ChainedException, which would throw for any other
            // Throwable.
            if (!(cause instanceof ChainedException)) {
                break;
            }
        }

        if (dropped)
        {
            // Logged at level 7 with no stack trace, instead of level 3 with the Throwable.
            logChannel.write(7, "Client appeared to drop connection: " + servletID);
        }
        else
        {
            logChannel.write(3, "Error from servlet: " + servletID, t);
        }

        try
        {
            // A failure here is ignored, because the connection the error page needs may be the
            // one that just broke.
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "<TITLE>Server Error</TITLE>" + "<H1>Server Error</H1> This MelneTix Tongserver has encountered an internal error which " + "prevents it from fulfilling your request. The most likely cause is a " + "misconfiguration. Please ask the administrator to look for messages in " + "the server's error log.");
        }
        catch (Exception e)
        {
            // nothing to do. server error.
        }
    }

    private void doARequest() throws IOException
    {
        Channel matchedChannel = null;
        Channel defChannel = null;
        String host;
        int offset;
        String requestURI = request.getRequestURI();
        // The candidates are the channels whose URL prefix fits this URI, in the connection
        // method's order.
        Vector channels = connectionMethod.getChannelsByURLPrefix(requestURI);

        ServletContainer sc = ServletServiceManager.getServletContainer();
        ServletManager servletManager = sc.getServletManager();
        // Channels are tried in order. The first whose virtual host equals the Host name, or whose
        // alias list holds it as a whole name, wins.
        int candidateCount = channels.size();

        if (candidateCount > 0)
        {
            String defaultVHost = MelneTixConfig.getDefaultVirtualHost();
            for (int i = 0; i < candidateCount; ++i)
            {
                Channel ch = (Channel) channels.elementAt(i);
                String servID = ch.getServletID();
                String virtualHost = servletManager.getStatus(servID).vhost;
                // A channel with no virtual host is never chosen in this loop, but it can still
                // become the fallback as element 0.
                if (virtualHost != null)
                {
                    // No break here: a later channel on the default host replaces an earlier one,
                    // until the loop stops on a match.
                    if (virtualHost.equals(defaultVHost))
                    {
                        defChannel = ch;
                    }
                    String aliases = servletManager.getStatus(servID).vhostAliases;
                    host = request.getHeader("Host");
                    // Uses continue rather than break, so with no Host header the loop still runs
                    // to the end and finds a default-host channel for the fallback.
                    if (host == null)
                    {
                        continue;
                    }
                    offset = host.indexOf(':');
                    if (offset > -1)
                    {
                        host = host.substring(0, offset);
                    }
                    if (virtualHost.equals(host))
                    {
                        matchedChannel = ch;  // matched requestURI and virtual host;
                        break;// while
                    }
                    if (aliases != null && ServletStatus.containsHost(aliases, host))
                    {
                        matchedChannel = ch;  // matched requestURI and virtual host;
                        break;//while
                    }
                }
            }
        }
        // Order of choice: a Host match, then the default-host channel, then the first candidate.
        if (matchedChannel == null)
        {
            if (defChannel != null)
            {
                matchedChannel = defChannel;
            }
            else if (candidateCount > 0)
            {
                matchedChannel = (Channel) channels.elementAt(0);
            }
        }

        // Still null only when no channel's prefix fits the URI.
        if (matchedChannel == null)
        {
            response.sendError(HttpServletResponse.SC_NOT_FOUND, "<TITLE>Not Found</TITLE>" + "<H1>Not Found</H1>\n" + "The requested object does not exist on this MelneTix Tongserver.<P>\n" + "The link you followed is either outdated, inaccurate, or the server " + "has been instructed not to let you have it.");
            logChannel.write(6, "request for files, only servlets supported");
            return;
        }

        if (!matchedChannel.getEnabled())
        {
            response.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE, "<TITLE>Temporarily Unavailable</TITLE>\n" + "<H1>Temporarily Unavailable</H1>\n" + "The requested object is temporarily unavailable. " + "Please try again later.\n");
            logChannel.write(4, "channel is disabled");
            return;
        }
        //  Set up the servlet info from the matched request.
        String contextPath = matchedChannel.getURLPrefix();
        // If the context path is /
        // then path info will be the entire URI
        if (contextPath.equals("/"))
        {
            // An empty context path stands for the root prefix, so the whole URI lies past it.
            contextPath = "";
        }
        else
        {
            // Takes the prefix length from the request URI itself, e.g. prefix "/app" and URI
            // "/app/x" give "/app". This needs requestURI to be at least as long as the prefix.
            contextPath = requestURI.substring(0, contextPath.length());
        }
        // fixup the request info
        request.setServletInfo(contextPath, null);

        try
        {
            // if processed, increment the counter
            matchedChannel.incrRequestCount();
            // process
            MelneTixRequest pipeRequest = new MelneTixRequest();
            Response pipeResponse = new Response();
            pipeRequest.setRequestAdapter(request);
            pipeResponse.setResponseAdapter(response);
            // Set before service so anything the servlet writes uses the connection method's
            // compression setting.
            this.response.setCompress(connectionMethod.getCompress());
            sc.getServletManager().service(matchedChannel, pipeRequest, pipeResponse);
        }
        catch (Throwable t)
        {
            // Catches every Throwable, so one failing servlet cannot end the connection loop
            // without a response being sent.
            handlerServiceError(t, matchedChannel.getServletID(), response);
        }
    }

    private void processRequests(Socket connection) throws IOException
    {
        request.setConnection(connection);

        try
        {
            response.setConnection(connection);

            // Ends when request.next() reports no further request on this socket.
            while (request.next())
            {
                // Read before response.next so the response can be set up for a persistent or a
                // closing connection.
                boolean keepAlive = request.keepAliveRequested();
                response.next(keepAlive);
                doARequest();
                // Each request and response is finished before the next request is read from the
                // same socket.
                request.finish();
                response.finish();

                // Leaving here ends the connection; the finally block still closes the request.
                if (!keepAlive ||
                        !response.keepAlivePossible()) return;
            }
        }
        catch (ServletIOException e)
        {
            // True I/O failures mean the client went away, so only other ServletIOExceptions are
            // logged.
            if (!e.isTrueIOException())
            {
                logChannel.write(3, "unhandled exception in HTTPS connection manager", (Throwable) e);
            }
        }
        catch (Throwable e)
        {
            logChannel.write(3, "unhandled exception in HTTPS connection manager", e);
        }
        finally
        {
            // A close failure is logged and not thrown, so run() still reaches connection.close().
            try
            {
                request.close();
            }
            catch (Throwable e)
            {
                logChannel.write(3, "close of HTTPS request failed", e);
            }
        }
    }
}
