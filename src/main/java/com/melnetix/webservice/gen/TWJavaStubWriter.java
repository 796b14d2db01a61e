/*
 * Writes the client stub for a binding. When the emitter has a non-empty username, it bakes that
 * username and the password into the stub's service constructor. The superclass output is buffered
 * in a string and then copied line by line into the real writer, with the credential lines added
 * right after the matching constructor header.
 */
package com.melnetix.webservice.gen;

import org.apache.axis.wsdl.symbolTable.BindingEntry;
import org.apache.axis.wsdl.symbolTable.SymbolTable;
import org.apache.axis.wsdl.toJava.Emitter;
import org.apache.axis.wsdl.toJava.JavaStubWriter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;

public class TWJavaStubWriter extends JavaStubWriter {

    public TWJavaStubWriter(
            Emitter emitter,
            BindingEntry bEntry,
            SymbolTable symbolTable) {
        super(emitter, bEntry, symbolTable);
    }


    protected void writeFileBody(PrintWriter pw) throws IOException
    {
        String username = emitter.getUsername();
        if (username != null && username.length() != 0) 
        {
            StringWriter stubText = new StringWriter();
            PrintWriter stubWriter = new PrintWriter(stubText);
            super.writeFileBody(stubWriter);
            
            // Copy the generated stub and insert the credentials into the Service constructor
            BufferedReader reader = new BufferedReader(new StringReader(stubText.toString()));
            String line = reader.readLine();
            while (line != null) {
                pw.println(line);
                // The header must match character for character, including its four-space indent.
                // If the generated text differs, the stub is copied unchanged.
                if (line.equals(
                    "    public " + className + "(javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {")) {
                    String comment = "        // set username and password, by Melnetix WSDL2Java Tool";
                    pw.println();
                    pw.println(comment);
                    pw.println("        super.cachedUsername = \"" + escape(username) + "\";");
                    pw.println("        super.cachedPassword = \"" + escape(String.valueOf(emitter.getPassword())) + "\";");
                    pw.println(comment);
                    pw.println();
                }
                line = reader.readLine();
            }
        } 
        else 
        {
            super.writeFileBody(pw);
        }
    }

    /**
     * Backslashes are doubled before quotes are escaped, so the backslash added for a quote is not
     * doubled again. For example, the input a"b\ becomes a\"b\\ inside the generated string
     * literal.
     */
    private static String escape(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }
    
}
