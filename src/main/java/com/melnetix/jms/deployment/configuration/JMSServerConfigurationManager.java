/*
 * Loads the JMS server configuration file into a JMSServer through JMSServerUnmarshaller, and
 * writes it back out. loadConfiguration(String) keeps the parsed JMSServer in a static field and
 * wraps it in a ForeignJMSServerManagerImpl. storeConfiguration marshals that same static object,
 * so a successful load must come first, and the latest load decides what gets stored.
 */
package com.melnetix.jms.deployment.configuration;

import com.melnetix.jms.deployment.xml.JMSServer;
import com.melnetix.jms.deployment.xml.JMSServerUnmarshaller;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class JMSServerConfigurationManager {
	public static final String JMSSERVER_CONF_FILE_NAME = "jmserver.xml";
	private static JMSServer jmsserver = null;

	public static ForeignJMSServerManager loadConfiguration(String filename)
			throws FileNotFoundException {
		FileInputStream fis = new FileInputStream(filename);
		// A parse error yields null, and then null is returned after closing.
		jmsserver = loadConfiguration(fis);
		ForeignJMSServerManager foreignJMSServerManager = new ForeignJMSServerManagerImpl(
				jmsserver);
		try {
			fis.close();
		} catch (IOException e) {
			return null;

		}
		return (jmsserver == null) ? null : foreignJMSServerManager;
	}

	public static JMSServer loadConfiguration(InputStream is) {
		try {
			return JMSServerUnmarshaller.unmarshal(is, false);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * The stream is closed even when marshalling throws.
	 */
	public static void storeConfiguration(String filename) throws IOException {
		FileOutputStream fos = new FileOutputStream(filename);
		try {
			jmsserver.marshal(fos);
		} finally {
			fos.close();
		}
	}
}
