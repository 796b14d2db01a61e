package com.melnetix.webbase.util.dump;

/**
 * Makes the empty message for a dump id read from the wire, or null for an unknown id.
 */
public interface DumpableFactory {

    Dumpable createDumpable(int dumpId);
}
