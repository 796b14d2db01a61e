/*
 * Ant task that runs the Java2EAR generator. Each attribute setter appends one flag and its value
 * to the generator's command line. execute then fixes the main class and hands over to the base
 * task, which forces a forked JVM.
 */
package com.melnetix.webservice.gen.ant;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.types.Commandline;

/**
 * Java2EarAntTask
 * 
 * 
 * 
 */
public class Java2EarAntTask extends EarGeneratorAntTask {

    public void execute() throws BuildException {
        // The class name is set on every run before the base execute, so a classname given in the
        // build file is overridden.
        setClassname("com.melnetix.webservice.gen.Java2EAR");
        super.execute();
    }


    protected void validate() throws BuildException {
        super.validate();
    }
    
    public void setInterfaceName(String argument) {
        Commandline.Argument arg = createArg();
        // setLine splits on whitespace and this value is not quoted, unlike the path options of
        // the base task. Note that -i and -I are separate flags.
        arg.setLine("-i " + argument);
    }
    
    public void setImplClassName(String argument) {
        Commandline.Argument arg = createArg();
        arg.setLine("-I " + argument);
    }
    
    public void setPortTypeName(String argument) {
        Commandline.Argument arg = createArg();
        arg.setLine("-p " + argument);
    }
    
    public void setBindingName(String argument) {
        Commandline.Argument arg = createArg();
        arg.setLine("-B " + argument);
    }
    
    public void setServiceElementName(String argument) {
        Commandline.Argument arg = createArg();
        arg.setLine("-S " + argument);
    }
    
    public void setServicePortName(String argument) {
        Commandline.Argument arg = createArg();
        arg.setLine("-s " + argument);
    }
    
    public void setUnusedMothods(String argument) {
        Commandline.Argument arg = createArg();
        arg.setLine("-x " + argument);
    }
    
    public void setStyle(String argument) {
        Commandline.Argument arg = createArg();
        arg.setLine("-y " + argument);
    }
    
    public void setUse(String argument) {
        Commandline.Argument arg = createArg();
        arg.setLine("-u " + argument);
    }
        
}
