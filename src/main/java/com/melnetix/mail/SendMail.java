package com.melnetix.mail;

import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;

import java.util.Base64;
import sun.net.smtp.SmtpClient;

/**
 * A class for sending Internet email messages with attachments.
 *<p>
 * Every public object exposed by this class is accesed by a set/get API.
 */
public class SendMail {


    /**
     * Sends a short text-only message with fixed host and addresses.
     */
    public static void main( String [] arg ) throws IOException  {
        String host = "mail.example";
        String from = "sender@mail.example";
        String to = "recipient@mail.example";        

        SendMail mail = new SendMail();
        mail.setHost(host);
        mail.setFrom(from);
        mail.setTo(to);
        mail.setSubject("no problem");
        mail.setContent("lkdasjflds;afjdsaklfjdsl;k");        

        mail.doSend();
    }

    
    // The remote mail server used for sending.
    protected String host;    
    
    // Sender email address
    protected String from;    
    
    // Subject of the message    
    protected String subject;
    
    // List of recipient's email addresses (Vector of strings)    
    protected Vector to;    

    // CC recipients    
    protected Vector cc;

    // BCC recipients    
    protected Vector bcc;

    // List of attachments to be sent    
    protected Vector attach;

    // The mail body and the encoding
    protected String charset;
    /**
     * Only has an effect when attachments exist; without them the body is always sent.
     */
    protected boolean noText; // Do not send the body? default false
    protected String content = ""; // The mail body

    public SendMail() {
        host = null;
        from = null;
        subject = null;
        to = new Vector();
        cc = null;
        bcc = null;
        attach= null;
        charset = "us-ascii";

        // default to include the mail body in the message
        noText = false;
    }
    
    public String getHost() {
        return host;
    }
    public void setHost(String s) {
        host = s;
    }    
    
    public String getFrom() {
        return from;
    }

    /**
     * Set the sender's email address.
     */
    public void setFrom(String s) {
        from = s;
    }    
    
    /**
     * Set the mail subject.
     */
    public void setSubject(String s) {
        subject = s;
    }

    /**
     * Add a receipient to the mail.
     */
    public void setTo(String s) {
        // Each call adds another recipient rather than replacing the list.
        to.addElement(s);
    }
    public void setCc(String s) {
        if (cc == null) {
            cc = new Vector();
        }
        cc.addElement(s);
    }
    public void setBcc(String s) {
        if (bcc == null) {
            bcc = new Vector();
        }
        bcc.addElement(s);
    }

    /**
     * If true, the mail body is not sent when the message has attachments.
     * The default value is false.
     */
    public void setNoText(String b) {
        // Same truth words as MailAttachment.isTrue; null throws NullPointerException.
        String ts = b.toLowerCase();
        if (ts.equals("yes") || ts.equals("true") || ts.equals("y") ||
            ts.equals("t") || ts.equals("1")) {
            noText = true;
        }
        else {
            noText = false;
        }
    }

    public void setContent(String s) {
        content = s;
    }

    /**
     * Attach a file to the mail.
     */
    public void addAttach(MailAttachment file) {
        if (attach == null) {
            attach = new Vector();
        }        
        attach.addElement(file);
    }


