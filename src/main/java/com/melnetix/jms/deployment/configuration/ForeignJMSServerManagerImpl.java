/*
 * Keeps a JMSServer configuration model in step with JMX MBeans and JNDI bindings for foreign JMS
 * servers and their connection factories and destinations. Each server wrapper is stored in a
 * table under its name, and children are reached through their parent server's name. Creating adds
 * the model object to the configuration, wraps it, registers the wrapper with the MBean server and
 * binds children in JNDI; removing undoes the same steps, ignoring unregistration failures.
 * createAndRegisterMBeans wraps what the configuration already holds. setMBeanServer has to come
 * before any create, remove or bulk registration, because mbeanServer is dereferenced without a
 * null check.
 */
package com.melnetix.jms.deployment.configuration;

import com.melnetix.jms.deployment.exception.JMSConfigurationException;
import com.melnetix.jms.deployment.jndi.ForeignJNDIObject;
import com.melnetix.jms.deployment.jndi.JNDIObjectManager;
import com.melnetix.jms.deployment.xml.ForeignJMSConnectionFactory;
import com.melnetix.jms.deployment.xml.ForeignJMSConnectionFactoryImpl;
import com.melnetix.jms.deployment.xml.ForeignJMSDestination;
import com.melnetix.jms.deployment.xml.ForeignJMSDestinationImpl;
import com.melnetix.jms.deployment.xml.ForeignJMSServer;
import com.melnetix.jms.deployment.xml.ForeignJMSServerImpl;
import com.melnetix.jms.deployment.xml.JMSServer;
import com.melnetix.teas.jmx.TeasObjectName;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.List;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NamingException;

public class ForeignJMSServerManagerImpl implements ForeignJMSServerManager {
   private String confFile = null;
   /**
    * Server wrappers keyed by their getName value; as a Hashtable it rejects null keys, and
    * putting an existing name replaces the older wrapper in the table.
    */
   private Hashtable foreignJmsServerMBs = null;
   /**
    * createAndRegisterMBeans tolerates null here, but every create, remove and marshal path
    * dereferences it.
    */
   private JMSServer jmsServer = null;
   /**
    * Package-private and null until setMBeanServer is called.
    */
   MBeanServer mbeanServer = null;

   public ForeignJMSServerManagerImpl(JMSServer jmsServer) {
      this.foreignJmsServerMBs = new Hashtable();
      this.jmsServer = jmsServer;
   }

   public void setMBeanServer(MBeanServer mbs) {
      this.mbeanServer = mbs;
   }

