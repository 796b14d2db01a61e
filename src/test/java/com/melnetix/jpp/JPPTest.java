/*
 * Tests the preprocessor that turns a .jpp source into a .java file in the same directory. It
 * resolves #include against the given directories and keeps or drops #ifdef, #ifndef, #else and
 * #endif blocks by the defined names. One test runs it through main with -D and -I flags. The
 * other builds JPP directly from name and directory vectors to check nested blocks, and checks the
 * error and position reported for a missing include.
 */
package com.melnetix.jpp;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JPPTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File write(File dir, String name, String... lines) throws Exception {
        File f = new File(dir, name);
        Files.writeString(f.toPath(), String.join("\n", lines) + "\n");
        return f;
    }

    private String read(File f) throws Exception {
        // Output lines are read back with the platform separator turned into "\n", so the expected
        // strings match on every OS.
        return Files.readString(f.toPath()).replace(System.lineSeparator(), "\n");
    }

    @Test
    public void mainChoosesBranchesAndExpandsNestedIncludes() throws Exception {
        File inc = tmp.newFolder("inc");
        // Outer.jph includes Inner.jph from the same -I directory, so the expected output shows
        // that includes nest and that NAME still applies inside an included file.
        write(inc, "Outer.jph", "int outer;", "#include \"Inner.jph\"");
        write(inc, "Inner.jph", "#ifdef NAME", "int inner;", "#endif");
        File src = write(tmp.getRoot(), "File.jpp",
                "class File {", "#include \"Outer.jph\"",
                "#ifdef NAME", "int named;", "#else", "int unnamed;", "#endif",
                "}");
        JPP.main(new String[] { "-D", "NAME", "-I", inc.getPath(), src.getPath() });
        // The output is File.java beside File.jpp: the class line, the outer line, the inner line
        // (NAME is defined), then the named branch; the #else branch is dropped.
        assertEquals("class File {\nint outer;\nint inner;\nint named;\n}\n",
                read(new File(tmp.getRoot(), "File.java")));
    }

    @Test
    public void nestedBlocksAndMissingInclude() throws Exception {
        Vector dirs = new Vector();
        dirs.add(tmp.getRoot().getPath());
        Vector names = new Vector();
        names.add("A");
        File src = write(tmp.getRoot(), "Nest.jpp",
                "#ifdef B", "#ifdef A", "a", "#else", "notA", "#endif", "b", "#else",
                "#ifndef A", "no", "#else", "yes", "#endif", "notB", "#endif", "end");
        new JPP(src.getPath(), null, dirs, names).preprocess();
        // Trace: B is undefined, so the whole first block is dropped, nested A block and "b"
        // included. In the #else, #ifndef A is false because A is defined, which gives "yes",
        // followed by "notB" and "end".
        assertEquals("yes\nnotB\nend\n", read(new File(tmp.getRoot(), "Nest.java")));

        File bad = write(tmp.getRoot(), "Bad.jpp", "x", "#include \"Gone.jph\"");
        JPP jpp = new JPP(bad.getPath(), null, dirs, names);
        try {
            jpp.preprocess();
            fail("missing include read");
        } catch (FileNotFoundException e) {
            assertTrue(e.getMessage().contains("Gone.jph"));
        }
        assertEquals(bad.getPath() + " file at line 2", jpp.where());
    }
}
