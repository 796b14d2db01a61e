/*
 * Writes NNTP response text to an output stream; println ends each line with CR LF and flushes it
 * so the client sees it at once.
 */
package com.melnetix.nntp;

import java.io.IOException;
import java.io.OutputStream;

public class NNTPStream {
	private static final byte[] lineTerminator = new String("\r\n").getBytes();

	private OutputStream output = null;

	public NNTPStream(OutputStream output)
	{
		this.output = output;
	}

	public void println(String line) throws IOException
	{
		output.write(line.getBytes());
		output.write(lineTerminator);
		output.flush();
	}

	public void print(String line) throws IOException
	{
		output.write(line.getBytes());
	}

	public void close() throws IOException
	{
		output.close();
	}
}
