/*
 * Implements the client side of the Naming remote interface by forwarding each of its eight
 * operations over Java RMI through the RemoteRef held in the inherited ref field. The static
 * initializer runs once when the class loads and builds the operations table. It then probes
 * whether RemoteRef offers the reflective invoke and sets useNewInvoke to pick one of two wire
 * protocols for every call. On the reflective path a method passes its Method object, an argument
 * array and a per-method hash in a single invoke. Otherwise it opens a RemoteCall by operation
 * index, writes the arguments, invokes, reads any return value and releases the call with done;
 * both paths let RuntimeException, RemoteException and NamingException through and wrap other
 * checked exceptions in UnexpectedException.
 */
package com.melnetix.naming.server;

import com.melnetix.naming.interfaces.Naming;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Method;
import java.rmi.MarshalException;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.Collection;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NamingException;

/**
 * Each stub method throws exactly what the Naming interface declares, so callers handle
 * RemoteException and NamingException and nothing else checked.
 */
public final class NamingServer_Stub extends RemoteStub implements Naming {
    /**
     * Position in this array is the operation number each method passes to newCall, from bind at 0
     * to unbind at 7, so reordering it sends calls to the wrong server method.
     */
    private static final Operation[] operations;
    /**
     * Identifies the whole remote interface on the operation-index path. Every newCall passes it.
     */
    private static final long interfaceHash = -5192720747720329479L;
    private static final long serialVersionUID = 2L;
    /**
     * Written only by the static initializer, then read by every method to choose between the
     * reflective invoke and the newCall sequence.
     */
    private static boolean useNewInvoke;
    /**
     * These eight Method fields are read only on the reflective path; if the probe fails they stay
     * null and are never used.
     */
    private static Method $method_bind_0;
    private static Method $method_createSubcontext_1;
    private static Method $method_destroySubcontext_2;
    private static Method $method_list_3;
    private static Method $method_listBindings_4;
    private static Method $method_lookup_5;
    private static Method $method_rebind_6;
    private static Method $method_unbind_7;
    /**
     * Class objects cached on first use by the static initializer, each filled through class$ the
     * first time its null check fails.
     */
    static Class class$java$rmi$server$RemoteRef;
    static Class class$java$rmi$Remote;
    static Class class$java$lang$reflect$Method;
    static Class array$Ljava$lang$Object;
    static Class class$com$melnetix$naming$interfaces$Naming;
    static Class class$javax$naming$Name;
    static Class class$java$lang$Object;
    static Class class$java$lang$String;

    /**
     * Leaves ref unset; it is meant for deserialization, where RemoteObject restores ref from the
     * stream before any call is made.
     */
    public NamingServer_Stub() {
    }

    /**
     * Every remote call in this class goes through the given ref.
     */
    public NamingServer_Stub(RemoteRef ref) {
        super(ref);
    }

