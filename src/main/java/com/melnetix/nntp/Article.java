package com.melnetix.nntp;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Vector;

/**
 * A news article as read from a client: header lines, then body lines up to the "." line.
 */
public class Article {
	private static int generated = 0;

	private Vector header = null;
	private Vector body = null;
	private MessageId messageId = null;

	/**
	 * Reads to the "." line, undoing dot-stuffing. An article without a Message-ID header gets one.
	 */
	public Article(BufferedReader input) throws Exception {
		header = new Vector();
		body = new Vector();
		boolean inHeader = true;
		String line = null;

		while (!".".equals(line = input.readLine())) {
			if (line == null) {
				throw new Exception("article ended before the \".\" line");
			}
			if (line.startsWith(".")) {
				line = line.substring(1);
			}
			if (!inHeader) {
				body.addElement(line);
			} else if (line.length() == 0) {
				inHeader = false;
			} else if ((line.startsWith(" ") || line.startsWith("\t")) && !header.isEmpty()) {
				// A continuation line is kept with the header it folds.
				header.setElementAt(header.lastElement() + "\r\n" + line, header.size() - 1);
			} else {
				header.addElement(line);
			}
		}
		String id = getHeader("Message-ID");

		if (id == null) {
			id = "<" + System.currentTimeMillis() + "." + nextGenerated() + "@" + Server.getServerString() + ">";
			header.addElement("Message-ID: " + id);
		}
		messageId = new MessageId(id);
	}

	private static synchronized int nextGenerated() {
		return ++generated;
	}

	/**
	 * The unfolded value of the first header with that name (any case), or null.
	 */
	private String getHeader(String name) {
		for (int i = 0; i < header.size(); i++) {
			String line = (String) header.elementAt(i);

			if (line.regionMatches(true, 0, name + ":", 0, name.length() + 1)) {
				return line.substring(name.length() + 1).replaceAll("\r\n", "").trim();
			}
		}
		return null;
	}

	public MessageId getMessageId() {
		return messageId;
	}

	public String[] getNewsgroups() {
		String groups = getHeader("Newsgroups");

		if (groups == null) {
			return null;
		}
		return groups.split("\\s*,\\s*");
	}

	/**
	 * The XOVER fields after the number: subject, from, date, message ID, references, bytes, lines.
	 */
	public String getOverview() {
		String[] names = {"Subject", "From", "Date", "Message-ID", "References"};
		StringBuffer overview = new StringBuffer();
		int bytes = 0;

		for (int i = 0; i < names.length; i++) {
			String value = getHeader(names[i]);

			overview.append(value == null ? "" : value.replace('\t', ' ')).append('\t');
		}
		for (int i = 0; i < header.size(); i++) {
			bytes += ((String) header.elementAt(i)).length() + 2;
		}
		for (int i = 0; i < body.size(); i++) {
			bytes += ((String) body.elementAt(i)).length() + 2;
		}
		return overview.toString() + bytes + "\t" + body.size();
	}

	public void writeHeader(NNTPStream output) throws IOException {
		for (int i = 0; i < header.size(); i++) {
			output.println((String) header.elementAt(i));
		}
	}

	/**
	 * Body lines that start with "." are dot-stuffed so none ends the response early.
	 */
	public void writeBody(NNTPStream output) throws IOException {
		for (int i = 0; i < body.size(); i++) {
			String line = (String) body.elementAt(i);

			output.println(line.startsWith(".") ? "." + line : line);
		}
	}
}
