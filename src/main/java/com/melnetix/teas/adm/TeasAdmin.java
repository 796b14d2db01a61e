/*
 * A command-line and interactive administration client that looks up a server's remote admin
 * object and forwards commands to it. checkAdm resolves the server named in teasName and stores
 * the remote AdmInterface, plus the reachable and isNotEJB flags, in static fields that each
 * command method tests before calling it. main parses options into flags, resolves the server
 * given by -n (or "teas" by default), then runs the requested actions in a fixed order, or enters
 * menu when no action option was given. Command methods print failures on standard error and set
 * isError, which main turns into exit status 2 in non-interactive mode.
 */
package com.melnetix.teas.adm;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;

/**
 * The Teas administration client.
 */
public class TeasAdmin
{
    /**
     * The trailing space lets the name follow directly, as in "MelneTix server teas unreachable".
     */
    static String SERVERNAME = "MelneTix server ";

    /**
     * Server name used to form the lookup name with the "_Adm" suffix; it also appears in messages
     * and in the menu prompt.
     */
    static String teasName = null;
    /**
     * Remote admin object from the last lookup; command methods call it only after checking that
     * reachable is true.
     */
    static AdmInterface admI = null;
    /**
     * Set true only when both the lookup and the ping succeed; stopserver sets it back to false.
     */
    static boolean reachable = false;
    /**
     * Holds the value returned by ping; when true, the bean and entity commands refuse to run.
     */
    static boolean isNotEJB = false;
    /**
     * Set by any failed command and never cleared; main reads it for the exit status only when no
     * menu ran.
     */
    static boolean isError = false;

    /**
     * Builds a naming context, looks up teasName + "_Adm" and pings the result. Without the
     * david.CosNaming.default_host property, the default InitialContext configuration is used;
     * otherwise a CosNaming context with an iiop provider URL is built.
     */
    private static void checkAdm()
    {
        String service_name = teasName + "_Adm";

        try
        {
            Context ctx;
            String orbhost = System.getProperty("david.CosNaming.default_host");
            if (orbhost == null)
               ctx = new InitialContext();
            else
            {
                Properties props = new Properties();
                props.put(Context.INITIAL_CONTEXT_FACTORY,
                    "com.sun.jndi.cosnaming.CNCtxFactory");
                String orbport = System.getProperty("david.CosNaming.default_port");
                if (orbport == null || orbport.length() == 0) orbport = "14727";
                props.put(Context.PROVIDER_URL, "iiop://" + orbhost + ":" + orbport);
                ctx = new InitialContext(props);
            }
            // If the bound object is not an AdmInterface, the cast fails and is handled by the
            // generic catch like any lookup failure.
            admI = (AdmInterface) ctx.lookup(service_name);
            // The ping runs before reachable is set, so a bound server that does not answer is
            // treated as unreachable.
            isNotEJB = admI.ping();
            reachable = true;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure leaves reachable false, and every command tests it before calling admI.
            // isNotEJB is cleared so that the failure is reported as unreachable.
            reachable = false;
            isNotEJB = false;
        }
    }

    /**
     * Asks the server to add beans from the given file name; a RemoteException is printed and sets
     * isError, and nothing is returned to the caller.
     */
    private static void addBeans(String ctnrName)
    {
        // isNotEJB is tested before reachable. A failed lookup clears it, so an unreachable
        // server is reported as unreachable.
        if (isNotEJB) {
            System.err.println("no beans on TMServer");
            isError = true;
            return;
        }
        if (!reachable) {
             System.err.println(SERVERNAME + teasName + " unreachable");
            isError = true;
             return;
        }
        try {
             admI.addBeans(ctnrName);
         } catch (RemoteException e) {
                System.err.println("admI.addBeans: " + e);
            isError = true;
         }
     }

    /**
     * Asks the server to remove beans for the given container file name, using the same checks in
     * the same order as addBeans.
     */
    private static void removeBeans(String ctnrName)
    {
        if (isNotEJB) {
            System.err.println("no beans on TMServer");
            isError = true;
            return;
        }
        if (!reachable) {
             System.err.println(SERVERNAME + teasName + " unreachable");
            isError = true;
             return;
        }
        try {
             admI.removeBeans(ctnrName);
         } catch (RemoteException e) {
                System.err.println("admI.removeBeans: " + e);
            isError = true;
         }
     }

