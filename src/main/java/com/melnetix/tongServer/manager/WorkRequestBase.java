/*
 * Lets the thread that submitted a request block until a manager thread marks it done. waitOnWork
 * polls every 100 ms. resumeServiceThread sets done and, if the submitter is waiting, interrupts
 * it to cut the sleep short. An exception set by the manager is then rethrown to the submitter.
 */
package com.melnetix.tongServer.manager;

public abstract class WorkRequestBase{

   private Thread serviceThread = null;
   
   private boolean done = false;
   private boolean waiting = false;
   
   private Exception exception = null;



   protected WorkRequestBase(Thread t){
      serviceThread = t;
   }
   
   
   
   public void setException(Exception e){
      exception = e;
   }
   
   
   
   public boolean hasException(){
      return exception != null;
   }
   
   public void waitOnWork() throws Exception{
      while(workPending()){
         waiting = true;
         try{
            Thread.sleep(100);
         }catch(InterruptedException ie){
         }
      }
      synchronized(this){
         waiting = false;
         // Clears any interrupt left by resumeServiceThread, so it does not cut short the caller's
         // next sleep or wait.
         Thread.interrupted();
      }
      if(exception != null){
         throw exception;
      }
   }
   
   
   
   public void resetWorkPending(){
      done = false;
   }
   
   
   
   public boolean workPending(){
      return !done;
   }
   
   
   public Thread getServiceThread(){
      return serviceThread;
   }
   
   
   
   public Exception getException(){
      return exception;
   }
   
   
   
   public final synchronized void resumeServiceThread(){
      done = true;
      if(waiting){
         getServiceThread().interrupt();
      }
   }


}
