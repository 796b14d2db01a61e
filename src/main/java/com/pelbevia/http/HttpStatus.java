/*
 * Maps the HTTP/1.1 status codes to their reason phrases. A static block fills a table keyed by
 * Integer once, when the class loads, and getStatusMsg reads from it.
 */
package com.pelbevia.http;

import java.util.Hashtable;

/**
 * Reason phrases of the HTTP/1.1 status codes.
 */
public class HttpStatus {

    private static Hashtable messages = new Hashtable();

    static {
        // The list alternates code and phrase, so it must keep an even length and each phrase must
        // follow its code.
        String[] list = {
            "100", "Continue", "101", "Switching Protocols",
            "200", "OK", "201", "Created", "202", "Accepted",
            "203", "Non-Authoritative Information", "204", "No Content",
            "205", "Reset Content", "206", "Partial Content",
            "300", "Multiple Choices", "301", "Moved Permanently", "302", "Found",
            "303", "See Other", "304", "Not Modified", "305", "Use Proxy",
            "307", "Temporary Redirect",
            "400", "Bad Request", "401", "Unauthorized", "402", "Payment Required",
            "403", "Forbidden", "404", "Not Found", "405", "Method Not Allowed",
            "406", "Not Acceptable", "407", "Proxy Authentication Required",
            "408", "Request Timeout", "409", "Conflict", "410", "Gone",
            "411", "Length Required", "412", "Precondition Failed",
            "413", "Request Entity Too Large", "414", "Request-URI Too Long",
            "415", "Unsupported Media Type", "416", "Requested Range Not Satisfiable",
            "417", "Expectation Failed",
            "500", "Internal Server Error", "501", "Not Implemented", "502", "Bad Gateway",
            "503", "Service Unavailable", "504", "Gateway Timeout",
            "505", "HTTP Version Not Supported"
        };
        // Stepping by two pairs list[i] with list[i + 1], for example "404" with "Not Found".
        for (int i = 0; i < list.length; i += 2) {
            // The keys are parsed to Integer so that they match the Integer.valueOf(status) lookup
            // below; String keys would never be found.
            messages.put(Integer.valueOf(list[i]), list[i + 1]);
        }
    }

    /**
     * The reason phrase of a status code; an unknown code gives "Unknown".
     */
    public static String getStatusMsg(int status) {
        // For example, 404 finds "Not Found", while 306, which is absent from the list, gives null
        // and so "Unknown".
        String msg = (String) messages.get(Integer.valueOf(status));
        return (msg == null) ? "Unknown" : msg;
    }
}
