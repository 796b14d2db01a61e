/*
 * Checks usernames and passwords against an XML file named by the "file" option in the
 * conf/security/users directory under MELNETIX_ROOT. initialize loads each user's password, role
 * list and an optional digest algorithm into tables. login refuses to run when loading failed.
 * Otherwise the base class compares the submitted password, digested first when the algorithm is
 * "SHA", with getUsersPassword, and getRoles turns the mapped names into a group.
 */
package com.melnetix.security.auth.spi;

import org.apache.commons.configuration.HierarchicalXMLConfiguration;
import com.melnetix.security.SimpleGroup;
import com.melnetix.security.SimplePrincipal;
import com.melnetix.tongServer.bootstrap.MelneTixConfig;

import com.melnetix.security.Group;
import java.util.Hashtable;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginException;

/**
 * 给予用户/密码和角色的登录模块
 * 
 * <br>
 * <br>
 * 在initialize()时读入MELNETIX_ROOT
 * + "/conf/security/users"目录的fileName文件，该文件包含了用户名＋密码＋
 * 角色值对。
 * 
 *
 */
public class UsersRolesLoginModule extends UsernamePasswordLoginModule
{
    /**
     * 该模块文件夹并指定结尾
     */
    private final static String USERS_XML_DIR = "/conf/security/users";

    /**
     * 存放username与password的hash表
     */
    private Hashtable users;

    /**
     * 存放username与role的hash表
     */
    private Hashtable roles;
    
    /**
     * 指定username/roles的xml配置文件的名字
     * 文件拼接 basePath
     * + "/" + fileName
     */
    private String fileName;
    
    
    /**
     * 加载指定的fileName下的用户名密码和角色(该文件包含了
     * 用户名＋密码＋角色值对)
     */
    public void initialize(Subject subject, CallbackHandler callbackHandler,
            Map sharedState, Map options)
    {
        super.initialize(subject, callbackHandler, sharedState, options);

        try
        {
            /** 
             * 将该模块的fileName文件(包含了用户名＋密码＋角色值对)通过load()方法写入到users和
             * roles中
             */
            fileName = (String) options.get("file");
            load();
        }
        catch (Exception e)
        {
            // Load failures are only logged; users and roles then stay null and login reports the
            // missing file.
            error("UsersRolesLoginModule failed to initialize", e);
        }
    }
    
    public boolean login() throws LoginException
    {
       // Checked on each login so that a failed load surfaces as a LoginException instead of a
       // lookup on a null table.
       if (users == null || roles == null)
       {
          throw new LoginException("Missing users-roles xml file.");
       }
       return super.login();
    }

    /**
     * 通过roles获取用户对应的角色
     * 
     * @return 角色集合
     */
    protected Group getRoles() throws LoginException
    {
        Group roleSet = null;
        
        // 获取当前登录的用户名
        String username = getUsername();
        
        // Entries are the String arrays stored by load; an unknown user gets null instead of an
        // empty group.
        Object roleEntry = roles.get(username);
        if (roleEntry != null)
        {
            if (roleEntry instanceof String[])
            {
                String[] roleNames = (String[]) roleEntry;
                roleSet = new SimpleGroup();
                for (int i = 0; i < roleNames.length; i++)
                {
                    roleSet.addMember(new SimplePrincipal(roleNames[i].toString()));
                }
            }
        }
        return roleSet;
    }

    /**
     * 根据username在users中，搜索和它绑定的密码值password对象
     * 
     * @return password
     */
    protected String getUsersPassword() throws LoginException
    {
        // An unknown username yields null, which validatePassword in the base class never equals,
        // so that login fails.
        return (String) users.get(getUsername());
    }

    /**
     * 从fileName文件(包含username-password的xml文件)中加载用户名、密码和角色
     */
    private void load() throws Exception
    {
        HierarchicalXMLConfiguration config =
            new HierarchicalXMLConfiguration();
        config.setBasePath(MelneTixConfig.MELNETIX_ROOT + USERS_XML_DIR);
        // 读取文件位置为basePath + "/" + fileName
        // /MELNETIX_ROOT/conf/security/users/fileName
        config.setFileName(fileName);
        config.load();
        
        // 读取密码摘要算法
        algorithm = config.getString("algorithm","");

        // 重新封装整个文件，方便使用该文中的数据
        users = new Hashtable();
        roles = new Hashtable();
        for (int i = 0; i <= config.getMaxIndex("user"); i++)
        {

            String name = config.getString("user(" + i + ").name");
            // A user without a password element is stored with an empty string as the expected
            // password.
            String password = config.getString("user(" +
                                    i+ ").password", "");
            String[] role = config.getStringArray("user(" + i + ").role");

            // A repeated user name overwrites the earlier password and roles.
            users.put(name, password);
            roles.put(name, role);
        }
    }
}
