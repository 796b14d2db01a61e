/*
 * Maps a dump id to an empty protocol object for decoding; id 1 gives a NodeHeartbeatRequest, and
 * any other id gives null.
 */
package com.melnetix.webbase.modules.cluster.protocol;

import com.melnetix.webbase.util.dump.Dumpable;
import com.melnetix.webbase.util.dump.DumpableFactory;

public class ClusterProtocolFactory
    implements DumpableFactory
{
    public static final int  DID_NODE_HEARTBEAT_REQ = 1;

    public Dumpable createDumpable(int type)
    {
        Dumpable d = null;
        switch (type)
        {
        case DID_NODE_HEARTBEAT_REQ:
            d = new NodeHeartbeatRequest();
            break;
        default:
        }
        return d;
    }
}
