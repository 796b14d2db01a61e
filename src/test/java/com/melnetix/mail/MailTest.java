/*
 * Checks the mail service against a GreenMail SMTP server that is started once, before the kernel
 * boots the naming and mail services. One test sends through the javax.mail Session that the
 * service binds in JNDI as "MailSession". The other two use SendMail with MailAttachment parts and
 * inspect the multipart message that arrives. Mailboxes are purged before each test, so received()
 * always returns the one message that test sent.
 */
package com.melnetix.mail;

import static org.junit.Assert.*;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.melnetix.tongServer.bootstrap.KernelStart;

import java.io.ByteArrayOutputStream;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.naming.InitialContext;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** SMTP server on 127.0.0.1:25: SendMail's fixed port and the port in mail.properties. */
public class MailTest {

    private static GreenMail smtp;

    @BeforeClass
    public static void startServers() throws Exception {
        smtp = new GreenMail(new ServerSetup(25, "127.0.0.1", "smtp"));
        smtp.start();
        // Naming is started along with mail because the first test reaches the session through
        // InitialContext.
        KernelStart.start("com.melnetix.naming.service.NamingServiceManager",
                "com.melnetix.mail.service.MailServiceManager");
    }

    @AfterClass
    public static void stopServer() {
        smtp.stop();
    }

    @Before
    public void purge() throws Exception {
        // Without the purge, message index 0 in received() could be left over from an earlier
        // test.
        smtp.purgeEmailFromAllMailboxes();
    }

    private static MimeMessage received() {
        // Waits up to 5000 ms for at least one message and fails the test on timeout instead of
        // returning nothing.
        assertTrue(smtp.waitForIncomingEmail(5000, 1));
        return smtp.getReceivedMessages()[0];
    }

    @Test
    public void mailSessionFromJndiSendsToTheConfiguredServer() throws Exception {
        Session session = null;
        // The service may bind the session after start returns, so the lookup is retried every 50
        // ms; the assertion fails once 100 retries have failed, about 5 seconds.
        for (int i = 0; session == null; i++) {
            try {
                session = (Session) new InitialContext().lookup("MailSession");
            } catch (javax.naming.NamingException e) {
                assertTrue("MailSession lookup: " + e, i < 100);
                Thread.sleep(50);
            }
        }
        // A second lookup yields the same instance, so the session is bound as a shared object and
        // not rebuilt per lookup.
        assertSame(session, new InitialContext().lookup("MailSession"));
        MimeMessage m = new MimeMessage(session);
        m.setFrom(new InternetAddress("sender@localhost"));
        m.setRecipient(Message.RecipientType.TO, new InternetAddress("rcpt@localhost"));
        m.setSubject("via jndi");
        m.setText("hello");
        Transport.send(m);
        assertEquals("via jndi", received().getSubject());
    }

    @Test
    public void sendMailSendsMultipartWithAttachments() throws Exception {
        SendMail mail = new SendMail();
        mail.setHost("127.0.0.1");
        mail.setFrom("sender@localhost");
        mail.setTo("rcpt@localhost");
        mail.setSubject("parts");
        mail.setContent("body text");
        MailAttachment file = new MailAttachment();
        file.setFile("data.bin");
        file.setContentType("application/octet-stream");
        file.setContent(new byte[] { 0, 1, 2, (byte) 255 });
        mail.addAttach(file);
        MailAttachment noFile = new MailAttachment();
        noFile.setContentType("text/plain");
        noFile.setContent("no file here".getBytes());
        mail.addAttach(noFile);
        assertEquals(0, mail.doSend());

        MimeMessage m = received();
        assertEquals("parts", m.getSubject());
        Multipart parts = (Multipart) m.getContent();
        // Three parts: the text body first, then each attachment in the order it was added.
        assertEquals(3, parts.getCount());
        assertEquals("body text", parts.getBodyPart(0).getContent().toString().trim());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        parts.getBodyPart(1).getDataHandler().writeTo(bytes);
        // The byte 255 checks that attachment bytes pass through unchanged and are not run through
        // a text charset.
        assertArrayEquals(new byte[] { 0, 1, 2, (byte) 255 }, bytes.toByteArray());
        // An attachment with no file name and type text/plain comes back as its string content.
        assertEquals("no file here", parts.getBodyPart(2).getContent());
    }

    @Test
    public void sendMailReadsAFileOnlyAttachmentAndKeepsBinaryContent() throws Exception {
        java.io.File data = java.io.File.createTempFile("attach", ".bin");
        data.deleteOnExit();
        java.nio.file.Files.write(data.toPath(), new byte[] { 7, (byte) 200 });
        SendMail mail = new SendMail();
        mail.setHost("127.0.0.1");
        mail.setFrom("sender@localhost");
        mail.setTo("rcpt@localhost");
        mail.setSubject("binary");
        mail.setContent("body text");
        MailAttachment fileOnly = new MailAttachment();
        // This attachment has only a path, with no content or type set, so SendMail must read the
        // bytes from the file; 200 is above 127 and checks that the bytes stay binary.
        fileOnly.setFile(data.getPath());
        mail.addAttach(fileOnly);
        MailAttachment noFile = new MailAttachment();
        noFile.setContentType("application/octet-stream");
        noFile.setContent(new byte[] { 0, (byte) 255, (byte) 128 });
        mail.addAttach(noFile);
        assertEquals(0, mail.doSend());

        Multipart parts = (Multipart) received().getContent();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        parts.getBodyPart(1).getDataHandler().writeTo(bytes);
        assertArrayEquals(new byte[] { 7, (byte) 200 }, bytes.toByteArray());
        bytes.reset();
        parts.getBodyPart(2).getDataHandler().writeTo(bytes);
        assertArrayEquals(new byte[] { 0, (byte) 255, (byte) 128 }, bytes.toByteArray());
    }
}
