/*
 * Keeps a flat, in-memory JNDI naming context: a Hashtable maps single-component names to bound
 * objects, and a second table holds the environment. Each String overload wraps its argument in a
 * CompositeName and hands it to the Name overload, which calls getRelativeName to reject names
 * with more than one component. Looking up the empty name returns a new Context that shares the
 * same bindings table, so a change made through either one shows in both. list and listBindings
 * walk the keys through inner enumerations that read the outer bindings table as each element is
 * fetched. Nested contexts exist only as bound Context objects, since subcontext creation is
 * refused.
 */
package com.melnetix.tongServer.bootstrap;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;

import javax.naming.Binding;
import javax.naming.CompositeName;
import javax.naming.InvalidNameException;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.NotContextException;
import javax.naming.OperationNotSupportedException;

public class Context implements javax.naming.Context {

	/**
	 * Copy of the environment; it is null when the constructor got null or after close, so each
	 * method that reads it checks for null first.
	 */
	Hashtable env;

	/**
	 * Maps a name component string to its bound object; because this is a Hashtable, binding a
	 * null object throws NullPointerException.
	 */
	Hashtable bindings;

	/**
	 * One parser shared by all instances; getNameParser returns it.
	 */
	static final NameParser parser = new BootstrapNameParser();

	Context() {
		bindings = new Hashtable();
		env = new Hashtable();
	}

	Context(Hashtable environment) {
		bindings = new Hashtable();
		// The caller's table is cloned, so later puts into it do not reach this context.
		env = (environment != null) ? (Hashtable) environment.clone() : null;
	}

	/**
	 * Runs the cloning constructor, then swaps in the given bindings table, so the new context
	 * shares its bindings with the caller.
	 */
	private Context(Hashtable environment, Hashtable bindings) {
		this(environment);
		this.bindings = bindings;
	}

	private Context cloneCtx() {
		return new Context(env, bindings);
	}

	/**
	 * "a" yields "a", while "a/b" parses to two components and throws; callers reject the empty
	 * name before this, since it has no component 0.
	 */
	protected String getRelativeName(Name name) throws NamingException {

		if (name.size() > 1)
			throw new InvalidNameException("Context only supports single component names");

		return name.get(0);

	}

	public Object lookup(String name) throws NamingException {
		return lookup(new CompositeName(name));
	}

	public Object lookup(Name name) throws NamingException {

		// Returns a view that shares bindings, not a snapshot.
		if (name.isEmpty())
			return this.cloneCtx();

		String relName = getRelativeName(name);

		Object binding = bindings.get(relName);

		// A Hashtable cannot store null, so null here only means the name is unbound.
		if (binding == null)
			throw new NameNotFoundException(name + " not found");

		return binding;

	}

	public void bind(String name, Object obj) throws NamingException {
		bind(new CompositeName(name), obj);
	}

	/**
	 * Unlike rebind, fails if the name already has a binding.
	 */
	public void bind(Name name, Object obj) throws NamingException {

		if (name.isEmpty())
			throw new InvalidNameException("Cannot bind empty name");

		String relName = getRelativeName(name);

		Object binding = bindings.get(relName);

		if (binding != null)
			throw new NameAlreadyBoundException(relName + " already bound");

		bindings.put(relName, obj);
	}

	public void rebind(String name, Object obj) throws NamingException {
		rebind(new CompositeName(name), obj);
	}

	public void rebind(Name name, Object obj) throws NamingException {
		if (name.isEmpty())
			throw new InvalidNameException("Cannot bind empty name");
		String relName = getRelativeName(name);
		// Replaces any existing binding without a check.
		bindings.put(relName, obj);
	}

	public void unbind(String name) throws NamingException {
		unbind(new CompositeName(name));
	}

	public void unbind(Name name) throws NamingException {
		if (name.isEmpty())
			throw new InvalidNameException("Cannot unbind empty name");
		String relName = getRelativeName(name);
		// Removing an unbound name does nothing and throws nothing.
		bindings.remove(relName);
	}

	public void rename(String oldname, String newname) throws NamingException {
		rename(new CompositeName(oldname), new CompositeName(newname));
	}

	/**
	 * Renaming "a" to "a" while "a" is bound throws NameAlreadyBoundException, because the target
	 * is checked before anything is removed; the old binding is therefore left in place on that
	 * failure.
	 */
	public void rename(Name oldname, Name newname) throws NamingException {

		if (oldname.isEmpty() || newname.isEmpty())
			throw new InvalidNameException("Cannot rename empty name");

		String oldRelName = getRelativeName(oldname);
		String newRelName = getRelativeName(newname);

		// check if new name exists
		if (bindings.get(newRelName) != null)
			throw new NameAlreadyBoundException(newname.toString() + " is already bound");

		// Check if old name is bound
		Object oldBinding = bindings.remove(oldRelName);
		if (oldBinding == null)
			throw new NameNotFoundException(oldname.toString() + " not bound");

		bindings.put(newRelName, oldBinding);
	}

	public NamingEnumeration list(String name) throws NamingException {
		return list(new CompositeName(name));
	}

	public NamingEnumeration list(Name name) throws NamingException {

		// The empty name lists this context's own keys.
		if (name.isEmpty()) {
			return new ListOfNames(bindings.keys());
		}

		// listing another context
		Object target = lookup(name);
		// Only another Context can be listed; the target stays open, since it is the bound
		// object itself.
		if (target instanceof javax.naming.Context) {
			return ((javax.naming.Context) target).list("");
		}

		// Target context not of this name space
		throw new NotContextException(name + " cannot be listed");
	}

