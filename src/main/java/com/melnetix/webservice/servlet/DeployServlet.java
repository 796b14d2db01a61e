/*
 * Deploys a web application's services into the shared Axis engine when the servlet starts, and
 * removes them when it stops. deployWebService reads WEB-INF/deploy.wsdd or undeploy.wsdd and
 * wraps it in a SOAP envelope. It rejects any service named AdminService and saves a service name
 * as the context attribute portName. It then invokes the engine's AdminService with that message.
 * Once a response exists, register updates the shared port-to-application table. TransportServlet
 * reads the same portName attribute to build its page.
 */
package com.melnetix.webservice.servlet;

import org.apache.axis.AxisEngine;
import org.apache.axis.AxisFault;
import org.apache.axis.Message;
import org.apache.axis.MessageContext;
import org.apache.axis.message.SOAPBodyElement;
import org.apache.axis.message.SOAPEnvelope;
import org.apache.axis.utils.Messages;
import com.melnetix.webservice.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Hashtable;

import javax.naming.NamingException;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DeployServlet extends HttpServlet {
    private static final String transportName = "HTTP";
    private ServletContext servletContext;

    /**
     * A failed deploy propagates as ServletException, so the container does not put this servlet
     * into service.
     */
    public void init() throws ServletException {
        super.init();
        this.deployWebService(true);
    }

    /**
     * destroy cannot throw checked exceptions, so undeploy failures are only logged.
     */
    public void destroy() {
        super.destroy();

        try {
            this.deployWebService(false);
        } catch (ServletException e) {
            this.log("Catch ServletException when undeploy Web Service.", e);
        }

    }

    /**
     * Sends WEB-INF/deploy.wsdd (or undeploy.wsdd) to the AdminService of the shared Axis engine.
     */
    private void deployWebService(boolean isDeploy) throws ServletException {
        String deployDescName = isDeploy ? "deploy.wsdd" : "undeploy.wsdd";
        this.servletContext = this.getServletContext();
        // getRealPath maps the context path onto the file system; the descriptor must exist there
        // as a plain file.
        String deployDocName = this.servletContext.getRealPath(new StringBuffer().append("/WEB-INF/").append(deployDescName).toString());
        FileInputStream fis;
        try {
            fis = new FileInputStream(deployDocName);
        } catch (FileNotFoundException e) {
            throw new ServletException(new StringBuffer().append("Can't find ").append(deployDescName).append(", please check it is existed in WEB-INF directory").toString());
        }

        SOAPBodyElement body;
        // The stream is closed whether or not parsing succeeds; a close failure is only logged,
        // and the parsed body is kept.
        try {
            body = new SOAPBodyElement(fis);
        } finally {
            try {
                fis.close();
            } catch (IOException e) {
                this.log("Can't close " + deployDescName, e);
            }
        }
        SOAPEnvelope envelope = this.addEnvelope(body);

        try {
            Element deploymentElement = body.getAsDOM();
            // Matches service elements in any namespace.
            NodeList elements = deploymentElement.getElementsByTagNameNS("*", "service");
            Element element = null;
            String serviceName = null;

            // After the loop, serviceName holds the last service element's name, or null when
            // there is none. With services A and B, only B is saved as portName.
            for(int i = 0; i < elements.getLength(); ++i) {
                element = (Element)elements.item(i);
                // The comparison ignores case, so adminservice is refused as well, and no
                // application can replace the engine's admin endpoint.
                if ((serviceName = element.getAttribute("name")).equalsIgnoreCase("AdminService")) {
                    throw new ServletException("your service name must not be \"AdminService\" ");
                }
            }

            this.servletContext.setAttribute("portName", serviceName);
        } catch (Exception e) {
            throw new ServletException(new StringBuffer().append("happened Exception when get ").append(deployDocName).append(" as DOM document").toString(), e);
        }

        AxisEngine engine;
        try {
            engine = com.melnetix.webservice.util.Util.getEngine();
        } catch (AxisFault e) {
            throw new ServletException("Can't get Web Service Server.", e);
        }

        // The request is addressed to AdminService both as the target service and as the SOAP
        // action, under the HTTP transport name. It is given this application's class loader.
        MessageContext msgContext = new MessageContext(engine);
        StringBuffer adminServiceName = new StringBuffer("AdminService");
        msgContext.setTransportName("HTTP");
        msgContext.setRequestMessage(new Message(envelope));
        msgContext.setClassLoader(this.getClass().getClassLoader());

        try {
            msgContext.setTargetService("AdminService");
        } catch (AxisFault e) {
            throw new ServletException("Can't set Target Service", e);
        }

        String soapAction = adminServiceName.toString();
        if (soapAction != null) {
            msgContext.setUseSOAPAction(true);
            msgContext.setSOAPActionURI(soapAction);
        }

        try {
            // Renders the request as text and discards the result; any fault in building the
            // message is reported here rather than during invoke.
            msgContext.getRequestMessage().getSOAPPartAsString();
        } catch (AxisFault e) {
            throw new ServletException("Can't get msgContext's Request message", e);
        }

        try {
            engine.invoke(msgContext);
            // The service is made now, while this application's loader is the thread's: a ?wsdl
            // request of any application makes each deployed service not made yet with its loader.
            if (isDeploy) engine.getService((String)this.servletContext.getAttribute("portName"));
        } catch (AxisFault e) {
            throw new ServletException("Can't invoke Web Service Server to deploy webservice ", e);
        }

        // Without a response the shared table is left unchanged.
        if (msgContext.getResponseMessage() == null) {
            throw new ServletException(Messages.getMessage("nullResponse00"));
        } else {
            try {
                this.register(isDeploy);
            } catch (NamingException e) {
                throw new ServletException("Can't register web service in Web Serivce Server", e);
            }

        }
    }

    /**
     * Records (or removes) the mapping from the deployed port name to the enclosing application directory.
     */
    private void register(boolean isDeploy) throws NamingException {
        // The application name is taken from the parent of the web module's directory: a module
        // rooted at /apps/shop/web gives shop.
        Hashtable map = com.melnetix.webservice.util.Util.getWebService2Ear();
        String contextDir = this.getServletContext().getRealPath("/");
        File dir = (new File(contextDir)).getParentFile();
        String appName = dir.getName();
        String portName = (String)this.servletContext.getAttribute("portName");
        if (isDeploy) {
            map.put(portName, appName);
        } else {
            map.remove(portName);
        }

    }

    private SOAPEnvelope addEnvelope(SOAPBodyElement body) {
        SOAPEnvelope env = new SOAPEnvelope();
        env.addBodyElement(body);
        return env;
    }
}
