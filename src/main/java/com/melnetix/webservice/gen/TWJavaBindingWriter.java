package com.melnetix.webservice.gen;

import org.apache.axis.wsdl.gen.Generator;
import org.apache.axis.wsdl.symbolTable.BindingEntry;
import org.apache.axis.wsdl.symbolTable.SymbolTable;
import org.apache.axis.wsdl.toJava.Emitter;
import org.apache.axis.wsdl.toJava.JavaBindingWriter;

import javax.wsdl.Binding;

/**
 * Binding writer that uses the MelneTix impl and stub writers and skips the stub on the server side.
 */
public class TWJavaBindingWriter extends JavaBindingWriter {


    public TWJavaBindingWriter(
            Emitter emitter,
            Binding binding,
            SymbolTable symbolTable) {
        super(emitter, binding, symbolTable);
    }


    /**
     * The impl writer is always the MelneTix one, so an implementation class set on the TWParser
     * shapes the generated impl class.
     */
    protected Generator getJavaImplWriter(Emitter emitter,
                                          BindingEntry binding,
                                          SymbolTable symbolTable) {
        return new TWJavaImplWriter(emitter, binding, symbolTable);
    }

    protected Generator getJavaStubWriter(Emitter emitter,
                                          BindingEntry binding,
                                          SymbolTable symbolTable) {
        Generator generator = null;

        // Server-side runs write no stub. TWNullGenerator is returned in its place so callers
        // still get a non-null Generator.
        if (emitter.isServerSide()) {
            generator = new TWNullGenerator();
        } else {
            generator = new TWJavaStubWriter(emitter, binding, symbolTable);
        }
        return generator;
    }

}
