/*
 * Static helpers over file: URLs: copy one file, unpack a zip into a directory, pack a directory
 * into a zip, and delete a tree. AutoDeployer uses downloadAndInflate and deleteTree to keep its
 * unpacked copies under installed/temp.
 */
package com.melnetix.deployment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Copies, unpacks, packs and deletes applications given by URL (unpacked ones as file: directories).
 */
public class URLWizzard {

    /** Copies the content of source to the file of dest. */
    public static void download(URL source, URL dest) throws IOException {
        File to = new File(dest.getFile());
        if (to.getParentFile() != null)
            to.getParentFile().mkdirs();
        InputStream in = source.openStream();
        try {
            copy(in, new FileOutputStream(to), true);
        } finally {
            in.close();
        }
    }

    /** Unpacks the archive at source into the directory of dest, which is made if missing. */
    public static void downloadAndInflate(URL source, URL dest) throws IOException {
        File dir = Util.toFile(dest);
        dir.mkdirs();
        // The trailing separator makes the check below exact: for dir /t/app, the entry
        // "../appx/a" resolves to /t/appx/a, which starts with "/t/app" but not with "/t/app/", so
        // it is refused.
        String base = dir.getCanonicalPath() + File.separator;
        ZipInputStream zin = new ZipInputStream(source.openStream());
        try {
            for (ZipEntry e; (e = zin.getNextEntry()) != null;) {
                File f = new File(dir, e.getName());
                if (!f.getCanonicalPath().startsWith(base))
                    throw new IOException("entry " + e.getName() + " is outside of " + dir);
                if (e.isDirectory()) {
                    f.mkdirs();
                } else {
                    // Parents are made for each file because an archive may list a file before its
                    // directory entry, or with none at all.
                    f.getParentFile().mkdirs();
                    // Only the file stream is closed; zin stays open for the next entry.
                    copy(zin, new FileOutputStream(f), true);
                }
            }
        } finally {
            zin.close();
        }
    }

    /** Packs the directory of source into the archive file of dest. */
    public static void downloadAndPack(URL source, URL dest) throws IOException {
        File dir = new File(source.getFile());
        File to = new File(dest.getFile());
        if (to.getParentFile() != null)
            to.getParentFile().mkdirs();
        ZipOutputStream zout = new ZipOutputStream(new FileOutputStream(to));
        try {
            // Entry names are relative to the source directory, e.g. WEB-INF/web.xml, and
            // directory entries end in "/".
            pack(zout, dir, "");
        } finally {
            zout.close();
        }
    }

    /** Deletes the file or directory tree of url. */
    public static void deleteTree(URL url) throws IOException {
        delete(Util.toFile(url));
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        // Children go first because a directory is deleted only once it is empty.
        for (int i = 0; children != null && i < children.length; i++)
            delete(children[i]);
        f.delete();
    }

    private static void pack(ZipOutputStream zout, File dir, String prefix) throws IOException {
        File[] children = dir.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            String name = prefix + children[i].getName();
            if (children[i].isDirectory()) {
                zout.putNextEntry(new ZipEntry(name + "/"));
                pack(zout, children[i], name + "/");
            } else {
                zout.putNextEntry(new ZipEntry(name));
                InputStream in = children[i].toURI().toURL().openStream();
                try {
                    // false keeps zout open for the entries that follow.
                    copy(in, zout, false);
                } finally {
                    in.close();
                }
            }
        }
    }

    private static void copy(InputStream in, OutputStream out, boolean close) throws IOException {
        byte[] buf = new byte[8192];
        try {
            for (int n; (n = in.read(buf)) > 0;)
                out.write(buf, 0, n);
        } finally {
            if (close)
                out.close();
        }
    }
}