    /**
     * Prints each bean name returned by the server on its own line, or a "No bean" message when
     * the array is empty.
     */
    private static void listbeans()
    {
        if (isNotEJB) {
            System.err.println("no beans on TMServer");
            isError = true;
            return;
        }
        if (!reachable) {
             System.err.println(SERVERNAME + teasName + " unreachable");
            isError = true;
             return;
        }
        try {
             String[] result = admI.listBeans();
             if (result.length == 0)
             System.out.println("No bean in " + teasName);
             for(int i = 0; i < result.length; i++) {
                    System.out.println(result[i]);
             }
         } catch (RemoteException e) {
                System.err.println("admI.listBeans() : " + e);
            isError = true;
         }
     }

    /**
     * Unlike the bean commands, it does not test isNotEJB, so it also runs when ping reported no
     * beans.
     */
    private static void listnames()
    {
        if (!reachable) {
             System.err.println(SERVERNAME + teasName + " unreachable");
            isError = true;
             return;
        }
        // The empty Vector is replaced by the remote result; on a RemoteException the method
        // returns before printing anything.
        Vector result = new Vector();
        try {
             result = admI.listContext();
         } catch (RemoteException e) {
                System.err.println("admI.listBeans() : " + e);
            isError = true;
                return;
         }
        if (result.size() == 0) {
            System.out.println("No name in JNDI context.");
        }
        for (int i = 0; i < result.size(); i++) {
            System.out.println(result.elementAt(i));
        }
    }

    /**
     * Prints each server property as key=value in the Hashtable's enumeration order, which is
     * unspecified.
     */
    private static void listproperties()
    {
        if (!reachable) {
        System.err.println(SERVERNAME + teasName + " unreachable");
            isError = true;
             return;
        }
        Properties env = new Properties();
        try {
             env = admI.listEnv();
         } catch (RemoteException e) {
                System.err.println("admI.listBeans() : " + e);
            isError = true;
                return;
         }
        for ( Enumeration e = env.keys() ; e.hasMoreElements() ;) {
            Object key = e.nextElement();
            Object value = env.get(key);
            System.out.println(key.toString() + "=" + value.toString());
        }
    }

    /**
     * With passivate false, it asks the server to synchronize all entities; with true, it asks it
     * to passivate them. The sync and passivate commands and options map to these two values.
     */
    private static void sync(boolean passivate)
    {
        if (isNotEJB) {
            System.err.println("no beans on TMServer");
            isError = true;
            return;
        }
        if (!reachable) {
             System.err.println(SERVERNAME + teasName + " unreachable");
            isError = true;
             return;
        }
        try {
             admI.syncAllEntities(passivate);
         } catch (RemoteException e) {
                System.err.println("admI.syncAllEntities : " + e);
            isError = true;
         }
     }

    /**
     * Needs only reachable; it does not check isNotEJB.
     */
    private static void runGC()
    {
        if (!reachable) {
             System.err.println(SERVERNAME + teasName + " unreachable");
            isError = true;
             return;
        }
        try {
             admI.runGC();
        } catch (RemoteException e) {
                System.err.println("admI.runGC : " + e);
            isError = true;
        }
    }

    private static void setTTimeout(String timeout)
    {
        if (!reachable) {
             System.err.println(SERVERNAME + teasName + " unreachable");
            isError = true;
             return;
        }
        // The text is parsed inside the try. A non-numeric value is reported and sets isError.
        try {
             // For example, "30" is sent as 30, while "30s" throws NumberFormatException and is
             // reported by the second catch.
             Integer value = new Integer(timeout);
             admI.setTransactionTimeout(value);
          } catch (RemoteException e) {
                System.err.println("admI.setTransactionTimeout : " + e);
            isError = true;
          } catch (NumberFormatException e) {
                System.err.println("bad transaction timeout: " + timeout);
            isError = true;
          }
    }