   /**
    * A null parent means a top-level server and only the type "ForeignJMSServer" is accepted;
    * otherwise parent must name a stored server and type picks a connection factory or
    * destination. Example: (null,"S1","ForeignJMSServer") and then
    * ("S1","CF1","ForeignJMSConnectionFactory") builds a server with one bound factory.
    */
   public void createJMSMBean(String parent, String name, String type) throws JMSConfigurationException {
      JForeignJMSServer jForeignJMSServer;
      if (parent == null) {
         if (!"ForeignJMSServer".equals(type)) {
            throw new JMSConfigurationException(new StringBuffer().append("Configuration Error!Cannot create Foreign JMSServer[name=").append(name).append(",type=").append(type).append("]").toString());
         }

         ForeignJMSServerImpl foreignJMSServer = ForeignJMSServerImpl.newInstance();
         // The model is added to the configuration before registration, so a registration failure
         // still leaves the new server in both the configuration and the table.
         this.jmsServer.addForeignJMSServer(foreignJMSServer);
         jForeignJMSServer = new JForeignJMSServer(foreignJMSServer);
         jForeignJMSServer.setName(name);
         // Keyed by getName after setName, which is the same key getServer and removal look up.
         this.foreignJmsServerMBs.put(jForeignJMSServer.getName(), jForeignJMSServer);

         try {
            // Any failure, including one while building the ObjectName, is wrapped with the
            // parent, name and type in the message.
            this.mbeanServer.registerMBean(jForeignJMSServer, TeasObjectName.foreignJMSServer(jForeignJMSServer.getName()));
         } catch (Exception e) {
            throw new JMSConfigurationException(new StringBuffer().append("Failed to create foreign jms server.").append("[parent=").append(parent).append(",name=").append(name).append(",type=").append(type).append("]").toString(), e);
         }
      } else if ("ForeignJMSConnectionFactory".equals(type)) {
         // Throws before anything is created when parent names no stored server.
         jForeignJMSServer = this.getServer(parent);
         ForeignJMSConnectionFactoryImpl foreignJMSConnectionFactory = ForeignJMSConnectionFactoryImpl.newInstance();
         jForeignJMSServer.getForeignJMSServer().addForeignJMSConnectionFactory(foreignJMSConnectionFactory);
         // Child wrappers receive their name through the constructor, whereas the server wrapper
         // gets it through setName.
         JForeignJMSConnectionFactory jForeignJMSConnectionFactory = new JForeignJMSConnectionFactory(name, foreignJMSConnectionFactory);
         jForeignJMSServer.addConnectionFactory(jForeignJMSConnectionFactory);
         // Back-reference from the child to the server wrapper that owns it.
         jForeignJMSConnectionFactory.setJMSServer(jForeignJMSServer);

         try {
            this.mbeanServer.registerMBean(jForeignJMSConnectionFactory, TeasObjectName.foreignJMSConnectionFactory(jForeignJMSConnectionFactory.getName()));
         } catch (Exception e) {
            throw new JMSConfigurationException(new StringBuffer().append("Failed to create foreign jms object").append("[parent=").append(parent).append(",name=").append(name).append(",type=").append(type).append("].").toString(), e);
         }

         // JNDI binding comes after MBean registration, so a bind failure leaves the MBean
         // registered and the model attached.
         this.bindToJndi(jForeignJMSConnectionFactory);
      } else {
         // Any type other than the two child types, with a non-null parent, is rejected before any
         // change is made.
         if (!"ForeignJMSDestination".equals(type)) {
            throw new JMSConfigurationException(new StringBuffer().append("Configuration Error!No such jms object[parent=").append(parent).append(",name=").append(name).append(",type=").append(type).append("]").toString());
         }

         jForeignJMSServer = this.getServer(parent);
         ForeignJMSDestinationImpl foreignJMSDestination = ForeignJMSDestinationImpl.newInstance();
         jForeignJMSServer.getForeignJMSServer().addForeignJMSDestination(foreignJMSDestination);
         JForeignJMSDestination jForeignJMSDestination = new JForeignJMSDestination(name, foreignJMSDestination);
         jForeignJMSServer.addDestination(jForeignJMSDestination);
         jForeignJMSDestination.setJMSServer(jForeignJMSServer);

         try {
            this.mbeanServer.registerMBean(jForeignJMSDestination, TeasObjectName.foreignJMSDestination(jForeignJMSDestination.getName()));
         } catch (Exception e) {
            throw new JMSConfigurationException(new StringBuffer().append("Failed to create foreign jms object").append("[parent=").append(parent).append(",name=").append(name).append(",type=").append(type).append("].").toString(), e);
         }

         this.bindToJndi(jForeignJMSDestination);
      }

   }

   public JForeignJMSServerMBean[] getJMSServers() {
      // Snapshot of the table's values; their order follows Hashtable iteration, not the order of
      // creation.
      return (JForeignJMSServerMBean[])this.foreignJmsServerMBs.values().toArray(new JForeignJMSServerMBean[0]);
   }

   /**
    * The server of that name, or a JMSConfigurationException when there is none.
    */
   private JForeignJMSServer getServer(String name) throws JMSConfigurationException {
      // A null name makes Hashtable.get throw NullPointerException instead of the configuration
      // exception below.
      JForeignJMSServer jForeignJMSServer = (JForeignJMSServer)this.foreignJmsServerMBs.get(name);
      if (jForeignJMSServer == null) {
         throw new JMSConfigurationException(new StringBuffer().append("Configuration Error!No such Foreign JMSServer[name=").append(name).append("]").toString());
      }
      return jForeignJMSServer;
   }

   public void setConfFile(String confFile) {
      this.confFile = confFile;
   }

   /**
    * Converts the path and delegates to the File overload, which leaves the writing to the
    * JMSServer model.
    */
   public void marshal(String file) throws IOException {
      this.marshal(new File(file));
   }

   public void marshal(File file) throws IOException {
      this.jmsServer.marshal(file);
   }

