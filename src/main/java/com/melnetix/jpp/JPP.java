/*
 * Removes conditional blocks from a .jpp source and writes the rest as a .java file. main parses
 * the command line, the constructor opens the input and the output writer, and preprocess reads
 * the input line by line. preprocess tracks nested #ifdef/#ifndef/#else/#endif with a stack and a
 * discard flag, and writes only lines that are kept and are not directives. where reports the
 * input position when preprocessing fails. Each instance handles one file, because preprocess
 * closes both streams.
 */
package com.melnetix.jpp;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

public class JPP {
    /**
     * Directives are matched with startsWith on the untrimmed line, so they must begin in the
     * first column. Text after the keyword is ignored, except the name that follows #ifdef or
     * #ifndef.
     */
    static final String INST_INCLUDE = new String("#include");
    static final String INST_IFDEF   = new String("#ifdef");
    static final String INST_IFNDEF  = new String("#ifndef");
    static final String INST_ELSE    = new String("#else");
    static final String INST_ENDIF   = new String("#endif");

    
    ExpandedFile jpp_fIn;
    BufferedWriter  jpp_fOut;    
    /**
     * Names given with -D. Membership is tested with Vector.indexOf, so a name must match exactly.
     */
    Vector jpp_names;
    



    public JPP(String srcFileName, String outputDir, Vector includeDirs,
               Vector definitions ) throws IOException {
        
        String finName;
        String foutName;                
        String prefix;

        if (outputDir == null) {
            prefix = new String("");
        }
        else {
            prefix = new String(outputDir + File.separatorChar);
        }

        // strip "jpp" from the input name and append "java"
        finName = srcFileName.substring(0,srcFileName.length()-3);
        // Example: with outputDir "out" and source "src/A.jpp", finName is "src/A." and the output
        // is "out/src/A.java". Any directory in the source name is kept under the output
        // directory.
        foutName = prefix.concat(finName + "java");

        jpp_fIn = new ExpandedFile(srcFileName,includeDirs);
        jpp_fOut =  new BufferedWriter(new OutputStreamWriter(new FileOutputStream( foutName )));
    

        jpp_names = definitions;        
    }

    

    public void preprocess()   throws IOException{
        // 1 = branch taken, -1 = branch skipped, 0 = inside an already skipped block
        Stack conditions = new Stack();
        String currentLine = null;
        Integer aCondition = null;
        // discard is 1 while lines are being skipped. discardLine marks the current line as a
        // directive, so it is never copied.
        int discard = 0;
        int discardLine = 0;
        
        try {
        currentLine = jpp_fIn.readLine();    

        while (currentLine != null) {     
            discardLine = 0;
            
            if (  currentLine.startsWith(INST_IFDEF) || currentLine.startsWith(INST_IFNDEF)) {
                discardLine = 1;
                
                StringTokenizer tokens = new StringTokenizer(currentLine);
                tokens.nextToken(); //#ifdef or #ifndef
                // A directive with no name after it makes nextToken throw NoSuchElementException.
                String name = tokens.nextToken();
                
                // Inside a skipped block the nested condition is not evaluated. Pushing 0 records
                // that its #else must not turn output back on.
                if (discard ==0 ) {
                    if ((currentLine.startsWith(INST_IFDEF) && (jpp_names.indexOf(name) !=-1)) ||
                        (currentLine.startsWith(INST_IFNDEF) && (jpp_names.indexOf(name) == -1))){
                        conditions.push(new Integer(1));
                    }
                    else {
                        conditions.push(new Integer(-1));
                        discard = 1;
                    }
                    
                }
                else {
                    conditions.push(new Integer(0));
                }
            }
            else if (currentLine.startsWith(INST_ELSE)) {
                discardLine = 1;
                
                // Example: #ifdef X with X undefined pushed -1 and set discard, so here discard
                // becomes 0 and the top becomes 1, and the #else part is written. An #else with no
                // open block makes peek throw EmptyStackException.
                aCondition =(Integer) conditions.peek();
                
                
                if (aCondition.intValue() != 0) {//only ifdef , ifndef change value 
                    if (discard == 0) {
                        discard = 1;
                    }
                    else {
                        discard = 0;
                    }
                    
                    conditions.pop();
                    conditions.push(new Integer(-1 * aCondition.intValue()));
                }
            }
            else if (currentLine.startsWith(INST_ENDIF)) {
                discardLine = 1;
                
                // After the pop, output resumes only if there is no enclosing block or the
                // enclosing block was taken (1). A value of -1 or 0 keeps skipping.
                conditions.pop();
                if (conditions.empty()) {
                    discard = 0;                
                }
                else {
                    aCondition =(Integer) conditions.peek();
                    
                    if (aCondition.intValue() == 1) {
                        discard = 0;
                    }
                    else {
                        discard = 1;                                        
                    }
                }
            }
            
            if (discard ==0 && discardLine == 0) {
                jpp_fOut.write(currentLine);
                jpp_fOut.newLine();
            }
            
            currentLine = jpp_fIn.readLine();
        }        
        } finally {
            // The nested finally closes the writer even when closing the input throws.
            try {
                jpp_fIn.close();
            } finally {
                jpp_fOut.close();
            }
        }
    }

    /**
     * Used by main to report how far into the input it got when preprocessing fails.
     */
    String where() {
        return(new String(jpp_fIn.getFileName() +
                          " file at line " +jpp_fIn.getLineNumber()));
    }
    
    public static void main(String[] arg) throws IOException {
        String input = null;
        String outputDir = null;
        Vector definitions = new Vector();
        Vector includes = new Vector();
        boolean help = false;
        
        includes.addElement(new String(".")); //default
        // A flag with no value after it, and any other argument, is taken as the input name. When
        // there are several, the last one wins.
        for (int i = 0; i < arg.length; i++) {
            String argument = arg[i];
            if (argument.equals("-help") || argument.equals("-?")) {
                help = true;
            } else if ((i + 1 < arg.length) && argument.equals("-d")) {
                outputDir = arg[i+1];
                i++;
            }  else if ((i + 1 < arg.length) && argument.equals("-D")) {
                definitions.addElement(arg[i+1]);
                i++;
            } else if ((i + 1 < arg.length) && argument.equals("-I")) {
                includes.addElement(arg[i+1]);
                i++;
            } else {
                input = arg[i];
            }
        }
        
        // Help takes precedence over all other arguments and exits with 0. Every error path exits
        // with 2.
        if (help) {
            usage();
            System.exit(0);
        }
        
        if (input == null) {
            usage();
            System.exit(2);
        }

        // The constructor relies on this suffix when it replaces the last three characters with
        // java.
        if (!input.endsWith(".jpp")) {
            System.err.println("Error: The input file name must ending with .jpp");
            System.exit(2);
        }
	
        JPP jpp = null;
        try {
            jpp = new JPP(input, outputDir,includes, definitions);
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(2);
        }
        
        try {
            jpp.preprocess();
        } catch (Exception e) {
            System.err.println("Error on " + jpp.where());
            e.printStackTrace();
            System.exit(2);
        }
    }

    
    
    private static void usage() {
        System.err.println("Usage: java tools.JPP -help");
        System.err.println("");
        System.err.println("  or   java tools.JPP [-d <output_dir>] [-I <dir> ]* [-D <name>]* <Input_File>");
        System.err.println("");
    }

}
