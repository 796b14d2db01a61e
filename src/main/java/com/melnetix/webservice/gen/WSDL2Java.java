/*
 * Command-line WSDL-to-Java tool built on the Axis one, with an added option that names an
 * implementation class. The parser it creates is a TWParser, so the option's value reaches the
 * impl writer. parseOption relies on that cast.
 */
package com.melnetix.webservice.gen;

import org.apache.axis.utils.CLOption;
import org.apache.axis.utils.CLOptionDescriptor;
import org.apache.axis.wsdl.gen.Parser;

public class WSDL2Java extends org.apache.axis.wsdl.WSDL2Java {

    static {
        // Runs once when the class is loaded, before main. A logging implementation already given
        // as a system property is kept.
        if (System.getProperty("org.apache.commons.logging.Log") == null) {
            System.setProperty(
                "org.apache.commons.logging.Log",
                "com.melnetix.webservice.util.TWAxisLogger");
        }
    }

    /**
     * The character code serves as the option id that parseOption compares against.
     */
    protected static final int IMPL_CLASS = 'i';

    protected static final CLOptionDescriptor [] options = new CLOptionDescriptor[] {
            new CLOptionDescriptor("Implement-Class",
                                   CLOptionDescriptor.ARGUMENT_REQUIRED,
                                   IMPL_CLASS,
                "Implement Class for Web Service")
    };
    
    
    protected void run(String[] args)
    {
        super.run(args);    
    }
    
    protected void parseOption(CLOption option) {
        switch (option.getId()) {
            case IMPL_CLASS:
                ( (TWParser) parser).setImplClass(option.getArgument());
                break;
            default:
                super.parseOption(option);
        }
    }

    protected WSDL2Java() {
        super();
        addOptions(options);
    }

    /**
     * Return an instance of a Parser.
     */
    protected Parser createParser()
    {
        return new TWParser();
    }
    
    /**
     * Runs the tool from the command line.
     *
     * @param args  The command line argument list
     */
    public static void main(String[] args)
    {
        WSDL2Java wsdl2java = new WSDL2Java();
        wsdl2java.run(args);
    }
    
}
