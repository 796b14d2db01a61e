package com.melnetix.webservice.gen.ant;

/**
 * Java2WsdlAntTask
 */
public class Java2WsdlAntTask extends com.melnetix.axis.tools.ant.wsdl.Java2WsdlAntTask {

}
