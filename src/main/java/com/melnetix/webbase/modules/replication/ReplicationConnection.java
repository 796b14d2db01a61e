/*
 * Wraps one TCP socket that carries replication requests and replies in both directions. Outgoing
 * requests from replicate, keepAlive and close go into the RequestRegistry, which has this object
 * as its request handler, so performRequest writes them. The caller-run dispatch loop reads each
 * incoming object, sending requests to the RequestServiceRegistry (whose replies come back through
 * performReply) and replies to the RequestRegistry. Both write paths share one output stream
 * guarded by its own lock, and every read or write refreshes the last-active time. After close or
 * cancel, replicate and keepAlive fail at once.
 */
package com.melnetix.webbase.modules.replication;

import com.melnetix.webbase.modules.replication.protocol.ConnectionCloseRequest;
import com.melnetix.webbase.modules.replication.protocol.KeepAliveRequest;
import com.melnetix.webbase.modules.replication.protocol.ReplicateDataRequest;
import com.melnetix.webbase.util.dump.Dumpable;
import com.melnetix.webbase.util.dump.DumpableFactory;
import com.melnetix.webbase.util.dump.Dumpalizer;
import com.melnetix.webbase.util.io.DynamicBufferedOutputStream;
import com.melnetix.webbase.util.net.TcpConnection;
import com.melnetix.webbase.util.requestreply.Reply;
import com.melnetix.webbase.util.requestreply.ReplyHandler;
import com.melnetix.webbase.util.requestreply.Request;
import com.melnetix.webbase.util.requestreply.RequestHandler;
import com.melnetix.webbase.util.requestreply.RequestRegistry;
import com.melnetix.webbase.util.requestreply.RequestServiceRegistry;
import com.melnetix.webbase.util.requestreply.TransportException;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

