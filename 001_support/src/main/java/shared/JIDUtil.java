package shared;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.jabber.jabberbeans.util.JID;

public class JIDUtil
{
   /**
    * Global switch that every two-argument overload falls back to. Changing it changes how all
    * JIDs are built and parsed.
    */
   private static boolean        VIRTUALDOMAIN       = true;
   
   private static String         $ADMIN              = "$ADMIN";
   private static String         $QUEUE              = "$QUEUE";
                                                     
   private static String         CLIENTPREFIX        = "cl";
                                                     
   private static char           SLASH               = '/';
   private static char           UNDERSCORE          = '_';
   private static char           DOT                 = '.';
   private static char           POUND               = '#';
   private static char           ATCHAR              = '@';
                                                     
   private static String         CONFERENCESERVER    = null;
                                                     
   /**
    * Group 1 is greedy, so group 3 is the text after the last '#' and group 2 lies between the
    * underscore before it and that '#'. For "ann_S1#bob", group 2 is "S1" and group 3 is "bob".
    */
   private static String         realClientDefn      = "^(.+)_(.+)#(.+)$";
   private static Pattern        realClientPattern   = Pattern.compile(realClientDefn);
     
   static Logger logger = Logger.getLogger(JIDUtil.class);
   // Name of all clients that represent the default client
   private static String         clientDefault;
   private static String         clientDefaultPrefix;
                                                     
   // Displayed when an onscreen identifier needs to represent the administrator
   private static String         ADMINISTRATOR;
                                                     
   private static JID            adminJID;
                                                     
                                                     
      
   /**
    * @return Returns the virtualDomain.
    */
   public static boolean getVirtualDomain()
   {
      return VIRTUALDOMAIN;
   }



   /**
    * Set whether each chat company's clients use a virtual host name 
    * (e.g. cl1@client099.chat.example) or use the server name (e.g. cl1.client099@chat.example)
    * 
    * @param virtualDomain Whether each chat company has a virtual host name.
    */
   public static void setVirtualDomain(boolean virtualDomain)
   {
      VIRTUALDOMAIN = virtualDomain;
   }



   /**
    * @param abstractServer
    * @param companyID
    */
   public static String getImServer(String abstractServer, String companyID)
   {
      return(getImServer(abstractServer, companyID, VIRTUALDOMAIN));
   }
   
   public static String getImServer(String abstractServer, String companyID, boolean virtualDomain)
   {
      String imServer = abstractServer;
      if(virtualDomain)
      {
         // With virtual domains, "chat.example" and "client099" give "client099.chat.example".
         imServer = companyID + DOT + imServer;
      }
      return(imServer);
   }



   /**
    * @param abstractUsername
    * @param companyID
    */
   public static String getImUsername(String abstractUsername, String companyID)
   {
      return(getImUsername(abstractUsername, companyID, VIRTUALDOMAIN));
   }
   
   public static String getImUsername(String abstractUsername, String companyID, boolean virtualDomain)
   {
      String imUsername = abstractUsername;
      if(!virtualDomain)
      {
         // Without virtual domains, "cl1" and "client099" give "cl1.client099".
         imUsername = imUsername + DOT + companyID;
      }
      return(imUsername);
   }



   public static String getConferenceServer()
   {
      return CONFERENCESERVER;
   }



   public static void setConferenceServer(String string)
   {
      CONFERENCESERVER = string;
   }



   public static String getUserID(JID jid)
   {
      return(getUserID(jid, VIRTUALDOMAIN));
   }
   
   /**
    * Extract the username part of a JID. Everything before the server separator.
    * 
    * @param jid
    * @return
    */
   public static String getUserID(JID jid, boolean virtualDomain)
   {
      // Without virtual domains, a user id with no '.' gives null, so callers that use the result
      // directly must not pass such a JID.
      String userID = jid.getUsername();
      if(!virtualDomain)
      {
         // if non-virtual domains then prune off the company suffix
         int companyPos = userID.lastIndexOf(DOT);
         if(companyPos == -1)
         {
            return(null);
         }
         else
         {
            // Cuts at the last '.', so "cl1.client099" gives "cl1".
            userID = userID.substring(0, companyPos);
         }
      }
      return(userID);
   }



