package com.melnetix.tongServer.manager;

import com.melnetix.tongServer.kernel.ManagerCrashEventListener;

/**
 * All kernel manager are implemented by subclasses of 
 * KernelManager.
 */

public abstract class KernelManager
   implements Runnable{


   /**
    * Called repeatedly by run() while the queue is non-empty, so each call must pop one request or
    * the loop never ends.
    */
   protected abstract void serviceWorkRequest();


   public abstract String getName();
   
   
   //the work queue
   private WorkQueue queue = null;
   
   
   //is this manager currently working
   private volatile boolean working = false;
   
   
   //this listener is notified if an error shuts down the manager
   private ManagerCrashEventListener crashListener = null;

   //the thread this manager is registered with
   //needed to interrupt the thread whenever
   //work is added to the queue
   private Thread managerThread = null;



   
   private boolean sleeps = true;
   
   //set to true when the manager is shutting down
   private volatile boolean rejectingWork = false;
   private boolean firstTime = true;
   
   
   public final boolean isWorking(){
      return working;
   }
   
   
   
   
   /**
    * Polls in 100 ms steps until run() has set working, then queues the request. Throws
    * ManagerError once shutdown has begun, whether before or during the wait.
    */
   protected final synchronized void putWorkRequestOnQueue(WorkRequestBase wr){
      if(rejectingWork){
         throw new ManagerError("The "+getName()+
                                " kernel manager is shutting down, and cannot " +
                                "complete any new work requests.");
      }
      while(!isWorking()){
         try{
            Thread.sleep(100);
         }catch(InterruptedException ie){
         }
         if(rejectingWork){
            throw new ManagerError("The "+getName()+
                                   " kernel manager is shutting down, and cannot " +
                                   "complete any new work requests.");
         }
      }
      queue.addElement(wr);
      // Wakes run() from its sleep so the request is serviced now, not after up to five minutes.
      managerThread.interrupt();
   }


   protected final synchronized WorkRequestBase popWorkRequest(){
      return queue.pop();
   }


   public void addManagerCrashEventListener(ManagerCrashEventListener mcel){
      crashListener = mcel;
   }



   
   public boolean hasWorkInQueue(){
      return !queue.isEmpty();
   }
   
   
   
   public void shutdown(){
      rejectingWork = true;
   }
   
   
   /**
    * The queue is created before working is set, because callers stop polling once working is
    * true.
    */
   public final void run(){
      queue = new WorkQueue();
      // Set before working, so a caller that sees working can already interrupt this thread.
      managerThread = Thread.currentThread();
      working = true;
      boolean repeat = true;
      ManagerError caughtError = null;
      try{
         while(repeat){
            // After shutdown, this pass still services what is queued and sleeps once more before
            // the loop exits.
            if(rejectingWork){
               repeat = false;
            }
            while(hasWorkInQueue()){
               serviceWorkRequest();
            }
            //if there is nothing to do, sleep
            try{
				//人为制造一个10秒的缓冲期。
				if(true == firstTime)
				{
					// The first pass waits 10 s; later passes wait 5*60*1000 = 300000 ms unless a
					// new request interrupts them.
					Thread.sleep(10000);//10秒,缓冲期。
					firstTime = false;//赶紧更改
				}
				else
				{
					Thread.sleep(5*60*1000);
				}
            }catch(InterruptedException ie){
            }
         }
         // Reached only on orderly shutdown; crashes go to the listener instead.
         System.err.println(getName()+" shutdown.");
      }catch(ManagerError e){
         // Any throwable ends the manager: new requests are refused and the error is wrapped for
         // the crash listener.
         working = false;
         rejectingWork = true;
         caughtError = e;
      }catch(Error e){
         working = false;
         rejectingWork = true;
         caughtError = new ManagerError(getClass().getName(),e);
      }catch(Throwable e){
         working = false;
         rejectingWork = true;
         caughtError = new ManagerError(getClass().getName(),e);
      }
      //notify if there was a crash  
      if(caughtError != null){
         if(crashListener != null){
            crashListener.managerCrash(this,caughtError);
         }
      }
   }



}
