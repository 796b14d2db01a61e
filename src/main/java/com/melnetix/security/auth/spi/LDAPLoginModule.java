/*
 * Checks a username and password against an LDAP directory and supplies the user's roles to the
 * base login module. initialize copies the connection and search settings from the options. The
 * base class then calls getUsersPassword and getRoles, and each opens a directory context, formats
 * the configured user patterns with the escaped username and searches. The password path stops at
 * the first pattern whose search yields exactly one entry and reads its password attribute. The
 * roles path runs a role search for every pattern and merges the names into one group. Results
 * come back through the fields newUserPassword and userRoles, while open and
 * getDirectoryContextEnvironment share the connectionAttempt flag.
 */
package com.melnetix.security.auth.spi;

import com.melnetix.security.SimpleGroup;
import com.melnetix.security.SimplePrincipal;
import com.melnetix.util.Decryption;

import com.melnetix.security.Group;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.InvalidNameException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginException;

/**
 * LDAP通用登录模块
 */
public class LDAPLoginModule extends UsernamePasswordLoginModule{
	protected MessageFormat userSearchFormat = null;    // 用户搜索字符串
	/**
	 * When true, user lookups in getUserByPattern search the whole subtree under the pattern's
	 * base; when false, only entries directly below it.
	 */
	protected boolean userSubtree = true;               // 用户是否搜索子树
	/**
	 * Same choice for role searches in getUserRoles; off by default, so only entries directly
	 * under roleBase are matched.
	 */
	protected boolean roleSubtree = false;              // 用户角色是否搜索子树
	/**
	 * Read by getDirectoryContextEnvironment: 0 puts the provider URL in the environment, 1 leaves
	 * it out; open sets 1 only for its retry and resets it to 0 afterwards.
	 */
	protected int connectionAttempt = 0;                // 连接尝试次数
	/**
	 * Loop index kept as a field: after a successful password lookup it still points at the
	 * matching pattern, otherwise it ends equal to the pattern count.
	 */
	protected int curUserPattern = 0;                   // 当前用户模式的下标

	/**
	 * LDAP初始化工厂设置
	 */
	private String contextFactory = "com.sun.jndi.ldap.LdapCtxFactory";

	/**
	 * LDAP连接名(如：cn=Mangager,ou=system)
	 */
	private String connectionName = null;

	/**
	 * LDAP连接密码
	 */
	private String connectionPassword = null;

	/**
	 * LDAP URL(如：ldap://ldap.example.com:389/)
	 */
	private String connectionURL = null;

	/**
	 * LDAP搜索用户的模式(如：uid={0},ou=users,ou=seuros,ou=system)
	 */
	private String userPattern = null;

	/**
	 * LDAP返回用户密码的属性名字(如：userPassword)
	 */
	private String userPassword = null;

	/**
	 * LDAP搜索则定用户所有角色的搜索基准("")
	 */
	private String roleBase = "";

	/**
	 * 角色名称属性用于在匹配混合角色时,获取组名("cn")
	 */
	private String roleName = null;

	/**
	 * LDAP搜索用户所有角色的模式
	 */
	private String roleSearch = null;

	/**
	 * 从LDAP获取的用户密码
	 */
	private String newUserPassword = null;
	
	/**
	 * 初始化方法，默认调用父类的initialize，并初始化注入属性值
	 */
	@Override
	public void initialize(Subject subject, CallbackHandler cbh,
                           Map sharedState, Map options) {
		super.initialize(subject, cbh, sharedState, options);
		
		Object option;
		// Each option overrides its field only when present, trimmed of surrounding spaces; absent
		// options keep the defaults above, such as the JNDI LDAP context factory and an empty
		// roleBase.
		option = options.get("contextFactory");
        if (option != null) contextFactory = option.toString().trim();

        option = options.get("connectionName");
        if (option != null) connectionName = option.toString().trim();

        option = options.get("connectionPassword");
        if (option != null) connectionPassword = option.toString().trim();

        option = options.get("connectionURL");
        if (option != null) connectionURL = option.toString().trim();

        option = options.get("userPattern");
        if (option != null) userPattern = option.toString().trim();

        option = options.get("userPassword");
        if (option != null) userPassword = option.toString().trim();

        option = options.get("roleBase");
        if (option != null) roleBase = option.toString().trim();

        option = options.get("roleName");
        if (option != null) roleName = option.toString().trim();
                
        option = options.get("roleSearch");
        if (option != null) roleSearch = option.toString().trim();
	}
	