    /**
     * Sends name, obj and str in that order with no return value, so the server must read its
     * arguments in the same order.
     */
    public void bind(Name name, Object obj, String str) throws RemoteException, NamingException {
        try {
            if (useNewInvoke) {
                // The long literal identifies bind to the server on the reflective protocol; each
                // method passes its own distinct value here.
                this.ref.invoke(this, $method_bind_0, new Object[]{name, obj, str}, 8662829417543390098L);
            } else {
                // The server checks interfaceHash together with operation index 0, so it must
                // change whenever the operations list changes.
                RemoteCall call = this.ref.newCall(this, operations, 0, interfaceHash);

                // An IOException while writing becomes MarshalException, a RemoteException, so
                // callers see a remote failure rather than a raw I/O error.
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(name);
                    out.writeObject(obj);
                    out.writeObject(str);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }

                // Sends the arguments and waits for the reply; an exception raised by the server
                // is thrown from here and skips done below.
                this.ref.invoke(call);
                this.ref.done(call);
            }

        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (NamingException e) {
            throw e;
        } catch (Exception e) {
            // Only checked exceptions that Naming does not declare reach this branch, and wrapping
            // them keeps the declared throws clause accurate.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Loads a class by name and turns ClassNotFoundException into NoClassDefFoundError; as an
     * Error it escapes the static initializer's NoSuchMethodException handler and makes class
     * loading fail.
     */
    static Class class$(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Sends one Name and reads back a single object, which is cast to Context; a reply of another
     * type raises ClassCastException, which passes through unchanged as a RuntimeException.
     */
    public Context createSubcontext(Name name) throws RemoteException, NamingException {
        try {
            if (useNewInvoke) {
                Object result = this.ref.invoke(this, $method_createSubcontext_1, new Object[]{name}, 8857620196654006348L);
                return (Context) result;
            } else {
                RemoteCall call = this.ref.newCall(this, operations, 1, interfaceHash);

                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(name);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }

                // The call must be invoked before getInputStream, because the reply is only
                // readable once the server has answered.
                this.ref.invoke(call);

                Object result;
                try {
                    ObjectInput in = call.getInputStream();
                    // Deserializing the reply needs the returned object's class locally; if it is
                    // absent the ClassNotFoundException is reported as UnmarshalException.
                    result = in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } finally {
                    // Runs in finally so the RemoteCall is released even when reading the reply
                    // fails.
                    this.ref.done(call);
                }

                // A null reply passes the cast and is returned as null.
                return (Context) result;
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (NamingException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Same shape as unbind: one Name argument, no reply to read, done called right after invoke.
     */
    public void destroySubcontext(Name name) throws RemoteException, NamingException {
        try {
            if (useNewInvoke) {
                this.ref.invoke(this, $method_destroySubcontext_2, new Object[]{name}, 1989154285507206592L);
            } else {
                RemoteCall call = this.ref.newCall(this, operations, 2, interfaceHash);

                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(name);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }

                this.ref.invoke(call);
                this.ref.done(call);
            }

        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (NamingException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Returns a raw Collection whose element types are whatever the server serialized; nothing
     * checks them here.
     */
    public Collection list(Name name) throws RemoteException, NamingException {
        try {
            if (useNewInvoke) {
                Object result = this.ref.invoke(this, $method_list_3, new Object[]{name}, -3150771248161076586L);
                return (Collection) result;
            } else {
                // Operation 3 matches the list entry in the operations table.
                RemoteCall call = this.ref.newCall(this, operations, 3, interfaceHash);

                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(name);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }

                this.ref.invoke(call);

                Object result;
                try {
                    ObjectInput in = call.getInputStream();
                    result = in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } finally {
                    this.ref.done(call);
                }

                return (Collection) result;
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (NamingException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Same exchange as list but uses operation 4, so the server can answer with different contents
     * for the same Name.
     */
    public Collection listBindings(Name name) throws RemoteException, NamingException {
        try {
            if (useNewInvoke) {
                Object result = this.ref.invoke(this, $method_listBindings_4, new Object[]{name}, -5496843691089219130L);
                return (Collection) result;
            } else {
                // Operation 4 matches the listBindings entry in the operations table.
                RemoteCall call = this.ref.newCall(this, operations, 4, interfaceHash);

                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(name);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }

                this.ref.invoke(call);

                Object result;
                try {
                    ObjectInput in = call.getInputStream();
                    result = in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } finally {
                    this.ref.done(call);
                }

                return (Collection) result;
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (NamingException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Returns the deserialized reply with no cast, so any type, including null, reaches the
     * caller.
     */
    public Object lookup(Name name) throws RemoteException, NamingException {
        try {
            if (useNewInvoke) {
                // The reflective invoke already returns the unmarshalled reply, so no stream
                // handling is needed on this path.
                Object result = this.ref.invoke(this, $method_lookup_5, new Object[]{name}, -790108502850547550L);
                return result;
            } else {
                RemoteCall call = this.ref.newCall(this, operations, 5, interfaceHash);

                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(name);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }

                this.ref.invoke(call);

                Object result;
                try {
                    ObjectInput in = call.getInputStream();
                    result = in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } finally {
                    this.ref.done(call);
                }

                return result;
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (NamingException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sends the same three arguments in the same order as bind, differing only in operation index
     * 6 and its method hash.
     */
    public void rebind(Name name, Object obj, String str) throws RemoteException, NamingException {
        try {
            if (useNewInvoke) {
                this.ref.invoke(this, $method_rebind_6, new Object[]{name, obj, str}, 8519187059293746991L);
            } else {
                RemoteCall call = this.ref.newCall(this, operations, 6, interfaceHash);

                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(name);
                    out.writeObject(obj);
                    out.writeObject(str);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }

                this.ref.invoke(call);
                this.ref.done(call);
            }

        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (NamingException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sends a single Name and expects no reply.
     */
    public void unbind(Name name) throws RemoteException, NamingException {
        try {
            if (useNewInvoke) {
                this.ref.invoke(this, $method_unbind_7, new Object[]{name}, 8176650517119097487L);
            } else {
                // Operation 7 is the last entry in the operations table.
                RemoteCall call = this.ref.newCall(this, operations, 7, interfaceHash);

                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(name);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }

                this.ref.invoke(call);
                this.ref.done(call);
            }

        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (NamingException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    static {
        // The signature strings describe each operation; their array positions, not the text, give
        // the numbers the methods pass to newCall.
        Operation[] ops = new Operation[]{new Operation("void bind(javax.naming.Name, java.lang.Object, java.lang.String)"), new Operation("javax.naming.Context createSubcontext(javax.naming.Name)"), new Operation("void destroySubcontext(javax.naming.Name)"), new Operation("java.util.Collection list(javax.naming.Name)"), new Operation("java.util.Collection listBindings(javax.naming.Name)"), new Operation("java.lang.Object lookup(javax.naming.Name)"), new Operation("void rebind(javax.naming.Name, java.lang.Object, java.lang.String)"), new Operation("void unbind(javax.naming.Name)")};
        operations = ops;
        // Set to the newCall protocol first so that it stays in use if any later reflective lookup
        // fails.
        useNewInvoke = false;

        // The method-based invoke protocol is used only when RemoteRef offers invoke(Remote, Method, Object[], long)
        try {
            // Each ternary loads a class through class$ only when its cache field is still null
            // and stores it for later use.
            Class remoteRefClass = class$java$rmi$server$RemoteRef == null ? (class$java$rmi$server$RemoteRef = class$("java.rmi.server.RemoteRef")) : class$java$rmi$server$RemoteRef;
            Class[] invokeParams = new Class[]{class$java$rmi$Remote == null ? (class$java$rmi$Remote = class$("java.rmi.Remote")) : class$java$rmi$Remote, class$java$lang$reflect$Method == null ? (class$java$lang$reflect$Method = class$("java.lang.reflect.Method")) : class$java$lang$reflect$Method, array$Ljava$lang$Object == null ? (array$Ljava$lang$Object = class$("[Ljava.lang.Object;")) : array$Ljava$lang$Object, Long.TYPE};
            // The result is discarded; the call only tests that the four-argument invoke exists,
            // and throws NoSuchMethodException if it does not.
            remoteRefClass.getMethod("invoke", invokeParams);
            // Set before the eight Method lookups, so a failure among them still reaches the catch
            // below.
            useNewInvoke = true;
            // Indices in this array line up with the operation numbers, 0 for bind through 7 for
            // unbind.
            Method[] methods = new Method[8];
            Class namingClass = class$com$melnetix$naming$interfaces$Naming == null ? (class$com$melnetix$naming$interfaces$Naming = class$("com.melnetix.naming.interfaces.Naming")) : class$com$melnetix$naming$interfaces$Naming;
            Class[] bindParams = new Class[]{class$javax$naming$Name == null ? (class$javax$naming$Name = class$("javax.naming.Name")) : class$javax$naming$Name, class$java$lang$Object == null ? (class$java$lang$Object = class$("java.lang.Object")) : class$java$lang$Object, class$java$lang$String == null ? (class$java$lang$String = class$("java.lang.String")) : class$java$lang$String};
            // getMethod needs the exact parameter types Naming declares, here Name, Object and
            // String, or it throws NoSuchMethodException.
            methods[0] = namingClass.getMethod("bind", bindParams);
            methods[1] = (class$com$melnetix$naming$interfaces$Naming == null ? (class$com$melnetix$naming$interfaces$Naming = class$("com.melnetix.naming.interfaces.Naming")) : class$com$melnetix$naming$interfaces$Naming).getMethod("createSubcontext", class$javax$naming$Name == null ? (class$javax$naming$Name = class$("javax.naming.Name")) : class$javax$naming$Name);
            methods[2] = (class$com$melnetix$naming$interfaces$Naming == null ? (class$com$melnetix$naming$interfaces$Naming = class$("com.melnetix.naming.interfaces.Naming")) : class$com$melnetix$naming$interfaces$Naming).getMethod("destroySubcontext", class$javax$naming$Name == null ? (class$javax$naming$Name = class$("javax.naming.Name")) : class$javax$naming$Name);
            methods[3] = (class$com$melnetix$naming$interfaces$Naming == null ? (class$com$melnetix$naming$interfaces$Naming = class$("com.melnetix.naming.interfaces.Naming")) : class$com$melnetix$naming$interfaces$Naming).getMethod("list", class$javax$naming$Name == null ? (class$javax$naming$Name = class$("javax.naming.Name")) : class$javax$naming$Name);
            methods[4] = (class$com$melnetix$naming$interfaces$Naming == null ? (class$com$melnetix$naming$interfaces$Naming = class$("com.melnetix.naming.interfaces.Naming")) : class$com$melnetix$naming$interfaces$Naming).getMethod("listBindings", class$javax$naming$Name == null ? (class$javax$naming$Name = class$("javax.naming.Name")) : class$javax$naming$Name);
            methods[5] = (class$com$melnetix$naming$interfaces$Naming == null ? (class$com$melnetix$naming$interfaces$Naming = class$("com.melnetix.naming.interfaces.Naming")) : class$com$melnetix$naming$interfaces$Naming).getMethod("lookup", class$javax$naming$Name == null ? (class$javax$naming$Name = class$("javax.naming.Name")) : class$javax$naming$Name);
            // Reassigns the same cached Naming class, which the rebind lookup below then uses.
            namingClass = class$com$melnetix$naming$interfaces$Naming == null ? (class$com$melnetix$naming$interfaces$Naming = class$("com.melnetix.naming.interfaces.Naming")) : class$com$melnetix$naming$interfaces$Naming;
            Class[] rebindParams = new Class[]{class$javax$naming$Name == null ? (class$javax$naming$Name = class$("javax.naming.Name")) : class$javax$naming$Name, class$java$lang$Object == null ? (class$java$lang$Object = class$("java.lang.Object")) : class$java$lang$Object, class$java$lang$String == null ? (class$java$lang$String = class$("java.lang.String")) : class$java$lang$String};
            methods[6] = namingClass.getMethod("rebind", rebindParams);
            methods[7] = (class$com$melnetix$naming$interfaces$Naming == null ? (class$com$melnetix$naming$interfaces$Naming = class$("com.melnetix.naming.interfaces.Naming")) : class$com$melnetix$naming$interfaces$Naming).getMethod("unbind", class$javax$naming$Name == null ? (class$javax$naming$Name = class$("javax.naming.Name")) : class$javax$naming$Name);
            // The static fields are assigned only after all eight lookups succeed, so they are
            // never left partly filled.
            $method_bind_0 = methods[0];
            $method_createSubcontext_1 = methods[1];
            $method_destroySubcontext_2 = methods[2];
            $method_list_3 = methods[3];
            $method_listBindings_4 = methods[4];
            $method_lookup_5 = methods[5];
            $method_rebind_6 = methods[6];
            $method_unbind_7 = methods[7];
        } catch (NoSuchMethodException e) {
            // Resets the flag that was already set to true above, sending every call back to the
            // operation-index protocol.
            useNewInvoke = false;
        }

    }
}