   public static String getCompanyID(JID jid)
   {
      return(getCompanyID(jid, VIRTUALDOMAIN));
   }
   
   /**
    * @param jid
    * @return Company ID
    */
   public static String getCompanyID(JID jid, boolean virtualDomain)
   {
      String companyID = null;
      if(virtualDomain)
      {
         companyID = jid.getServer();
         // if the domain includes a hostname prefix then remove the hostname
         int hostPos = companyID.indexOf(DOT);
         if(hostPos != -1)
         {
            companyID = companyID.substring(0, hostPos);
         }
      }
      else
      {
         // if non-virtual domains then suffix of user id is company id
         companyID = jid.getUsername();
         // Takes the text after the last '.', so "cl1.client099" gives "client099". With no '.',
         // the whole username is returned.
         int compPos = companyID.lastIndexOf(DOT);
         if(compPos != -1)
         {
            companyID = companyID.substring(compPos + 1);
         }
      }
      return(companyID);
   }



   /**
    * Remove the resource part of a JID leaving the username@im.server portion of the JID.
    * 
    * @param jid
    * @return
    */
   public static String removeResource(JID jid)
   {
      // The whole JID is lowercased before the resource is cut at the first '/', so comparisons of
      // stripped JIDs ignore case.
      String stripped = jid.toString().toLowerCase();
      if(jid.getResource() != null)
      {
         stripped = stripped.substring(0, stripped.indexOf(SLASH));
      }
      return(stripped);
   }



   /**
    * Build a JID from a string with the resource removed.
    * 
    * @param jid
    * @return
    */
   public static JID strippedJID(JID jid)
   {
      return(JID.fromString(removeResource(jid)));
   }



   /**
    * Return whether a JID refers to a client.
    * 
    * Assumes virtual host names.
    * 
    * @param jid
    * @return
    */
   public static boolean isClient(JID jid)
   {
      String userID = getUserID(jid);
      return(userID.startsWith(CLIENTPREFIX));
   }



   /**
    * Return whether a JID refers to a conference.
    * 
    * @param jid
    * @return
    */
   public static boolean isConference(JID jid)
   {
      String server = jid.getServer();
      // setConferenceServer must be called first, because endsWith(null) throws
      // NullPointerException.
      return(server.endsWith(CONFERENCESERVER));
   }



   /**
    * @return Returns the $ADMIN.
    */
   public static String getAdminNameParm()
   {
      return $ADMIN;
   }



   /**
    * @param name The $ADMIN to set.
    */
   public static void setAdminNameParm(String name)
   {
      $ADMIN = name;
   }



   /**
    * @return Returns the $QUEUE.
    */
   public static String getQueueNameParm()
   {
      return $QUEUE;
   }



   /**
    * @param name The $QUEUE to set.
    */
   public static void setQueueNameParm(String name)
   {
      $QUEUE = name;
   }



   /**
    * Returns false if the JID is for a real client. That is a JID whose resource holds a session ID and an operator name
    * that is not a queue or administrator proxy.
    * 
    * @param jid
    *           <JID> JID to test
    * 
    * @return <boolean> Whether the JID represents a client proxy (TRUE) or a real client (FALSE).
    */
   public static boolean isClientProxy(JID jid)
   {
      // A JID is a real client only when its resource matches the pattern and group 3 does not
      // start with either marker. No resource, or no match, counts as a proxy.
      boolean clientProxy = true;
      String resource = jid.getResource();
      if(resource == null)
      {
         clientProxy = true;
         // client that never logged in (and is therefore omnipresent)
      }
      else
      {
         Matcher matcher = realClientPattern.matcher(resource);
         if(matcher.find())
         {
            // if proxy to administrator
            String resSessionID = matcher.group(3);
            // Prefix match, so any value starting with the queue or admin marker counts as a
            // proxy.
            if(resSessionID.startsWith($QUEUE) || resSessionID.startsWith($ADMIN))
            {
               clientProxy = true;
            }
            else
            {
               clientProxy = false;
            }
         }
         else
         {
            clientProxy = true;
         }
      }
      return(clientProxy);
   }



