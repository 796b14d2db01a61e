package com.melnetix.jpp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Reads a .jpp file line by line with its #include lines replaced by the included files.
 */
public class ExpandedFile {
    Vector includeDirs;
    LineNumberReader in;
    String fileName;
    // readers and names of the files that include the one read now
    Stack readers = new Stack();
    Stack names = new Stack();

    public ExpandedFile(String fileName, Vector includeDirs) throws IOException {
        this.includeDirs = includeDirs;
        this.fileName = fileName;
        in = new LineNumberReader(new FileReader(fileName));
    }

    /**
     * "#include name" (the name may stand in "" or <>) at the start of a line is never returned:
     * the named file, found in the first include directory that has it, is read in its place.
     */
    public String readLine() throws IOException {
        String line = in.readLine();
        while (line == null && !readers.empty()) {
            in.close();
            in = (LineNumberReader) readers.pop();
            fileName = (String) names.pop();
            line = in.readLine();
        }
        if (line != null && line.startsWith(JPP.INST_INCLUDE)) {
            StringTokenizer tokens = new StringTokenizer(line);
            tokens.nextToken(); //#include
            String name = tokens.nextToken();
            if (name.startsWith("\"") || name.startsWith("<")) {
                name = name.substring(1, name.length() - 1);
            }
            File found = null;
            for (int i = 0; i < includeDirs.size() && found == null; i++) {
                File f = new File((String) includeDirs.elementAt(i), name);
                if (f.isFile()) {
                    found = f;
                }
            }
            if (found == null) {
                throw new FileNotFoundException("include file " + name + " not found");
            }
            readers.push(in);
            names.push(fileName);
            in = new LineNumberReader(new FileReader(found));
            fileName = found.getPath();
            return readLine();
        }
        return line;
    }

    public void close() throws IOException {
        in.close();
        while (!readers.empty()) {
            ((LineNumberReader) readers.pop()).close();
        }
    }

    public String getFileName() {
        return fileName;
    }

    public int getLineNumber() {
        return in.getLineNumber();
    }
}
