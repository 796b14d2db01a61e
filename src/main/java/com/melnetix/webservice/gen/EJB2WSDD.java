/*
 * Command-line tool built on Axis's WSDL2Java that takes an EJB jar in place of a WSDL URI. The
 * constructor adds this class's descriptors and strips inherited options it does not support.
 * parseOption forwards the EJB name, namespace, service name and accumulated method list to the
 * EJBParser made by createParser, and leaves every other option to WSDL2Java. validateOptions
 * checks that a jar was given before the inherited checks run. main insists on the melnetix.root
 * system property and then starts the inherited run(args).
 */
package com.melnetix.webservice.gen;

import org.apache.axis.utils.CLOption;
import org.apache.axis.utils.CLOptionDescriptor;
import org.apache.axis.utils.CLUtil;
import org.apache.axis.utils.Messages;
import org.apache.axis.wsdl.gen.Parser;

/**
 * Command line interface that generates Web Service deployment descriptors
 * from an EJB jar.
 */
public class EJB2WSDD extends org.apache.axis.wsdl.WSDL2Java {
    /**
     * NAMESPACE_OPT, SCOPE_OPT, OUTPUT_OPT and HELP_OPT used below come from the superclass.
     */
    protected static final int EJB_NAME = 'b';
    protected static final int SERVICE_NAME_OPT = 's';
    protected static final int METHODS_ALLOWED_OPT = 'm';

    /** Every -m list given so far, joined by spaces. */
    private String methods;

    /**
     * printUsage describes only this array, so usage lists just these seven options.
     */
    protected CLOptionDescriptor[] options = {
            new CLOptionDescriptor("ejb-name",
                    CLOptionDescriptor.ARGUMENT_REQUIRED,
                    EJB_NAME,
                    "stateless session bean's name. If there is only one SSB in jar, it is useless."
            ),
            new CLOptionDescriptor("namespace",
                    CLOptionDescriptor.ARGUMENT_REQUIRED,
                    NAMESPACE_OPT,
                    Messages.getMessage("j2woptnamespace00")),
            new CLOptionDescriptor("serviceName",
                    CLOptionDescriptor.ARGUMENT_REQUIRED,
                    SERVICE_NAME_OPT,
                    "service name, use JNDI name of SSB as default"
            ),
            new CLOptionDescriptor("methods",
                    CLOptionDescriptor.ARGUMENT_REQUIRED | CLOptionDescriptor.DUPLICATES_ALLOWED,
                    METHODS_ALLOWED_OPT,
                    Messages.getMessage("j2woptmethods00")),
            new CLOptionDescriptor("deployScope",
                    CLOptionDescriptor.ARGUMENT_REQUIRED,
                    SCOPE_OPT,
                    Messages.getMessage("optionScope00")),
            new CLOptionDescriptor("output",
                    CLOptionDescriptor.ARGUMENT_REQUIRED,
                    OUTPUT_OPT,
                    Messages.getMessage("optionOutput00")),
            new CLOptionDescriptor("help",
                    CLOptionDescriptor.ARGUMENT_DISALLOWED,
                    HELP_OPT,
                    Messages.getMessage("optionHelp00"))
    };
    static {
        // The logger is set only when the property is absent, so a -D value on the command line
        // takes precedence.
        if(System.getProperty("org.apache.commons.logging.Log") == null)
            System.setProperty("org.apache.commons.logging.Log", "com.melnetix.webservice.util.TWAxisLogger");
    }
    /**
     * Long names of inherited options that the constructor passes to removeOption.
     */
    protected static final String[] removeOptions = {
        "verbose", 
        "Debug", 
        "noWrapped", 
        "server-side", 
        "skeletonDeploy",
        "NStoPkg",
        "fileNStoPkg",
        "package",
        "user",
        "password",
        "timeout",
        "testCase",
        "all",
        "typeMappingVersion",
        "factory",
        "helperGen",
        "noImports",
    };

    /**
     * Construct the generator, adding its own options and removing the
     * inherited ones it does not support.
     */
    protected EJB2WSDD() {
        super();
        // Field initializers run after super() returns, so this.options is already filled when it
        // is added here.
        addOptions(this.options);
        for(int i = 0; i < removeOptions.length; i++) {
            super.removeOption(removeOptions[i]);
        }

    }

    /**
     * Parse a particular option and set related parameter.
     *
     * @param  option  Represents the option to parse.
     */
    protected void parseOption(CLOption option) {
        switch (option.getId()) {
            case CLOption.TEXT_ARGUMENT: {
                // The positional argument is the EJB jar path, stored in wsdlURI; a second one
                // prints usage and exits.
                if (wsdlURI != null) {
                    System.out.println("The ejb jar has already been specified as " +
                            wsdlURI + ".  It cannot be specified again as " +
                            option.getArgument());
                    printUsage();
                }
                wsdlURI = option.getArgument();
                break;
            }
            case NAMESPACE_OPT: {
                ((EJBParser)parser).setNamespace(option.getArgument());
                break;
            }
            case EJB_NAME: {
                ((EJBParser)parser).setEJBName(option.getArgument());
                break;
            }
            case SERVICE_NAME_OPT: {
                ((EJBParser)parser).setServiceName(option.getArgument());
                break;
            }
            case METHODS_ALLOWED_OPT: {
                // Repeated -m values are joined with a space, and the whole list so far is passed
                // to the parser each time.
                methods = methods == null ? option.getArgument() : methods + " " + option.getArgument();
                ((EJBParser)parser).setMethods(methods);
                break;
            }
            default: {
                // Scope, output and help are left to WSDL2Java.
                super.parseOption(option);
            }
        }
    }

    protected Parser createParser() {
        return new EJBParser();
    }
    /**
     * Print a usage message for this application.
     */
    protected void printUsage() {
        String lSep = System.getProperty("line.separator");
        StringBuffer msg = new StringBuffer();
        msg.append(Messages.getMessage("usage00",
                "java " + this.getClass().getName() + " [options] EJB-JAR")).
                append(lSep);
        msg.append(Messages.getMessage("options00")).append(lSep);
        msg.append(CLUtil.describeOptions(this.options).toString());
        System.out.println(msg.toString());
        System.exit(1);
    }

    /**
     * Make sure that an EJB jar has been specified, then apply the
     * inherited checks.
     */
    protected void validateOptions() {
        // The jar is checked first; printUsage exits, so the inherited checks run only when a jar
        // was given.
        if (wsdlURI == null) {
            System.out.println("The EJB jar was not specified.");
            printUsage();
        }
        super.validateOptions();
    }

    /**
     * Entry point; requires the "melnetix.root" system property to be set.
     */
    public static void main(String[] args) {
        // Stops with an IllegalArgumentException before any parsing when melnetix.root is missing
        // or empty.
        if(!checkEnv("melnetix.root")) {
            throw new IllegalArgumentException("Not set jvm parameter \"melnetix.root\". " +
                    "It is needed when deploy EJB as Web Service.");
        }
        new EJB2WSDD().run(args);
    }

    
    /**
     * True only when the system property exists and is not the empty string.
     */
    private static boolean checkEnv(String parameter) {
        String value = System.getProperty(parameter);
        return value != null && value.length() != 0;
    }
}
