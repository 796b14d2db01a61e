/*
 * Starts the naming, logger, thread, socket and NNTP services, then talks to the NNTP server over
 * a raw socket through Client. The tests compare reply codes and texts exactly, so any change to
 * the server's wording breaks them. One test covers listing, posting, duplicate rejection and
 * reading articles back by number and by message ID. The other covers the error replies and
 * NEXT/LAST navigation.
 */
package com.melnetix.nntp;

import static org.junit.Assert.*;

import com.melnetix.tongServer.bootstrap.KernelStart;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class NNTPServiceTest {

    @BeforeClass
    public static void startNNTP() throws Exception {
        KernelStart.start("com.melnetix.naming.service.NamingServiceManager",
                "com.melnetix.tongServer.service.logger.LoggerManager",
                "com.melnetix.tongServer.service.thread.ThreadManager",
                "com.melnetix.tongServer.service.socket.SocketManager",
                "com.melnetix.nntp.service.NNTPManager");
    }

    /** A client on 127.0.0.1:119; the NNTP port is fixed by the server. */
    static class Client {
        Socket socket;
        BufferedReader in;
        OutputStream out;

        Client() throws Exception {
            // Connect is retried every 100 ms until the server listens; the exception is rethrown
            // on attempt 101, after about 10 seconds.
            for (int i = 0; socket == null; i++) {
                try {
                    socket = new Socket("127.0.0.1", 119);
                } catch (java.net.ConnectException e) {
                    if (i == 100) throw e;
                    Thread.sleep(100);
                }
            }
            // A 10-second read timeout makes a missing reply fail the test instead of hanging it.
            socket.setSoTimeout(10000);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            out = socket.getOutputStream();
            assertTrue(in.readLine().startsWith("200 "));
        }

        /**
         * A whole article can be passed as one string with embedded CRLFs; only the first reply
         * line is read, and lines() must be called for multi-line replies.
         */
        String send(String text) throws Exception {
            out.write((text + "\r\n").getBytes());
            return in.readLine();
        }

        List<String> lines() throws Exception {
            List<String> lines = new ArrayList<String>();
            // Collects lines up to the lone "." terminator and leaves the terminator out; other
            // lines are kept as received.
            for (String line = in.readLine(); !line.equals("."); line = in.readLine())
                lines.add(line);
            return lines;
        }

        int last() throws Exception {
            String[] reply = send("GROUP rec.otter").split(" ");
            assertEquals("211", reply[0]);
            // The 211 reply is "211 count first last group", so field 3 is the highest article
            // number in rec.otter.
            return Integer.parseInt(reply[3]);
        }
    }

    @Test
    public void clientListsPostsAndReadsBack() throws Exception {
        Client c = new Client();
        assertEquals("215 list of newsgroups follows", c.send("LIST"));
        // The pattern requires the LIST entry for rec.otter to report first article 1 and posting
        // allowed "y".
        assertTrue(c.lines().get(0).matches("rec\\.otter \\d+ 1 y"));
        c.last();
        // Article 1 must already exist in rec.otter before anything is posted.
        assertTrue(c.send("ARTICLE 1").startsWith("220 1 <"));
        assertTrue(c.lines().contains("Newsgroups: rec.otter"));
        assertEquals("340", c.send("POST").substring(0, 3));
        // The body ends at the "." line; "..dotted" is a dot-stuffed body line.
        assertEquals("240 article posted ok", c.send("Newsgroups: rec.otter\r\nSubject: Otters\r\n"
                + "Message-ID: <otter@test>\r\n\r\nThey swim.\r\n..dotted\r\n."));
        int n = c.last();
        assertEquals("340", c.send("POST").substring(0, 3));
        // A second post with the same Message-ID gets 441, and the next check confirms the highest
        // number did not change.
        assertTrue(c.send("Newsgroups: rec.otter\r\nMessage-ID: <otter@test>\r\n\r\nagain\r\n.").startsWith("441 "));
        assertEquals(n, c.last());
        assertEquals("221 " + n + " <otter@test>", c.send("HEAD " + n));
        assertTrue(c.lines().contains("Subject: Otters"));
        // BODY by message ID reports article number 0, and the body lines come back as stored,
        // with "..dotted" unchanged.
        assertEquals("222 0 <otter@test>", c.send("BODY <otter@test>"));
        assertEquals(List.of("They swim.", "..dotted"), c.lines());
        // ARTICLE with no argument uses the current article, which HEAD n set.
        assertEquals("220 " + n + " <otter@test>", c.send("ARTICLE"));
        // Index 3 is the blank line after the three posted headers.
        assertEquals("", c.lines().get(3));
        assertEquals("224 Overview Information Follows", c.send("XOVER " + n + "-"  + n));
        List<String> over = c.lines();
        assertEquals(1, over.size());
        // The overview line starts with the number, the subject, two empty fields and the message
        // ID, and ends with 2.
        assertTrue(over.get(0).startsWith(n + "\tOtters\t\t\t<otter@test>\t\t"));
        assertTrue(over.get(0).endsWith("\t2"));
        assertEquals("411 no such news group", c.send("GROUP rec.weasel"));
        // rec.otter is selected again so that ARTICLE 999 gets 423 and not a no-group reply.
        c.last();
        assertEquals("423 no such article number in this group", c.send("ARTICLE 999"));
        assertEquals("430 no such article found", c.send("STAT <none@test>"));
        c.socket.close();
    }

    @Test
    public void commandErrorRules() throws Exception {
        Client c = new Client();
        // NEXT without a group gives different wording from ARTICLE and XOVER.
        assertEquals("412 no newsgroup selected", c.send("NEXT"));
        assertEquals("412 no newsgroup has been selected", c.send("ARTICLE 1"));
        assertEquals("412 no newsgroup has been selected", c.send("XOVER"));
        assertEquals("340", c.send("POST").substring(0, 3));
        assertTrue(c.send("Newsgroups: rec.weasel\r\n\r\nlost\r\n.").startsWith("441 "));
        assertEquals("340", c.send("POST").substring(0, 3));
        // A post with no Message-ID is accepted, and the STAT check below shows the server assigns
        // one in <x@y> form.
        assertEquals("240 article posted ok", c.send("Newsgroups: rec.otter\r\n\r\nno id\r\n."));
        int n = c.last();
        // Right after GROUP, LAST reports no previous article; STAT n then moves to the newest
        // one, so NEXT fails and LAST steps back to n - 1.
        assertEquals("422 no previous article in this group", c.send("LAST"));
        assertTrue(c.send("STAT " + n).matches("223 " + n + " <.+@.+>"));
        assertEquals("421 no next article in this group", c.send("NEXT"));
        assertTrue(c.send("LAST").startsWith("223 " + (n - 1) + " <"));
        assertEquals("500 command not recognized", c.send("FROB"));
        assertEquals("205 closing connection", c.send("QUIT"));
        c.socket.close();
    }
}
