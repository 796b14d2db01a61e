/*
 * Keeps two static in-memory lists of application URL strings, one for started and one for stopped
 * applications, and loads and saves them as one XML file. The getters create the lists on first
 * use by calling makeWatchedList, which parses the file through WatchedUrlHandler. The add methods
 * create an empty list when needed and skip exact duplicates. The remove, lookup and write methods
 * read the lists directly, so one of the getters, adds or makeWatchedList must have created them
 * first. writeXmlFile rewrites the whole file from both lists.
 */
package com.melnetix.deployment;

import com.melnetix.tongServer.bootstrap.MelneTixConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Keeps the started and stopped application URLs, persisted in conf/deployment/watched-url.xml
 * under the MelneTix root.
 */
public class WatchedApplicationList
{
  
  public static String WatchedConf = "watched-url.xml";
  
  /**
   * Null until a getter, an add method or makeWatchedList creates them. They are shared by every
   * caller in the process.
   */
  static ArrayList startedUrls, stopedUrls;
  
  WatchedApplicationList()
  {
    
  }
  
  public static ArrayList getStartedUrls()
  {
    if (startedUrls == null)
    {
      makeWatchedList();
    }
    return startedUrls;
  }
  
  public static ArrayList getStopedUrls()
  {
    if (stopedUrls == null)
    {
      makeWatchedList();
    }
    return stopedUrls;
  }
  
  /** 加入被监控的应用列表 
   * **/
  public static void addStartedUrl(String url)
  {
    
    if (startedUrls == null)
    {
      startedUrls = new ArrayList();
    }
    
    // Exact, case-sensitive comparison, so each URL appears at most once in the list.
    for (int i = 0; i < startedUrls.size(); i++)
    {
      if (((String) startedUrls.get(i)).equals(url))
      {
        return; // the url already in
      }
    }
    
    startedUrls.add(url);
  }
  
  public static void addStopedUrl(String url)
  {
    
    if (stopedUrls == null)
    {
      stopedUrls = new ArrayList();
    }
    
    for (int i = 0; i < stopedUrls.size(); i++)
    {
      if (((String) stopedUrls.get(i)).equals(url))
      {
        return; // the url already in
      }
    }
    
    stopedUrls.add(url);
  }
  
  public static void removeStartedUrl(String url)
  {
    // Removes only the first match. Because addStartedUrl keeps entries unique, that is the only
    // match.
    for (int i = 0; i < startedUrls.size(); i++)
    {
      if (((String) startedUrls.get(i)).equals(url))
      {
        startedUrls.remove(i);
        break;
      }
    }
  }
  
  public static void removeStopedUrl(String url)
  {
    for (int i = 0; i < stopedUrls.size(); i++)
    {
      if (((String) stopedUrls.get(i)).equals(url))
      {
        stopedUrls.remove(i);
        break;
      }
    }
  }
  
  /** 生成列表描述XML **/
  public static void writeXmlFile()
  {
    
    String encode = MelneTixConfig.getDefaultEncoding();
    // A missing or empty default encoding falls back to ISO-8859-1. writeFile applies the same
    // fallback, so the declared encoding matches the bytes written.
    if (encode == null || encode.length() == 0)
    {
      encode = "ISO-8859-1";
    }
    StringBuffer xmlDesc = new StringBuffer("");
    
    File homeDir = new File(MelneTixConfig.MELNETIX_ROOT);
    String deployedFileName = homeDir.getPath() + File.separator
        + "conf" + File.separator + "deployment" + File.separator
        + WatchedConf;
    
    xmlDesc.append("<?xml version=\"1.0\" encoding=\"" + encode
        + "\"?>\n");
    xmlDesc.append("<application>\n");
    
    xmlDesc.append("\t<started>\n");
    for (int i = 0; i < startedUrls.size(); i++)
    {
      xmlDesc.append("\t\t<url>");
      // Escaping keeps a URL containing &, < or > well formed, so the handler reads the same text
      // back.
      xmlDesc.append(escapeXml((String) startedUrls.get(i)));
      xmlDesc.append("</url>\n");
    }
    xmlDesc.append("\t</started>\n");
    
    xmlDesc.append("\t<stoped>\n");
    for (int i = 0; i < stopedUrls.size(); i++)
    {
      xmlDesc.append("\t\t<url>");
      xmlDesc.append(escapeXml((String) stopedUrls.get(i)));
      xmlDesc.append("</url>\n");
    }
    xmlDesc.append("\t</stoped>\n");
    
    xmlDesc.append("</application>\n");
    
    // 写到硬盘上
    writeFile(deployedFileName, xmlDesc.toString());
  }
  
