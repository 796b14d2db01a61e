/*
 * SAX handler that builds the driver list returned by DataBaseServiceImpl.getJdbcDrivers. Each
 * Driver element becomes a Hashtable with the keys DriverName, ClassName, URL and TestSql, and
 * these are added in document order to one ArrayList. Text goes into a single buffer that is
 * cleared at every start tag.
 */
package com.melnetix.teas.dbm;

import java.io.CharArrayWriter;
import java.util.ArrayList;
import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class JdbcDriverHandler extends DefaultHandler {
    private ArrayList driverDescs = null;
    private Hashtable currentDriverDesc = null;
    private CharArrayWriter contents = new CharArrayWriter();
    public void startElement(String uri, String localName, String qName,
                             Attributes atts)
        throws SAXException {
        // Because the buffer is cleared here, for <Driver> <URL>u</URL> the value stored at </URL>
        // is just "u", with no text from before the <URL> tag.
        contents.reset();
        if (localName.equals("JDBC-Drivers")) {
            // A second JDBC-Drivers element starts a new list, so drivers collected before it are
            // dropped.
            driverDescs = new ArrayList();
        } else if (localName.equals("Driver")) {
            if (driverDescs == null) {
                throw new SAXException("tag Driver should be in tag Jdbc-drivers ");
            } else {
                currentDriverDesc = new Hashtable();
            }
        }
    }
    public void endElement(String uri, String localName, String qName)
        throws SAXException {
        if (localName.equals("DriverName")) {
         
            // Field tags are expected only inside a Driver element, where currentDriverDesc has
            // been created.
            currentDriverDesc.put("DriverName",contents.toString().trim());
            
        } else if (localName.equals("ClassName")) {
           
            currentDriverDesc.put("ClassName",contents.toString().trim());
        } else if (localName.equals("URL")) {
           
            currentDriverDesc.put("URL",contents.toString().trim());
        } else if (localName.equals("TestSql")) {
           
            currentDriverDesc.put("TestSql",contents.toString().trim());
        } else if (localName.equals("Driver") ) {
            if (driverDescs == null) {
                throw new SAXException("tag </Driver> should be in tag </Jdbc-Drivers> ");
            } else {
                driverDescs.add(currentDriverDesc);
                // The map is cleared once it is added, so each Driver element fills a fresh
                // Hashtable.
                currentDriverDesc = null;
            } 
        }
    }

    public ArrayList getDriverDescs() {
        // This is null if the document had no JDBC-Drivers element.
        return this.driverDescs;
    }

    public void characters(char buffer[], int start, int length) throws SAXException {
        // A parser may deliver one text node in several calls, so the pieces are appended here and
        // read as a whole at the end tag.
        contents.write(buffer, start, length);
    }

}