    /**
     * Sends the whole message in one SMTP session and returns 0; failures surface as IOException.
     */
    public int doSend() throws IOException {
        int len = 0;
        PrintStream p = null;
        SmtpClient client = null;
        boolean hasAttachements = false;
        byte[] bodyBytes = null;
        
        // Checked before connecting, so no server is contacted without a To address.
        if (to.size() <= 0) {
            throw new
                IOException("At least one \"To\" must be provided.");
        } // if

    	try {
    	    // Contruct a SMTP message
            if(attach != null && attach.size() > 0) {
                hasAttachements = true;
            } // if
    	    
            client = new SmtpClient(host);
    	    // Set sender of the mail
            client.from(from);
    	    // To ...
            for(int i=0; i<to.size(); i++) {
                client.to((String)to.elementAt(i));
    	    }
    	    // CC and BCC addresses go to the envelope like To. Only To and CC are later written as
    	    // headers, which keeps BCC recipients out of the message text.
    	    if(cc != null) {
                for(int i=0; i<cc.size(); i++) {
                    client.to((String)cc.elementAt(i));
      		}
            }

    	    if(bcc != null) {
                for(int i=0; i<bcc.size(); i++) {
                    client.to((String)bcc.elementAt(i));
      		}
            }


    	    p = client.startMessage();
    	    p.print("From: ");
    	    p.print(from);
    	    p.print("\n");
    	    p.print("To: ");
    	    for(int i=0; i<to.size(); i++) {
                if(i > 0) {
                    p.print(", ");
                }
                p.print((String)to.elementAt(i));
            }
            p.print("\n");
    	    if(cc != null) {
    		p.print("CC: ");
		for(int i=0; i<cc.size(); i++) {
    		    if(i > 0) {
    			p.print(", ");
    		    }
    		    p.print((String)cc.elementAt(i));
		}
		p.print("\n");
	    }

    	    if(subject!=null) {
    		p.print("Subject: ");
    		p.print(subject);
    		p.print("\n");
	    } // if subject

            String multipartEncBoundary = null;
            Base64.Encoder b64e = null;
	    if(hasAttachements) {
		b64e = Base64.getMimeEncoder();
		// The millisecond time makes the boundary differ between messages; MIME requires it not to
		// occur inside any part.
		multipartEncBoundary = "--------------BlazixJspAttachment"
                    + System.currentTimeMillis() + "____";
                p.print("Mime-Version: 1.0\n");
                p.print("Content-Type: multipart/mixed; boundary=\"");
                p.print(multipartEncBoundary);
                p.print("\"\n");
                p.print("\n");
                p.print("This is a multi-part message in MIME format\n");

		// With noText set, no text part is opened, and the body is skipped below, so the message
		// holds only attachments.
		if(noText != true) {
                    p.print("--");
                    p.print(multipartEncBoundary);
                    p.print("\n");
                    p.print("Content-Type: text/plain; charset=");
		    p.print(charset);
                    p.print("\n");
                    p.print("Content-Transfer-Encoding: 7bit\n");
                    p.print("\n");
                }
            }
            else {
                // End of the headers
                p.print("\n");
            }

            // The body goes either as the whole message after the headers or as the text/plain
            // part opened above. Its line ends are CRLF, unlike the bare LF after the headers.
            if(hasAttachements != true ||
               (hasAttachements == true && noText != true)) {
                p.print(content + "\r\n\r\n");
            }

    	    if(hasAttachements) {
    		// Write each attachment
    		for(int i=0 ; i<attach.size(); i++) {

        	    MailAttachment af = (MailAttachment)attach.elementAt(i);

    		    p.print("--");
    		    p.print(multipartEncBoundary);
    		    p.print("\n");

    		    // Mime type
    		    p.print("Content-Type: ");

		    p.print(af.contentType);
		    if(af.charset != null) {
                        p.print("; charset=");
                        p.print(af.charset);
                    }
                    if(af.name != null) {
                        p.print("; name=\"");
                        p.print(af.name);
                        p.print("\"");
                    }
                    p.print("\n");

                    p.print("Content-Transfer-Encoding: ");
                    if(af.plainText == true) {
                        p.print("7bit\n");
                    }
                    else {
                        p.print("base64\n");
                    }

                    p.print("Content-Disposition: ");
                    p.print(af.dispositionType);

                    if(af.dispositionFilename != null) {
                        p.print("; filename=\"");
                        p.print(af.dispositionFilename);
                        p.print("\"\n");
                    }
                    else {
                        p.print("\n");
                    }

                    p.print("\n");

                    // With a file, the bytes from setContent are sent if given, else the file's.
                    if(af.file != null) {
                        // A file specified

 			bodyBytes = af.getContent();
                        if(bodyBytes == null) {
                            bodyBytes = Files.readAllBytes(Paths.get(af.file));
                        }

                        len = bodyBytes.length;
                        // Under 7bit the bytes are written exactly as given, with no encoding.
                        if(af.plainText == true) {
                            p.write(bodyBytes, 0, len);
                        } // if
                        else {
                            p.print(b64e.encodeToString(bodyBytes));
                        } // else
                    } // if a normal file
                    else {
                        // No file specified
                        if(af.plainText == true) {
                            p.print(af.getBodyString());
                        } // if
                        else {
                            // The bytes from setContent go as they are; a body string in the platform charset.
                            p.print(b64e.encodeToString(af.bodyString != null ? af.bodyString.getBytes() : af.buf));
                        } // else
                    } // else no file specieid


                    p.print("\n");

    		} // for each file


                // Ending
                p.print("--");
                // The closing delimiter has "--" on both sides of the boundary and ends the
                // multipart body.
                p.print(multipartEncBoundary);
                p.print("--");
                p.print("\n");
            } // if hasAttachment

    	    // Ending
            p.flush();
            client.closeServer();

		return(0);
        }

        catch(IOException iox) {
            if(client != null) {
                try {
                    client.closeServer();
                }
                catch(IOException ignored) {
                }
            }
            // Only the original exception's text is kept, in the new message; it is not attached
            // as the cause.
            throw
                new IOException("I/O Error: " + iox.toString());
        }

    } // doSend()

    
}
