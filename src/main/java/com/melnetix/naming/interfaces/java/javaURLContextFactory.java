/*
 * ObjectFactory that JNDI URL resolution uses to produce javaURLContext instances, cached one per
 * provider URL in a static map. getObjectInstance returns the context itself for null urlInfo,
 * looks up a single String URL, or tries each URL of an array in turn.
 */
package com.melnetix.naming.interfaces.java;

import java.util.HashMap;
import java.util.Hashtable;

import javax.naming.ConfigurationException;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.spi.ObjectFactory;

/**
 * <p>Title: javaURLContextFactory</p>
 *
 *
 */
public class javaURLContextFactory implements ObjectFactory {

  /**
   * Keyed by the environment's PROVIDER_URL value; a missing value becomes the null key.
   */
  private static HashMap javaURLContexts = new HashMap();

  public Object getObjectInstance(Object urlInfo,
                                  Name name,
                                  Context nameCtx,
                                  Hashtable environment) throws Exception {

    if (urlInfo == null) {
      return createURLContext(environment);
    }
    else if (urlInfo instanceof String) {
      Context ctx = createURLContext(environment);
      return ctx.lookup((String) urlInfo);
    }
    else if (urlInfo instanceof String[]) {

      String[] urls = (String[]) urlInfo;
      if (urls.length == 0) {
        throw new ConfigurationException("Empty URL array");
      }
      Context ctx = createURLContext(environment);
      NamingException namingExc = null;
      // The first lookup that succeeds is returned. When every URL fails, the exception from the
      // last one is rethrown, so earlier failures are not reported.
      for (int i = 0; i < urls.length; ++i) {
        try {
          return ctx.lookup(urls[i]);
        }
        catch (NamingException e) {
          namingExc = e;
        }
      }
      throw namingExc;
    }
    else {
      // Any urlInfo type other than null, String or String[] yields null.
      return null;
    }
  }

  protected javax.naming.Context createURLContext(Hashtable env) throws
      NamingException {
      javaURLContext urlContext = null;
      // Requires a non-null environment, since the provider URL is read from it directly.
      String providerUrl = (String)env.get(javax.naming.Context.PROVIDER_URL);
      urlContext = (javaURLContext) javaURLContexts.get(providerUrl);
      // A cached context is reused as it is, so the environment it keeps is the one from the first
      // call for that URL.
      if (urlContext == null) {
        synchronized (javaURLContexts) {
          urlContext = new javaURLContext(env);
          javaURLContexts.put(providerUrl, urlContext);
        }
      }
      return urlContext;


  }

  public javaURLContextFactory() {
  }

}
