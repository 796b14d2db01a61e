/*
 * Maps an error line in a generated servlet source back to the JSP file and line it came from. It
 * reads the source forward line by line, remembering the last line that contains the "// begin
 * [file=" marker, then reads the file name and start line from that marker. One constructor does
 * the whole scan at once and closes the file. The other opens the file and leaves it open for
 * repeated handleLine calls, after which closeReader must be called.
 */
package com.melnetix.webbase.util;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;

public class JspErrorHandler {
	private boolean success = false;
	private String errorLine;
	private int errorLineNo;
	private String jspFile;
	private LineNumberReader br = null;
	/**
	 * isSuccess stays false if the file is missing or no marker comes before the error line.
	 */
	public JspErrorHandler(File srcFile, int errorLineNo) throws IOException {
		if (srcFile == null || !srcFile.exists()) {
			success = false;
		} else {
			currLine = null;
			this.currBeginLineNo = 0;
			currBeginLine = null;
			currLineNo = 0;
			br = new LineNumberReader(new FileReader(srcFile));
			try {
			currLineNo = 0;
			// Scans forward, keeping the last begin marker seen at or before the error line.
			while (currLineNo < errorLineNo) {
				currLine = br.readLine();
				if (currLine.indexOf(beginTag) != -1) {
					currBeginLine = currLine;
					currBeginLineNo = br.getLineNumber();
				}
				currLineNo++;
			}
			// Without a begin marker there is no JSP position to map to.
			if (currBeginLine == null)
				return;
			success = true;
			this.errorLine = currLine;
			// The end index stops one character before the first semicolon, which drops the
			// closing quote after the file name.
			jspFile = currBeginLine.substring(currBeginLine
					.indexOf("[file=\"") + 7,
					currBeginLine.indexOf(";") - 1);
			this.errorLineNo = Integer.parseInt(currBeginLine.substring(
					currBeginLine.indexOf("from=(") + 6,
					currBeginLine.indexOf(","))) + errorLineNo - currBeginLineNo;
			} finally {
			br.close();
			}
		}
	}
	public JspErrorHandler(File srcFile) throws IOException {
		if (srcFile == null || !srcFile.exists()) {
			success = false;
			br = null;
		} else {
			br = new LineNumberReader(new FileReader(srcFile));
			success = false;
		}

	}

	public void handleLine(int errorLineNo) throws IOException {
		// Asking for the line already reached returns at once, and the earlier results stay in
		// place.
		if (errorLineNo < 0 || br == null || currLineNo == errorLineNo)
			return;
		success = false;
		// Reading only moves forward, so a smaller line number reuses the marker already found.
		while (currLineNo < errorLineNo) {
			currLine = br.readLine();
			if (currLine.indexOf(beginTag) != -1) {
				currBeginLine = currLine;
				currBeginLineNo = br.getLineNumber();
			}
			currLineNo++;
		}
		if (currBeginLine == null)
			return;
		success = true;
		this.errorLine = currLine;
		jspFile = currBeginLine.substring(currBeginLine.indexOf("[file=\"") + 7,
				currBeginLine.indexOf(";") - 1);
		this.errorLineNo = Integer.parseInt(currBeginLine.substring(
				currBeginLine.indexOf("from=(") + 6,
				currBeginLine.indexOf(","))) + errorLineNo - currBeginLineNo;

	}

	public int getErrorLineNo() {
		return this.errorLineNo;
	}

	public String getErrorLine() {
		return this.errorLine;
	}

	public String getJspFile() {
		return this.jspFile;
	}

	public boolean isSuccess() {
		return success;
	}

	/**
	 * Any failure while closing is ignored, and the reader is set to null so later handleLine
	 * calls return at once.
	 */
	public void closeReader() {
		try {
			if (br != null) {
				br.close();
				br = null;
			}
		} catch (IOException e) {
		}

	}
	int currLineNo = 0;
	String currBeginLine = null;
	String currLine = null;
	int currBeginLineNo = 0;
	private static final String beginTag = "// begin [file=";
}
