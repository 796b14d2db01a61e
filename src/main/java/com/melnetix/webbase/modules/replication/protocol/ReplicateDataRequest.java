/*
 * Carries one object to deliver under a target name. After the base request content it writes the
 * target string, a mode byte, and then the object, marshalled plainly or compressed. readContent
 * mirrors writeContent field by field, so the two must change together.
 */
package com.melnetix.webbase.modules.replication.protocol;

import com.melnetix.webbase.util.dump.Dumpalizer;
import com.melnetix.webbase.util.requestreply.Reply;
import com.melnetix.webbase.util.requestreply.Request;
import com.melnetix.webbase.util.requestreply.RequestVisitor;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ReplicateDataRequest
	extends Request {
	
	String m_target ;
	Object m_data ;
	// 0 = no data, 1 = plain, 2 = compressed
	int m_compress ;
	
	/**
	 * The mode follows the data, not just the flag: null data gives 0 whatever compress is,
	 * otherwise true gives 2 and false gives 1.
	 */
	public ReplicateDataRequest(String target, Object data, boolean compress) {
		super(0, true) ;
		m_target = target ;
		m_data = data ;
		if (m_data == null) {
			m_compress = 0 ;
		}
		else {
			m_compress = compress ? 2 : 1 ;
		}
	}

	public String getTarget() {
		return m_target ;
	}
	
	public Object getData() {
		return m_data ;
	}
		
	public void writeContent(DataOutputStream dataOut) 
	throws IOException { 
		super.writeContent(dataOut) ;
		
		// writeUTF throws NullPointerException on a null target, so only requests with a target
		// can be sent.
		dataOut.writeUTF(m_target) ;
		
		dataOut.writeByte(m_compress) ;				
		if (m_data != null) {
			if (m_compress == 2) {
				Dumpalizer.marshallObjectCompress(dataOut, m_data)  ;
			}
			else {
				Dumpalizer.marshallObject(dataOut, m_data)  ;
			}
		}		
	}
	
	public void readContent(DataInputStream dataIn) 
	throws IOException {
		super.readContent(dataIn) ;
		
		m_target = dataIn.readUTF() ;
		m_compress = dataIn.readByte() ;
		
		// Mode 0 leaves m_data untouched, which is null for factory-built instances. A class
		// missing on this side becomes an IOException carrying the ClassNotFoundException text.
		try {
			if (m_compress == 2) {
				m_data = Dumpalizer.unmarshallObjectCompress(dataIn) ;
			}
			else if (m_compress == 1) {
				m_data = Dumpalizer.unmarshallObject(dataIn) ;
			}
		}
		catch (ClassNotFoundException e) {
			throw new IOException(e.toString()) ;
		}		
	}
	
	public int getDumpId() {
		return ReplicationProtocolFactory.DID_REPLICATE_DATA_REQ ;
	}	
	
	protected Reply createReplyInstance() {
		return new ReplicateDataReply() ;
	}
	
	public void accept(RequestVisitor visitor) {
		((ReplicationProtocolVisitor)visitor).visitReplicateDataRequest(this) ;
	}
	
	@Override
	public String toString() {
		return "[ReplicateDataRequest " + super.toString() 
			+ ",target="
			+ m_target
			+ " ]" ;
	}
}