	public NamingEnumeration listBindings(String name) throws NamingException {
		return listBindings(new CompositeName(name));
	}

	public NamingEnumeration listBindings(Name name) throws NamingException {

		if (name.isEmpty()) {
			return new ListOfBindings(bindings.keys());
		}

		// listing another context
		Object target = lookup(name);
		// Same delegation as list, but it yields Binding objects that carry the bound values.
		if (target instanceof javax.naming.Context) {
			return ((javax.naming.Context) target).listBindings("");
		}

		// Target context not of this name space
		throw new NotContextException(name + " cannot be listed");
	}

	public void destroySubcontext(String name) throws NamingException {
		destroySubcontext(new CompositeName(name));
	}

	public void destroySubcontext(Name name) throws NamingException {
		throw new OperationNotSupportedException("Context does not support subcontexts");
	}

	public javax.naming.Context createSubcontext(String name) throws NamingException {
		return createSubcontext(new CompositeName(name));
	}

	/**
	 * Nested contexts can only be added by binding a Context object under a single name.
	 */
	public javax.naming.Context createSubcontext(Name name) throws NamingException {
		throw new OperationNotSupportedException("Context does not support subcontexts");
	}

	public Object lookupLink(String name) throws NamingException {
		return lookupLink(new CompositeName(name));
	}

	public Object lookupLink(Name name) throws NamingException {
		// No links are stored here, so this behaves exactly like lookup.
		return lookup(name);
	}

	public NameParser getNameParser(String name) throws NamingException {
		return getNameParser(new CompositeName(name));
	}

	public NameParser getNameParser(Name name) throws NamingException {
		// Called only for its exceptions: an unbound or multi-component name fails, and the empty
		// name passes; the result is discarded.
		lookup(name);

		return parser;
	}

	public String composeName(String name, String prefix) throws NamingException {

		Name result = composeName(new CompositeName(name), new CompositeName(prefix));
		return result.toString();
	}

	public Name composeName(Name name, Name prefix) throws NamingException {
		// Clones the prefix so the caller's Name is not changed; prefix "a" with name "b" gives
		// "a/b".
		Name result = (Name) (prefix.clone());
		result.addAll(name);
		return result;
	}

	public Object addToEnvironment(String propName, Object propVal) throws NamingException {
		// After close or a null environment, the table is created again on first write; the return
		// value is the previous value or null.
		if (env == null) {
			env = new Hashtable();
		}

		return env.put(propName, propVal);
	}

	public Object removeFromEnvironment(String propName) throws NamingException {
		if (env == null)
			return null;
		return env.remove(propName);
	}

	public Hashtable getEnvironment() throws NamingException {
		if (env == null) {
			return new Hashtable();
		} else {
			// Returns a copy, so edits by the caller do not change this context's environment.
			return (Hashtable) env.clone();
		}
	}

	public String getNameInNamespace() throws NamingException {
		return "";
	}

	public void close() throws NamingException {
		// Only this instance's references are dropped; contexts made earlier by lookup of the
		// empty name keep their own reference to the bindings table.
		env = null;
		bindings = null;
	}

	/**
	 * Yields a NameClassPair per key, using the class of the object bound at the moment next is
	 * called.
	 */
	class ListOfNames implements NamingEnumeration {

		protected Enumeration names = null;

		ListOfNames(Enumeration names) {
			this.names = names;
		}

		public boolean hasMoreElements() {
			try {
				return hasMore();
			} catch (NamingException e) {
				// A NamingException from hasMore is reported as no more elements.
				return false;
			}
		}

		public boolean hasMore() throws NamingException {
			return names.hasMoreElements();
		}

		public Object next() throws NamingException {
			String name = (String) names.nextElement();
			String className = bindings.get(name).getClass().getName();
			return new NameClassPair(name, className);
		}

		public Object nextElement() {
			try {
				return next();
			} catch (NamingException e) {
				// The Enumeration contract allows no checked exception, so the naming error is
				// rethrown unchecked with its text.
				throw new NoSuchElementException(e.toString());
			}
		}

		/**
		 * Holds no resources, so there is nothing to release.
		 */
		public void close() {
		}
	}

	/**
	 * Inherits hasMore and close, and only changes what next builds.
	 */
	class ListOfBindings extends ListOfNames {

		ListOfBindings(Enumeration names) {
			super(names);
		}

		public Object next() throws NamingException {
			String name = (String) names.nextElement();
			return new Binding(name, bindings.get(name));
		}
	}

	/**
	 * Prints each entry of ctx and recurses into entries whose class name contains "Context"; the
	 * first exception is printed and ends the walk of that context.
	 */
	static void printContextTree(javax.naming.Context ctx) {
		if (ctx == null) {
			return;
		}
		System.out.println("printContextTree(" + ctx + ")");
		try {
			NamingEnumeration ne = ctx.list("");
			while (ne.hasMore()) {
				NameClassPair ncp = (NameClassPair) ne.next();
				System.out.println(ncp);
				// The choice is made by a substring match on the class name, not by instanceof.
				if (ncp.getClassName().indexOf("Context") != -1) {
					printContextTree((javax.naming.Context) ctx.lookup(ncp.getName()));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
