/*
 * Handles one NNTP client connection: run() sends the greeting, reads command lines and dispatches
 * each by a prefix of the lowercased line to a handler that writes a numbered reply through
 * NNTPStream, ending multi-line replies with a lone dot. The selected group and current article
 * number persist across commands: GROUP and LISTGROUP set both, numbered reads, NEXT and LAST move
 * the number, and XOVER, NEXT, LAST and numbered reads need a group first. Group and article data
 * come from the shared Server, and POST adds to it. The loop ends on QUIT, end of input or an
 * exception, and then both streams are closed.
 */
package com.melnetix.nntp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.SocketException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class NNTPSession implements Runnable {

	private Server server = null;
	private BufferedReader input = null;
	private NNTPStream output = null;
	/**
	 * Group chosen by the last GROUP or LISTGROUP; null before any choice and after a name that
	 * doesn't exist.
	 */
	private Group group = null;

	/**
	 * Article number of the current article in group; reset to the group's first number on
	 * selection, then moved by numbered reads, NEXT and LAST.
	 */
	private int currentActivePointer = 0;

	public NNTPSession(Server server, InputStream input, OutputStream output) {
		this.server = server;
		this.input = new BufferedReader(new InputStreamReader(input));
		this.output = new NNTPStream(output);
	}

	/**
	 * A line holding only a dot marks the end of a multi-line response.
	 */
	protected void terminateResponse() throws IOException {
		output.println(".");
	}

	/**
	 * Parses NEWGROUPS arguments, with the date as YYMMDD and the time as HHMMSS, in GMT or the
	 * default zone; e.g. "991231" and "235959" give 1999, month index 11 (12 - 1 + Gregorian's
	 * zero minimum), day 31 (31 - 1 + 1), 23:59:59. Milliseconds are not set, so they keep the
	 * value from when the calendar was created.
	 */
	public static Calendar createCalendar(String date, String time, boolean gmt) {
		Calendar cal = null;
		if (gmt) {
			cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		} else {
			cal = new GregorianCalendar();
		}
		// Two-digit years below 50 fall in the 2000s and the rest in the 1900s. A date or time
		// shorter than six characters, or one that isn't numeric, throws here, and run() answers
		// 503 and ends the session.
		int year = Integer.parseInt(date.substring(0, 2));
		if (year < 50) {
			year += 2000;
		} else {
			year += 1900;
		}
		int month = Integer.parseInt(date.substring(2, 4)) - 1 + cal.getMinimum(Calendar.MONTH);
		int day = Integer.parseInt(date.substring(4, 6)) - 1 + cal.getMinimum(Calendar.DAY_OF_MONTH);

		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DAY_OF_MONTH, day);

		cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.substring(0, 2)));
		cal.set(Calendar.MINUTE, Integer.parseInt(time.substring(2, 4)));
		cal.set(Calendar.SECOND, Integer.parseInt(time.substring(4, 6)));
		return cal;
	}

	/**
	 * Expects NEWGROUPS date time [GMT], and a missing date or time gets 511. A fourth word other
	 * than GMT (in any case) is only logged, and the time is then read in the server's default
	 * zone.
	 */
	protected void dumpNewGroups(StringTokenizer tok) throws IOException {
		String command = tok.nextToken();

		if (!tok.hasMoreElements()) {
			output.println("511 command syntax error");
			return;
		}
		String date = tok.nextToken();

		if (!tok.hasMoreElements()) {
			output.println("511 command syntax error");
			return;
		}
		String time = tok.nextToken();
		boolean gmt = false;
		String token = null;

		if (tok.hasMoreElements()) {
			token = tok.nextToken();
			if (token.toLowerCase().equals("gmt")) {
				gmt = true;
			} else {
				System.out.println("UNIMPLEMENTED: " + command + " " + date + " " + time + " " + token);
			}
		}
		Calendar when = NNTPSession.createCalendar(date, time, gmt);

		output.println("231 list of new newsgroups follows");
		Enumeration groupEnum = server.getGroups();

		while (groupEnum.hasMoreElements()) {
			Group group = (Group)groupEnum.nextElement();

			// Only groups that report creation after the given moment are listed, in the same line
			// layout as LIST.
			if (group.wasCreatedAfter(when)) {
				output.println(group.getName() + " " + group.getLast() + " " + group.getFirst() + " " + (group.isWritable() ? "y" : "n"));
			}
		}
		terminateResponse();
	}

	protected void dumpGroups() throws IOException {
		output.println("215 list of newsgroups follows");
		Enumeration e = server.getGroups();

		while (e.hasMoreElements()) {
			Group group = (Group)e.nextElement();

			// One line per group: the name, the last and first article numbers, and y when
			// isWritable() is true, otherwise n.
			output.println(group.getName() + " " + group.getLast() + " " + group.getFirst() + " " + (group.isWritable() ? "y" : "n"));
		}
		terminateResponse();
	}

	/**
	 * run() routes here only when the trimmed line starts with "group " or "listgroup ", so a name
	 * token always follows the command word.
	 */
	protected void setGroup(StringTokenizer tok, boolean returnList) throws IOException {
		tok.nextToken();

		// An unknown name still replaces group with null, which drops any earlier selection, and
		// the current article number is left as it was.
		group = server.getGroup(tok.nextToken());
		if (group != null) {
			if (returnList) {
				output.println("211 Article list follows");
				group.listArticles(output);
				terminateResponse();
			} else {
				// The 211 reply carries the size, first number, last number and name, in that
				// order.
				output.println("211 " + group.getSize() + " " + group.getFirst() + " " + group.getLast() + " " + group.getName());
			}
			currentActivePointer = group.getFirst();
		} else {
			output.println("411 no such news group");
		}
	}

	/**
	 * After a 340 prompt, reads an article from the client and files it in each named group that
	 * exists here, then registers it server-wide only if at least one group took it.
	 */
	protected void post() throws IOException {
		if (!server.isPostingAllowed()) {
			output.println("440 posting not allowed on server");
			return;

		}
		output.println("340 send article to be posted. End with <CR-LF>.<CR-LF>");

		Article article = null;
		int posted = 0;
		Exception lastException = null;

		try {
			article = new Article(input);
			System.out.println("Message " + article.getMessageId() + " recieved");

			// A message ID already on the server is refused before any group gets the article.
			if (server.getArticle(article.getMessageId()) != null) {
				throw new Exception("Article " + article.getMessageId() + " already exists.");
			}
			// Names not found on the server are skipped without error. A group's own post failure
			// is logged and kept, so it can be reported if no group succeeds.
			String[] groupnames = article.getNewsgroups();

			if (groupnames != null) {
				for (int i = 0; i < groupnames.length; i++) {
					Group group = server.getGroup(groupnames[i].trim());

					if (group != null) {
						try {
							group.post(article);
							posted++;
						} catch (Exception e) {
							System.out.println("ERROR (posting): " + e.getMessage());
							lastException = e;
						}
					}
				}
			}
			if (posted > 0) {
				// A duplicate posted meanwhile by another session throws here and is answered with 441.
				server.post(article);
			}
		} catch (Exception e) {
			output.println("441 posting failed - " + e.getMessage());
			return;
		}
		// 240 when any group accepted the article; otherwise 441 with the last group error, or a
		// bare 441 when there were no newsgroups or none of them exist here.
		if (posted > 0) {
			output.println("240 article posted ok");
		} else if (lastException != null) {
			output.println("441 posting failed - " + lastException.getMessage());
		} else {
			output.println("441 posting failed ");
		}
	}

	public void xover(StringTokenizer tok) throws IOException {
		if (group == null) {
			output.println("412 no newsgroup has been selected");
			return;
		}
		// Skips the command word. With no range the start is the group's first article; "n" sets
		// only the start; "n-m" sets both, e.g. "10-20" gives start 10 and end 20. End stays -1
		// when no upper bound is given.
		tok.nextToken();
		int start = group.getFirst();
		int end = -1;

		if (!tok.hasMoreTokens()) {
			start = group.getFirst();
			end = -1;
		} else {
			String range = tok.nextToken();
			int dash = range.indexOf("-");

			if (dash == -1) {
				start = Integer.parseInt(range);
			} else {
				start = Integer.parseInt(range.substring(0, dash));
				// A form like "10-" leaves an empty upper part; parseInt then throws, and run()
				// replies 503 and ends the session.
				end = Integer.parseInt(range.substring(dash + 1));
			}
		}
		output.println("224 Overview Information Follows");
		group.xover(output, start, end);
		terminateResponse();
	}

	/**
	 * Serves HEAD, BODY, STAT and ARTICLE: it finds the article first, then picks the reply by the
	 * command word.
	 */
	public void read(StringTokenizer tok) throws IOException {
		String command = tok.nextToken();
		String idStr = null;

		if (tok.hasMoreElements()) {
			idStr = tok.nextToken();
		}
		Article article = null;
		MessageId messageId = null;
		Integer number = null;

		// An argument in angle brackets is a message ID looked up across the whole server. The
		// reply number is then 0 and the current article does not move.
		if (idStr != null && idStr.startsWith("<")) {
			messageId = new MessageId(idStr);
			article = server.getArticle(messageId);
			if (article == null) {
				output.println("430 no such article found");
				return;
			}
			number = new Integer(0);
		} else {
			// Without an argument the current article number is used. A non-numeric argument gets
			// 423 even before the check for a selected group.
			try {
				if (idStr == null) {
					number = new Integer(currentActivePointer);
				} else {
					number = new Integer(idStr);
				}
			} catch (Exception e) {
				output.println("423 no such article number in this group");
				return;
			}
			if (group == null) {
				output.println("412 no newsgroup has been selected");
				return;
			}
			article = group.getArticle(number);
			if (article == null) {
				// 420 means no current article could be read, and 423 means a requested number is
				// missing.
				if (idStr == null) {
					output.println("420 no current article has been selected");
				} else {
					output.println("423 no such article number in this group");
				}
				return;
			}
			messageId = article.getMessageId();
			// Only a successful numbered read moves the current article.
			currentActivePointer = number.intValue();
		}

		if (command.equalsIgnoreCase("head")) {
			output.println("221 " + number + " " + messageId);
			article.writeHeader(output);
			terminateResponse();
		} else if (command.equalsIgnoreCase("body")) {
			output.println("222 " + number + " " + messageId);
			article.writeBody(output);
			terminateResponse();
		} else if (command.equalsIgnoreCase("stat")) {
			output.println("223 " + number + " " + messageId);
		} else if (command.equalsIgnoreCase("article")) {
			output.println("220 " + number + " " + messageId);
			article.writeHeader(output);
			output.println("");	// End of headers...
			article.writeBody(output);
			terminateResponse();
		}
	}

	public void ids() throws IOException {
		server.dumpMessageIds(output);
		terminateResponse();
	}

	/**
	 * Only MODE READER is accepted, and it is answered with the same 200/201 greeting that is sent
	 * at connect.
	 */
	public void mode(StringTokenizer tok) throws IOException {
		tok.nextToken();

		if (!tok.hasMoreElements()) {
			output.println("500 bad command");
			return;
		}
		if (!(tok.nextToken().equalsIgnoreCase("reader"))) {
			output.println("500 bad command");
			return;
		}
		greeting();

	}

	public void last() throws IOException {
		if (group == null) {
			output.println("412 no newsgroup selected");
			return;
		}
		// A result equal to the current number is taken to mean that nothing comes before it.
		int previous = group.getPriorArticle(currentActivePointer);

		if (previous == currentActivePointer) {
			output.println("422 no previous article in this group");
			return;
		}
		currentActivePointer = previous;

		Article article = group.getArticle(new Integer(previous));

		output.println("223 " + currentActivePointer + " " + article.getMessageId() + " article retrieved - retrieve text seperately");
	}

	public void next() throws IOException {
		if (group == null) {
			output.println("412 no newsgroup selected");
			return;
		}
		// Same end test as last(): an unchanged number means there is no following article.
		int following = group.getNextArticle(currentActivePointer);

		if (following == currentActivePointer) {
			output.println("421 no next article in this group");
			return;
		}
		currentActivePointer = following;

		Article article = group.getArticle(new Integer(following));

		output.println("223 " + currentActivePointer + " " + article.getMessageId() + " article retrieved - retrieve text seperately");
	}

	/**
	 * Every offered article is refused, so in this session articles arrive only by POST.
	 */
	public void ihave() throws IOException {
		output.println("435 article not wanted - do not send it.");
	}

	public void help() throws IOException {
		output.println("100 help text follows");
		output.println(" er... ah... guess.");
		terminateResponse();
	}

	public void slave() throws IOException {
		output.println("202 slave status noted");
	}

	/**
	 * Replies 200 or 201 depending on the server's posting flag.
	 */
	public void greeting() throws IOException {
		if (server.isPostingAllowed()) {
			output.println("200 server ready - posting allowed");
		} else {
			output.println("201 server ready - no posting allowed");
		}
	}

	@Override
	public void run() {
		try {
			// If the greeting can't be written, the connection is closed without reading any
			// command.
			greeting();
		} catch (IOException e1) {
			shutdownConnection();
			return;
		}
		try {
			String line = null;

			// readLine returns null when the client closes its side, which ends the loop.
			while ((line = input.readLine()) != null) {
				System.out.println("input: " + line);
				// Commands are matched case-insensitively; arguments keep their original case
				String command = line.trim().toLowerCase();
				// Only a bare LIST matches here; LIST with arguments gets 500, and LISTGROUP is
				// handled below.
				if (command.equals("list")) {
					dumpGroups();
				} else if (command.startsWith("newgroups")) {
					dumpNewGroups(new StringTokenizer(line));
				} else if (command.startsWith("group ")) {
					setGroup(new StringTokenizer(line), false);
				} else if (command.startsWith("listgroup ")) {
					setGroup(new StringTokenizer(line), true);
				} else if (command.equals("post")) {
					post();
				} else if (command.startsWith("mode")) {
					mode(new StringTokenizer(line));
				} else if (command.startsWith("head")) {
					read(new StringTokenizer(line));
				} else if (command.startsWith("help")) {
					help();
				} else if (command.startsWith("slave")) {
					slave();
				} else if (command.startsWith("next")) {
					next();
				} else if (command.startsWith("last")) {
					last();
				} else if (command.startsWith("ihave")) {
					ihave();
				} else if (command.startsWith("body")) {
					read(new StringTokenizer(line));
				} else if (command.startsWith("xover")) {
					xover(new StringTokenizer(line));
				} else if (command.startsWith("article")) {
					read(new StringTokenizer(line));
				} else if (command.startsWith("stat")) {
					read(new StringTokenizer(line));
				} else if (command.equals("quit")) {
					output.println("205 closing connection");
					break;
				} else {
					System.out.println("UNKNOWN COMMAND: " + line);
					output.println("500 command not recognized");
				}
			}
		} catch (SocketException se) {
		} catch (Exception e) {
			try {
				output.println("503 " + e.toString());
			} catch (IOException e1) {
			}
			System.out.println("ERROR (session): " + e.toString());
		}
		// Reached after QUIT, end of input or a caught exception.
		shutdownConnection();
	}

	/**
	 * Closes output and then input, ignoring close errors so that the second close still runs, and
	 * drops both references, so a later run() would find no streams.
	 */
	private void shutdownConnection() {
		try {
			output.close();
		} catch (IOException ie) {
		}
		try {
			input.close();
		} catch (IOException ie) {
		}
		input = null;
		output = null;
	}
}
