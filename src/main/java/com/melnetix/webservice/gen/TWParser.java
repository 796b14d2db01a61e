package com.melnetix.webservice.gen;

import org.apache.axis.wsdl.toJava.Emitter;

/**
 * MelneTix定制的Parser
 */
public class TWParser extends Emitter{
	/**
	 * Null and empty both mean no implementation class; see hasImplClass.
	 */
	String implClass;

	/**
	 * The factory is set here so every generator this parser creates uses the MelneTix writers.
	 */
	public TWParser()
	{
		/**
		 * 设定特定Factory
		 */
		setFactory(new TWJavaGeneratorFactory(this));
	}
			
    public boolean hasImplClass() {
        return (implClass != null && implClass.length() != 0);
    }

    public void setImplClass(String implClass) {
        this.implClass = implClass;
    }

    public String getImplClass() {
        return implClass;
    }



}
