/*
 * Supports two wire formats. dump and construct frame a Dumpable as an int id followed by its own
 * content, and a DumpableFactory maps ids back to empty messages. The marshall pairs write a
 * serialised object after an int byte length, optionally GZIP-compressed, and read it back with
 * default class resolution. getByteArray and getObject work on bare serialised bytes, with
 * getObject resolving classes through a supplied loader. Each reader must match the writer used,
 * since compressed and plain payloads are not interchangeable.
 */
package com.melnetix.webbase.util.dump;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Turns objects into bytes by Java serialisation and back, resolving classes with a given loader;
 * frames Dumpable messages as their dump id followed by their content.
 */
public class Dumpalizer {

    /** Writes the message's dump id, then its content. */
    public static void dump(DataOutputStream out, Dumpable d) throws IOException {
        out.writeInt(d.getDumpId());
        d.writeContent(out);
    }

    /** Reads one message; the end of the stream before its id gives an EOFException. */
    public static Dumpable construct(DataInputStream in, DumpableFactory factory) throws IOException {
        int id = in.readInt();
        Dumpable d = factory.createDumpable(id);
        // An id the factory doesn't know stops the read here, before any content is consumed,
        // because the content carries no length of its own.
        if (d == null) throw new IOException("unknown dump id " + id);
        d.readContent(in);
        return d;
    }

    /** Writes the object serialised, after its length. */
    public static void marshallObject(DataOutputStream out, Object obj) throws IOException {
        byte[] b = getByteArray(obj);
        out.writeInt(b.length);
        out.write(b);
    }

    public static Object unmarshallObject(DataInputStream in) throws IOException, ClassNotFoundException {
        byte[] b = new byte[in.readInt()];
        in.readFully(b);
        return new ObjectInputStream(new ByteArrayInputStream(b)).readObject();
    }

    /** As marshallObject, with the serialised bytes GZIP-compressed. */
    public static void marshallObjectCompress(DataOutputStream out, Object obj) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream gz = new GZIPOutputStream(bos);
        gz.write(getByteArray(obj));
        gz.close();
        // The length written is that of the compressed bytes, which is what
        // unmarshallObjectCompress reads into its buffer. The GZIP stream is closed first so that
        // its trailer is included in that count.
        out.writeInt(bos.size());
        bos.writeTo(out);
    }

    public static Object unmarshallObjectCompress(DataInputStream in) throws IOException, ClassNotFoundException {
        byte[] b = new byte[in.readInt()];
        in.readFully(b);
        return new ObjectInputStream(new GZIPInputStream(new ByteArrayInputStream(b))).readObject();
    }

    public static byte[] getByteArray(Object obj) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bos);
        out.writeObject(obj);
        out.close();
        return bos.toByteArray();
    }

    public static Object getObject(byte[] bytes, final ClassLoader loader) throws IOException {
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes)) {
            protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                try {
                    // Loads the class through the given loader without initialising it, and falls
                    // back to the stream's default resolution when that loader can't find it.
                    return Class.forName(desc.getName(), false, loader);
                } catch (ClassNotFoundException e) {
                    return super.resolveClass(desc);
                }
            }
        };
        try {
            return in.readObject();
        } catch (ClassNotFoundException e) {
            // A missing class surfaces as an IOException that carries only the original message.
            throw new IOException(e.getMessage());
        } finally {
            in.close();
        }
    }
}