   /**
    * Mirrors createJMSMBean. With a null parent, name is the server's own key and the whole server
    * is removed with all its children. Otherwise the named factory or destination under parent is
    * removed. Each branch detaches the model first, then the wrapper, then the MBean, then the
    * JNDI binding.
    */
   public void removeJMSMBean(String parent, String name, String type) throws JMSConfigurationException {
      JForeignJMSServer jForeignJMSServer;
      int size;
      if (parent == null) {
         if (!"ForeignJMSServer".equals(type)) {
            throw new JMSConfigurationException(new StringBuffer().append("Configuration Error!Cannot remove Foreign JMSServer[name=").append(name).append(",type=").append(type).append("]").toString());
         }

         jForeignJMSServer = this.getServer(name);
         // The server leaves the configuration first, so if a later unbind fails it is gone from
         // the model but still present in the table.
         this.jmsServer.removeForeignJMSServer(jForeignJMSServer.getForeignJMSServer());

         try {
            // Both checked unregistration failures are swallowed, so a missing MBean does not stop
            // the cleanup of the children.
            this.mbeanServer.unregisterMBean(TeasObjectName.foreignJMSServer(jForeignJMSServer.getName()));
         } catch (MBeanRegistrationException e) {
         } catch (InstanceNotFoundException e) {
         }

         // Children are unregistered and unbound one by one; the first unbind failure throws and
         // leaves the remaining children bound.
         JForeignJMSConnectionFactoryMBean[] foreignJMSConnectionFactories = jForeignJMSServer.getConnectionFactories();
         size = foreignJMSConnectionFactories.length;

         for(int i = 0; i < size; ++i) {
            try {
               this.mbeanServer.unregisterMBean(TeasObjectName.foreignJMSConnectionFactory(foreignJMSConnectionFactories[i].getName()));
            } catch (MBeanRegistrationException e) {
            } catch (InstanceNotFoundException e) {
            }

            this.unbindFromJndi(foreignJMSConnectionFactories[i]);
            foreignJMSConnectionFactories[i] = null;
         }

         JForeignJMSDestinationMBean[] foreignJMSDestinations = jForeignJMSServer.getDestinations();
         size = foreignJMSDestinations.length;

         for(int i = 0; i < size; ++i) {
            try {
               this.mbeanServer.unregisterMBean(TeasObjectName.foreignJMSDestination(foreignJMSDestinations[i].getName()));
            } catch (MBeanRegistrationException e) {
            } catch (InstanceNotFoundException e) {
            }

            this.unbindFromJndi(foreignJMSDestinations[i]);
            foreignJMSDestinations[i] = null;
         }

         // The table entry goes last, so getServer still finds the server if any earlier step
         // threw.
         this.foreignJmsServerMBs.remove(jForeignJMSServer.getName());
         jForeignJMSServer = null;
      } else if ("ForeignJMSConnectionFactory".equals(type)) {
         jForeignJMSServer = this.getServer(parent);
         JForeignJMSConnectionFactoryMBean jForeignJMSConnectionFactory = jForeignJMSServer.getConnectionFactory(name);
         // The cast holds for factories added through this class, all of which are
         // JForeignJMSConnectionFactory instances; the model object is removed before the wrapper.
         jForeignJMSServer.getForeignJMSServer().removeForeignJMSConnectionFactory(((JForeignJMSConnectionFactory)jForeignJMSConnectionFactory).getForeignJMSConnectionFactory());
         jForeignJMSServer.removeConnectionFactory(jForeignJMSConnectionFactory);

         try {
            this.mbeanServer.unregisterMBean(TeasObjectName.foreignJMSConnectionFactory(jForeignJMSConnectionFactory.getName()));
         } catch (MBeanRegistrationException e) {
         } catch (InstanceNotFoundException e) {
         }

         // Unbinding happens after unregistration; a failure here throws after the model, wrapper
         // and MBean are already gone.
         this.unbindFromJndi(jForeignJMSConnectionFactory);
         jForeignJMSConnectionFactory = null;
      } else {
         if (!"ForeignJMSDestination".equals(type)) {
            throw new JMSConfigurationException(new StringBuffer().append("Configuration Error!No such jms object[parent=").append(parent).append(",name=").append(name).append(",type=").append(type).append("]").toString());
         }

         jForeignJMSServer = this.getServer(parent);
         JForeignJMSDestinationMBean jForeignJMSDestination = jForeignJMSServer.getDestination(name);
         // Same cast reasoning as for factories: destinations added here are always
         // JForeignJMSDestination instances.
         jForeignJMSServer.getForeignJMSServer().removeForeignJMSDestination(((JForeignJMSDestination)jForeignJMSDestination).getForeignJMSDestination());
         jForeignJMSServer.removeDestination(jForeignJMSDestination);

         try {
            this.mbeanServer.unregisterMBean(TeasObjectName.foreignJMSDestination(jForeignJMSDestination.getName()));
         } catch (MBeanRegistrationException e) {
         } catch (InstanceNotFoundException e) {
         }

         this.unbindFromJndi(jForeignJMSDestination);
         jForeignJMSDestination = null;
      }

   }

