/*
 * A SAX handler that collects url texts from the started and stoped sections of an application
 * element into two lists. The text buffer is cleared at every start tag and read when a url tag
 * ends. Only trimmed values beginning with "file:" are kept. A started or stoped section outside
 * application throws SAXException, which aborts the parse. Each section start creates a fresh
 * list, so a repeated section replaces the earlier one's entries.
 */
package com.melnetix.deployment;

import java.io.CharArrayWriter;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class WatchedUrlHandler extends DefaultHandler
{
  
  private ArrayList startedUrls = null;
  private ArrayList stopedUrls = null;
  
  boolean inAppTag = false;
  boolean inStartedTag = false;
  boolean inStopedTag = false;
  
  private CharArrayWriter contents = new CharArrayWriter();
  
  public void startElement(String namespaceURI, String localName,
      String rawName, Attributes attrs) throws SAXException
  {
    
    // Clearing here means a url value holds only the text since its own start tag. Whitespace
    // between tags is discarded the same way.
    contents.reset();
    
    if (localName.equals("application"))
    {
      inAppTag = true;
    }
    else if (localName.equals("started"))
    {
      if (inAppTag)
      {
        startedUrls = new ArrayList();
        inStartedTag = true;
      }
      else
      {
        throw new SAXException("" + "tag started"
            + " should be in tag " + "application" + " ");
      }
    }
    else if (localName.equals("stoped"))
    {
      if (inAppTag)
      {
        stopedUrls = new ArrayList();
        inStopedTag = true;
      }
      else
      {
        throw new SAXException("" + "tag stoped"
            + " should be in tag " + "application" + " ");
      }
    }
    
  }
  
  public void endElement(String namespaceURI, String localName,
      String rawName) throws SAXException
  {
    
    if (localName.equals("url"))
    {
      if (inStartedTag)
      {
        String url = contents.toString().trim();
        // Values without the "file:" prefix are silently dropped, for example "/opt/app".
        if (url != null && url.startsWith("file:"))
        {
          startedUrls.add(url);
        }
      }
      else if (inStopedTag)
      {
        String url = contents.toString().trim();
        if (url != null && url.startsWith("file:"))
        {
          stopedUrls.add(url);
        }
      }
    }
    else if (localName.equals("started"))
    {
      inStartedTag = false;
    }
    else if (localName.equals("stoped"))
    {
      inStopedTag = false;
    }
    
  }
  
  /**
   * Null when the document had no started section. makeWatchedList then supplies an empty list.
   */
  public ArrayList getStartedUrls()
  {
    return startedUrls;
  }
  
  public ArrayList getStopedUrls()
  {
    return stopedUrls;
  }
  
  public void characters(char[] ch, int start, int length)
      throws SAXException
  {
    contents.write(ch, start, length);
  }
  
}
