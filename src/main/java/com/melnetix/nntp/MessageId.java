package com.melnetix.nntp;

/**
 * A message ID such as "<123@host>", the key of the server-wide article index.
 */
public class MessageId {
	private String id = null;

	public MessageId(String id) {
		this.id = id.trim();
	}

	public boolean equals(Object o) {
		return (o instanceof MessageId) && id.equals(((MessageId) o).id);
	}

	public int hashCode() {
		return id.hashCode();
	}

	public String toString() {
		return id;
	}
}