  /** 是否在已启动列表中 **/
  public static boolean isInStarted(String url)
  {
    boolean isInStart = false;
    // Exact, case-sensitive match against the started list, which must already exist.
    for (int i = 0; i < startedUrls.size(); i++)
    {
      if (((String) startedUrls.get(i)).equals(url))
      {
        isInStart = true;
        break;
      }
    }
    return isInStart;
  }
  
  /** 是否在未启动列表中 **/
  public static boolean isInStoped(String url)
  {
    boolean isInStop = false;
    for (int i = 0; i < stopedUrls.size(); i++)
    {
      if (((String) stopedUrls.get(i)).equals(url))
      {
        isInStop = true;
        break;
      }
    }
    return isInStop;
  }
  
  /** 从XML文件生成列表对象
   * 
   */
  public static boolean makeWatchedList()
  {
    boolean ret;
    try
    {
      // Uses the parser class named by the org.xml.sax.driver system property, or the Xerces SAX
      // parser when the property is unset.
      XMLReader reader = XMLReaderFactory
          .createXMLReader(System.getProperty("org.xml.sax.driver",
              "org.apache.xerces.parsers.SAXParser"));
      try
      {
        // Turns off loading of external entities. A driver that rejects these features still
        // parses with its own defaults.
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      }
      catch (SAXException e)
      {
        // driver does not support these features
      }
      WatchedUrlHandler handler = new WatchedUrlHandler();
      reader.setContentHandler(handler);
      
      File homeDir = new File(MelneTixConfig.MELNETIX_ROOT);
      String deployedFileName = homeDir.getPath() + File.separator
          + "conf" + File.separator + "deployment" + File.separator
          + WatchedConf;
      File f = new File(deployedFileName);
      // When there is no file, any existing lists are kept, missing ones start empty, and false is
      // returned.
      if (!f.exists())
      {
        if (startedUrls == null)
        {
          startedUrls = new ArrayList();
        }
        
        if (stopedUrls == null)
        {
          stopedUrls = new ArrayList();
        }
        
        return false;
      }
      FileInputStream fin = new FileInputStream(deployedFileName);
      try
      {
        reader.parse(new InputSource(fin));
      }
      finally
      {
        fin.close();
      }
      
      // Replaces both lists with the parsed ones. A section missing from the file yields null
      // here, which becomes an empty list below. If parsing throws, these assignments are skipped
      // and the earlier lists stay.
      startedUrls = handler.getStartedUrls();
      stopedUrls = handler.getStopedUrls();
      
      ret = true;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      ret = false;
    }
    
    if (startedUrls == null)
    {
      startedUrls = new ArrayList();
    }
    
    if (stopedUrls == null)
    {
      stopedUrls = new ArrayList();
    }
    
    return ret;
  }
  
  /**
   * 写文件
   * 
   * @param path
   * @param content
   */
  private static void writeFile(String path, String content)
  {
    // Writes the content to a ".temp" file first, then moves the current file to ".bak" and the
    // temp file into its place. An I/O error during writing is printed and the existing file is
    // left as it was.
    File file = null;
    File bak = null;
    File tmp = null;
    PrintWriter writer = null;
    FileOutputStream fouts = null;
    try
    {
      file = new File(path);
      bak = new File(path + ".bak");
      tmp = new File(path + ".temp");
      fouts = new FileOutputStream(tmp);
      String encode = MelneTixConfig.getDefaultEncoding();
      if (encode == null || encode.length() == 0)
      {
        encode = "ISO-8859-1";
      }
      writer = new PrintWriter(new OutputStreamWriter(fouts, encode), true);
      writer.write(content);
      writer.close();
      bak.delete();
      file.renameTo(bak);
      tmp.renameTo(file);
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    finally
    {
      try
      {
        if (fouts != null)
        {
          fouts.close();
        }
      }
      catch (IOException e1)
      {
      }
    }
  }
  
  /**
   * Replaces only &, < and >, which is enough for element text. For example "file:/a&b" becomes
   * "file:/a&amp;b".
   */
  private static String escapeXml(String s)
  {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      if (c == '&')
      {
        sb.append("&amp;");
      }
      else if (c == '<')
      {
        sb.append("&lt;");
      }
      else if (c == '>')
      {
        sb.append("&gt;");
      }
      else
      {
        sb.append(c);
      }
    }
    return sb.toString();
  }
}
