package com.melnetix.teas_tm;

import java.io.Serializable;
import java.util.Arrays;

import javax.transaction.xa.Xid;

/**
 * The class <code>XidImpl</code> is an implementation of
 * <code>javax.transaction.xa.Xid</code>.
 *
 */
public class XidImpl
        implements Xid, Serializable {

    public final static int TEAS_FORMAT_ID = 47892;
    /**
     * Shared by every instance and only changed under the class lock below.
     */
    private static int count = 1;/*Number increased with every xid creation*/
    private int formatId;
    private byte gtrid[];
    private byte bqual[];
    private int gtrid_length;
    private int bqual_length;
    String bquals = null;
    String gtrids = null;

    int myHashCode = 0;

    public XidImpl(String domainName, int counter) {
        TraceTm.debugTm("XidImpl constructor: " + domainName + ":" + counter);
        this.formatId = TEAS_FORMAT_ID;
        long xidCount = 0;
        synchronized (getClass()) {
            // Milliseconds times 1024 plus the counter, e.g. 1000 ms and count 5 give 1024005,
            // written as "fa005".
            xidCount = (System.currentTimeMillis()) * 1024 + count;
            count++;
        }
        String id = Long.toHexString(xidCount) + "_" + Long.toHexString(counter) + "_" + domainName;
        // Xid allows at most 64 bytes per gtrid or bqual; cutting keeps the time and counter
        // prefix.
        if (id.length() > MAXGTRIDSIZE) {
            id = id.substring(0, MAXGTRIDSIZE);
        }
        gtrid = id.getBytes();
        // The branch qualifier is the same array as the global id, not a copy.
        bqual = gtrid;
        bquals = new String(bqual);
        gtrids = new String(gtrid);

        // Only kept for the serialized form; hashCode computes the same value from the arrays.
        myHashCode = (gtrids + bquals).hashCode() % 100;
        if (TraceTm.isDebugTm()) {
            TraceTm.debugTm("new Xid = " + xidCount);
        }
    }


    /**
     * Create an XidImpl using the given values.
     *
     */
    public XidImpl(int formatId, int bquallen, byte[] globbuf) {
        TraceTm.debugTm("XidImpl constructor");
        this.formatId = formatId;
        // Buffer layout is bqual first, then gtrid, e.g. 10 bytes with bquallen 4 give bqual 0-3
        // and gtrid 4-9; bquallen must be 0 to length.
        this.gtrid = new byte[globbuf.length - bquallen];
        System.arraycopy(globbuf, bquallen,
                this.gtrid, 0,
                this.gtrid.length);
        this.bqual = new byte[bquallen];
        System.arraycopy(globbuf, 0,
                this.bqual, 0,
                bquallen);
    }

    /**
     * Create an XidImpl using the given data.
     *
     */
    public XidImpl(int formatId, byte globalId[], byte branchId[]) {
        // Arrays are kept as given, so later changes by the caller show through.
        this.formatId = formatId;
        this.gtrid = globalId;
        this.bqual = branchId;
        this.gtrid_length = globalId.length;
        this.bqual_length = branchId.length;
    }

    /**
     * @return The format identifier
     */
    public int getFormatId() {
        return formatId;
    }

    /**
     * @return The global transaction identifier
     */
    public byte[] getGlobalTransactionId() {
        return gtrid;
    }

    /**
     * @return The branch qualifier
     */
    public byte[] getBranchQualifier() {
        return bqual;
    }

    /**
     * Provide a String representation of the Xid.
     *
     */
    public String toString() {
        return new String(gtrid) + new String(bqual);
    }

    /**
     * Two Xids are equal if they have the same formatId, gtrid and bqual.
     * @param o The object to compare to
     * @return True if they are equal
     */
    public boolean equals(Object o) {
        // Compares array contents, not references.
        if (!(o instanceof XidImpl)) {
            return false;
        }
        XidImpl other = (XidImpl) o;
        if ((formatId == other.getFormatId()) &&
                ((Arrays.equals(bqual, other.getBranchQualifier())) &&
                (Arrays.equals(gtrid, other.getGlobalTransactionId())))) {
            return true;
        } else {
            return false;
        }
    }

    public int hashCode() {
        return (new String(gtrid) + new String(bqual)).hashCode() % 100;
    }

}