    /**
     * Prints a level, a tab and the name for each topic, with one remote call per topic to fetch
     * its level. A RemoteException part way through stops the loop, after the earlier lines have
     * already been printed.
     */
    private static void listTopics()
    {
        if (!reachable) {
             System.err.println(SERVERNAME + teasName + " unreachable");
            isError = true;
             return;
        }
        try {
             String[] topics = admI.getTopics();
             if (topics.length == 0)
             System.out.println("No topics in " + teasName);
             for(int i = 0; i < topics.length; i++) {
                        String level = admI.getTopicLevel(topics[i]);
                        System.out.println(level + "\t" + topics[i]);
             }
         } catch (RemoteException e) {
                System.err.println("admI.getTopics : " + e);
            isError = true;
          }
     }

    /**
     * The level text is passed through unchecked: the menu trims the user's input, and the -debug
     * option always passes DEBUG.
     */
    private static void setTopic(String topicName, String level)
    {
        if (!reachable) {
             System.err.println(SERVERNAME + teasName + " unreachable");
            isError = true;
             return;
        }
        try {
                admI.setTopicLevel(topicName, level);
          } catch (RemoteException e) {
                System.err.println("admI.setTopics : " + e);
            isError = true;
          }
     }

    /**
     * A RemoteException from killServer is discarded, so the stopped message prints either way.
     * Clearing reachable makes later commands report the server as unreachable until the name
     * command looks it up again.
     */
    private static void stopserver()
    {
        if (!reachable) {
             System.err.println(SERVERNAME + teasName + " unreachable");
            isError = true;
             return;
        }
        try {
             admI.killServer();
          } catch (RemoteException e) {}
        System.out.println(SERVERNAME + teasName + " stopped");
        reachable = false;
    }

    /**
     * prints the list of commands.
     */
    private static void help()
    {
        System.out.println("addbeans    adds beans in a new MelneTix container");
        System.out.println("env         MelneTix properties used by the server");
        System.out.println("gc          run the garbage collector");
        System.out.println("help        help");
        System.out.println("jndinames   lists registered JNDI names");
        System.out.println("listbeans   lists beans");
        System.out.println("name        to identify a current MelneTix server");
        System.out.println("quit        quit TeasAdmin");
        System.out.println("removebeans remove beans in a new MelneTix container");
        System.out.println("stop        stop current MelneTix");
        System.out.println("sync        synchronize all entities");
        System.out.println("passivate   passivate all entities");
        System.out.println("trace       get/set monolog topics");
        System.out.println("ttimeout    set default transaction timeout");
    }

    /**
     * prints the usage.
     */
    static void usage()
    {
        System.out.println("usage : TeasAdmin <options>");
        System.out.println("if no option(except -n), mode is interactive.");
        System.out.println("list of available options:");
        System.out.println("    -n TeasName : to identify an MelneTix Server");
        System.out.println("    -s : stops the EJB server.");
        System.out.println("    -l : lists beans currently in the MelneTix Server.");
        System.out.println("    -j : lists registered JNDI names.");
        System.out.println("    -e : lists MelneTix properties currently used by the MelneTix Server.");
        System.out.println("    -a fileName : dynamically adds beans from fileName in a new container");
        System.out.println("    -r fileName : dynamically remove beans from container fileName");
        System.out.println("    -sync: synchronize all entities");
        System.out.println("    -passivate: passivate all entities");
        System.out.println("    -gc: run the garbage collector");
        System.out.println("    -tt timeout: set default transaction timeout");
        System.out.println("    -t list monolog topics");
        System.out.println("    -debug topic : set DEBUG for a monolog topic");
        System.out.println("    -h : help message.");
        System.out.println("    -? : help message.");
    }

