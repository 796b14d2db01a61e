/*
 * Keeps each HTTP session of a clustered web context copied to one backup node, and applies
 * copies, removals and lifetime updates that other nodes send here. On engine start it stays
 * registered only if the context manager joins a cluster, then finds the cluster and replication
 * interceptors and listens under one replication target name. For each request that came through
 * the director, beforeBody keeps or elects the peer node, stores it in a per-session note and sets
 * a JSESSIONID cookie carrying an encoded route. postRequest then sends either the whole session
 * or just its timestamps to that backup. Expiry or invalidation sends a removal and clears the
 * note, and onReplicate dispatches received objects by type to the local session manager of the
 * context path.
 */
package com.melnetix.webbase.modules.session.distribute;

import com.pelbevia.util.Base64Encoder;
import com.melnetix.webbase.core.BaseInterceptor;
import com.melnetix.webbase.core.Context;
import com.melnetix.webbase.core.ContextManager;
import com.melnetix.webbase.core.Request;
import com.melnetix.webbase.core.Response;
import com.melnetix.webbase.core.ServerSession;
import com.melnetix.webbase.core.WebbaseException;
import com.melnetix.webbase.modules.cluster.ClusterApplication;
import com.melnetix.webbase.modules.cluster.ClusterManager;
import com.melnetix.webbase.modules.cluster.ClusterNode;
import com.melnetix.webbase.modules.replication.ReplicationDataListener;
import com.melnetix.webbase.modules.replication.ReplicationManager;
import com.melnetix.webbase.modules.server.HttpRequest;
import com.melnetix.webbase.modules.session.PackagedSession;
import com.melnetix.webbase.modules.session.SessionLifeData;
import com.melnetix.webbase.modules.session.SessionManager;
import com.melnetix.webbase.util.InterceptorUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.HashMap;
import com.melnetix.webbase.util.log.Log;

