/*
 * Checked exception that keeps its message and an optional wrapped throwable in its own fields.
 * Each printStackTrace overload prints this exception's trace and then, when a throwable was
 * given, that throwable's trace to the same destination.
 */
package com.melnetix.jms.deployment.exception;

import java.io.PrintStream;
import java.io.PrintWriter;

public class JMSConfigurationException extends Exception {
	
	
	private String msg ;
	
	private  Throwable th ;
	
	   private static boolean verboseErrorMessage = false;
	 
	 public JMSConfigurationException(String msg){
		
		   super(msg) ;
		   this.msg = msg ;
       }
	 
	 
	 public JMSConfigurationException(String msg ,Throwable th){
		   
		   super(msg) ;
		   
		   this.msg = msg ;
		   this.th = th ;
	 }
	 
	 public Throwable getEmbeddedThrowable(){
		 return th ;
	 }
	 
	 public String getErrorMessage(){
		 return msg ;
	 }
	 
	 
	 /**
	  * Prints this trace first, then the wrapped throwable's trace only when one was passed to the
	  * constructor. The PrintStream and no-argument overloads below keep the same order.
	  */
	 public void printStackTrace(PrintWriter s){
		 
		   super.printStackTrace(s) ;
            
		   if(th != null){
			   th.printStackTrace(s) ;
		   }
		   
	 }
	 
	 public void printStackTrace(PrintStream s){
		 
		   super.printStackTrace(s) ;
            
		   if(th != null){
			   th.printStackTrace(s) ;
		   }
		   
	 }
	 
	 public void printStackTrace(){
		 
		   super.printStackTrace() ;
		   
		   if(th != null){
			   th.printStackTrace() ;
		   }
		   
	 }
 }
