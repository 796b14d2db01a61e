/*
 * Authenticates SSL client certificates against an XML list of users kept in the
 * conf/security/users directory under MELNETIX_ROOT. initialize loads each user's name and role
 * names from the file named by the "file" option into a table keyed by name. A certificate is
 * accepted only when the CN taken from its subject is a key of that table. The same CN serves as
 * the principal name, and its mapped role names become the role group.
 */
package com.melnetix.security.auth.spi;

import org.apache.commons.configuration.HierarchicalXMLConfiguration;
import com.melnetix.security.SimpleGroup;
import com.melnetix.security.SimplePrincipal;
import com.melnetix.tongServer.bootstrap.MelneTixConfig;

import java.security.Principal;
import com.melnetix.security.Group;
import java.security.cert.X509Certificate;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginException;

/** 
 * 基于client certificate的用户角色登录模块.这个模块是ssl，CLIENT-CERT认证
 * 
 * <br>
 * <br>
 * 通过重写ClientCertLoginModule验证client是否可以被server trust和login。其中client的username和role
 * 通过xml配置文件，配置在users目录下
 * 
 * 读取MelneTixConfig.MELNETIX_ROOT + "/conf/security/users"目录下由file选项指定的文件
 * 
 *
 */
public class UsersRolesClientCertLoginModule extends ClientCertLoginModule
{
	/**
	 * 存放username/role的文件夹位置
	 */
    private final static String USERS_XML_DIR = "/conf/security/users";
    
    /** 
     * Username/roles
     */
    private Hashtable roles;
    
    /** 
     * 指定username/roles的xml配置文件的名字
     */
    private String fileName;

    /**
     * 读取file选项并加载username/roles文件，加载失败时忽略
     */
    public void initialize(Subject subject, CallbackHandler callbackHandler,
                           Map sharedState, Map options)
    {
       super.initialize(subject, callbackHandler, sharedState, options);
       try
       {
         fileName = (String) options.get("file");
         load();
       }
       catch (Exception e)
       {
         // A missing or unreadable file leaves an empty table, so validateCertificate finds no
         // listed name instead of initialize failing.
         roles = new Hashtable();
       }
    }

    /**
     * 返回subject对应的username
     */ 
    protected Principal getPrincipal()
    {
       SimplePrincipal principal = null;
       try{
        // A LoginException from getCertificate yields a null principal rather than an exception.
        principal = new SimplePrincipal(getCNName(getCertificate()));   
       }catch(LoginException e){       	
       }
       return principal;
    }

    /**
     * 返回subject对应的role
     */ 
    protected Group getRoles() throws LoginException
    {
       Group roleSet = null;

       // 从map中获取role信息
       String[] roleNames = (String[]) roles.get(getCNName(getCertificate()));
       // A user without an entry, or with an empty role list, gets null rather than an empty
       // group.
       if (roleNames != null)
       {
          if (roleNames.length > 0)
          {
             roleSet = new SimpleGroup();
             for (int i = 0; i < roleNames.length; i++)
             {
                roleSet.addMember(new SimplePrincipal(roleNames[i]));
             }
          }
       }
       return roleSet;
    }

    /**
     * 判断这个cer的username是否是信任用户，即：存在于map中
     */
    protected boolean validateCertificate(X509Certificate cert)
    {
       String name = getCNName(cert);
       // Acceptance depends only on the CN being listed; the roles mapped to it play no part.
       return roles.containsKey(name);
    }
    
    /**
     * 将fileName文件中的username和role读入到map中
     * 
     * @throws Exception
     */
    private void load() throws Exception
    {
    	HierarchicalXMLConfiguration config =
            new HierarchicalXMLConfiguration();
        config.setBasePath(MelneTixConfig.MELNETIX_ROOT + USERS_XML_DIR);
        config.setFileName(fileName);
        config.load();
        roles = new Hashtable();
        // Users are read by index up to getMaxIndex; a later user with the same name replaces an
        // earlier one's roles.
        for (int i = 0; i <= config.getMaxIndex("user"); i++)
        {

            String name = config.getString("user(" + i + ").name");
            String[] roleNames = config.getStringArray("user(" + i + ").role");
            roles.put(name, roleNames);
        }
    }

    /**
     * 将certificate的subject中CN=*的username信息通过","分离，然后提取CN=后面的值
     */
    private String getCNName(X509Certificate cert)
    {

       String user = null;
       if (cert == null)
       {
          return user;
       }
       // Example: subject "CN=alice, OU=dev" splits into "CN=alice" and " OU=dev", and the first
       // token containing "CN=" gives "alice"; without any CN the result is null.
       String dn = cert.getSubjectDN().getName();

       // 初始化Java的StringTokenizer工具类，按照","划分
       StringTokenizer st = new StringTokenizer(dn, ",");
       while (st.hasMoreTokens())
       {
          String ele = st.nextToken();
          int index = ele.indexOf("CN=");
          if (index != -1)
          {
             user = ele.substring(index + 3);
             break;
          }
       }
       return user;
    }

}
