/*
 * Writes the server implementation class for a binding, which can be a subclass of an
 * implementation class set on the TWParser. When one is set, the class header gains an extends
 * clause and the body is left empty, so the generated class gets its behaviour from that
 * superclass. The emitter must be a TWParser, because each method casts it.
 */
package com.melnetix.webservice.gen;

import org.apache.axis.wsdl.symbolTable.BindingEntry;
import org.apache.axis.wsdl.symbolTable.SymbolTable;
import org.apache.axis.wsdl.toJava.Emitter;
import org.apache.axis.wsdl.toJava.JavaImplWriter;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * Impl writer that can make the generated class extend a given implementation class,
 * in which case no method bodies are written.
 */
public class TWJavaImplWriter extends JavaImplWriter {

	protected TWJavaImplWriter(
        Emitter emitter, BindingEntry bEntry, SymbolTable symbolTable) {
        super(emitter, bEntry, symbolTable);
        // A configured class equal to the generated class's fully qualified name would make the
        // class extend itself, so it is rejected.
        if (((TWParser)emitter).hasImplClass()) {
            if (((TWParser)emitter).getImplClass().equals(
            getPackage() + "." + getClassName())) {
                throw new IllegalArgumentException("The name of the implement class can't be " + ((TWParser)emitter).getImplClass());
            }
        }
    }

    protected String getImplementsText() {
        TWParser parser = (TWParser) emitter;
        if (parser.hasImplClass())
            return "extends " + parser.getImplClass() + " " + super.getImplementsText();
        return super.getImplementsText();
    }

	protected void writeFileBody(PrintWriter pw) throws IOException {
        TWParser parser = (TWParser) emitter;
        if (parser.hasImplClass())
            return;
        super.writeFileBody(pw);
	}

}