   public static boolean isAdmin(JID jid)
   {
      boolean isAdmin = false;
      // Returns false when either JID is null. Otherwise it compares bare, lowercased JIDs, so any
      // resource of the admin account matches.
      if((jid != null) && (adminJID != null))
      {
         if(JIDUtil.removeResource(jid).equals(removeResource(adminJID)))
         {
            isAdmin = true;
         }
      }
      return(isAdmin);
   }



   /**
    * @return Returns the adminJID.
    */
   public static JID getAdminJID()
   {
      return adminJID;
   }



   /**
    * @param adminJID The adminJID to set.
    */
   public static void setAdminJID(JID adminJID)
   {
      JIDUtil.adminJID = adminJID;
   }



   /**
    * @return Returns the administrator.
    */
   public static String getAdministrator()
   {
      return ADMINISTRATOR;
   }



   /**
    * @param administrator The administrator to set.
    */
   public static void setAdministrator(String administrator)
   {
      ADMINISTRATOR = administrator;
   }



   /**
    * @param clientDefault The clientDefault to set.
    */
   public static void setClientDefault(String clientDefault)
   {
      JIDUtil.clientDefault = clientDefault;
   }



   /**
    * @return Returns the clientDefault.
    */
   public static String getClientDefault()
   {
      return clientDefault;
   }



   /**
    * @return Returns the clientDefaultPrefix.
    */
   public static String getClientDefaultPrefix()
   {
      return clientDefaultPrefix;
   }



   /**
    * @param clientDefaultPrefix The clientDefaultPrefix to set.
    */
   public static void setClientDefaultPrefix(String clientDefaultPrefix)
   {
      JIDUtil.clientDefaultPrefix = clientDefaultPrefix;
   }



   public static boolean isClientDefault(String resource)
   {
      // Needs clientDefaultPrefix to be set, or startsWith throws NullPointerException.
      return(resource.startsWith(clientDefaultPrefix));
   }



   public static boolean isClientDefault(JID jid)
   {
      String resource = jid.getResource();
      boolean isClientDefault = false;
      if(resource != null)
      {
         if(isClient(jid))
         {
            isClientDefault = isClientDefault(resource);
         }
      }
      return(isClientDefault);
   }



   /**
    * Number following the client prefix in the user ID, or -1 if not a client.
    */
   public static int getClientIndex(JID jid)
   {
      int index = -1;
      if(isClient(jid))
      {
         String userID = getUserID(jid);
         // Everything after the prefix must be digits, or parseInt throws NumberFormatException.
         // For example, "cl12" gives 12.
         index = Integer.parseInt(userID.substring(userID.indexOf(CLIENTPREFIX) + CLIENTPREFIX.length()));
      }
      return(index);
   }



   /**
    * Session ID between '_' and '#' in a client resource.
    */
   public static String getSessionID(JID jid)
   {
      if(!isClient(jid))
      {
         return(null);
      }
      String resource;
      int firstPos;
      int lastPos;
      String sessionID = null;
      resource = jid.getResource();
      if(resource != null)
      {
         // Uses the first '_' and first '#', unlike the pattern. For "ann_S1#bob" this gives "S1".
         // It stays null unless '#' comes after '_'.
         firstPos = resource.indexOf(UNDERSCORE);
         lastPos = resource.indexOf(POUND);
         if((firstPos != -1) & (lastPos > firstPos))
         {
            sessionID = resource.substring(firstPos + 1, lastPos);
         }
      }
      return(sessionID);
   }



