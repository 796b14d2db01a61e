/*
 * Keeps JAAS login configuration in a synchronized map from application name to an array of
 * login-module entries, loaded from security.xml under the server root's conf/security directory.
 * The constructor and refresh both call loadXMLConfig, which clears the map and rebuilds it from
 * the security-domain elements; load errors are logged, not thrown. addAppConfig and
 * removeAppConfig change the map only in memory, and save writes the whole map back to the same
 * file through configToXMLString.
 */
package com.melnetix.security.auth.login;

import com.pelbevia.logging.LogChannel;
import com.pelbevia.logging.Logger;
import org.apache.commons.configuration.HierarchicalXMLConfiguration;
import com.melnetix.security.util.XMLUsersRolesConfig;
import com.melnetix.tongServer.bootstrap.MelneTixConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;

public class XMLLoginConfig extends Configuration {
  private static final String DEFAULT_APP_CONFIG_NAME = "other";
  private static final String SECURITY_XML_DIR = "/conf/security";
  private static final String SECURITY_XML_FILE = "security.xml";

  /**
   * Values are AppConfigurationEntry arrays; the wrapper makes each single get, put or remove call
   * synchronized.
   */
  protected Map appConfigs = Collections.synchronizedMap(new HashMap());

  protected LogChannel channel = Logger.getCentralLogger().getChannel("LoginConfig");

  public XMLLoginConfig() {
    super();
    try {
      loadXMLConfig();
    } catch (Exception e) {
      channel.write(3, "Error loading security configuration file", e);
    }
  }

  public AppConfigurationEntry[] getAppConfigurationEntry(String appName) {
    // An unknown application name gets the entries of the domain named other; with neither present
    // the result is null.
    AppConfigurationEntry[] aces = (AppConfigurationEntry[])appConfigs.get(appName);
    if (aces == null) {
      aces = (AppConfigurationEntry[])appConfigs.get(DEFAULT_APP_CONFIG_NAME);
    }

    if (aces == null) {
      return null;
    }

    // Builds a new array of new entries from each stored name, flag and options, so a caller that
    // replaces array elements does not change the stored configuration.
    AppConfigurationEntry[] clone = new AppConfigurationEntry[aces.length];
    for (int i = 0; i < clone.length; i++) {
      clone[i] = new AppConfigurationEntry(
                                           aces[i].getLoginModuleName(),
                                           aces[i].getControlFlag(),
                                           aces[i].getOptions()
          );
    }

    return clone;
  }

  /**
   * Loading clears the map first, so entries added through addAppConfig are dropped, and a load
   * that throws part way leaves the map empty or partly filled.
   */
  public void refresh() {
    try {
      loadXMLConfig();
    } catch (Exception e) {
      channel.write(3, "Error loading security configuration file", e);
    }
  }

  public void addAppConfig(String appName, AppConfigurationEntry[] aces) {
    appConfigs.put(appName, aces);
  }

  public void removeAppConfig(String appName) {
    appConfigs.remove(appName);
  }

  /**
   * The returned key set is backed by the map, so it reflects later additions and removals.
   */
  public Set getAppNames() {
    return appConfigs.keySet();
  }