	/**
	 * 存放用户最终的roles
	 */
    private transient SimpleGroup userRoles = new SimpleGroup();
        
	/**
	 * 获取用户名对应的密码，用于用户密码登录认证验证
	 */
	@Override
	protected String getUsersPassword() throws LoginException {
		// authenticate(false) stores the found password in newUserPassword; directory errors are
		// logged inside it, so the value returned then is whatever the field last held, or null if
		// no lookup ever set it.
		authenticate(false);
		return newUserPassword;
	}
	
	/**
	 * 获取用户对应的角色，jaas登录认证后，创建Subject的时候，会获取到用户的角色
	 * 并将对应的Role置于Subject中，然后根据该subject的roles进行容器授权
	 */
	@Override
	protected Group getRoles() throws LoginException {
		// Roles are added to userRoles, which lives as long as this module instance, so repeated
		// calls add to the same group.
		authenticate(true);
		return userRoles;
	}
	
	/**
	 * 创建DirContext，并解析userName
	 * @param rolesOnly  true：获取用户角色；false:获取用户密码
	 */
	public void authenticate(boolean rolesOnly) {
		DirContext context = null;
		String username = getUsername();
		try {
			// If opening fails, the NamingException goes to the outer catch, where it is logged
			// and not rethrown.
			context = open();
			try {
				authenticate(context, username, rolesOnly);
				if (context != null)
					close(context);
			} catch (CommunicationException e) {
				// 仅当连接已关闭时重新打开连接再认证一次，其他通信异常继续抛出
				if (e.getMessage() != null && e.getMessage().indexOf("closed") < 0) {
					// Rethrown into the enclosing try, so the outer catch logs it instead of
					// letting it leave this method.
					throw e;
				}
				// A CommunicationException whose message is null or contains "closed" gets here;
				// the old context is closed and a fresh one gets exactly one more attempt, whose
				// failures go to the outer catch.
				if (context != null) {
					close(context);
				}
				context = open();
				authenticate(context, username, rolesOnly);
				close(context);
			}
		} catch (NamingException e) {
			error("there are errors with the LDAP connection", e);
			if (context != null) {
				close(context);
			}
		}
	}
	
