package com.melnetix.webbase.util.dump;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A message that writes its content to a stream and reads it back, named on the wire by its dump id.
 */
public interface Dumpable {

    int getDumpId();

    void writeContent(DataOutputStream out) throws IOException;

    void readContent(DataInputStream in) throws IOException;
}
