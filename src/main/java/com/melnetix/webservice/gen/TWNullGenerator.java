package com.melnetix.webservice.gen;

import com.melnetix.axis.wsdl.gen.Generator;

import java.io.IOException;

public class TWNullGenerator implements Generator {

    public TWNullGenerator() {
    }

    /**
     * Generates nothing.
     */
    public void generate() throws IOException {
    }
}
