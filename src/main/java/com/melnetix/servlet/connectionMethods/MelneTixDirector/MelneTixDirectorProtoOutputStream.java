/*
 * Forwards bytes to the connection and calls conn.commit before the first write, flush or close,
 * so the connection is committed even when the body is empty. Once commit has succeeded it is not
 * repeated.
 */
package com.melnetix.servlet.connectionMethods.MelneTixDirector;

import java.io.IOException;
import java.io.OutputStream;

class MelneTixDirectorProtoOutputStream extends OutputStream
{
    private MelneTixDirectorConnection conn;
    private boolean noDataSent;

    protected MelneTixDirectorProtoOutputStream (MelneTixDirectorConnection conn)
    {
       this.conn = conn;
       noDataSent = true;
    }

    private void commit ()
      throws IOException
    {
       if (noDataSent) {
	 conn.commit();
	 noDataSent = false;
       }
    }

    public void write (int c)
       throws IOException
    {
       if (noDataSent)
	 commit();

       conn.write(c);
    }

    public void write (byte [] b, int off, int len)
      throws IOException
    {
       if (noDataSent)
	 commit();

       conn.write(b, off, len);
    }

    public void write (byte [] b)
       throws IOException
    {
       if (noDataSent)
	 commit();

       conn.write(b, 0, b.length);
    }

    public void close ()
      throws IOException
    {
      if (noDataSent) {
	commit();
      }
      // Closing commits first if nothing was sent, then closes the connection's output side.
      conn.closeOutput();
    }

    public void flush ()
      throws IOException
    {
      if (noDataSent) {
	commit();
      }
      // flush only makes sure the commit has happened; OutputStream.flush itself writes nothing.
      super.flush();
    }
}
