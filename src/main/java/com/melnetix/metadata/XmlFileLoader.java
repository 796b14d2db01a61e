/*
 * Parses XML descriptors into DOM documents, resolving known public DTD identifiers to class-path
 * resources and writing parser messages to standard output. Each call to getDocument(InputStream,
 * String) builds a fresh LocalResolver and LocalErrorHandler, and the handler asks the resolver
 * whether a registered DTD was matched before printing anything. Whether to validate is fixed per
 * loader and is taken from the static default when no value is given. The static getDocument
 * methods create a one-off loader, and parse failures are reported as DeploymentException.
 */
package com.melnetix.metadata;

import com.melnetix.deployment.DeploymentException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class XmlFileLoader {
	private ApplicationMetaData metaData;
	private boolean validateDTDs;

	/**
	 * Read by the no-argument constructor and by static getDocument(URL) at call time, so changing
	 * it affects only loaders created afterwards.
	 */
	private static boolean defaultValidateDTDs = false;

	/**
	 * Reports each error, fatal error or warning with the file name and line number, but only
	 * while the resolver's latest lookup matched a registered DTD; it throws nothing itself.
	 */
	private static class LocalErrorHandler implements ErrorHandler {
		private String fileName;
		private LocalResolver localResolver;

		public LocalErrorHandler(String fileName, LocalResolver localResolver) {
			this.fileName = fileName;
			this.localResolver = localResolver;
		}

		public void error(SAXParseException exception) {
			if (localResolver.hasDTD())
				System.out.println("XmlFileLoader: File " + fileName + " process error. Line: " +
					String.valueOf(exception.getLineNumber()) + ". Error message: " + exception.getMessage());
		}

		public void fatalError(SAXParseException exception) {
			if (localResolver.hasDTD())
				System.out.println("XmlFileLoader: File " + fileName + " process fatal error. Line: " +
					String.valueOf(exception.getLineNumber()) + ". Error message: " + exception.getMessage());
		}

		public void warning(SAXParseException exception) {
			if (localResolver.hasDTD())
				System.out.println("XmlFileLoader: File " + fileName + " process warning. Line: " +
					String.valueOf(exception.getLineNumber()) + ". Error message: " + exception.getMessage());
		}
	}

	/**
	 * Maps public identifiers to resource paths and records whether the latest lookup matched one
	 * of them.
	 */
	private static class LocalResolver implements EntityResolver {
		private Hashtable dtds = new Hashtable();
		private boolean hasDTD = false;

		public LocalResolver() {
			registerDTD("-//Sun Microsystems, Inc.//DTD Web Application 2.2//EN",
				"/javax/servlet/resources/web-app_2_2.dtd");
			registerDTD("-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN",
				"/javax/servlet/resources/web-app_2_3.dtd");
			registerDTD("-//Sun Microsystems, Inc.//DTD Enterprise JavaBeans 1.1//EN",
				"/ejb-jar_1_1.dtd");
			registerDTD("-//Sun Microsystems, Inc.//DTD Enterprise JavaBeans 2.0//EN",
				"/ejb-jar_2_0.dtd");
			// Without a leading slash, Class.getResourceAsStream looks this up relative to the
			// com/melnetix/metadata package.
			registerDTD("-//Sun Microsystems, Inc.//DTD J2EE Application 1.2//EN",
				"application_1_2.dtd");
			registerDTD("-//Sun Microsystems, Inc.//DTD J2EE Application 1.3//EN",
				"application_1_3.dtd");
			registerDTD("-//Sun Microsystems, Inc.//DTD Connector 1.0//EN",
				"/com/melnetix/resource/connector_1_0.dtd");
			registerDTD("-//PELBEVIA,CO.LTD//DTD TWWEB 4.0//EN",
				"teas-web_4_0.dtd");
			registerDTD("-//PELBEVIA,CO.LTD//DTD TWWEB 3.5//EN",
				"teas-web_4_0.dtd");
			registerDTD("-//PELBEVIA,CO.LTD//DTD TWAPP 4.0//EN",
				"teas-application_4_0.dtd");
			registerDTD("-//PELBEVIA,CO.LTD//DTD MBEAN 4.0//EN",
				"mbean.dtd");
		}

		/**
		 * A later call with the same public ID replaces the earlier path.
		 */
		public void registerDTD(String publicID, String systemID) {
			dtds.put(publicID, systemID);
		}

		public InputSource resolveEntity(String publicID, String systemID) {
			InputStream in;

			// Reset on every call, so hasDTD reflects only the most recent entity lookup, not the
			// whole document.
			hasDTD = false;
			String dtd = (String) dtds.get(publicID);

			if (dtd != null) {
				hasDTD = true;

				try {
					in = this.getClass().getResourceAsStream(dtd);
					// A registered DTD that is not on the class path reads as an empty one.
					return in != null ? new InputSource(in) : new InputSource(new java.io.StringReader(""));
				} catch (Exception e) {
					// do nothing
				}
			}

			// Null makes the parser handle the system ID in its usual way.
			return null;
		}

		public boolean hasDTD() {
			return hasDTD;
		}
	}

	public static boolean getDefaultValidateDTDs() {
		return defaultValidateDTDs;
	}

	public static void setDefaultValidateDTDs(boolean v) {
		defaultValidateDTDs = v;
	}

	public XmlFileLoader() {
		this(defaultValidateDTDs);
	}

	public XmlFileLoader(boolean validateDTDs) {
		this.validateDTDs = validateDTDs;
	}

	public ApplicationMetaData getMetaData() {
		return metaData;
	}

	public boolean getValidateDTDs() {
		return validateDTDs;
	}

	public void setValidateDTDs(boolean v) {
		validateDTDs = v;
	}

	public static Document getDocument(URL url) throws DeploymentException {
		return getDocument(url, defaultValidateDTDs);
	}

	/**
	 * For example, getDocument(url, true) validates even when the static default is false.
	 */
	public static Document getDocument(URL url, boolean validateDTDs) throws DeploymentException {
		return new XmlFileLoader(validateDTDs).getDocumentFromURL(url);
	}

	/**
	 * The stream is closed even when parsing fails. Only IOException from opening or closing is
	 * wrapped here; DeploymentException from the parse passes through unchanged.
	 */
	public Document getDocumentFromURL(URL url) throws DeploymentException {
		try {
			InputStream urlStream = url.openStream();
			try {
				// The URL path serves only as the file name in the handler's messages.
				return getDocument(urlStream, url.getPath());
			} finally {
				urlStream.close();
			}
		} catch (IOException e) {
			throw new DeploymentException("Failed to obtain xml doc from URL", e);
		}
	}

	public Document getDocument(InputStream in, String fileName) throws DeploymentException {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setValidating(validateDTDs);
			// keep external entities out of the parsed document; without validation no DTD is read
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			// Each setFeature call throws ParserConfigurationException if the parser lacks the
			// feature, and the general catch below turns that into DeploymentException.
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			if (!validateDTDs)
				dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

			DocumentBuilder db = dbf.newDocumentBuilder();
			// A new resolver per parse keeps the hasDTD flag from carrying over between documents.
			LocalResolver localResolver = new LocalResolver();
			LocalErrorHandler errHandler = new LocalErrorHandler(fileName, localResolver);

			db.setEntityResolver(localResolver);
			db.setErrorHandler(errHandler);
			return db.parse(in);
		} catch (SAXParseException e) {
			// Parse errors are logged with column and line before being rethrown.
			System.out.println("msg=" + e.getMessage() + ", col=" + e.getColumnNumber() + ", line=" + e.getLineNumber());
			throw new DeploymentException(e.getMessage(), e);
		} catch (SAXException e) {
			// For other SAX errors the wrapped cause is printed, and it may be null.
			System.out.println(e.getException());
			throw new DeploymentException(e.getMessage(), e);
		} catch (Exception e) {
			// Anything else, including configuration failures and I/O errors while reading the
			// stream, is wrapped as well.
			e.printStackTrace();
			throw new DeploymentException(e.getMessage(), e);
		}
	}
}