   /**
    * Builds wrappers for the servers already in the configuration, without adding anything to the
    * model. For each server it registers and binds every factory, then every destination, and
    * registers the server MBean last. The first failure aborts, and everything done for earlier
    * servers and children stays registered and bound.
    */
   public void createAndRegisterMBeans() throws JMSConfigurationException {
      if (this.jmsServer != null) {
         List serverList = this.jmsServer.getForeignJMSServerList();
         int serverCount = serverList.size();

         for(int i = 0; i < serverCount; ++i) {
            ForeignJMSServer foreignJMSServer = (ForeignJMSServer)serverList.get(i);
            JForeignJMSServer jForeignJMSServer = new JForeignJMSServer(foreignJMSServer);
            // Stored in the table before its own MBean is registered, so a later failure leaves it
            // findable.
            this.foreignJmsServerMBs.put(jForeignJMSServer.getName(), jForeignJMSServer);
            List childList = foreignJMSServer.getForeignJMSConnectionFactoryList();
            int childCount = childList.size();

            for(int ii = 0; ii < childCount; ++ii) {
               ForeignJMSConnectionFactory foreignJMSConnectionFactory = (ForeignJMSConnectionFactory)childList.get(ii);
               // Unlike createJMSMBean, no name is passed here.
               JForeignJMSConnectionFactory jForeignJMSConnectionFactory = new JForeignJMSConnectionFactory((String)null, foreignJMSConnectionFactory);
               jForeignJMSConnectionFactory.setJMSServer(jForeignJMSServer);
               jForeignJMSServer.addConnectionFactory(jForeignJMSConnectionFactory);

               try {
                  this.mbeanServer.registerMBean(jForeignJMSConnectionFactory, TeasObjectName.foreignJMSConnectionFactory(jForeignJMSConnectionFactory.getName()));
               } catch (Exception e) {
                  throw new JMSConfigurationException("Failed to config foreign jms servers.", e);
               }

               this.bindToJndi(jForeignJMSConnectionFactory);
            }

            childList = foreignJMSServer.getForeignJMSDestinationList();
            childCount = childList.size();

            for(int ii = 0; ii < childCount; ++ii) {
               ForeignJMSDestination foreignJMSDestination = (ForeignJMSDestination)childList.get(ii);
               JForeignJMSDestination jForeignJMSDestination = new JForeignJMSDestination((String)null, foreignJMSDestination);
               jForeignJMSDestination.setJMSServer(jForeignJMSServer);
               jForeignJMSServer.addDestination(jForeignJMSDestination);

               try {
                  this.mbeanServer.registerMBean(jForeignJMSDestination, TeasObjectName.foreignJMSDestination(jForeignJMSDestination.getName()));
               } catch (Exception e) {
                  throw new JMSConfigurationException("Failed to config foreign jms servers.", e);
               }

               this.bindToJndi(jForeignJMSDestination);
            }

            // The server MBean is registered only after all its children succeeded.
            try {
               this.mbeanServer.registerMBean(jForeignJMSServer, TeasObjectName.foreignJMSServer(jForeignJMSServer.getName()));
            } catch (Exception e) {
               throw new JMSConfigurationException("Failed to config foreign jms servers.", e);
            }
         }

      }
   }

   public void onUpdate() throws JMSConfigurationException {
      try {
         // Errors are wrapped with an empty message, so the cause carries all the detail.
         JNDIObjectManager.updateBinds();
      } catch (NamingException e) {
         throw new JMSConfigurationException("", e);
      }
   }

   /**
    * Uses a separate message when the name is already bound; every other exception, runtime ones
    * included, gets the generic bind-failure message.
    */
   private void bindToJndi(ForeignJNDIObject foreignJNDIObject) throws JMSConfigurationException {
      try {
         JNDIObjectManager.bind(foreignJNDIObject);
      } catch (Exception e) {
         if (e instanceof NameAlreadyBoundException) {
            throw new JMSConfigurationException(new StringBuffer().append("The Local Jndi name").append(foreignJNDIObject.toString()).append("is already bound.").toString(), e);
         } else {
            throw new JMSConfigurationException(new StringBuffer().append("Failed to bind to jndi").append(foreignJNDIObject.toString()).append(".").toString(), e);
         }
      }
   }

   /**
    * Any exception from unbinding is wrapped, and this aborts the removal step that called it.
    */
   private void unbindFromJndi(ForeignJNDIObject foreignJNDIObject) throws JMSConfigurationException {
      try {
         JNDIObjectManager.unbind(foreignJNDIObject);
      } catch (Exception e) {
         throw new JMSConfigurationException(new StringBuffer().append("Failed to unbind from jndi").append(foreignJNDIObject.toString()).append(".").toString(), e);
      }
   }
}
