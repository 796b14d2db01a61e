/*
 * Acts as the client-side proxy for AdmInterface, turning each interface call into a remote call
 * through the RemoteRef held in ref. The static initializer at the end decides, once per class
 * load, which of two call styles every method uses. The first style passes a reflected Method and
 * a per-method hash to ref.invoke. The second opens a RemoteCall by index into operations,
 * marshals the arguments, invokes, reads any result and releases the call with done. Every method
 * maps failures the same way: runtime and remote exceptions pass through, and other checked
 * exceptions become UnexpectedException.
 */
package com.melnetix.teas.adm;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Method;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.Properties;
import java.util.Vector;

public final class Adm_Stub extends RemoteStub implements AdmInterface, Remote {
   /**
    * Operation descriptors for the index-based call style. An entry's position in this array is
    * the operation number its method passes to newCall, so addBeans uses 0, getTopicLevel uses 1,
    * and so on through syncAllEntities at 14. Inserting or reordering entries shifts every later
    * index and sends calls to a different remote operation.
    */
   private static final Operation[] operations = new Operation[]{new Operation("void addBeans(java.lang.String)"), new Operation("java.lang.String getTopicLevel(java.lang.String)"), new Operation("java.lang.String getTopics()[]"), new Operation("boolean isLoaded(java.lang.String)"), new Operation("void killServer()"), new Operation("java.lang.String listBeans()[]"), new Operation("java.util.Vector listContext()"), new Operation("java.util.Properties listEnv()"), new Operation("boolean ping()"), new Operation("void removeBeans(java.lang.String)"), new Operation("void runGC()"), new Operation("void setTopicLevel(java.lang.String, java.lang.String)"), new Operation("void setTransactionTimeout(int)"), new Operation("void stopServer()"), new Operation("void syncAllEntities(boolean)")};
   /**
    * Interface hash for the index-based style. Each method passes this same value as a literal to
    * newCall, so a change here must be repeated at every newCall site.
    */
   private static final long interfaceHash = 6632231435924735978L;
   /**
    * Fixed serialization version for instances of this stub class.
    */
   private static final long serialVersionUID = 2L;
   /**
    * Set only by the static initializer. When true, every method uses the reflective invoke
    * overload and all the Method fields below are non-null. When false, each method uses the
    * index-based path through operations.
    */
   private static boolean useNewInvoke;
   /**
    * Reflected AdmInterface methods passed to ref.invoke on the reflective path. Each is resolved
    * once in the static initializer and shared by all stub instances.
    */
   private static Method addBeansMethod;
   private static Method getTopicLevelMethod;
   private static Method getTopicsMethod;
   private static Method isLoadedMethod;
   private static Method killServerMethod;
   private static Method listBeansMethod;
   private static Method listContextMethod;
   private static Method listEnvMethod;
   private static Method pingMethod;
   private static Method removeBeansMethod;
   private static Method runGCMethod;
   private static Method setTopicLevelMethod;
   private static Method setTransactionTimeoutMethod;
   private static Method stopServerMethod;
   private static Method syncAllEntitiesMethod;
   /**
    * Class objects cached by the static initializer's conditional expressions. Each class is
    * looked up by name only on first use and then reused for later getMethod calls.
    */
   static Class remoteRefClass;
   static Class remoteClass;
   static Class methodClass;
   static Class objectArrayClass;
   static Class adminInterfaceClass;
   static Class stringClass;

   /**
    * Leaves the remote reference unset; RemoteObject deserialization fills in ref when a stub
    * arrives from another JVM.
    */
   public Adm_Stub() {
   }

   /**
    * Binds the stub to the reference that every method below sends its calls through.
    */
   public Adm_Stub(RemoteRef remoteRef) {
      super(remoteRef);
   }

