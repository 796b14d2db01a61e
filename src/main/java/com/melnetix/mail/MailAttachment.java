package com.melnetix.mail;

/** 
 * Holds mail attachement information.
 */

public class MailAttachment {

    String file;

    String name;

    String charset;
    boolean plainText;

    String contentType;
    String dispositionType;

    // Specify a new file name for regular attachements
    String dispositionFilename;

    String bodyString = "";

    byte[] buf = null;

    

    /**
     * Defaults give a base64-encoded text/html regular attachment with charset us-ascii.
     * bodyString ends up null here, so getBodyString gives the content from setContent.
     */
    public MailAttachment() {
        file = null;
        name = null;
        charset = "us-ascii";
        plainText = (false);

        contentType = "text/html";
        dispositionType = "attachment";

        dispositionFilename = null;

        bodyString= null;
    }

    
    /**
     * The path of the attachment file.
     * Required: at least one of "file" and "bodyString"
     */
    public void setFile(String file) {
        // SendMail sends the bytes from setContent if given, else it reads this file.
        this.file = file;
    }

    /**
     * A name for the attachment. Used in "Content-Type".
     * Optional.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * The encoding format if it's a plain text. Used in "Content-Type".
     * Example: gb2312 or iso-8859-1. Default to us-ascii.
     * Optional.
     */
    public void setCharset(String charset) {
        // Setting null drops the charset parameter from Content-Type.
        this.charset = charset;
    }

    /**
     * Case-insensitive; "yes", "true", "y", "t" and "1" are true, anything else is false. A null
     * argument throws NullPointerException.
     */
    boolean isTrue(String s) {
        String ts = s.toLowerCase();
        if (ts.equals("yes") || ts.equals("true") || ts.equals("y") ||
            ts.equals("t") || ts.equals("1")) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * If true, the attachment is sent as 7bit plain text;
     * otherwise it is base64 encoded. Default to false.
     * Optional.
     */
    public void setPlainText(String b) {
        plainText = isTrue(b);
    }

    /**
     * Type of the MIME content. Used in "Content-Type".
     * Example: text/xml
     * Optional.
     */
    public void setContentType(String s) {
        contentType = s;
    }

    /**
     * Specify a new file name for regular attachements.
     * Optional.
     */
    public void setTargetFilename(String s) {
        dispositionFilename = s;
    }

    /**
     * If true, then it's an inline attachment; otherwise, it's a regular
     * one.
     * Default to a regular attachment.
     * Optional.
     */
    public void setInline(String b) {
        if(isTrue(b)) {
            dispositionType = "inline";
        }
        else {
            dispositionType = "attachment";
        }
    }

    /**
     * The content of attachment.
     * A byte array. This byte array is not modified by the mailing operations.
     */
    public void setContent(byte[] bodyBytes) {
        // The array is stored, not copied, so later changes to it show in the sent mail.
        this.buf = bodyBytes;
    }

    /**
     * Get the content of the attachment.
     */
    public byte[] getContent() {
        return buf;
    }

    String getBodyString() {
        
        return bodyString != null ? bodyString : new String(buf);
    }    

} // class MailAttachment
