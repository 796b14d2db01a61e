/*
 * JNDI object factory that turns a javax.mail.Session Reference into a Session. The Session is
 * built from the mail.properties resource found through this class's loader and cached by the
 * reference's session.name, so later lookups with that name reuse it.
 */
package com.melnetix.mail.session;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

import javax.mail.Session;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

public class MailSessionFactory implements ObjectFactory {
	/**
	 * Static, so the cache is shared by every factory instance loaded by the same class loader.
	 */
	private static Hashtable sessions = new Hashtable();

	public Object getObjectInstance(Object obj, Name name, Context ctx, Hashtable env) throws Exception {
		Reference ref = (Reference) obj;
		String cls = ref.getClassName();

		if ("javax.mail.Session".equals(cls)) {
			String key = (String) ref.get("session.name").getContent();
			Session session = (Session) sessions.get(key);

			if (null == session) {
				ClassLoader cl = getClass().getClassLoader();
				Properties props = new Properties();
				InputStream in = cl.getResourceAsStream("mail.properties");

				// A read failure is ignored, and the session is then built from whatever
				// properties were loaded.
				try {
					props.load(in);
				} catch (IOException e) {
					// do nothing
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							// do nothing
						}
					}
				}

				session = Session.getInstance(props, null);
				sessions.put(key, session);
			}

			return session;
		}

		// Returning null tells JNDI that this factory does not build objects of the referenced
		// class.
		return null;
	}
}