class ReplicationConnection
	implements RequestHandler, ReplyHandler {
	
	private int m_debug ;

	TcpConnection m_con ;
	DataInputStream m_inStream ;
	DataOutputStream m_outStream ;
	RequestRegistry m_requestRegistry ;
	RequestServiceRegistry m_requestServiceRegistry ;
	DumpableFactory m_dumpableFactory ;
	
	/**
	 * Volatile because the dispatch loop reads it on its own thread while close or cancel may set
	 * it from another thread.
	 */
	volatile boolean m_closed ;
	/**
	 * Guarded by this object's monitor in every ref-count method.
	 */
	int m_refCount ;
	
	/**
	 * Milliseconds of the last read or write, set by touch and read by getLastActiveTime without
	 * locking.
	 */
	long m_lastActiveTime ;
	boolean m_positive ;
	
	ReplicationConnection(TcpConnection con)
	throws IOException {
		m_con = con ;
		
		Socket socket = con.getSocket() ;
							
		m_inStream = new DataInputStream( new BufferedInputStream(socket.getInputStream()) ) ;
		// The output is buffered to the socket's send buffer size, so writeObject must flush after
		// each message or it may never leave.
		m_outStream = new DataOutputStream(
			new DynamicBufferedOutputStream(socket.getOutputStream(), socket.getSendBufferSize())) ;
			
		m_requestRegistry = new RequestRegistry(1) ;
		
		m_requestServiceRegistry = new RequestServiceRegistry()  ;		
		
		// Registering this object sends outgoing requests and replies through writeObject on this
		// socket.
		m_requestRegistry.setRequestHandler(this) ;
		m_requestServiceRegistry.setReplyHandler(this) ;
		
		m_closed = false ;
		
		// Counts construction as activity, so getLastActiveTime is never zero on a new connection.
		touch() ;
		
		m_positive = false ;
	}
	
	public void setPositive(boolean positive) {
		m_positive = positive ;
	}
	
	public boolean isPositive() {
		return m_positive ;
	}
	
	public long getLastActiveTime() {
		return m_lastActiveTime ;
	}

	public void setDebug(int level) {
		this.m_debug = level ;
	}

	public int getDebug() {
		return 100 ;
	}

	public TcpConnection getConnection()  {
		return m_con ;
	}

	public DataOutputStream getOutputStream() {
		return m_outStream ;
	}

	public DataInputStream getInputStream() {
		return m_inStream ;
	}

	public RequestRegistry getRequestRegistry()  {
		return m_requestRegistry ;
	}

	public RequestServiceRegistry getRequestServiceRegistry() {
		return m_requestServiceRegistry  ;
	}
	
	public void setDumpableFactory(DumpableFactory factory) {
		m_dumpableFactory = factory ;
	}
	
	public boolean isClosed() {
		return m_closed ;
	}
	
	public synchronized void setRefCount(int count) {
		m_refCount = count ;
	}
	
	public synchronized int getRefCount() {
		return m_refCount ;
	}
	
	/**
	 * Returns the count before the increment; for example, at 0 it returns 0 and leaves 1.
	 */
	public synchronized int incRefCount() {
		return m_refCount ++ ;
	}
	
	/**
	 * Never drops below zero. It returns the value before the decrement, so a return of 1 means
	 * the count just reached 0. At 0 it returns 0 and stays 0.
	 */
	public synchronized int decRefCount() {
		if (m_refCount == 0) {
			return 0 ;
		}
		return m_refCount -- ;
	}
	
	public void replicate(String target, Object data, boolean compress)
	throws IOException {
		verifyState() ;
		
		// A null reply is taken as success. A reply that is not ok becomes an IOException with the
		// remote exception's text.
		Reply reply = m_requestRegistry.request(new ReplicateDataRequest(target, data, compress)) ;
		if (reply == null) {
			return ;
		}
		
		if (!reply.isOk()) {
			throw new IOException(reply.getException().toString()) ;
		}
	}
	
	public void keepAlive() 
	throws IOException {
		verifyState() ;
		
		// The reply is not examined, so a keep-alive only fails if sending it fails or the
		// connection is already closed.
		m_requestRegistry.request(new KeepAliveRequest()) ;
	}
	
	/**
	 * Blocks the calling thread until the connection closes. An object that is neither request nor
	 * reply, including null, throws and ends the loop.
	 */
	public void dispatch() 
	throws IOException {
		while (!isClosed()) {
			Dumpable dumpable = readObject() ;			
			if (dumpable instanceof Request) {
				m_requestServiceRegistry.dispatch( (Request)dumpable ) ;
			}
			else if (dumpable instanceof Reply) {			
				m_requestRegistry.setReply( (Reply)dumpable ) ;
			}
			else {
				throw new IOException("unknown class received: " + dumpable) ;
			}
		}  	
	}

	// -----------------------------------------------------------------------
	// RequestHandler implementation
	// -----------------------------------------------------------------------

	public void performRequest(Request req) {
		// A failed write cancels the connection, which fails all pending requests, and the error
		// goes back to the caller unchecked.
		try {
			writeObject(req) ;
		}
		catch (Exception e) {
			e.printStackTrace(System.out) ;
			cancel() ;
			throw new RuntimeException(e.toString()) ;
		}
	}
	
	// -----------------------------------------------------------------------
	// ReplyHandler implementation
	// -----------------------------------------------------------------------
	public void performReply(Reply rep) {
		try {
			writeObject(rep) ;
		}
		catch (Exception e) {
			e.printStackTrace(System.out) ;
			cancel() ;			
			throw new RuntimeException(e.toString()) ;
		}		
	}
	
	// -----------------------------------------------------------------------
	private Dumpable readObject()
	throws IOException {
		// Touching before and after the blocking read marks both the start of the wait and the
		// arrival of data.
		touch() ;
				
		Dumpable dumpable = Dumpalizer.construct(m_inStream, m_dumpableFactory) ;			
		
		touch() ;
		
		return dumpable  ;
	}
	
	private void writeObject(Dumpable dumpable) 
	throws IOException {
		
		// Callers' requests and the dispatch thread's replies can write at once. The lock keeps
		// each message's bytes together and flushes them as one unit.
		synchronized (m_outStream) {
			Dumpalizer.dump(m_outStream, dumpable) ;	  	
			m_outStream.flush() ;
			touch() ;
		}
	}
  
	public void close() 
	throws IOException {
		// A second call returns at once without sending another close request.
		if (m_closed) {
			return ;
		}
		try { 
			Socket socket = m_con.getSocket() ;
			// The peer is told of the close before the socket shuts. The finally block marks the
			// connection closed even if this request or the socket close throws.
			m_requestRegistry.request(new ConnectionCloseRequest()) ;
			socket.close() ;
		}
		finally {
			m_closed = true ;
		}						
	}
	
	/*
		Aborts the IO streams and cancels pending
		requests immediately.
	*/
	public void cancel() {
		if (m_closed) {
			return ;
		}
		try {
			m_con.getSocket().close() ;
		}
		catch (IOException e) {} 
		finally {
			m_closed = true ;
		}
		// Pending requests are failed only after the flag is set, so a retried replicate or
		// keepAlive fails in verifyState instead of being queued.
		m_requestRegistry.cancelAllRequests( new TransportException("Connection closed")) ;		
	}

	protected void verifyState() 
	throws IOException {
		if (m_closed) {
			throw new IOException("Connection is closed") ;
		}
	}
	
	protected void touch() {
		m_lastActiveTime = System.currentTimeMillis() ;
	}
	
	@Override
	public String toString() {
		Socket s = m_con.getSocket() ;
		// A missing socket is reported as closed.
		if (s == null) {
			return "ReplicationConnection [closed]." ;
		}
		
		return "ReplicationConnection " + s.toString();
	}
		
}
