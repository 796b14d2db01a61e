package com.melnetix.webservice.gen.ant;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.Java;
import org.apache.tools.ant.types.Commandline;

/**
 * Base ANT task for generating a Web Service EAR.
 */
public abstract class EarGeneratorAntTask extends Java {
    private String earFile;
    
    /**
     * Runs the generator in a forked JVM.
     * 
     * @exception BuildException
     *                Thrown in unrecoverable error.
     */
    public void execute() throws BuildException {
        // The fork is forced on every run, whatever the build file says. Jvm arguments such as
        // -Dmelnetix.root only take effect in a forked JVM.
        setFork(true);
        super.execute();
        // earFile is null here if setEarFile was never called.
        log("Generate Web Service in " + earFile, Project.MSG_INFO);
    }


    /**
     * Performs no checks; subclasses delegate here.
     */
    protected void validate() throws BuildException {
    }

    public void setNamespace(String argument) {
        Commandline.Argument arg = createArg();
        // setLine splits on whitespace, so an unquoted value containing spaces becomes several
        // arguments.
        arg.setLine("-N " + argument);
    }
    
    /**
     * The EAR file is passed as a bare positional argument, with no flag before it.
     */
    public void setEarFile(String argument) {
        this.earFile = argument;
        Commandline.Argument arg = createArg();
        arg.setValue(argument);
    }
    
    public void setDeployScope(String argument) {
        Commandline.Argument arg = createArg();
        arg.setLine("-d " + argument);
    }
    
    public void setExtendsClasspath(String argument) {
        Commandline.Argument arg = createArg();
        arg.setLine("-X " + Commandline.quoteArgument(argument));
    }
    
    public void setMethods(String argument) {
        Commandline.Argument arg = createArg();
        arg.setLine("-m " + argument);
    }
    
    public void setRoleName(String argument) {
        Commandline.Argument arg = createArg();
        arg.setLine("-r " + argument);
    }
    
    public void setSecurityArea(String argument) {
        Commandline.Argument arg = createArg();
        arg.setLine("-a " + argument);
    }
    
    public void setContextRoot(String argument) {
        Commandline.Argument arg = createArg();
        arg.setLine("-c " + argument);
    }
    public void setTeasWebXml(String argument) {
        Commandline.Argument arg = createArg();
        arg.setLine("-w " + Commandline.quoteArgument(argument));
    }
    
}
