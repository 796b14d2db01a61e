package com.melnetix.security.auth.spi;

import com.melnetix.security.SimplePrincipal;
import com.melnetix.security.util.Encryptor;

import java.io.IOException;
import java.security.Principal;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;

/**
 * 支持容器内和容器外两种属性，token中包含name、password、role；
 * 
 * 用户登录验证模块，必须实现getRoles(),getUsersPassword()抽象方法，他们将在登录成功后通过
 * AbstractServerLoginModule的commit()方法调用，并获取用户的token信息
 * 
 *
 */
public abstract class UsernamePasswordLoginModule extends AbstractServerLoginModule
{
   /** identity名 */
   private Principal identity;

   /** 验证username对应的凭证 */
   private char[] credential;
   
   /** SHA算法校验Password是  */
   protected String algorithm = null;

   /**
    * username/password的登录方法
    * 
    * @return 登录是否Ok
    * @throws LoginException 如果password错误
    */
   public boolean login() throws LoginException
   {
      // Set the login state to failure
      loginOk = false;
      // 通过CallbackHandler获取username/password
      String[] info = getUsernameAndPassword();

      String username = info[0];
      String password = info[1];

      // 以username创建SimplePrincipal
      identity = new SimplePrincipal(username);
      // 对比输入密码和getUsersPassword()返回的密码
      if (validatePassword(password, getUsersPassword()) == false)
      {
         throw new FailedLoginException("Password Incorrect/Password Required");
      }

      // If we get here, then the password was validated and the login is considered successful
      loginOk = true;
      return true;
   }

   /**
    * 获取username对应的identity
    *
    * @return Principal identity
    */
   protected Principal getPrincipal()
   {
      return identity;
   }

   /**
    * 获取username或NULL 
    *
    * @return the username
    */
   protected String getUsername()
   {
      String username = null;
      if (getPrincipal() != null)
      {
         username = getPrincipal().getName();
      }
      return username;
   }

   /**
    * 通过CallbackHandler获取username/password
    * 
    * @return The String[] { username, password }
    * @throws LoginException 如果没有CallbackHandler、callback不被支持或者抛出IOException
    */
   protected String[] getUsernameAndPassword() throws LoginException
   {
      String[] info = { null, null };
      // 如果callbackhandler没有初始化，抛出异常
      if (callbackHandler == null)
         throw new LoginException("Error: no CallbackHandler available "
               + "to collect authentication information");
      // 创建NameCallback获取username，创建PasswordCallback获取password
      NameCallback nc = new NameCallback("User name: ", "guest");
      PasswordCallback pc = new PasswordCallback("Password: ", false);
      Callback[] callbacks = { nc, pc };
      String username = null;
      String password = null;

      try
      {
         callbackHandler.handle(callbacks);
         username = nc.getName();
         char[] tmpPassword = pc.getPassword();
         if (tmpPassword != null)
         {
        	 // 复制密码到credential
            credential = new char[tmpPassword.length];
            System.arraycopy(tmpPassword, 0, credential, 0, tmpPassword.length);
            pc.clearPassword();

            // 转化为字符串
            password = new String(credential);
         }
      }
      catch (IOException ioe)
      {
         throw new LoginException(ioe.toString());
      }
      catch (UnsupportedCallbackException uce)
      {
         throw new LoginException("CallbackHandler does not support: " + uce.getCallback());
      }
      info[0] = username;
      info[1] = password;

      return info;
   }
   
   /**
    * 对比提交密码和期望的密码，使用SHA算法时先对提交密码做摘要再对比.
    * 
    * @param inputPassword the password that was submitted
    * @param expectedPassword the expected password
    * @return true if the passwords match, false if they do not
    */
   protected boolean validatePassword(String inputPassword, String expectedPassword)
   {
      if (inputPassword == null)
      {
         return false;
      }
      String inPassword = inputPassword;
      // 使用SHA算法时对输入密码做摘要
      if (algorithm != null && algorithm.equals("SHA"))
      {
         inPassword = Encryptor.digest("SHA", inputPassword);
      }

      return inPassword.equals(expectedPassword);
   }

   /**
    * 获取当前username对应的期望密码
    * 
    * @return 期望密码
    * @throws LoginException 
    */
   protected abstract String getUsersPassword() throws LoginException;
}
