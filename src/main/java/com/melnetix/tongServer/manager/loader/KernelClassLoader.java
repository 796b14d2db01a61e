package com.melnetix.tongServer.manager.loader;

/**
 * Class KernelClassLoader is instantiated by the
 * kernel loader when the kernel looks up a ServiceManager
 * class in JNDI.
 */


class KernelClassLoader extends ClassLoader{



   /**
    * The no-argument super() makes the system class loader the parent.
    */
   protected KernelClassLoader(){
      super();
   }

}