    /**
     * The TeasAdmin interpreter.
     *
     * @exception   java.io.IOException if an error occurs. Exceptions from
     *              the TeasServer are not forwarded.
     */
    public static void menu() throws IOException
    {
        // This message appears when the lookup made by main failed.
        if (!reachable) {
            System.out.println("You must first choose a teas server. (command `name`)");
            System.out.println("Type `help` to get the list of available commands");
        }
        // To get the user input.
        BufferedReader bin = new BufferedReader(new InputStreamReader(System.in));

        while (true) {
            // The prompt.
            System.out.print("TeasAdmin (" + teasName + ") > ");
            String command = bin.readLine();
            // The end of the input ends the menu, as quit does.
            if (command == null) {
                return;
            }
            // This skip is needed because every command word starts with the empty string, so an
            // empty line would otherwise match addbeans.
            if (command.length() == 0) {
                continue;
            }

            // Each command word is tested with startsWith against the typed text, in this order,
            // so the first prefix match wins. For example, "s" selects stop rather than sync,
            // while "sy" selects sync; text longer than the word, such as "addbeansx", matches
            // nothing.
            if ("addbeans".startsWith(command)) {
                String ctnrName = null;
                System.out.print("file name ? > ");
                // A missing or empty file name skips the command without a message.
                if ((ctnrName = bin.readLine()) != null && ctnrName.length() != 0) {
                    addBeans(ctnrName);
                }
                continue;
            }
            if ("env".startsWith(command)) {
                listproperties();
                continue;
            }
            if ("gc".startsWith(command)) {
                runGC();
                continue;
            }
            if ("help".startsWith(command) || command.equals("?")) {
                help();
                continue;
            }
            if ("jndinames".startsWith(command)) {
                listnames();
                continue;
            }
            if ("listbeans".startsWith(command)) {
                listbeans();
                continue;
            }
            // Entering a name runs checkAdm again, which replaces admI and both flags; if the
            // lookup fails, reachable stays false.
            if ("name".startsWith(command)) {
                System.out.print("Enter the " + SERVERNAME +
                                 "'s name (teas.name property) : ");
                String line = bin.readLine();
                // End of input at the name prompt leaves the menu.
                if (line == null) {
                    return;
                }
                teasName = new String(line);
                checkAdm();
                continue;
            }
            // break leaves the loop and returns from menu to main.
            if ("quit".startsWith(command)) {
                break;
            }
            if ("removebeans".startsWith(command)) {
                String ctnrName = null;
                System.out.print("file name ? > ");
                if ((ctnrName = bin.readLine()) != null && ctnrName.length() != 0) {
                    removeBeans(ctnrName);
                }
                continue;
            }
            if ("trace".startsWith(command)) {
                // Lists the topics and sets one level per pass, until the topic name is empty
                // after trimming or input ends. End of input at the level prompt leaves only this
                // inner loop.
                while (true) {
                    listTopics();
                    System.out.print("topic name ? > ");
                    String topicName = bin.readLine();
                    if (topicName == null || (topicName = topicName.trim()).length() == 0) {
                        break;
                    }
                    System.out.print("topic level ? (DEBUG | WARN | INFO | ERROR | UNSET) > ");
                    String level = bin.readLine();
                    if (level == null) {
                        break;
                    }
                    setTopic(topicName, level.trim());
                }
                continue;
            }
            if ("stop".startsWith(command)) {
                stopserver();
                continue;
            }
            if ("sync".startsWith(command)) {
                sync(false);
                continue;
            }
            if ("passivate".startsWith(command)) {
                sync(true);
                continue;
            }
            if ("ttimeout".startsWith(command)) {
                String txTimeout = null;
                System.out.print("transaction timeout in seconds ? > ");
                if ((txTimeout = bin.readLine()) != null && txTimeout.length() != 0) {
                    setTTimeout(txTimeout);
                }
               continue;
            }
            // Any text that is a prefix of no command word, such as "x", ends up here.
            System.out.println("Unknown command. Type help to get for the list of commands.");
        }
    }

    /**
     * Returns args[i] as the value of an option. When the value is missing, it prints usage and
     * exits with status 2; for example, args {"-a"} gives i = 1, which is not less than length 1.
     */
    private static String optionValue(String[] args, int i)
    {
        if (i >= args.length) {
            usage();
            System.exit(2);
        }
        return args[i];
    }