   /**
    * Operator name following '#' in a client resource.
    */
   public static String getOperatorName(JID jid)
   {
      if(!isClient(jid))
      {
         return(null);
      }
      String resource;
      int lastPos;
      String operatorName = null;
      resource = jid.getResource();
      if(resource != null)
      {
         lastPos = resource.indexOf(POUND);
         if(lastPos != -1)
         {
            operatorName = resource.substring(lastPos + 1);
         }
      }
      return(operatorName);

   }



   public static String getName(JID jid)
   {
      String resource;
      resource = jid.getResource();
      if(resource == null)
      {
         // name it like the username
         resource = getUserID(jid);
         if(isConference(jid))
         {
            // if conference then name the administrator
            resource = ADMINISTRATOR;
         }
      }
      else if(isClient(jid))
      {
         // if a chat client resource then extract the name from the resource
         int lastPos = resource.indexOf(UNDERSCORE);
         if(lastPos > 0)
         {
            resource = resource.substring(0, lastPos);
         }
         
         // A name carrying the default-client prefix is shown as the shared default client name.
         if(isClientDefault(resource))
         {
            resource = clientDefault;
         }
      }
      return(resource);
   }



   public static String buildConferenceRoom(JID jid)
   {
      String conference = null;
      if(!isConference(jid))
      {
         String prefix;
         if(isClient(jid))
         {
            prefix = jid.getResource();
         }
         else
         {
            prefix = getUserID(jid);
         }
         conference = prefix + DOT + getCompanyID(jid) + ATCHAR + CONFERENCESERVER;
      }
      else
      {
         // An existing conference JID is returned bare and lowercased, not rebuilt.
         conference = removeResource(jid);
      }
      return(conference);
   }



   public static String getRoomName(JID jid)
   {
   
      logger.debug("jid:"+jid);
      String roomName = null;
      if(isConference(jid))
      {
         // Room usernames always carry a ".company" suffix, so they are parsed as non-virtual
         // whatever the global setting. "ann_S1#bob.client099" gives "ann_S1#bob".
         roomName = getUserID(jid, false);
      }
      return(roomName);
   }



   public static String getRoomShortName(JID jid)
   {
      String roomName = null;
      if(isConference(jid))
      {
         String userID = getUserID(jid, false);
         roomName = null;
         if(userID != null)
         {
            // "ann_S1#bob.client099" gives "ann". It is null when there is no '_'.
            int lastUnderscorePos = userID.indexOf(UNDERSCORE);
            if(lastUnderscorePos != -1)
            {
               roomName = userID.substring(0, lastUnderscorePos);
            }
         }
      }
      return(roomName);
   }



   public static String getRoomFullName(JID jid)
   {
      String roomName = null;
      if(isConference(jid))
      {
         roomName = jid.getUsername();
      }
      return(roomName);
   }



   public static String getConferenceCompanyID(JID jid)
   {
      String companyID = null;
      if(isConference(jid))
      {
         companyID = getCompanyID(jid, false);
      }
      return(companyID);
   }



   public static String getConferenceSessionID(JID jid)
   {
      String sessionID = null;
      if(isConference(jid))
      {
         String userID = getUserID(jid,false);
         if(userID != null)
         {
            int lastFullnamePos;
            int lastUnderscorePos = userID.indexOf(UNDERSCORE);
            lastFullnamePos = userID.indexOf(POUND);
            if((lastUnderscorePos != -1) & (lastFullnamePos > lastUnderscorePos))
            {
               // Text between the first '_' and the first '#', uppercased. "ann_s1#bob.client099"
               // gives "S1".
               sessionID = userID.substring(lastUnderscorePos + 1, lastFullnamePos).toUpperCase();
            }
         }
      }
      return(sessionID);
   }



   public static String getConferenceOperatorID(JID jid)
   {
      String operatorID = null;
      // Only rooms without a session part are treated as named after an operator. The '&'
      // evaluates both sides.
      if((isConference(jid)) & (getConferenceSessionID(jid) == null))
      {
         operatorID = getUserID(jid,false);
      }
      return(operatorID);
   }
}