	/**
	 * 按userPattern中的各个模式依次查找用户，获取用户的角色或密码
	 * 
	 * @param rolesOnly  true：获取用户角色；false:获取用户密码
	 * @throws NamingException
	 */
	public void authenticate(DirContext context, String username,
			boolean rolesOnly) throws NamingException {
		String dn = null;
		String[] patternArr = null;
		MessageFormat[] patternFormatArr;
		
		// Example: "(uid={0},ou=a)(cn={0},ou=b)" yields two patterns tried in order, while a value
		// without '(' is used whole as one pattern.
		patternArr = parseUserPatternString(userPattern);

		// userPattern没有设置时直接返回
		if (patternArr == null) {
			return;
		}

		//格式化userPattern
		patternFormatArr = new MessageFormat[patternArr.length];
		for (int i = 0; i < patternFormatArr.length; i++)
			patternFormatArr[i] = new MessageFormat(patternArr[i]);

		// 遍历所有用户匹配，直到找到用户
		for (curUserPattern = 0; curUserPattern < patternFormatArr.length; curUserPattern++) {
			// 用户名的实际DN
			dn = patternFormatArr[curUserPattern].format(new String[] { escapeFilterValue(username) });

			// The username is escaped before substitution, so "a,b" becomes "a\2cb" and the comma
			// split and slash replacement in getUserByPattern never act on the username's own
			// characters. An InvalidNameException only moves on to the next pattern after logging;
			// other NamingExceptions leave this method.
			try {
				// Roles are gathered for every pattern without stopping, so a user matched by
				// several patterns receives the union of their roles.
				if (rolesOnly) {
					// 获取用户的角色
					List roles = getUserRoles(context, username, dn);
					for (int i = 0; i < roles.size(); i++) {
						String role = (String) roles.get(i);
						if (role != null) {
							try {
								// Failures from addMember are ignored so that the remaining roles
								// are still added.
								userRoles.addMember(new SimplePrincipal(role));
							} catch (Exception e) {
							}
						}
					}
				} else {
					// 获取用户密码
					newUserPassword = getUserByPattern(context, username, dn);
					// 找到密码后结束查找
					if (newUserPassword != null) {
						// Leaves curUserPattern on the matching pattern; a null result moves on to
						// the next pattern, and if none match the field ends null.
						break;
					}
				}
			} catch (InvalidNameException e) {
				// 该usepattern非法
				error("there are errors with the LDAP connection", e);
			}
		}
	}

	/**
	 * 目录内搜索用户(userPattern)对应的密码(userPassword)
	 * 
	 * @param context
	 * @param username
	 * @param dn
	 * @return 用户密码，未找到或匹配多个条目时返回null
	 */
	protected String getUserByPattern(DirContext context, String username, String dn) throws NamingException {

		String userPwd = null;

		// 验证参数
		if (dn == null || username == null) {
			return null;
		}

		// 将/替换为,
		if (dn.indexOf('/', 0) > 0) {
			// Every slash becomes a comma when one appears after the first character, so segments
			// written with '/' split like comma-separated ones.
			dn = dn.replace('/', ',');
		}

		// 返回userPattern的长度
		int len = dn.length();

		// 获取uid的位置
		int pos = dn.indexOf(',', 0);

		// Example: "uid=bob,ou=users,ou=system" gives pos 7, so "uid=bob" becomes the search
		// filter and "ou=users,ou=system" the base; a DN with no comma, or one starting with a
		// comma, yields null.
		if (pos > 0) {
			// 截取userPattern的Base
			String dnBase = dn.substring(pos + 1, len);

			// 截取userPattern用户的uid
			String uid = null;
			uid = dn.substring(0, pos);

			SearchControls searchControls = new SearchControls();

			if (this.userSubtree) {
				searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			} else {
				searchControls.setSearchScope(SearchControls.ONELEVEL_SCOPE);
			}

			// 在userPattern.substring(pos + 1, len)下，满足userPattern.substring(0, pos)条件的所有匹配项
			NamingEnumeration answer = null;

			try {
				answer = context.search(dnBase, uid, searchControls);
			} catch (NamingException e) {
				error("error at context.search", e);
				// Logged here and passed on to authenticate, which handles it by exception type.
				throw e;
			}

			Attributes atts = null;
			if (answer == null || !answer.hasMore()) {
				return null;
			}
			SearchResult sr = (SearchResult) answer.next();

			// 假如userPattern匹配的条目大于1，则返回null
			if (answer.hasMore()) {
				// A second match makes the user ambiguous, so this pattern counts as a miss and
				// the next one is tried.
				return null;
			}

			atts = sr.getAttributes();

			if (atts == null) {
				return null;
			}

			// Without a configured password attribute name the result stays null, and
			// validatePassword in the base class then returns false.
			if (this.userPassword != null) {
				userPwd = getAttributeValue(userPassword, atts);
			}
		} 

		return userPwd;
	}

