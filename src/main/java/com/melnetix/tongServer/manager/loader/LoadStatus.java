/*
 * Tracks one service's load state in KernelLoaderManager's table, keyed by service name. A status
 * built from a name alone is a placeholder with no mailbox, and isLoaded, isPostInit and
 * isShutdown all answer false for it. Otherwise the last two ask the mailbox. Only the running
 * flag is stored here, and it is set after the service thread starts.
 */
package com.melnetix.tongServer.manager.loader;

import com.melnetix.tongServer.service.ServiceMessageMailbox;

class LoadStatus{


   private boolean running = false;
   
   private ServiceMessageMailbox mailbox = null;
   
   private String serviceName = null;
   
   
   /**
    * The checks run in order, so a service that shut down before running reports the earlier stage
    * it reached, and "shutdown" shows only after running.
    */
   public String toString(){
      StringBuffer sb = new StringBuffer(serviceName);
      if(mailbox == null){
         sb.append(" has not been seen");
      }else if(!isPostInit()){
         sb.append(" has not completed init()");
      }else if(!running){
         sb.append(" has completed init(), but not running yet");
      }else if(isShutdown()){
         sb.append(" shutdown");
      }else{
         sb.append(" is up and running");
      }
      return sb.toString();
   }
   
   
   
   protected ServiceMessageMailbox getMailbox(){
      return mailbox;
   }
   
   protected LoadStatus(String serviceName){
      this.serviceName = serviceName;
   }
   
   
   protected LoadStatus(ServiceMessageMailbox smm,String serviceName){
      this.serviceName = serviceName;
      mailbox = smm;
   }
   
   
   protected boolean isLoaded(){
      return mailbox != null;
   }
   
   protected String getServiceName(){
      return serviceName;
   }
   
   protected void setStatusToRunning(){
      running = true;
   }

   protected boolean isPostInit(){
      if(!isLoaded()){
         return false;
      }
      return mailbox.isInitialized();
   }
   
   
   protected boolean isShutdown(){
      if(!isLoaded()){
         return false;
      }
      return mailbox.isShutdown();
   }
   
   
   
   protected boolean isRunning(){
      return running;
   }

}
