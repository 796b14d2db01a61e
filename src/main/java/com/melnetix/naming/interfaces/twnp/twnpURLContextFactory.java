/*
 * ObjectFactory for twnp URLs that builds a new NamingContext on every call, passing a null
 * server. For a URL string, when the parsed text after the scheme starts with two empty
 * components, the third component is stored as the context's PROVIDER_URL.
 */
package com.melnetix.naming.interfaces.twnp;

import com.melnetix.naming.interfaces.NamingContext;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.spi.ObjectFactory;

/**
 * <p>Title: twnpURLContextFactory</p>
 */
public class twnpURLContextFactory implements ObjectFactory {

  public Object getObjectInstance(Object urlInfo, Name name, Context nameCtx,
                                  Hashtable environment) throws Exception {

    if (urlInfo == null) {
      return new NamingContext(environment, name, null);

    } else if (urlInfo instanceof String) {
      String nameStr = (String) urlInfo;

      Context namingContext = new NamingContext(environment, name, null);
      // Only the text after the first colon is parsed, so the scheme does not become a name
      // component.
      Name parsed = namingContext.getNameParser(name).parse
          (nameStr.substring(nameStr.indexOf(":") + 1));

      if ((parsed.size() >= 3) &&
          (parsed.get(0).toString().equals("")) &&
          (parsed.get(1).toString().equals(""))) {
        //以URL中的主机部分作为提供者URL
        namingContext.addToEnvironment(Context.PROVIDER_URL,
                                       parsed.get(2));
      }

      return namingContext;

    }

    // Non-String urlInfo values yield null.
    return null;
  }
}
