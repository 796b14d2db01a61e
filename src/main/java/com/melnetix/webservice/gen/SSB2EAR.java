package com.melnetix.webservice.gen;

import org.apache.axis.constants.Scope;
import org.apache.axis.utils.CLOption;
import org.apache.axis.utils.CLOptionDescriptor;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipOutputStream;

/**
 * Command line tool that packages a stateless session bean as a web service ear: the EJB jar at
 * the ear root and a war that deploys the bean through the java:EJB provider.
 */
public class SSB2EAR extends EARGenerator {
    protected static final int EJB_JAR_OPT = 'j';
    protected static final int EJB_NAME_OPT = 'b';
    protected static final int SERVICE_NAME_OPT = 's';

    protected CLOptionDescriptor[] ssb2earOptions = {
        new CLOptionDescriptor("ejb-jar", CLOptionDescriptor.ARGUMENT_REQUIRED,
                               EJB_JAR_OPT, "EJB jar that holds the stateless session bean"),
        new CLOptionDescriptor("ejb-name", CLOptionDescriptor.ARGUMENT_REQUIRED,
                               EJB_NAME_OPT, "stateless session bean's name. If there is only one SSB in jar, it is useless."),
        new CLOptionDescriptor("serviceName", CLOptionDescriptor.ARGUMENT_REQUIRED,
                               SERVICE_NAME_OPT, "service name, use JNDI name of SSB as default")
    };

    protected String ejbJar;
    protected String ejbName;
    protected String serviceName;

    public SSB2EAR() {
        addOptions(ssb2earOptions);
    }

    public static void main(String[] args) {
        new SSB2EAR().run(args);
    }

    protected void parseOption(CLOption option) {
        switch (option.getId()) {
            case EJB_JAR_OPT: ejbJar = option.getArgument(); break;
            case EJB_NAME_OPT: ejbName = option.getArgument(); break;
            case SERVICE_NAME_OPT: serviceName = option.getArgument(); break;
            default: super.parseOption(option);
        }
    }

    protected void validateOptions() {
        super.validateOptions();
        if (ejbJar == null) {
            System.out.println("The EJB jar was not specified.");
            printUsage();
        }
    }

    /**
     * EJB2WSDD's parser writes the descriptors into the temporary directory; war and ear follow.
     */
    protected void run() throws IOException {
        mkdirs();
        EJBParser parser = new EJBParser();
        parser.setNamespace(namespace);
        parser.setEJBName(ejbName);
        parser.setServiceName(serviceName);
        parser.setMethods(methods);
        parser.setOutputDir(tmpDir.getPath());
        parser.setScope(Scope.getScope(deployScope, Scope.REQUEST));
        try {
            parser.run(ejbJar);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            IOException ioe = new IOException("Can't read " + ejbJar);
            ioe.initCause(e);
            throw ioe;
        }
        serviceName = parser.getServiceName();
        // a JNDI name such as "try/QuoteService" gives the context root and war name "QuoteService"
        if (contextRoot == null) contextRoot = serviceName.substring(serviceName.lastIndexOf('/') + 1);
        ear(war());
    }

    protected String getWebServiceName() {
        return serviceName;
    }

    protected String getEJBJarName() {
        return ejbJar;
    }

    protected String getWarName() {
        return contextRoot + ".war";
    }

    protected File getWarClasses() {
        return null;
    }

    protected File getDeployFile() {
        return new File(tmpDir, "deploy.wsdd");
    }

    protected File getUndeployFile() {
        return new File(tmpDir, "undeploy.wsdd");
    }

    protected void addLibInWar(ZipOutputStream wStream) throws IOException {
    }

    /**
     * The EJB jar goes to the ear root under its own name, as application.xml lists it.
     */
    protected void addLibInEar(ZipOutputStream eStream) throws IOException {
        File jar = new File(ejbJar);
        zip(eStream, jar, jar.getName());
    }
}
