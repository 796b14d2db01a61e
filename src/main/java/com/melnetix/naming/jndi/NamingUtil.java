/*
 * Helpers for browsing naming trees. They split a context's bindings into non-context and context
 * bindings, locate a context by environment key and name, and flatten a tree for display. listTree
 * resets the static levels and bindings and fills them through recursive traverseContext calls. It
 * is synchronized on the class because every call shares those two fields.
 */
package com.melnetix.naming.jndi;

import java.util.ArrayList;

import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

/**
 * <p>Title: NamingUtil</p>
 *
 */
public class NamingUtil {
     /**
      * Gets Integer.toString(level) appended once per entry in bindings, so it has one character
      * per binding while depths stay between 0 and 9.
      */
     public static StringBuffer levels;
     public static ArrayList bindings;

    public static ArrayList listNameBindings(Context c, String name) throws
      NamingException {
    ArrayList nbindings = new ArrayList();

    NamingEnumeration ne = c.listBindings(name);
    while (ne.hasMoreElements()) {
      Binding b = (Binding) ne.next();
      // Keeps only bindings whose bound object is not a Context; the subcontexts are listed by
      // listContextBindings.
      if (! (b.getObject() instanceof Context)) {
        nbindings.add(b);
      }
    }
    return nbindings;
  }

  public static ArrayList listContextBindings(Context c, String name) throws
      NamingException {
    ArrayList cbindings = new ArrayList();

    NamingEnumeration ne = c.listBindings(name);
    while (ne.hasMoreElements()) {
      Binding b = (Binding) ne.next();
      if (b.getObject() instanceof Context) {
        // Subcontexts whose namespace name is exactly "MS1", the same value as
        // MelneTixNamingManager's default namespace, are left out.
        if (! ("MS1".equals( ( (Context) b.getObject()).getNameInNamespace()))) {
          cbindings.add(b);
        }
      }
    }
    return cbindings;
  }

  public static Context findContext(String key, String name) throws
      NamingException {

    // A null key or null name is treated as empty.
    if (key == null) {
      key = "";
    }
    if (name == null) {
      name = "";
    }

    Context ctx = null;
    String nsName = "";

    if ( ("").equals(key)) {
      ctx = new InitialContext();
    }
    else {

      // A non-empty key selects one of ContainerNamingManager's environment contexts, and its
      // namespace name is used to trim the name below.
      ctx = (Context) ContainerNamingManager.
          getEnvironmentContexts().get(key);

      nsName = ctx.getNameInNamespace();

    }

    // Normalizar nome bindingName que vem a partir da res ref
    // por que o nome nao vem sem o contexto dos servicos
    if ( (nsName.length() > 0) && (name.startsWith(nsName))) {
      // Worked example: with nsName "app/env" and name "app/env/jdbc/ds", this gives "/jdbc/ds",
      // and the slash is then dropped to give "jdbc/ds".
      name = name.substring(nsName.length());
      if (name.startsWith("/")) {
        name = name.substring(1);
      }
    }

    // Nao eh possivel fazer lookup de contextos como InitialContext com nome
    // em branco, mesmo assim tem que estar no path aonde esta sendo bindado
    // o recurso
    if ( ("").equals(name)) {
      // An empty name returns the selected context itself instead of looking it up.
      return ctx;
    }
    else {
      return (Context) ctx.lookup(name);
    }
  }




  /**
   * The result is aligned by index: result[0] holds the depth string and result[1] the list of
   * bindings, with depth counted from the level passed in.
   */
  public static synchronized Object[] listTree(int level, Context ctx) throws NamingException {
    levels = new StringBuffer();
    bindings = new ArrayList();

    traverseContext(level, ctx);
    Object[] result = new Object[2];
    result[0] = levels.toString();
    result[1] = bindings;
    return result;

  }

  private static void traverseContext(int level, Context ictx) throws
      NamingException {

    // Leaf bindings of a context are recorded before its subcontexts, and each subcontext is
    // followed at once by its own contents. For example, a root holding leaf a and subcontext s
    // containing b, started at level 0, gives levels "001" and bindings [a, s, b].
    ArrayList nbindings = listNameBindings(ictx, "");
    for (int n = 0; n < nbindings.size(); n++) {
      levels.append(Integer.toString(level));
      bindings.add(nbindings.get(n));

    }
    ArrayList cbindings = listContextBindings(ictx, "");
    for (int m = 0; m < cbindings.size(); m++) {
      levels.append(Integer.toString(level));
      bindings.add(cbindings.get(m));
      traverseContext(level + 1, (Context) ( (Binding) cbindings.get(m)).getObject());
    }
  }
}
