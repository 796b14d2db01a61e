package com.melnetix.jms.deployment.xml;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a JMSServer document; it hands over to JMSServerImpl.
 */
public class JMSServerUnmarshaller
{
    public static JMSServer unmarshal(InputStream is, boolean validating) throws IOException
    {
        return JMSServerImpl.unmarshal(is, validating);
    }
}
