package com.melnetix.nntp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

/**
 * A newsgroup held in memory; its articles are numbered from 1 in the order they were posted.
 */
public class Group {
	private String name = null;
	private Vector articles = null;
	private Calendar created = null;

	public Group(String name) {
		this.name = name;
		articles = new Vector();
		created = Calendar.getInstance();
	}

	public String getName() {
		return name;
	}

	public int getFirst() {
		return 1;
	}

	public int getLast() {
		return articles.size();
	}

	public int getSize() {
		return articles.size();
	}

	public boolean isWritable() {
		return true;
	}

	public boolean wasCreatedAfter(Calendar when) {
		return created.after(when);
	}

	public void listArticles(NNTPStream output) throws IOException {
		for (int i = getFirst(); i <= getLast(); i++) {
			output.println(String.valueOf(i));
		}
	}

	public void post(Article article) {
		articles.addElement(article);
	}

	/**
	 * One overview line per article in the range; an end of -1 means the last article.
	 */
	public void xover(NNTPStream output, int start, int end) throws IOException {
		if (end == -1 || end > getLast()) {
			end = getLast();
		}
		for (int i = Math.max(start, getFirst()); i <= end; i++) {
			output.println(i + "\t" + getArticle(new Integer(i)).getOverview());
		}
	}

	public Article getArticle(Integer number) {
		int n = number.intValue();

		if (n < getFirst() || n > getLast()) {
			return null;
		}
		return (Article) articles.elementAt(n - 1);
	}

	/**
	 * The number before the given one, or the same number when there is none.
	 */
	public int getPriorArticle(int number) {
		return getArticle(new Integer(number - 1)) != null ? number - 1 : number;
	}

	/**
	 * The number after the given one, or the same number when there is none.
	 */
	public int getNextArticle(int number) {
		return getArticle(new Integer(number + 1)) != null ? number + 1 : number;
	}

	/**
	 * Posts a welcome article to this group and to the server's message-ID index.
	 */
	public void postWelcomeLetter(Server server) throws Exception {
		String date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).format(new Date());
		Article article = new Article(new BufferedReader(new StringReader(
			"From: news@" + Server.getServerString() + "\r\n"
			+ "Newsgroups: " + name + "\r\n"
			+ "Subject: Welcome to " + name + "\r\n"
			+ "Date: " + date + "\r\n"
			+ "\r\n"
			+ "Welcome to " + name + " on " + Server.getVersion() + ".\r\n"
			+ ".\r\n")));

		post(article);
		server.post(article);
	}
}
