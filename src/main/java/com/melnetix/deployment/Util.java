package com.melnetix.deployment;

import com.melnetix.tongServer.bootstrap.MelneTixConfig;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Static path helpers for deployment. Each takes a URL or path string as given and does not check
 * it.
 */
public class Util
{
  
  /**
   * 检查文件目录是否有部署描述文件
   * 
   * @param dir
   * @return -1 没有 否则为索引
   */
  public static int hasDeploymentDescriptor(File dir)
  {
    // Tries names in Installer.files order and returns the index of the first that exists in dir.
    // Returns -1 when none exist.
    int index = -1;
    // 查看文件是否存在
    for (int i = 0; i < Installer.files.length; i++)
    {
      if ((new File(dir, Installer.files[i])).exists())
      {
        index = i;
        break;
      }
    }
    
    return index;
  }
  
  /**
   * 检查文件目录是否有部署描述文件
   * 
   * @param dir
   * @return null 没有 否则为部署文件名
   */
  public static String getDeploymentDescriptor(File dir)
  {
    // Same search order as hasDeploymentDescriptor, but returns the matching file name, or null
    // when none exist.
    String name = null;
    // 查看文件是否存在
    for (int i = 0; i < Installer.files.length; i++)
    {
      if ((new File(dir, Installer.files[i])).exists())
      {
        name = Installer.files[i];
        break;
      }
    }
    
    return name;
  }
  
  /**
   * 获取／分隔的名字
   * 
   * @param urlpath
   */
  public static String getName(String urlpath)
  {
    int pos = 0;
    // A trailing slash is skipped when searching, but kept in the result. "file:/a/b/" gives "b/",
    // "file:/a/x.war" gives "x.war", and a string with no slash comes back whole.
    if (urlpath.endsWith("/"))
    {
      pos = urlpath.lastIndexOf('/', urlpath.length() - 2);
    }
    else
    {
      pos = urlpath.lastIndexOf('/');
    }
    return urlpath.substring(pos + 1);
  }
  
  /**
   * deployment 中的War包应用名(不含War后缀)
   * 
   * @param urlpathstring
   * @return 含前缀"/"
   */
  public static String getWebContext(String urlpathstring)
  {
    String context = getName(urlpathstring);
    
    // Only the last dot starts the extension. Remaining dots become path separators, so
    // "shop.v2.war" gives "/shop/v2".
    int dot = context.lastIndexOf(".");
    if (dot != -1)
    {
      context = context.substring(0, dot);
    }
    
    return "/" + context.replace('.', '/');
  }
  
  /**
   * 检查路径是否在tongweb application中
   * 
   * @param urlstring
   */
  public static boolean isInMelnetix(String urlstring)
  {
    boolean ret = false;
    
    File homeDir = new File(MelneTixConfig.MELNETIX_ROOT);
    File sourceDir = null;
    try
    {
      URL url = new URL(urlstring);
      sourceDir = toFile(url);
      // True when the canonical source path is the canonical MelneTix root or lies under it,
      // ignoring case. A malformed URL or an I/O failure gives false.
      String source = sourceDir.getCanonicalPath().toLowerCase();
      String home = homeDir.getCanonicalPath().toLowerCase();
      String homePrefix = home.endsWith(File.separator) ? home : home + File.separator;
      if (source.equals(home) || source.startsWith(homePrefix))
      {
        ret = true;
      }
    }
    catch (MalformedURLException e)
    {
      ret = false;
    }
    catch (IOException ioex)
    {
      ret = false;
    }
    return ret;
  }
  
  /** The file of a file URL, its escapes decoded; a URL that is no URI, e.g. one with a space, as written. */
  public static File toFile(URL url)
  {
    try
    {
      return new File(url.toURI());
    }
    catch (Exception e)
    {
      return new File(url.getFile());
    }
  }
}