	/**
	 * 根据用户名和用户DN，获取用户所属所有角色
	 */
	protected List getUserRoles(DirContext context, String username, String dn)
			throws NamingException {

		// 验证参数
		if (dn == null || username == null) {
			return null;
		}

		ArrayList list = new ArrayList();
		Attributes atts = null;

		// 格式化userRoles
		MessageFormat roleSearchFormat = null;
		if (roleSearch != null) {
			roleSearchFormat = new MessageFormat(roleSearch);
		}

		// Role lookup runs only when both roleSearch and roleName are configured; the empty list
		// adds no roles.
		if (roleSearchFormat == null || roleName == null) {
			return list;
		}

		// {0} receives the full user DN as built and {1} the escaped username; e.g. "(member={0})"
		// with DN "uid=bob,ou=users" gives "(member=uid=bob,ou=users)".
		String roleFilter = roleSearchFormat.format(new String[] { dn, escapeFilterValue(username) });
		SearchControls ctls = new SearchControls();

		if (roleSubtree) {
			ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);
		} else {
			ctls.setSearchScope(SearchControls.ONELEVEL_SCOPE);
		}

		// 获取用户所有角色&组
		NamingEnumeration answer = context.search(roleBase, roleFilter, ctls);

		if (answer == null) {
			return list;
		}

		// The roleName values of each result are appended in order; entries without attributes are
		// skipped.
		while (answer.hasMore()) {
			SearchResult sr = (SearchResult) answer.next();

			atts = sr.getAttributes();
			if (atts == null) {
				continue;
			}

			list = addAttributeValues(roleName, atts, list);
		}

