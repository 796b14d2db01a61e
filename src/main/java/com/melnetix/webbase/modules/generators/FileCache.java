/*
 * Holds one file's bytes in memory along with its absolute path, a caller-supplied modification
 * time and the clock time the bytes were stored.
 */
package com.melnetix.webbase.modules.generators;

public class FileCache {
    private String absPath;
    private byte[] buf = null;
    private long lastModified = 0L;
    /**
     * Set only by setContent or setEnterCacheTime, so the three-argument constructor leaves it at
     * 0 even though it fills the content.
     */
    private long enterCacheTime;


    public FileCache(String absPath, byte[] buf, long lastModified) {
        this.absPath = absPath;
        this.buf = buf;
        this.lastModified = lastModified;
    }

    public FileCache(String absPath) {
        this.absPath = absPath;
    }


    /**
     * @return Returns the content (can return null).
     */
    public byte[] getContent() {
        return buf;
    }

    /**
     * @param buf
     *            The content to set.
     */
    public void setContent(byte[] buf) {
        this.buf = buf;
        // Storing content stamps the current clock time, so replacing the bytes also resets the
        // entry time.
        this.setEnterCacheTime(System.currentTimeMillis());
    }

    /**
     * @return Returns the lastModifed.
     */
    public long getLastModifed() {
        return lastModified;
    }

    /**
     * @param lastModifed
     *            The lastModifed to set.
     */
    public void setLastModified(long lastModifed) {
        this.lastModified = lastModifed;
    }

    public long getEnterCacheTime() {
        return enterCacheTime;
    }

    public void setEnterCacheTime(long enterCacheTime) {
        this.enterCacheTime = enterCacheTime;
    }

    /**
     * Gives 0 when no content is held, otherwise the array length; a 1024-byte array gives 1024.
     */
    public long getSize() {
        long size = 0L;
        if (buf != null) {
            size = buf.length;
        }
        return size;
    }

    public String getAbsPath() {
        return absPath;
    }
}