   /**
    * Sends one String argument and expects no return value. On the index path the argument is
    * written before ref.invoke(call) sends the request, so a marshalling failure surfaces as
    * MarshalException.
    */
   public void addBeans(String beans) throws RemoteException {
      try {
         if (useNewInvoke) {
            // The long is the per-method hash that identifies addBeans on the reflective path.
            // Each method carries its own value, distinct from the interface hash used with
            // newCall.
            this.ref.invoke(this, addBeansMethod, new Object[]{beans}, -2650194136255671396L);
         } else {
            // Index 0 selects "void addBeans(java.lang.String)" in operations.
            RemoteCall call = this.ref.newCall(this, operations, 0, 6632231435924735978L);

            try {
               ObjectOutput out = call.getOutputStream();
               out.writeObject(beans);
            } catch (IOException e) {
               // An IOException while writing is wrapped so callers only see RemoteException
               // subtypes.
               throw new MarshalException("error marshalling arguments", e);
            }

            this.ref.invoke(call);
            // done releases the call once invoke has returned; a void operation reads nothing back
            // first.
            this.ref.done(call);
         }

      } catch (RuntimeException e) {
         // Unchecked exceptions pass through unchanged rather than being wrapped by the general
         // clause below.
         throw e;
      } catch (RemoteException e) {
         // This clause must stay ahead of the Exception clause so that RemoteException is rethrown
         // as itself rather than wrapped.
         throw e;
      } catch (Exception e) {
         // ref.invoke is declared to throw Exception. Any checked exception that is not a
         // RemoteException is not declared by addBeans, so it is wrapped to keep the throws clause
         // valid.
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Turns a missing class into NoClassDefFoundError, an Error. The static initializer catches
    * only NoSuchMethodException, so this Error escapes it instead of silently selecting the index
    * path.
    */
   static Class classForName(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

   public String getTopicLevel(String topic) throws RemoteException {
      try {
         String result;
         if (useNewInvoke) {
            // The reflective invoke returns Object; the cast expects the server's String result,
            // or null.
            result = (String)this.ref.invoke(this, getTopicLevelMethod, new Object[]{topic}, 9095893515970390430L);
            return result;
         } else {
            // Index 1 selects "java.lang.String getTopicLevel(java.lang.String)".
            RemoteCall call = this.ref.newCall(this, operations, 1, 6632231435924735978L);

            try {
               ObjectOutput out = call.getOutputStream();
               out.writeObject(topic);
            } catch (IOException e) {
               throw new MarshalException("error marshalling arguments", e);
            }

            this.ref.invoke(call);

            String level;
            try {
               ObjectInput in = call.getInputStream();
               // The return value is read only after invoke(call) has completed the exchange with
               // the server.
               level = (String)in.readObject();
            } catch (IOException e) {
               // Both stream failures and unknown result classes become UnmarshalException, a
               // RemoteException subtype.
               throw new UnmarshalException("error unmarshalling return", e);
            } catch (ClassNotFoundException e) {
               throw new UnmarshalException("error unmarshalling return", e);
            } finally {
               // done sits in finally so the call is released whether reading succeeds or throws.
               this.ref.done(call);
            }

            return level;
         }
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   public String[] getTopics() throws RemoteException {
      try {
         String[] result;
         if (useNewInvoke) {
            // A null argument array stands for a method with no parameters; likewise nothing is
            // written on the index path below.
            result = (String[])this.ref.invoke(this, getTopicsMethod, (Object[])null, 110800514237937173L);
            return result;
         } else {
            // Index 2. With no arguments to marshal, invoke follows newCall directly.
            RemoteCall call = this.ref.newCall(this, operations, 2, 6632231435924735978L);
            this.ref.invoke(call);

            String[] topics;
            try {
               ObjectInput in = call.getInputStream();
               topics = (String[])in.readObject();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling return", e);
            } catch (ClassNotFoundException e) {
               throw new UnmarshalException("error unmarshalling return", e);
            } finally {
               this.ref.done(call);
            }

            return topics;
         }
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   public boolean isLoaded(String name) throws RemoteException {
      try {
         if (useNewInvoke) {
            // On the reflective path the boolean comes back boxed and is unboxed on return.
            Boolean result = (Boolean)this.ref.invoke(this, isLoadedMethod, new Object[]{name}, -6465812799596681727L);
            return result;
         } else {
            RemoteCall call = this.ref.newCall(this, operations, 3, 6632231435924735978L);

            try {
               ObjectOutput out = call.getOutputStream();
               out.writeObject(name);
            } catch (IOException e) {
               throw new MarshalException("error marshalling arguments", e);
            }

            this.ref.invoke(call);

            try {
               ObjectInput in = call.getInputStream();
               // On the index path the result is a primitive boolean read with readBoolean. No
               // class is resolved, so no ClassNotFoundException can arise and only IOException is
               // caught.
               return in.readBoolean();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling return", e);
            } finally {
               this.ref.done(call);
            }

         }
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   public void killServer() throws RemoteException {
      try {
         if (useNewInvoke) {
            this.ref.invoke(this, killServerMethod, (Object[])null, -2387114708468040704L);
         } else {
            // Index 4. No arguments and no result: the call is opened, invoked and released.
            RemoteCall call = this.ref.newCall(this, operations, 4, 6632231435924735978L);
            this.ref.invoke(call);
            this.ref.done(call);
         }

      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   public String[] listBeans() throws RemoteException {
      try {
         String[] result;
         if (useNewInvoke) {
            result = (String[])this.ref.invoke(this, listBeansMethod, (Object[])null, 2071424244098803386L);
            return result;
         } else {
            // Index 5 selects "java.lang.String listBeans()[]".
            RemoteCall call = this.ref.newCall(this, operations, 5, 6632231435924735978L);
            this.ref.invoke(call);

            String[] beans;
            try {
               ObjectInput in = call.getInputStream();
               beans = (String[])in.readObject();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling return", e);
            } catch (ClassNotFoundException e) {
               throw new UnmarshalException("error unmarshalling return", e);
            } finally {
               this.ref.done(call);
            }

            return beans;
         }
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   public Vector listContext() throws RemoteException {
      try {
         Vector result;
         if (useNewInvoke) {
            // The returned Vector is raw; its element types are not checked by this stub.
            result = (Vector)this.ref.invoke(this, listContextMethod, (Object[])null, 4937337414343762395L);
            return result;
         } else {
            // Index 6 selects "java.util.Vector listContext()".
            RemoteCall call = this.ref.newCall(this, operations, 6, 6632231435924735978L);
            this.ref.invoke(call);

            Vector context;
            try {
               ObjectInput in = call.getInputStream();
               context = (Vector)in.readObject();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling return", e);
            } catch (ClassNotFoundException e) {
               throw new UnmarshalException("error unmarshalling return", e);
            } finally {
               this.ref.done(call);
            }

            return context;
         }
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   public Properties listEnv() throws RemoteException {
      try {
         Properties result;
         if (useNewInvoke) {
            result = (Properties)this.ref.invoke(this, listEnvMethod, (Object[])null, 8283266623506969446L);
            return result;
         } else {
            // Index 7 selects "java.util.Properties listEnv()".
            RemoteCall call = this.ref.newCall(this, operations, 7, 6632231435924735978L);
            this.ref.invoke(call);

            Properties env;
            try {
               ObjectInput in = call.getInputStream();
               // Reading the Properties object can fail with ClassNotFoundException if its class
               // is unavailable locally, hence the second catch.
               env = (Properties)in.readObject();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling return", e);
            } catch (ClassNotFoundException e) {
               throw new UnmarshalException("error unmarshalling return", e);
            } finally {
               this.ref.done(call);
            }

            return env;
         }
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   public boolean ping() throws RemoteException {
      try {
         if (useNewInvoke) {
            Boolean result = (Boolean)this.ref.invoke(this, pingMethod, (Object[])null, 587447140426392889L);
            return result;
         } else {
            // Index 8 selects "boolean ping()".
            RemoteCall call = this.ref.newCall(this, operations, 8, 6632231435924735978L);
            this.ref.invoke(call);

            try {
               ObjectInput in = call.getInputStream();
               return in.readBoolean();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling return", e);
            } finally {
               this.ref.done(call);
            }

         }
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   public void removeBeans(String beans) throws RemoteException {
      try {
         if (useNewInvoke) {
            this.ref.invoke(this, removeBeansMethod, new Object[]{beans}, 1924409605404611779L);
         } else {
            // Index 9 selects "void removeBeans(java.lang.String)". It marshals exactly like
            // addBeans at index 0, so only the index tells the two apart.
            RemoteCall call = this.ref.newCall(this, operations, 9, 6632231435924735978L);

            try {
               ObjectOutput out = call.getOutputStream();
               out.writeObject(beans);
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
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   public void runGC() throws RemoteException {
      try {
         if (useNewInvoke) {
            this.ref.invoke(this, runGCMethod, (Object[])null, 3573748569533255049L);
         } else {
            // Index 10 selects "void runGC()".
            RemoteCall call = this.ref.newCall(this, operations, 10, 6632231435924735978L);
            this.ref.invoke(call);
            this.ref.done(call);
         }

      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   public void setTopicLevel(String topic, String level) throws RemoteException {
      try {
         if (useNewInvoke) {
            // Array order topic, level follows the parameter order of setTopicLevel.
            this.ref.invoke(this, setTopicLevelMethod, new Object[]{topic, level}, 4995070525393049968L);
         } else {
            // Index 11 selects "void setTopicLevel(java.lang.String, java.lang.String)".
            RemoteCall call = this.ref.newCall(this, operations, 11, 6632231435924735978L);

            try {
               ObjectOutput out = call.getOutputStream();
               // Arguments are read back in the order written, so topic must be written before
               // level.
               out.writeObject(topic);
               out.writeObject(level);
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
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   public void setTransactionTimeout(int timeout) throws RemoteException {
      try {
         if (useNewInvoke) {
            // The int is boxed into an Integer for the reflective path.
            this.ref.invoke(this, setTransactionTimeoutMethod, new Object[]{new Integer(timeout)}, 4224649676415310948L);
         } else {
            RemoteCall call = this.ref.newCall(this, operations, 12, 6632231435924735978L);

            try {
               ObjectOutput out = call.getOutputStream();
               // On the index path the int is written raw with writeInt, matching the int
               // parameter in the descriptor at index 12.
               out.writeInt(timeout);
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
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   public void stopServer() throws RemoteException {
      try {
         if (useNewInvoke) {
            this.ref.invoke(this, stopServerMethod, (Object[])null, -7285159952680643823L);
         } else {
            // Index 13 selects "void stopServer()".
            RemoteCall call = this.ref.newCall(this, operations, 13, 6632231435924735978L);
            this.ref.invoke(call);
            this.ref.done(call);
         }

      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   public void syncAllEntities(boolean flag) throws RemoteException {
      try {
         if (useNewInvoke) {
            // The boolean is boxed for the reflective path.
            this.ref.invoke(this, syncAllEntitiesMethod, new Object[]{new Boolean(flag)}, 3199333309491045819L);
         } else {
            RemoteCall call = this.ref.newCall(this, operations, 14, 6632231435924735978L);

            try {
               ObjectOutput out = call.getOutputStream();
               // On the index path the flag is written raw with writeBoolean for the descriptor at
               // index 14.
               out.writeBoolean(flag);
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
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   // Uses the method-based RemoteRef.invoke when available, otherwise falls back to the operation-based calls.
   static {
      // The getMethod result is discarded; only whether the call throws matters. If RemoteRef
      // lacks invoke(Remote, Method, Object[], long), NoSuchMethodException jumps to the catch,
      // and every method then uses newCall.
      try {
         (remoteRefClass != null ? remoteRefClass : (remoteRefClass = classForName("java.rmi.server.RemoteRef")))
               .getMethod("invoke",
               remoteClass != null ? remoteClass : (remoteClass = classForName("java.rmi.Remote")),
               methodClass != null ? methodClass : (methodClass = classForName("java.lang.reflect.Method")),
               objectArrayClass != null ? objectArrayClass : (objectArrayClass = classForName("[Ljava.lang.Object;")), long.class);
         // Set before the AdmInterface lookups. If any of those lookups throws
         // NoSuchMethodException, the catch sets the flag back to false, so it stays true only
         // when all fifteen Method fields are filled.
         useNewInvoke = true;
         // getMethod matches by name and exact parameter classes. The types listed here must
         // therefore equal those declared in AdmInterface.
         addBeansMethod = (adminInterfaceClass != null ? adminInterfaceClass : (adminInterfaceClass = classForName("com.melnetix.teas.adm.AdmInterface")))
               .getMethod("addBeans",
               stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")));
         getTopicLevelMethod = (adminInterfaceClass != null ? adminInterfaceClass : (adminInterfaceClass = classForName("com.melnetix.teas.adm.AdmInterface")))
               .getMethod("getTopicLevel",
               stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")));
         getTopicsMethod = (adminInterfaceClass != null ? adminInterfaceClass : (adminInterfaceClass = classForName("com.melnetix.teas.adm.AdmInterface")))
               .getMethod("getTopics");
         isLoadedMethod = (adminInterfaceClass != null ? adminInterfaceClass : (adminInterfaceClass = classForName("com.melnetix.teas.adm.AdmInterface")))
               .getMethod("isLoaded",
               stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")));
         killServerMethod = (adminInterfaceClass != null ? adminInterfaceClass : (adminInterfaceClass = classForName("com.melnetix.teas.adm.AdmInterface")))
               .getMethod("killServer");
         listBeansMethod = (adminInterfaceClass != null ? adminInterfaceClass : (adminInterfaceClass = classForName("com.melnetix.teas.adm.AdmInterface")))
               .getMethod("listBeans");
         listContextMethod = (adminInterfaceClass != null ? adminInterfaceClass : (adminInterfaceClass = classForName("com.melnetix.teas.adm.AdmInterface")))
               .getMethod("listContext");
         listEnvMethod = (adminInterfaceClass != null ? adminInterfaceClass : (adminInterfaceClass = classForName("com.melnetix.teas.adm.AdmInterface")))
               .getMethod("listEnv");
         pingMethod = (adminInterfaceClass != null ? adminInterfaceClass : (adminInterfaceClass = classForName("com.melnetix.teas.adm.AdmInterface")))
               .getMethod("ping");
         removeBeansMethod = (adminInterfaceClass != null ? adminInterfaceClass : (adminInterfaceClass = classForName("com.melnetix.teas.adm.AdmInterface")))
               .getMethod("removeBeans",
               stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")));
         runGCMethod = (adminInterfaceClass != null ? adminInterfaceClass : (adminInterfaceClass = classForName("com.melnetix.teas.adm.AdmInterface")))
               .getMethod("runGC");
         // Two String parameters; the cached stringClass is reused for both.
         setTopicLevelMethod = (adminInterfaceClass != null ? adminInterfaceClass : (adminInterfaceClass = classForName("com.melnetix.teas.adm.AdmInterface")))
               .getMethod("setTopicLevel",
               stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")),
               stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")));
         // Primitive parameters are looked up with int.class rather than Integer, to match the
         // declared int parameter.
         setTransactionTimeoutMethod = (adminInterfaceClass != null ? adminInterfaceClass : (adminInterfaceClass = classForName("com.melnetix.teas.adm.AdmInterface")))
               .getMethod("setTransactionTimeout", int.class);
         stopServerMethod = (adminInterfaceClass != null ? adminInterfaceClass : (adminInterfaceClass = classForName("com.melnetix.teas.adm.AdmInterface")))
               .getMethod("stopServer");
         // The last lookup. Reaching the end of the try leaves useNewInvoke true with every Method
         // field assigned.
         syncAllEntitiesMethod = (adminInterfaceClass != null ? adminInterfaceClass : (adminInterfaceClass = classForName("com.melnetix.teas.adm.AdmInterface")))
               .getMethod("syncAllEntities", boolean.class);
      } catch (NoSuchMethodException e) {
         // Any NoSuchMethodException from either RemoteRef or AdmInterface lands here. Method
         // fields assigned before the failure stay set but are never read, because each method
         // checks this flag first.
         useNewInvoke = false;
      }

   }
}