    public static void main(String args[]) throws IOException
    {
        String ctnrName = null;
        String timeoutValue = null;
        String topicName = null;
        boolean optAdd = false;
        boolean optBeans = false;
        boolean optJNDI = false;
        boolean optEnv = false;
        boolean optGC = false;
        boolean optTopics = false;
        boolean optNewTopic = false;
        boolean optKill = false;
        boolean optRemove = false;
        boolean optSync = false;
        boolean optPassivate = false;
        boolean optTTimeout = false;
        boolean optName = false;
        // Every action option clears this flag, while -n does not, so "-n name" alone opens the
        // interactive menu for that server.
        boolean optMenu = true;

        /* The loop evaluates each options. */
        for (int i = 0; i < args.length; i++) {
            // Options that take a value advance i with ++i, so the loop does not parse the value
            // as an option.
            if (args[i].equals("-a")) {
                /* add beans from a specific ctnr*/
                ctnrName = optionValue(args, ++i);
                optAdd = true;
                optMenu = false;
            } else if (args[i].equals("-e")) {
                /* list properties */
                optEnv = true;
                optMenu = false;
            } else if (args[i].equals("-h") || args[i].equals("-?")) {
                /* shows the usage. */
                // Exits with status 0 as soon as it is seen. Options after it are not parsed, and
                // actions from earlier options are not run.
                usage();
                System.exit(0);
            } else if (args[i].equals("-gc")) {
                /* run GC */
                optGC = true;
                optMenu = false;
            } else if (args[i].equals("-j")) {
                /* list Java Name */
                optJNDI = true;
                optMenu = false;
            } else if (args[i].equals("-l")) {
                /* list beans */
                optBeans = true;
                optMenu = false;
            } else if (args[i].equals("-n")) {
                /* the name */
                teasName = optionValue(args, ++i);
                optName = true;
                // checkAdm runs for each -n as it is parsed, so when -n is repeated, the last name
                // and its lookup win.
                checkAdm();
            } else if (args[i].equals("-r")) {
                /* remove beans from a specific container */
                ctnrName = optionValue(args, ++i);
                optRemove = true;
                optMenu = false;
            } else if (args[i].equals("-s")) {
                /* kill MelneTix */
                optKill = true;
                optMenu = false;
            } else if (args[i].equals("-sync")) {
                /* synchronize all entities */
                optSync = true;
                optMenu = false;
            } else if (args[i].equals("-passivate")) {
                /* passivate all entities */
                optPassivate = true;
                optMenu = false;
            } else if (args[i].equals("-debug")) {
                /* set DEBUG on topic */
                topicName = optionValue(args, ++i);
                optNewTopic = true;
                optMenu = false;
            } else if (args[i].equals("-t")) {
                /* list topics */
                optTopics = true;
                optMenu = false;
            } else if (args[i].equals("-tt")) {
                /* set transaction timeout */
                timeoutValue = optionValue(args, ++i);
                optTTimeout = true;
                optMenu = false;
            } else {
                // An unknown option exits with status 2 before any action runs, even if valid
                // options came before it.
                System.out.println("Bad option: " + args[i]);
                usage();
                System.exit(2);
            }
        }

        // Without -n, the server named "teas" is looked up.
        if (optName == false) {
            teasName = "teas";
            checkAdm();
        }
        // add beans from the given container, if needed
        if (optAdd) {
            // Actions run in this fixed order whatever their order on the command line. For
            // example, "-s -l" lists beans before stopping, and -s runs before -tt, -sync,
            // -passivate and -gc, which then report the server as unreachable.
            addBeans(ctnrName);
        }
        // remove beans from the given container, if needed
        if (optRemove) {
            removeBeans(ctnrName);
        }
        // list beans, if needed
        if (optBeans) {
            listbeans();
        }
        // list Java Names, if needed
        if (optJNDI) {
            listnames();
        }
        // list properties, if needed
        if (optEnv) {
            listproperties();
        }
        // if needed list topics
        if (optTopics) {
            listTopics();
        }
        // if needed set topic level
        if (optNewTopic) {
            setTopic(topicName, "DEBUG");
        }
        // Kill MelneTix, if needed
        if (optKill) {
            stopserver();
        }
        // set default transactionTimeout, if needed
        if (optTTimeout) {
            setTTimeout(timeoutValue);
        }
        // perform sync, if needed
        if (optSync)
            sync(false);
        // perform passivate, if needed
        if (optPassivate)
            sync(true);
        // run GC, if needed
        if (optGC)
            runGC();
        // interactive mode
        if (optMenu) {
            menu();
        }
        // After the interactive menu, isError does not affect the exit; in non-interactive mode,
        // any failed command gives exit status 2.
        if (optMenu == false) {
            if (isError)
                System.exit(2);
        }
    }

}
