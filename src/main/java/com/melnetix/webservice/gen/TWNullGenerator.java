package com.melnetix.webservice.gen;

import org.apache.axis.wsdl.gen.Generator;

import java.io.IOException;

/**
 * Generator that writes nothing, used where a writer must be registered but no output is wanted.
 */
public class TWNullGenerator implements Generator {

    public TWNullGenerator() {
    }

    /**
     * Generates nothing.
     */
    public void generate() throws IOException {
    }
}