public class DefaultDistributedSessionManager
    extends BaseInterceptor
    implements DistributedSessionManager,ReplicationDataListener
{
    /**
     * Manager ID for replication
     */
    public static final String DSESSION_MANAGER_REPLICATION_TARGET=
                                "dsessionManagerReplicationTarget";

    private ContextManager m_ctxm;

    private ClusterManager m_cm;
    private ReplicationManager m_rm;

    /**
     * Maps context path to Context. contextInit fills it and contextShutdown empties it, and
     * received data finds its target context here by path.
     */
    private HashMap m_contexts=new HashMap();

    /**
     * Note slot id, taken from the context manager in engineStart, under which each session holds
     * its DistributedSessionInfo.
     */
    private int m_dsession_note;

    private boolean m_autoMain=true;

    /**
     * Compared with zero in sendSessionLife to decide whether the life-data log line is built; at
     * 100 it always is.
     */
    private static int debug=100;
    /**
     * set distributed session manager is autoMain.
     *
     * @param autoMain if distributed session manager is autoMain.
     */
    public void setAutoMain(boolean autoMain){
        m_autoMain = autoMain;
    }

    /**
     * get distributed session manager is autoMain or not.
     *
     * @return if distributed session manager is autoMain.
     */
    public boolean getAutoMain(){
        return m_autoMain;
    }

// -------------------- Interceptor implementation --------------------


    public void engineStart(ContextManager cm)
        throws WebbaseException
    {
        // Outside a cluster the interceptor unregisters itself and returns before any manager
        // field is set.
        if (!cm.isAddToCluster()) {
            cm.removeInterceptor(this);
            return;
        }

        super.engineStart(cm);

        this.m_ctxm=cm;
        m_dsession_note=cm.getNoteId(ContextManager.SESSION_NOTE,
                                     "dsession.info");

        m_cm = (ClusterManager)InterceptorUtils.getInterceptor(cm,
                                                          ClusterManager.class);
        // Both lookups must succeed or engine start fails with an exception.
        if(m_cm == null){
            throw new WebbaseException("Cannot found ClusterManager");
        }

        m_rm = (ReplicationManager)InterceptorUtils.getInterceptor(cm,
                                                         ReplicationManager.class);
        if(m_rm == null){
            throw new WebbaseException("Cannot found ReplicationManager");
        }
        // From here on, data replicated to DSESSION_MANAGER_REPLICATION_TARGET on this node
        // arrives in onReplicate.
        m_rm.addReplicationListener(DSESSION_MANAGER_REPLICATION_TARGET,this);
    }


    public void contextInit(Context ctx)
        throws WebbaseException
    {
        // Keyed by path alone, so a second context with the same path replaces the first.
        m_contexts.put(ctx.getPath(),ctx);
    }

    public void contextShutdown(Context ctx)
        throws WebbaseException
    {
        m_contexts.remove(ctx.getPath());
    }

    /**
     * set up the distributed session info and the session cookie before the body is sent.
     */
    public int beforeBody(Request req,Response res)
    {
        if (!req.getContextManager().isAddToCluster()) {
            return 0;
        }
        //如果请求不经过负载均衡器过来，则直接返回，什么也不做
        if(!req.isUseDirector()){
            return 0;
        }

        /*
         * if necessary,set session info,including:main node and backup node .
         *
         */
        ServerSession sess=req.getSession(false);
        // getSession(false) does not create a session, so requests without one leave the response
        // untouched.
        if(sess==null)return 0;

        String ctx_path=req.getContext().getPath();

        int modified=0x0;
        ClusterNode backupNode= null;
        // With create set, a session seen for the first time gets a new info attached to its note.
        DistributedSessionInfo dssInfo = getDSessionInfo(sess, true);
        // A backup copy that now serves a request here takes over as main, so it is marked
        // modified to have the full data sent to its new peer and the cookie rebuilt.
        if(dssInfo.isBackup()){//is backup session
            sess.modify(true);
            modified = 0x1;
            log("Session "+sess.getId()+" is replicated from host "+dssInfo.getMainNode());
        }

        // The peer of an existing session is its backup node, or for a former backup copy the node
        // that was main. It is kept only while its status is STATUS_NORMAL. Failed sends set
        // STATUS_FAILED, which forces a new election below.
        if(!dssInfo.isNew()){
            if(!dssInfo.isBackup()){//is a main session ,return a backup node
                backupNode = dssInfo.getBackupNode();
            }else{//is a backup session ,return a main node
                backupNode = dssInfo.getMainNode();
            }

            backupNode = (backupNode == null ||
                          backupNode.getStatus() != ClusterNode.STATUS_NORMAL)?
                                                            null : backupNode;
        }

        // Election asks the context's ClusterApplication; it yields null when the path has no
        // application, and the cookie is then built with an all-zero backup address.
        if(backupNode == null){//not found backup node ,re-elect.from the current node
            modified = 0x1;
            sess.modify(true);
            backupNode = findReplicateDest(m_cm,ctx_path);
            if(backupNode == null)
            {
                log(" Can NOT find replcation dest for Context: "+ctx_path
                 + ", session id: " + sess.getId(),Log.WARNING);
            }else{
                log("Find replcation dest:"+backupNode+" for Context: "
                 + ctx_path + ", session id: " + sess.getId(),Log.DEBUG);
            }
        }

        // Whatever its earlier role, the session is now main on this node: the peer becomes its
        // backup node and the main node is cleared.
        dssInfo.setNew(false);

        dssInfo.setBackup(false);
        dssInfo.setBackupNode(backupNode);
        dssInfo.setMainNode(null);

        String sessionId = req.getLongSessionId();// 给sessionid加上jvmroute
        // A new id is built whenever the peer was re-elected or taken over, or the request carried
        // no long id; otherwise the incoming long id is reused.
        if( modified == 0x1 || sessionId == null) {
            // jvmRoute is simplified.
            Socket socket = ((HttpRequest)req).getSocket();
            int port = socket.getLocalPort();
            InetAddress addr = socket.getLocalAddress();
            // ipaddr(4) + port(2) + backup ipaddr(4) + route id(2)
            byte[] jvmRoute = new byte[12];
            // getAddress returns 4 bytes for IPv4 and 16 for IPv6; only the first four are copied.
            byte[] naddr = addr.getAddress();
            for(int i = 0; i < 4 ; ++i)
                jvmRoute[i] = naddr[i]; // 1-4 local ip addr
            // Example: port 8080 is 0x1F90, so byte 4 is 0x1F (31) and byte 5 is 0x90 (144).
            jvmRoute[4] = (byte)((port >> 8) & 0xff); // 5,6 local port
            jvmRoute[5] = (byte)(port & 0xff);
            byte[] backAddrBytes={0x0,0x0,0x0,0x0};
            if(backupNode!=null)
            {
             backAddrBytes = backupNode.address().getAddress();//将备份主机地址放入byte[]中
            }
            // Copies four bytes, so a backup address must yield at least four.
            for(int i = 0; i < 4 ; ++i){
                jvmRoute[6+i] = backAddrBytes[i];
            }
            int routeID = 0;//路由ID
            jvmRoute[10] = (byte)((routeID>>8) & 0xff);
            jvmRoute[11] = (byte)((routeID>>0) & 0xff);
            String encodedRoute = com.pelbevia.util.Base64Encoder.toBase64SessionKeyString(jvmRoute);
              // The cookie value is the first 18 characters of the plain session id (all of a
              // shorter one) followed by the encoded route in parentheses.
              String shortId = sess.getId().toString();
              shortId = shortId.substring(0,Math.min(18,shortId.length()));//截取sessionid的前18位
              sessionId = shortId + "(" + encodedRoute + ")";//将base64的jvmRoute字符串追加到session的末尾
        }
        // no need to do double work if the session id is already with JVMRoute.
        if( sessionId == req.getLongSessionId()) {
            return 0;
        }


        // @todo not optimized - should get a handle to SessionCookieName from somewhere
        StringBuffer sessionCookie = new StringBuffer();
        sessionCookie.append("JSESSIONID").append("=")
                     .append(sessionId);
        // The root context has an empty path, which the cookie gives as "/".
        sessionCookie.append(  ";Path=").append( ctx_path.length() == 0 ? "/" : ctx_path );

        res.addHeader("Set-Cookie", sessionCookie.toString());
        log("Setting cookie " + sessionCookie, Log.DEBUG);
        return 0;
    }

    /**
     * post the overall request processing..
     */
    public int postRequest(Request req,Response resp){

        // Unlike beforeBody this does not check isAddToCluster; sendSessionInfo skips contexts
        // without a cluster application.
        if(!req.isUseDirector()){
            return 0;
        }

        ServerSession sess=req.getSession(false);
        if(sess != null){

            String ctx_path=req.getContext().getPath();
            sendSessionInfo(ctx_path,sess,resp);
        }

        return 0;
    }


    public int sessionState(Request req, ServerSession sess, int newState){

        // Both expiry and invalidation propagate a removal; every state is returned unchanged.
        if(newState == ServerSession.STATE_EXPIRED || newState == ServerSession.STATE_INVALID){
            String ctx_path=sess.getContext().getPath();
            sendRemoveSession(ctx_path,sess,newState);
            removeDSessionInfo(sess);
        }

        return newState;
    }

// -------------------- ReplicationDataListener implementation --------------------

    public void onReplicate(String target,Object obj){
        try{
            // Other object types are ignored, and any exception from the handlers is logged here
            // rather than thrown back to the replication manager.
            if(obj instanceof PackagedSession){
                onReplicateSession((PackagedSession)obj);
            }else if(obj instanceof RemoveSessionData){
                onRemoveSession((RemoveSessionData)obj);
            }else if(obj instanceof SessionLifeData){
                onSessionLife((SessionLifeData)obj);
            }
        }catch(Exception ex){
            log(" process received data ERROR :",ex);
        }
    }

// -------------------- process replication and remove session --------------------

    private void sendSessionInfo(String ctxPath,ServerSession sess,Response resp){
        if(!checkClusterApplication(ctxPath)){
            return;
        }
        // Without create, a session that beforeBody never handled has no info and nothing is sent.
        DistributedSessionInfo info = getDSessionInfo(sess, false);
        if(info == null){
            return;
        }
        ClusterNode node = info.getBackupNode();

        if(node == null){
            return;
        }
        // A modified session is always sent whole. If unmodified, a backup that started at or
        // after the last full copy may no longer hold it and gets the whole session again.
        // Example: last copy at 1000 ms and node start at 1500 gives a full copy, while a start at
        // 500 sends only life data.
        if(sess.isModified()){
            sendReplicateSession(ctxPath,sess,resp);
        }else{// not modified.

            if(node.getStartTime() >= info.getLastReplicateTime()){
                //need a full replication
                sendReplicateSession(ctxPath,sess,resp);
            }else{
                sendSessionLife(ctxPath,sess);
            }
        }//end  if(sess.isModified()) else
    }

    //replicate session data flags:
    //1. the session data is modified
    //2. if the backup server instance start time greater than last replicate time
    private void sendReplicateSession(String ctxPath,ServerSession sess,Response resp){
        // Reached only from sendSessionInfo after info and its backup node were checked, so both
        // are present here.
        DistributedSessionInfo info = getDSessionInfo(sess, false);
        ClusterNode node = info.getBackupNode();
        if(node == null){
            return;
        }

        Context ctx = sess.getContext();
        log("replicate web app "+ctx.getName()+" path "+ctx.getPath()
            +" session id "+sess.getId()+" state "+sess.getState()
            +" to dest "+node
            +" modified "+sess.isModified(),Log.DEBUG);

        //clear the modified flag; it is set again if the replication fails
        sess.modify(false);

        // The package carries the context path, the local node as source, which the receiver
        // records as main node, and the session itself.
        PackagedSession wrappedSess=new PackagedSession();
        wrappedSess.setContext(ctxPath);
        wrappedSess.setSource(m_cm.local());
        wrappedSess.setSession(sess);
        try{
            //write the data to server
            m_rm.replicate(node.address(),node.port(),
                     DSESSION_MANAGER_REPLICATION_TARGET,wrappedSess);
            // Set only after a successful send, and compared with the backup's start time in
            // sendSessionInfo.
            info.setLastReplicateTime(System.currentTimeMillis());
        }catch(IOException ex){
            // Marking the node STATUS_FAILED makes the next beforeBody elect a new backup. Setting
            // modified again makes the next request resend the full session.
            node.setStatus(ClusterNode.STATUS_FAILED);
            sess.modify(true);
            log("replicate session to dest:"+node+" ERROR [Session id is"+sess.getId()
                +"]: " ,ex);
        }
    }

    private void sendRemoveSession(String ctxPath,ServerSession sess,int state){
        if(!checkClusterApplication(ctxPath)){
            return;
        }

        Context ctx = sess.getContext();
        // Sessions ended by context shutdown are not removed on the backup.
        if(ctx.getState() == Context.STATE_SHUTDOWN){//do nothing during context shutdown
            return;
        }

        log("replicate remove web app "+ctx.getName()+" path "+ctx.getPath()
            +" session id "+sess.getId()+" state "+sess.getState()
            +" to new state "+state,Log.DEBUG);

        ClusterNode node=null;
        try{
            DistributedSessionInfo info = getDSessionInfo(sess, false);
            // Thrown only to reach the outer catch, where it is logged; a session without info
            // sends nothing.
            if(info==null)throw new Exception("The session hasn't been replicated!");
            if(info.isBackup()){//it's is a backup session,do not need to delete it next hop.
                return;
            }
            node = info.getBackupNode();

            // Only a backup in STATUS_NORMAL is told; a missing or failed one is skipped without
            // logging.
            node = (node == null ||
                    node.getStatus() != ClusterNode.STATUS_NORMAL)?
                                                    null : node;

            if(node == null){
                return;
            }
            try{
                //write the session id to server
                m_rm.replicate(node.address(),node.port(),
                         DSESSION_MANAGER_REPLICATION_TARGET,
                         new RemoveSessionData(ctxPath,sess.getId().toString()));
            }catch(IOException ex){
                //mark the node's status to off
                node.setStatus(ClusterNode.STATUS_FAILED);
                // Rethrown after marking the node so the outer catch logs the failure.
                throw ex;
            }
        }catch(Exception ex){
            log("remove session from dest:"+node+" ERROR [Session id is"+sess.getId()
                +"]: " ,ex);
        }
    }

    /**
     * Called only from sendSessionInfo after its info and backup checks, so info is present here.
     */
    private void sendSessionLife(String ctxPath,ServerSession sess){
        DistributedSessionInfo info = getDSessionInfo(sess, false);
        ClusterNode node = info.getBackupNode();

        if(node == null){
            return;
        }

        if(debug > 0){
            Context ctx=sess.getContext();
            log("replicate session life data, web app "+ctx.getName()+" path "+ctx.getPath()
                +" session id "+sess.getId()+" last accessed time "+sess.getTimeStamp().getLastAccessedTime()
                ,Log.DEBUG);
        }

        // Carries only path, id and timestamp; the receiver updates the lifetime of its existing
        // copy.
        SessionLifeData data = new SessionLifeData();
        data.setContext(ctxPath);
        data.setId(sess.getId().toString());
        data.setTimeStamp(sess.getTimeStamp());

        try{
            m_rm.replicate(node.address(),node.port(),
                        DSESSION_MANAGER_REPLICATION_TARGET,data);
        }catch(IOException ex){
            // The session is not marked modified here, but the next beforeBody sees the failed
            // status, elects a new backup and marks it modified, so a full copy follows.
            node.setStatus(ClusterNode.STATUS_FAILED);
            log("replicate session life data to dest:"+node+" ERROR [Session id is"+sess.getId()+"]: "
                 ,ex);
        }
    }

    private void onReplicateSession(PackagedSession pkgSess){
        try{
            log("received session data :"+pkgSess,Log.DEBUG);

            Context ctx = getContextByPath(pkgSess.getContext());
            if(ctx == null){
                log("can NOT found Context "+pkgSess.getContext(),Log.WARNING);
                return;
            }
            SessionManager sessMgr = getSessionManager(ctx);
            if(sessMgr == null){
                log("can NOT found Session Manager for Context "+pkgSess.getContext(),
                             Log.WARNING);
                return;
            }

            ServerSession sess=sessMgr.findSession(pkgSess.getId().toString());
            if(sess==null){// not found a session local.
                log("Get new session for received session data,session id:"+pkgSess.getId().toString(),
                             Log.DEBUG);
                // With no local session under that id, one is created with the same id to hold the
                // copy.
                sess= sessMgr.getNewSession(ctx,pkgSess.getId().toString());
            }


            // The local session is marked as a backup whose main node is the cluster's node
            // matching the sender's host and port; beforeBody reads these fields when a request
            // reaches this node.
            DistributedSessionInfo info = getDSessionInfo(sess, true);
            info.setNew(false);
            info.setBackup(true);
            ClusterNode source = pkgSess.getSource();
            info.setMainNode(m_cm.getNode(source.host(),source.port()));
            info.setBackupNode(null);

            log("Setup session data :"+sess.getId().toString(),Log.DEBUG);
            // The session data is applied after the info note is set.
            pkgSess.setupSessionData(sess);
        }catch(Exception ex){
            log(" process session data ERROR",ex);
        }
    }

    private void onRemoveSession(RemoveSessionData removeRes){
        String id = removeRes.getId();
        String ctxName = removeRes.getContext();
        log("received remove session "+id+" for Context "+ctxName,Log.DEBUG);
        SessionManager sessMgr=getSessionManager(getContextByPath(ctxName));
        // Looks the session up by path and id; an unknown id is logged and ignored.
        ServerSession sess=sessMgr.findSession(id);
        if(sess==null){
            log("CANNOT found session "+id+" to remove");
            return;
        }else{
            sessMgr.removeSession(sess);
        }
    }

    private void onSessionLife(SessionLifeData lifeTime){
        String id = lifeTime.getId();
        String ctxName = lifeTime.getContext();
        log("received session life data"+lifeTime,Log.DEBUG);
        SessionManager sessMgr=getSessionManager(getContextByPath(ctxName));
        // A missing session is logged at ERROR level, while a missing session for removal is
        // logged at the default level.
        ServerSession sess=sessMgr.findSession(id);
        if(sess==null){
            log("CANNOT found session "+id+" to receive the life data",Log.ERROR);
            return;
        }
        lifeTime.updateSessionLife(sess);
    }

// -------------------- helper methods --------------------

    /**
     * This method check if the application using cluster replication.
     * @param ctxPath
     * @return true if the context uses clustered replication.
     */
    private boolean checkClusterApplication(String ctxPath){
        // A context takes part in replication only when the cluster manager has an application
        // registered for its path.
        return (m_cm.getApplicaiton(ctxPath) != null);
    }

    private ClusterNode findReplicateDest(ClusterManager cm,String ctxPath){
        ClusterApplication app = cm.getApplicaiton(ctxPath);
        if(app == null){
            return null;
        }
        return app.elect();
    }

    private Context getContextByPath(String ctxPath){
        return (Context)m_contexts.get(ctxPath);
    }

    private SessionManager getSessionManager(Context ctx){
        // The session manager is read from a container note whose id SimpleDistributedSessionStore
        // provides.
        return (SessionManager)ctx.getContainer().getNote(
            SimpleDistributedSessionStore.getManagerNote());
    }

    /**
     * With create false this returns null for a session that has no info in its note.
     */
    private DistributedSessionInfo getDSessionInfo(ServerSession sess,boolean create){
        DistributedSessionInfo info=
            (DistributedSessionInfo)sess.getNote(m_dsession_note);
        if(info==null && create){
            log("Create session info ,session note:"+m_dsession_note,
                        Log.DEBUG);
            info=new DistributedSessionInfo();
            sess.setNote(m_dsession_note,info);
        }

        return info;
    }

    private void removeDSessionInfo(ServerSession sess){
        log("removeDSessionInfo:sess.id="+sess.getId()
            +"state="+sess.getState()+"m_dsession_note="+m_dsession_note,Log.DEBUG);

        // Clearing the note makes later lookups without create return null, so sendSessionInfo
        // sends nothing more for this session.
        sess.setNote(m_dsession_note,null);
    }


}
