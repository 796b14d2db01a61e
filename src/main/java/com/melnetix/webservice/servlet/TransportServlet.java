/*
 * Serves web service HTTP requests through the shared Axis engine instead of one owned by the
 * servlet, and replaces the Axis service listing page. getEngine fetches the engine from Util once
 * and caches it in the inherited field. The listing shows only this application's service, named
 * by the portName attribute that DeployServlet sets. Each entry has a link to the service's WSDL
 * and the names of its operations.
 */
package com.melnetix.webservice.servlet;

import org.apache.axis.AxisFault;
import org.apache.axis.ConfigurationException;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.description.ServiceDesc;
import org.apache.axis.server.AxisServer;
import org.apache.axis.transport.http.AxisServlet;
import com.melnetix.webservice.util.Util;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TransportServlet extends AxisServlet {
    public TransportServlet() {
    }

    /**
     * After the first success, calls return the cached engine without a lookup. A failed lookup
     * throws AxisFault and leaves the field null, so the next call tries again.
     */
    public AxisServer getEngine() throws AxisFault {
        if (this.axisServer == null) {
            this.axisServer = Util.getEngine();
        }

        return this.axisServer;
    }

    protected void reportAvailableServices(HttpServletResponse res, PrintWriter writer, HttpServletRequest req) throws ConfigurationException, AxisFault {
        res.setContentType("text/html");
        writer.println("<h2>MelneTix Web Service Home Page</h2>");
        String serviceName = (String)this.getServletContext().getAttribute("portName");
        ServiceDesc portDesc = this.getEngine().getService(serviceName).getServiceDescription();
        // Links sit under /webservice/ of the application base: a base of /shop and a service
        // named Quote give /shop/webservice/Quote?wsdl.
        String serviceBaseURL = new StringBuffer().append(this.getWebappBase(req)).append("/webservice/").toString();
        writer.println("<ul>");
        StringBuffer message = new StringBuffer();
        message.append("<li>");
        String name;
        message.append((name = portDesc.getName()));
        message.append(" <a href=\"");
        message.append(serviceBaseURL);
        message.append(name);
        message.append("?");
        message.append("wsdl");
        message.append("\"><i>");
        message.append("(wsdl)");
        message.append("</i></a></li>");
        writer.println(message.toString());
        ArrayList operations;
        // The nested operation list is written only when the service has at least one operation.
        if (!(operations = portDesc.getOperations()).isEmpty()) {
            writer.println("<ul>");
            Iterator itr = operations.iterator();

            while(itr.hasNext()) {
                OperationDesc method = (OperationDesc)itr.next();
                writer.println(new StringBuffer().append("<li>").append(method.getName()).toString());
            }

            writer.println("</ul>");
        }

        writer.println("</ul>");
    }
}