  public void save() throws IOException {
    File file = new File(MelneTixConfig.MELNETIX_ROOT + SECURITY_XML_DIR, SECURITY_XML_FILE);
    String xml = configToXMLString();
    // The file is overwritten and encoded in GBK, matching the encoding named in the XML header.
    PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), "GBK"));
    out.print(xml);
    out.close();
  }

  private void loadXMLConfig() throws Exception {
    appConfigs.clear();

    // Load the login configuration XML file
    HierarchicalXMLConfiguration xmlloginconfig = new HierarchicalXMLConfiguration();
    xmlloginconfig.setBasePath(MelneTixConfig.MELNETIX_ROOT + SECURITY_XML_DIR);
    xmlloginconfig.setFileName(SECURITY_XML_FILE);
    xmlloginconfig.load();

    // Start the parsing of the security configuration xml file
    for (int domainIndex = 0;
                 domainIndex <= xmlloginconfig.getMaxIndex("security-domain");
                 domainIndex++) {
      String domainKey = "security-domain(" + domainIndex + ")";
      String appName = xmlloginconfig.getString(domainKey + "[@name]");

      // getMaxIndex gives the highest index of a key, or -1 when there is none. Indices 0 to 2
      // give three entries, and a domain with no login-module elements gets an empty array.
      int maxLoginModules = xmlloginconfig.getMaxIndex(domainKey + ".login-module") + 1;
      AppConfigurationEntry[] lmcEntries = new AppConfigurationEntry[maxLoginModules];

      for (int moduleIndex = 0; moduleIndex < lmcEntries.length; moduleIndex++) {
        String moduleKey = domainKey + ".login-module(" + moduleIndex + ")";
        String loginModuleCode = xmlloginconfig.getString(moduleKey + "[@code]");

        // The flag attribute defaults to required and is lowercased before matching.
        String controlFlag = xmlloginconfig.getString(moduleKey + "[@flag]", "required").toLowerCase();
        AppConfigurationEntry.LoginModuleControlFlag loginModuleFlag = AppConfigurationEntry.
            LoginModuleControlFlag.REQUIRED;

        // The value is matched as a substring of each flag's toString text, in the order required,
        // requisite, sufficient, optional; a value that matches none keeps the REQUIRED default.
        if (AppConfigurationEntry.LoginModuleControlFlag.REQUIRED.toString().indexOf(controlFlag) > 0) {
          loginModuleFlag = AppConfigurationEntry.LoginModuleControlFlag.REQUIRED;
        }
        else if (AppConfigurationEntry.LoginModuleControlFlag.REQUISITE.toString().indexOf(controlFlag) > 0) {
          loginModuleFlag = AppConfigurationEntry.LoginModuleControlFlag.REQUISITE;
        }
        else if (AppConfigurationEntry.LoginModuleControlFlag.SUFFICIENT.toString().indexOf(controlFlag) > 0) {
          loginModuleFlag = AppConfigurationEntry.LoginModuleControlFlag.SUFFICIENT;
        }
        else if (AppConfigurationEntry.LoginModuleControlFlag.OPTIONAL.toString().indexOf(controlFlag) > 0) {
          loginModuleFlag = AppConfigurationEntry.LoginModuleControlFlag.OPTIONAL;
        }

        HashMap options = new HashMap();
        // Each module-option becomes one option, with its name attribute as key and its element
        // text, or an empty string, as value. A repeated name keeps the last value.
        for (int optionIndex = 0; optionIndex <= xmlloginconfig.getMaxIndex(moduleKey + ".module-option");
                     optionIndex++) {
          String optionKey = moduleKey + ".module-option(" + optionIndex + ")";
          options.put(xmlloginconfig.getString(optionKey + "[@name]"),
                        xmlloginconfig.getString(optionKey, ""));
        }

        AppConfigurationEntry entry = new AppConfigurationEntry(loginModuleCode,
            loginModuleFlag, options);
        lmcEntries[moduleIndex] = entry;
      }
      // When two domains share a name, the first one read is kept.
      if (!appConfigs.containsKey(appName)) {
        appConfigs.put(appName, lmcEntries);
      }
    }
  }

  private String configToXMLString() {
    StringBuffer buf = new StringBuffer();
    String controlFlag;
    // Domains are written in the key set's iteration order, which a HashMap does not fix.
    String appNames[] = new String[appConfigs.size()];
    appConfigs.keySet().toArray(appNames);

    buf.append("<?xml version=\"1.0\" encoding=\"GBK\"?>\n");
    buf.append("<security-policy>\n\n");
    for (int i = 0; i < appNames.length; i++) {
      // Domain names, module class names, and option names and values pass through escapeXml
      // before they go into attributes or text.
      buf.append("\t<security-domain name = \"" + XMLUsersRolesConfig.escapeXml(appNames[i]) + "\">\n");

      AppConfigurationEntry[] ace = (AppConfigurationEntry[])appConfigs.get(appNames[i]);

      for (int j = 0; j < ace.length; j++) {
        String lmName = ace[j].getLoginModuleName();
        AppConfigurationEntry.LoginModuleControlFlag flag = ace[j].getControlFlag();
        // Flags are written in lowercase so that loadXMLConfig reads them back as the same flag;
        // an unrecognised flag object is written as required.
        if (flag == AppConfigurationEntry.LoginModuleControlFlag.REQUIRED) {
          controlFlag = "required";
        }
        else if (flag == AppConfigurationEntry.LoginModuleControlFlag.REQUISITE) {
          controlFlag = "requisite";
        }
        else if (flag == AppConfigurationEntry.LoginModuleControlFlag.SUFFICIENT) {
          controlFlag = "sufficient";
        }
        else if (flag == AppConfigurationEntry.LoginModuleControlFlag.OPTIONAL) {
          controlFlag = "optional";
        }
        else {
          controlFlag = "required";
        }

        buf.append("\t\t<login-module code = \"" + XMLUsersRolesConfig.escapeXml(lmName) + "\"\n");
        buf.append("\t\tflag = \"" + controlFlag + "\">\n");

        Map loginModuleOptions = ace[j].getOptions();
        String options[] = new String[loginModuleOptions.size()];
        loginModuleOptions.keySet().toArray(options);

        for (int k = 0; k < options.length; k++) {
          // Option values must be Strings, or this cast throws ClassCastException.
          String optionValue = (String)loginModuleOptions.get(options[k]);
          buf.append("\t\t\t<module-option name = \"" + XMLUsersRolesConfig.escapeXml(options[k]) + "\">");
          buf.append(XMLUsersRolesConfig.escapeXml(optionValue) + "</module-option>\n");
        }
        buf.append("\t\t</login-module>\n");
      }
      buf.append("\t</security-domain>\n\n");
    }
    buf.append("</security-policy>\n");
    return buf.toString();
  }
}
