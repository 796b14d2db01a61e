package com.melnetix.webservice.gen.ant;

/**
 * Java2WsdlAntTask
 */
public class Java2WsdlAntTask extends org.apache.axis.tools.ant.wsdl.Java2WsdlAntTask {

}
