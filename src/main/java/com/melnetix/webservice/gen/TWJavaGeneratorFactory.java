/*
 * Replaces the binding and service generators of the Axis Java generator factory and keeps the
 * rest. Each getGenerator call builds one writer, registers it with its symbol-table entry in an
 * inherited composite (bindingWriters or serviceWriters), and returns that composite. Successive
 * calls therefore add to one shared collection.
 */
package com.melnetix.webservice.gen;

import org.apache.axis.wsdl.gen.Generator;
import org.apache.axis.wsdl.symbolTable.BindingEntry;
import org.apache.axis.wsdl.symbolTable.ServiceEntry;
import org.apache.axis.wsdl.symbolTable.SymbolTable;
import org.apache.axis.wsdl.toJava.Emitter;
import org.apache.axis.wsdl.toJava.JavaGeneratorFactory;
import org.apache.axis.wsdl.toJava.JavaServiceWriter;

import javax.wsdl.Binding;
import javax.wsdl.Service;

/**
 * Generator factory that only replaces the binding and service generators.
 */
public class TWJavaGeneratorFactory extends JavaGeneratorFactory {


    public TWJavaGeneratorFactory() {
        super();
    }


    public TWJavaGeneratorFactory(Emitter emitter) {
        super(emitter);
    }


    /**
     * Every binding gets the MelneTix binding writer, which chooses the impl and stub writers.
     */
    public Generator getGenerator(Binding binding, SymbolTable symbolTab) {
        Generator writer =
                new TWJavaBindingWriter(emitter, binding, symbolTab);
        BindingEntry binEntry = symbolTab.getBindingEntry(binding.getQName());
        bindingWriters.addStuff(writer, binEntry, symbolTab);
        return bindingWriters;
    }


    public Generator getGenerator(Service service, SymbolTable symbolTab) {
        Generator writer = null;
        // On the server side nothing is written for the service element, while the client side
        // keeps the standard service writer.
        if (emitter.isServerSide()) {
            writer = new TWNullGenerator();
        } else {
            writer = new JavaServiceWriter(emitter, service, symbolTab);
        }
        ServiceEntry serEntry = symbolTab.getServiceEntry(service.getQName());
        serviceWriters.addStuff(writer, serEntry, symbolTab);
        return serviceWriters;
    }
}
