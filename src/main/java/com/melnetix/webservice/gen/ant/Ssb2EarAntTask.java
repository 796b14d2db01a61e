/*
 * Ant task that runs the SSB2EAR generator in a forked JVM, adding flags for the EJB jar, the bean
 * and the service.
 */
package com.melnetix.webservice.gen.ant;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.types.Commandline;

/**
 * Ssb2EarAntTask
 * 
 */
public class Ssb2EarAntTask extends EarGeneratorAntTask {

    public void execute() throws BuildException {
        setClassname("com.melnetix.webservice.gen.SSB2EAR");
        super.execute();
    }


    protected void validate() throws BuildException {
        super.validate();
    }
    
    public void setEjbJar(String argument) {
        Commandline.Argument arg = createArg();
        // The jar path is quoted so that a path with spaces stays one argument after setLine
        // splits the line.
        arg.setLine("-j " + Commandline.quoteArgument(argument));
    }
    
    public void setEjbName(String argument) {
        Commandline.Argument arg = createArg();
        arg.setLine("-b " + argument);
    }
    
    public void setServiceName(String argument) {
        Commandline.Argument arg = createArg();
        arg.setLine("-s " + argument);
    }
    
    public void setMelnetixRoot(String argument) {
        // Added as a JVM system property rather than a program argument. It takes effect because
        // the base task forces a fork.
        Commandline.Argument arg = createJvmarg();
        arg.setValue("-Dmelnetix.root=" + argument);
    }
    
 
}
