/*
 * Holds pending work requests as a singly linked first-in, first-out list reached only through its
 * head. The queue has no locking of its own, so KernelManager wraps every add and pop in
 * synchronized methods.
 */
package com.melnetix.tongServer.manager;

class WorkQueue{

   private WorkQueueElement firstElement = null;
   
   protected WorkQueue(){
   }
   
   protected boolean isEmpty(){
      return firstElement == null;
   }
   
   protected WorkRequestBase pop(){
      if(firstElement == null){
         // An empty queue yields null rather than throwing.
         return null;
      }else{
         WorkRequestBase wr = firstElement.getWorkRequest();
         firstElement = firstElement.next();
         return wr;
      }
   }
   
   protected void addElement(WorkRequestBase wr){
      WorkQueueElement wqe = new WorkQueueElement(wr);
      if(firstElement == null){
         firstElement = wqe;
      }else{
         firstElement.add(wqe);
      }
   }
   
   
   /**
    * inner class
    */
   class WorkQueueElement{
      
      private WorkRequestBase request = null;
      
      private WorkQueueElement next = null;
   
      protected WorkQueueElement(WorkRequestBase wr){
         request = wr;
      }
   
      protected WorkQueueElement next(){
         return next;
      }

      protected WorkRequestBase getWorkRequest(){
         return request;
      }

      protected void add(WorkQueueElement wqe){
         if(next == null){
            next = wqe;
         }else{
            // Each call moves one element down the chain, so an append costs time and stack depth
            // in proportion to the queue length.
            next.add(wqe);
         }
      }



   }


}