		return list;
	}

	/**
	 * 按RFC 4515对搜索过滤器中的值进行转义
	 */
	private static String escapeFilterValue(String value) {
		// Backslash, asterisk, both parentheses, NUL, comma and slash each become a backslash plus
		// two hex digits, other characters pass unchanged; e.g. "a(b)" becomes "a\28b\29".
		if (value == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '\\': sb.append("\\5c"); break;
			case '*': sb.append("\\2a"); break;
			case '(': sb.append("\\28"); break;
			case ')': sb.append("\\29"); break;
			case '\0': sb.append("\\00"); break;
			case ',': sb.append("\\2c"); break;
			case '/': sb.append("\\2f"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 根据属性名name查找属性值，取第一个值，并返回。
	 */
	private String getAttributeValue(String attrId, Attributes attrs)
			throws NamingException {

		if (attrId == null || attrs == null) {
			return null;
		}

		String value = null;
		Attribute attr = attrs.get(attrId);

		if (attr == null) {
			return null;
		}

		// 返回第一个属性
		Object firstValue = attr.get();

		if (firstValue == null) {
			return null;
		}

		// Binary values are turned into text with the platform default charset.
		if (firstValue instanceof byte[]) {
			value = new String((byte[]) firstValue);
		} else {
			value = firstValue.toString();
		}

		return value;
	}

	/**
	 * 根据属性名name获取属性值(一个或多个)，并存放在list中，然后返回list
	 */
	private ArrayList addAttributeValues(String attrId, Attributes attrs,
			ArrayList values) throws NamingException {

		if (attrId == null || attrs == null)
			return values;

		if (values == null) {
			values = new ArrayList();
		}

		Attribute attr = attrs.get(attrId);
		if (attr == null) {
			return values;
		}

		// 遍历所有属性
		for (NamingEnumeration ne = attr.getAll(); ne.hasMore();) {
			// Every value of the attribute must be a String for this cast.
			String value = (String) ne.next();
			values.add(value);
		}

		return values;
	}

	/**
	 * 关闭context
	 * 
	 * @param context
	 */
	protected void close(DirContext context) {
		if (context == null) {
			return;
		}

		try {
			context.close();
		} catch (NamingException e) {
			// Close failures are only logged, so cleanup does not replace the outcome of a lookup.
			error("error at close");
		}
	}

	/**
	 * 返回LDAP的Connection(含用户名和密码信息)
	 * 
	 * @return
	 */
	protected DirContext open() throws NamingException {
		DirContext context = null;
		
		try {
			// 获取LDAP连接
			context = new InitialDirContext(getDirectoryContextEnvironment());
		} catch (NamingException e) {
			// Makes getDirectoryContextEnvironment leave out PROVIDER_URL, so the retry uses the
			// factory's default location; a second failure propagates to the caller.
			connectionAttempt = 1;

			// 第一次连接失败时，不带LDAP URL再连接一次
			context = new InitialDirContext(getDirectoryContextEnvironment());
		} finally {
			// Runs on success and failure alike, so every open starts again with the URL.
			connectionAttempt = 0;
		}

		// 返回LDAP Connection
		return context;

	}

	/**
	 * LDAP connection url
	 */
	protected Hashtable getDirectoryContextEnvironment() {
		Hashtable env = new Hashtable();
		
		// 解密连接密码
		String password = "";
		// A non-empty configured password is decrypted each time an environment is built; a
		// missing or empty one gives an empty string.
		if(this.connectionPassword == null || this.connectionPassword.equals("")){
			password = "";
		}else{
			Decryption desDecryption = new Decryption();
			password = desDecryption.decryptStr(this.connectionPassword);
		}
		
		// 初始上下文工厂
		env.put(Context.INITIAL_CONTEXT_FACTORY, contextFactory);

		// LDAP服务地址，仅在第一次连接尝试时设置
		if (connectionURL != null && connectionAttempt == 0) {
			env.put(Context.PROVIDER_URL, connectionURL);
		}

		// connectionName和connectionPassword用于LDAP连接的权限验证
		if (connectionName != null && !connectionName.equals("")) {
			// Bind credentials are set only together with a non-empty connection name; otherwise
			// neither principal nor credentials enter the environment.
			env.put(Context.SECURITY_PRINCIPAL, connectionName);
			if (password != null) {
				env.put(Context.SECURITY_CREDENTIALS, password);
			}
		}

		return env;
	}


	/**
	 * 将userPattern按'('和')'分割成不同的模式；没有'('时返回只含userPattern本身的数组。
	 * 紧跟'|'的'('以及被'\'转义的括号不作为分隔符。
	 * 
	 * @return 模式数组，userPattern为null时返回null
	 */
	protected String[] parseUserPatternString(String userPattern) {
		if (userPattern != null) {
			ArrayList patternList = new ArrayList();

			// Example: "(|(uid={0},ou=a)(cn={0},ou=b))" skips the opening "(|", yields
			// "uid={0},ou=a" and "cn={0},ou=b", and stops when no '(' follows the last ')'.
			int start = userPattern.indexOf('(');
			if (start == -1) {
				// There is not '(' in userPattern
				String[] patterns = new String[1];
				patterns[0] = userPattern;
				return patterns;
			} else {
				String pattern;
				int openIndex;
				int closeIndex;

				openIndex = start;

				while (openIndex > -1) {
					// 跳过"(|"和被转义的"("
					while (userPattern.charAt(openIndex + 1) == '|'
							|| (openIndex != 0 && userPattern.charAt(openIndex - 1) == '\\')) {
						openIndex = userPattern.indexOf("(", openIndex + 1);
					}
					
					// 寻找未被转义的")"
					closeIndex = userPattern.indexOf(")", openIndex + 1);
					// A ')' preceded by a backslash belongs to the pattern, so the search moves on
					// to the next one.
					while (userPattern.charAt(closeIndex - 1) == '\\') {
						closeIndex = userPattern.indexOf(")", closeIndex + 1);
					}
					pattern = userPattern.substring(openIndex + 1, closeIndex);
					patternList.add(pattern);
					openIndex = userPattern.indexOf("(", closeIndex + 1);
				}
				return (String[]) patternList.toArray(new String[0]);
			}
		}
		// null tells authenticate that no user pattern is configured, and it returns without
		// searching.
		return null;
	}

}
