package core;

import java.text.Collator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;
import org.jabber.jabberbeans.RosterItem;
import org.jabber.jabberbeans.RosterItemBuilder;
import org.jabber.jabberbeans.util.JID;

import shared.AuthResultBean;
import shared.JIDUtil;

import support.SystemDataBean;

/**
 * RosterTreeBasic represents all the buddies that a client knows.
 * 
 */
public class RosterTreeBasic extends JTree implements RosterDisplay {

	private static final long serialVersionUID = 1L;
	static final int ASCENDING = 0;
	static final int DESCENDING = 1;
	static final int SEQUENTIAL = 2;
	private DefaultTreeModel treeModel;
	private RosterNode rootNode;
    private String copyPath;
	private String cutPath;
    Locale locale;
    private RosterTreeCellRenderer treeRenderer;
    private String[] queueNames;
    private Vector <String> expandedState;
    private boolean resetExpansion = false;
    private int sortOrder = ASCENDING;
	private static final String kNodeSeparator = ".";
	private static final String kPresenceTypeOffline = "offline";
	private static final String SPACE = " ";
	private static final String KEY_ADMINJID = "Admin.JID";
	private static final String KEY_ADMININROSTER = "ShowAdminInRoster";
	private static final String KEY_AUTHRESULT = "Auth.Result.Bean";
	private static final String KEY_ADMINNAMEPARM = "Admin.Name.Parm";
	/**
	 * This is read once per instance at construction, while $ADMIN is read once when the class
	 * loads.
	 */
	private JID adminJID = (JID) SystemDataBean.getAttribute(KEY_ADMINJID);
	static String $ADMIN = (String)SystemDataBean.getAttribute(KEY_ADMINNAMEPARM);
	/**
	 * Boolean.valueOf gives false for null or for any text other than "true" (ignoring case), so
	 * the admin stays hidden unless the setting says true.
	 */
	private boolean ADMININROSTER = Boolean.valueOf((String)SystemDataBean.getAttribute(KEY_ADMININROSTER)).booleanValue();
	static Logger logger = Logger.getLogger(RosterTreeBasic.class);

    /**
     * Sets up the roster tree with a default node from which to build the 
     * roster tree
     */
    public RosterTreeBasic() {
		this(null);
	}

	/**
     * Sets up the roster tree with a tag so that we have something to build 
     * off of. An empty tag is used if none is given.
     * @param tag Tag to <code>RosterNode</code>
     */

    public RosterTreeBasic(String tag) {
     	rootNode = new RosterNode();
    	if (tag != null) {
	   		rootNode.setTag(tag);
   		} else {
   			rootNode.setTag("");
   		}
		treeModel = new DefaultTreeModel(rootNode);
        this.setModel(treeModel);
        this.setEditable(true);
        this.setShowsRootHandles(true);
        
		treeRenderer = new RosterTreeCellRenderer();
		this.setCellRenderer(treeRenderer);
		// The constructor requires an AuthResultBean stored under KEY_AUTHRESULT; without one this
		// line throws a NullPointerException.
		queueNames = ((AuthResultBean)SystemDataBean.getAttribute(KEY_AUTHRESULT)).getQueueNames();
    }

	/**
	 * Sets whether or not we are in a conference room.  This should be set
	 * from the start.  We check this onto which icon we use for 
	 * <code>RosterNode</code>s in the JTree.
	 */
	 public void setConference(boolean conference) {
		 treeRenderer.setConference(conference);
	 }

  	/**
     * setLocale set the language to display.
     */

     public void setLocale(Locale locale) {
     	this.locale = locale;
     }

	/**
	 * Sets sorting order for the nodes that appear in the roster.
	 * We sort using a Collator so that the resulting sort will not
	 * be ASCII, but will be in the proper order of the locale.
	 * @param order (ASCENDING, DESCENDING, SEQUENTIAL) 
	 */
	 public void setSorting(int order) {
	 	this.sortOrder = order;
	 }

    /**
     * buildRoster add/updates all <code>RosterEntry</code>s in the map 
     * to this <code>RosterTree</code>. 
     * @param rosterMap a <code>Hashtable</code> containing <code>RosterEntry</code>
     * objects.
     */
    
    public void buildRoster(Hashtable rosterMap) {

		// This is cleared first so that an empty tree, or a rebuild after resetRoster, falls
		// through to the default expansion below.
		expandedState = null;
		/* 
		 * Start by saving the expanded state of the tree,
		 * but only if it isn't empty
		 */
		if (rootNode.getChildCount() > 0) {
			if (!resetExpansion) {
				saveExpandedState();
			}
			logger.debug("Clear roster tree");
			rootNode.removeAllChildren();
			// removeAllChildren fires no model events, so the model must be reloaded before the
			// view sees the emptied root.
			treeModel.reload();
		}

		/* 
		 *  Next step is to build the tree. Excluded entries (such as
		 *  offline clients) are not added to the tree.
		 */
		logger.debug("Build roster tree from rosterMap:" + rosterMap);
		Enumeration e = rosterMap.elements();
		while (e.hasMoreElements()) {
		 	RosterEntry re = (RosterEntry) e.nextElement();
		 	logger.debug("Processing re:" + re);
		 	if (excludeRosterEntry(re)) {
		 		continue;
		 	}
			logger.debug("ri:" + re.getRosterItem().toString());
			Enumeration groupEnum = re.getRosterItem().enumerateGroups();
			/* No groups to worry about, let's insert the re into root
			 * but don't forget the direct call to buildBranch
			 */
			if (!groupEnum.hasMoreElements()) {
				logger.debug("Insert re into root:" + re);
				buildBranch(rootNode, parseList(""), re);
			}
			while (groupEnum.hasMoreElements()) {
				String group = groupEnum.nextElement().toString();
				logger.debug("group:" + group);
				/* Check queueName */
				int queueIndex = group.indexOf("$QUEUE");
				if (queueIndex > -1) {
					// need to remove $QUEUE from the groupname
					group = group.substring(0,queueIndex) + group.substring(queueIndex+6);
				}
				// A dotted group name becomes nested group nodes. An entry listed in several
				// groups gets one leaf under each of them.
				buildBranch(rootNode, parseList(group), re);
			}
 		}

		if (expandedState == null) {
			// Depth 3 expands the root's children, grandchildren and great-grandchildren; deeper
			// groups stay collapsed.
			expandTree(rootNode, 3);
			logger.debug("Roster tree build completed");
		} else {
			restoreExpandedState();
		}

		// resetRoster affects only the next rebuild.
		resetExpansion = false;
		logger.debug("Selection Count: " + this.getSelectionCount());

		/* Select the first selectable node.  Since we just rebuilt this tree,
		 * one assumes that having no selection, we are open to selection
		 */
		if (this.getSelectionCount() == 0) {
			this.setSelectionRow(0);
			this.clearSelection();
		}
	}

	/** 
	 * Recursive method to expand out a JTree
	 */

	private void expandTree(DefaultMutableTreeNode node, int depth) {
		
		// A negative depth is only logged; the check below then expands nothing.
		if (depth < 0) {
			logger.debug("Tree cannot be expanded, depth is negative: " + " " + depth);
		}
		
		if (depth > 0) {
			for (int i=0; i<node.getChildCount(); i++) {
				DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
				// See Java documentation for TreePath.getPath()
				this.expandPath(new TreePath(child.getPath()));
				expandTree(child, depth - 1);
			}
		}
		
	}


	/**
	 * repaintRoster re-layouts the <code>RosterTree</code> and repaints
	 * the tree.
	 */
	public void repaintRoster() {
		this.revalidate();
		this.repaint();
	}
	
	public void resetRoster() {
		resetExpansion = true;
	}
	
	/**
	 * Test method if RosterEntry is eligible for inclusion in the
	 * roster tree.
	 * @return boolean
	 * @param re to test
	 */
	public boolean excludeRosterEntry(RosterEntry re) {
	 	boolean exclude = false;
	 	boolean isClient = JIDUtil.isClient(re.getRosterItem().getJID());
	 	boolean isOffline = re.getType().equals(kPresenceTypeOffline);
	 	// If a roster entry belongs to an offline client, exclude
	 	if ((isClient) && (isOffline)) {
	 		exclude = true;
		}
		// If the Admin entry in not turned on, exclude
		if ((JIDUtil.removeResource(adminJID).equals(JIDUtil.removeResource(re.getRosterItem().getJID()))) && (!ADMININROSTER)) {
			exclude = true;
		}
		return exclude;
	}
	 	

    /**
	 * buildBranch recursively crawls the tree branch adding the RosterEntry in the
	 * correct location.
	 * @param node Parent that the child should be added to.
	 * @param groupPath the Vector representing the grouping path to the RosterEntry
	 * @param re the RosterEntry to add to the tree. 
     */

    public void buildBranch(RosterNode node, Vector groupPath, RosterEntry re) {
    	// If empty, add it to this node
    	if (groupPath.size() == 0) {
    		logger.debug("group path empty");
    		// With a null entry nothing is inserted, so such a call only creates the group nodes
    		// along the path.
    		if (re != null) {
    			// Determine the name to show, using the friendly name
    			// as the resource of the JID
    			String friendlyName = re.getRosterItem().getFriendlyName();
    			JID jid = re.getRosterItem().getJID();
    			logger.debug("group path empty: resource:" + friendlyName);
    			logger.debug("group path empty: jid:" + jid);
    			// The display name is derived from a JID whose resource is replaced by the roster
    			// item's friendly name.
    			JID friendlyJID = new JID(jid.getUsername(), jid.getServer(), friendlyName);
    			logger.debug("group path empty: new jid:" + friendlyJID);
	    		String nodeName = JIDUtil.getName(friendlyJID);
	    		if (nodeName.equals($ADMIN)) {
	    			nodeName = ChatDialogBasic.ADMINISTRATOR;
	    		}
	    		if (JIDUtil.isClientDefault(friendlyJID)) {
	    			// Default client names get their index appended after a space, so several of
	    			// them can be told apart.
	    			nodeName += SPACE + JIDUtil.getClientIndex(friendlyJID);
	    		}
				RosterNode newNode = new RosterNode(nodeName, re); 
				treeModel.insertNodeInto(newNode, node, this.findIndex(newNode, node, sortOrder));
				logger.debug ("group path empty: inserted leaf node: tag:" + nodeName);
    		}
    		return;
    	}
    	
    	// Otherwise, we need to get the first group, and figure out if it
    	// is a child of this node.
    	RosterNode childNode = null;
    	Object child = groupPath.firstElement();
		String childName = child.toString();
		logger.debug("group path NOT empty: first:" + childName);
		// If the child exists, create or get the node, and
		// return
		Enumeration e = node.children();
		while (e.hasMoreElements()) {
			RosterNode next = (RosterNode) e.nextElement();
			// Groups are matched on displayed text, case-sensitively, and the first matching child
			// wins.
			if (next.toString().equals(childName)) {
				childNode = next;
				break;
			}
		}
		// if we didn't find in the list, add it to this node
		if (childNode == null) {
			childNode = new RosterNode(childName);
			treeModel.insertNodeInto(childNode, node, this.findIndex(childNode, node, sortOrder));
			logger.debug("group path NOT empty: inserted group node: name:" + childName);
		}
		// Node found or built, now remove child and return
		// the child to parse out the rest of the vector
		groupPath.removeElement(child);
		buildBranch(childNode, groupPath, re);
		return;
   	}

   /**
    * searchRoster will find a <code>RosterNodes</code> with the given tag name 
    * and return it
    * @param tagPath tag name in dot-separated format (e.g., User.Staff.Fred).
    * @return RosterNode Node to find.
    */

    public RosterNode search(String tagPath) {
		return search(rootNode, parseList(tagPath));
    }
  
    /**
	 * search is a utility recursive method to find the <code>RosterNode</code>s 
	 * with
     * the given name from a given node.
	 * @param node Current node to search.
	 * @param path Tag name to search for.
     * @return RosterNode Node to find.
     * 
     */
   private RosterNode search(RosterNode node, Vector path) {
		if (path == null) {
			return null;
		}
		if (path.isEmpty()) {
			return node;
		} else {
			RosterNode foundNode = null;
			RosterNode currentNode = node;
			Object element = path.firstElement();
			Enumeration elements = currentNode.children();
			while (elements.hasMoreElements()) {
				RosterNode childNode = (RosterNode)elements.nextElement();
				if (childNode.toString().equals(element)) {
					// Like buildBranch, this consumes the given Vector. An empty path returns the
					// node itself, so search("") returns the root, and any unmatched step returns
					// null.
					path.removeElement(element);
					foundNode = search(childNode, path);
					break;
				}
			}
			return foundNode;
		}	
	    
    } // end search(RosterNode, Vector)

    /**
     * insert the Roster Items of the source node into the target node.
     * The entire roster tree cannot be inserted.
     * @param target node to insert into
     * @param rn from which to get the RosterEntry
     * @return the changed Roster Items, or null if rn is the root
     */
    public Vector<RosterItem> insert(RosterNode target, RosterNode rn) {
    	// The root cannot be inserted. Callers must handle null here, whereas the path overload
    	// returns an empty Vector when nothing changes.
    	if (rn.isRoot()) {
    		logger.debug("Cannot add entire roster tree to a node inside the tree");
    		return null;
    	}
    	return insert(getNodePath(target), rn);
    }
    
    /**
     * insert a Roster Item from the source node into the 
     * target node.
     * <p>
     * We check the target to see if it is a group node or
     * an actual leaf. Only actual leaf nodes need to have
     * their Roster Items actually examined. If a group 
     * node is selected, we recursively enumerate all of 
     * its children and add the group name to them.
     * </p>
     * @param path path to insert the given RosterEntry in
     * @param rn from which to get the RosterEntry
     */
    public Vector<RosterItem> insert(String path, RosterNode rn) {
    	Vector rosterItems = new Vector();
    	if (rn.isGroup()) {
    		Enumeration e = rn.children();
    		while (e.hasMoreElements()) {
    			// The separator is left out at the top level. Copying group "Staff" to path ""
    			// gives its leaves the group "Staff", and copying it to "Users" gives them
    			// "Users.Staff".
    			String dot = path.equals("") ? "" : kNodeSeparator;
   				Vector ri = insert(path + dot + rn, (RosterNode)e.nextElement());
   				if (!ri.isEmpty()) {
   					Enumeration rie = ri.elements();
   					while (rie.hasMoreElements()) {
   						rosterItems.addElement(rie.nextElement());
   					}
   				}
    		}
    		return rosterItems;
    	} else {
	    	RosterItem source = rn.getRosterEntry().getRosterItem();
	    	logger.debug("Roster item being processed: " + source);
			RosterItem ri = null;
			RosterItemBuilder rib = new RosterItemBuilder();
			rib.copyItem(source);
			// A leaf already in the target group contributes nothing, so the returned Vector lists
			// only items that changed.
			if (rib.getGroups().contains(path)) {
				logger.debug("There is already a leaf node with with same tree path");
				return rosterItems;
			} else {
				// The group is added to a copy of the item, so the entry keeps its existing groups
				// as well.
				rib.addGroup(path);
				try {
					ri = rib.build();
				} catch (Exception e) {
					logger.error("RosterItemBuilderException:"+e);
				}
				logger.debug("New roster item: " + ri);
				// The entry is updated in place as well as being returned to the caller.
				rn.getRosterEntry().setRosterItem(ri);
				rosterItems.addElement(ri);
				return rosterItems;
			}
    	}
    }
    
    /**
     * Delete a node. We check to see if it is a group or an actual
     * leaf node. If it is a leaf, the parent's path is removed from
     * the groups of the RosterItem associated with this leaf.
     * <p><font color=red>
     * If there are no groups left, the RosterItem is marked for
     * removal.
     * </font></p>
     * @param rn from which to get the RosterEntry
     */
    public Vector<RosterItem> delete(RosterNode rn) {
    	Vector rosterItems = new Vector();
 		if (rn.isGroup()) {
    		Enumeration e = rn.children();
    		while (e.hasMoreElements()) {
   				// For each child of the group node,
				// let's delete them from the roster
   				Vector ri = delete((RosterNode)e.nextElement());
   				if (!ri.isEmpty()) {
   					Enumeration rie = ri.elements();
   					while (rie.hasMoreElements()) {
   						rosterItems.addElement(rie.nextElement());
   					}
   				}
    		}
    		return rosterItems;
 		} else {
	    	RosterItem source = rn.getRosterEntry().getRosterItem();
	    	logger.debug("Roster item being processed: " + source);
			RosterItem ri = null;
			RosterItemBuilder rib = new RosterItemBuilder();
			rib.setJID(source.getJID());
			rib.setSubscriptionType(source.getSubscriptionType());
			rib.setWaitingStateType(source.getWaitingStateType());
			rib.setFriendlyName(source.getFriendlyName());
			// The parent's displayed path, not its tag path, is compared with the stored group
			// names. A leaf directly under the root compares against "".
			String path = getNodePath((RosterNode)rn.getParent());
			logger.debug("Path of parent: " + path);
			// We need to add all groups except the one that we're
			// deleting from
			for (Enumeration e = source.enumerateGroups(); e.hasMoreElements();) {
				String group = (String)e.nextElement();
				if (!(group.equals(path))) {
					rib.addGroup(group);
				}
			}
			/* If no groups left, remove altogether */
			if ((rib.getGroups() == null) || (rib.getGroups().isEmpty())) {
				logger.debug("New ri has no group, should be removed altogether");
				// An item left with no group is not kept ungrouped; its subscription type is set
				// to "remove" instead.
				rib.setSubscriptionType("remove");
			}
			try {
				ri = rib.build();
			} catch (Exception e) {
				logger.error("RosterItemBuilderException:"+e);
			}
			logger.debug("New ri: " + ri);
			rn.getRosterEntry().setRosterItem(ri);
			rosterItems.addElement(ri);
			return rosterItems;
   		}
    }

    /** 
		rename a node.
		@param rn node to be renamed
	*/    
    public Vector<RosterItem> rename(RosterNode rn) {
    	Vector rosterItems = new Vector();
    	logger.debug("node by toString: " + rn);
    	logger.debug("node by getTag: " + rn.getTag());
    	logger.debug("getRosterEntry: " + rn.getRosterEntry());
    	logger.debug("getNodePath: " + getNodePath(rn));
    	logger.debug("getTagPath: " + getTagPath(rn));
    	if (rn.isGroup()) {
       		Enumeration e = rn.children();
    		while (e.hasMoreElements()) {
   				// For each child of the group node,
				// let's rename them in the roster
   				Vector ri = rename((RosterNode)e.nextElement());
   				if (!ri.isEmpty()) {
   					Enumeration rie = ri.elements();
   					while (rie.hasMoreElements()) {
   						rosterItems.addElement(rie.nextElement());
   					}
   				}
    		}
    		return rosterItems;
 		} else {
	    	RosterItem source = rn.getRosterEntry().getRosterItem();
	    	logger.debug("Roster item being processed: " + source);
			RosterItem ri = null;
			RosterItemBuilder rib = new RosterItemBuilder();
			rib.setJID(source.getJID());
			rib.setSubscriptionType(source.getSubscriptionType());
			rib.setWaitingStateType(source.getWaitingStateType());
			// A node whose display text differs from its tag has been renamed, and its display
			// text then becomes the friendly name.
			if (rn.toString().equals(rn.getTag())) {
				rib.setFriendlyName(source.getFriendlyName());
			} else {
				rib.setFriendlyName(rn.toString());
			}
			RosterNode parent = (RosterNode)rn.getParent();
			String nodePath = getNodePath(parent);
			String tagPath = getTagPath(parent);
			// Replace the group matching the parent's old tag path with its displayed path
			Enumeration e = source.enumerateGroups();
			while (e.hasMoreElements()) {
				String group = (String)e.nextElement();
				// Only the group equal to the parent's tag path (the old name) is replaced by its
				// node path (the displayed name). All other groups are copied unchanged.
				if (group.equals(tagPath)) {
					rib.addGroup(nodePath);
				} else {
					rib.addGroup(group);
				}
			}
			try {
				ri = rib.build();
			} catch (Exception ex) {
				logger.error("RosterItemBuilderException:"+ex);
			}
			logger.debug("New ri: " + ri);
			rn.getRosterEntry().setRosterItem(ri);
			rosterItems.addElement(ri);
			return rosterItems;
   		}
    }

    /**
     * getNodeSeparator returns the String used to separate path components
     * @return the String used to separate path components
     */
	public static String getNodeSeparator() {
		return kNodeSeparator;
	}
    
    /**
     * setRootTag sets the RosterNode tag for this rosterTree
     */
    public void setRootTag(String tag) {
    	rootNode.setTag(tag);
	}
	
    /**
     * getTagPath returns the RosterNode tags in a path from the root
     * If the path passed in IS the root path, then we return
     * the empty String ("").
     * @return String path to the node 
     */
	public String getTagPath(RosterNode rn) {
        String path = "";
        TreeNode[] treePath = rn.getPath();
        /* Start from child of root, which IS the root */
        for (int i=1; i<treePath.length; i++) {
        	if (i==1) {
        		path = ((RosterNode)treePath[i]).getTag();
        	} else {
        		path += kNodeSeparator + ((RosterNode)treePath[i]).getTag();
        	}
        }
        return path;
	}
	
    /**
     * getNodePath returns the RosterNode path (displayed nodes)
     * If the path passed in IS the root path, then we return
     * the empty String ("").
     * @return String path to the node 
     */
	public String getNodePath(RosterNode rn) {
        String path = "";
        TreeNode[] treePath = rn.getPath();
        // start from child of root, which IS the root
        for (int i=1; i<treePath.length; i++) {
        	if (i==1) {
        		path = treePath[i].toString();
        	} else {
        		path += kNodeSeparator + treePath[i].toString();
        	}
        }
        return path;
	}
	
	/**
	 * getCopyNode returns a RosterNode that is the node
	 * that is to be copied.
	 *	@return RosterNode that has been copied();
	 */
	public RosterNode getCopyNode() {
		if (copyPath == null) {
			return null;
		}
		RosterNode rn = search(copyPath);
		logger.debug("Get CopyNode = " + rn + " from path: " + copyPath);
		return rn;
	}
	
	/**
	 * setCopyNode takes a path in the tree and stores it as a
	 * String. So no actual modifications have to be made and all
	 * we really need is a String subelement.
	 *	@param rn that has been copied();
	 */
	public void setCopyNode(RosterNode rn) {
		if (rn == null) {
			copyPath = null;
		} else {
			// Only the path is kept. getCopyNode resolves it again after a rebuild and returns
			// null once no node has that displayed path.
			copyPath = getNodePath(rn);
			logger.debug("Set CopyPath = " + copyPath + " from CopyNode = " + rn);
		}
	}
	
	/**
	 * getCutNode returns a RosterNode that is the node
	 * that is to be cut.
	 *	@return RosterNode that has been cut();
	 */
	public RosterNode getCutNode() {
		if (cutPath == null) {
			return null;
		}
		RosterNode rn = search(cutPath);
		logger.debug("Get CutNode = " + rn + " from path: " + cutPath);
		return rn;
	}
	
	/**
	 * setCutNode takes a path in the tree and stores it as a
	 * String. So no actual modifications have to be made and all
	 * we really need is a String subelement.
	 *	@param rn that has been "cut" ... :);
	 */
	public void setCutNode(RosterNode rn) {
		if (rn == null) {
			cutPath = null;
		} else {
			// Only the path is kept. getCutNode resolves it again after a rebuild and returns null
			// once no node has that displayed path.
			cutPath = getNodePath(rn);
			logger.debug("Set CutPath = " + cutPath + " from CutNode = " + rn);
		}
	}
	
	/**
	 * parseList returns a Vector of Strings from a String in the form
	 * of <code>path</code>, split on the node separator.
	 *<p><code>path</code> String to turn into a Vector
	 *@return <code>Vector</code> of Strings
	 */
	protected static Vector<String> parseList(String path) {
		Vector v = new Vector();
		// StringTokenizer drops empty tokens, so "a..b" gives [a, b], and "" or "." gives an empty
		// Vector.
		StringTokenizer st = new StringTokenizer(path, kNodeSeparator);
		while (st.hasMoreTokens()) {
		   String nextPath = st.nextToken();
		   v.addElement(nextPath);
		}
		return v;
	}
	
	/**
	 * findIndex returns an int of where to put the RosterNode
	 * in the parent. The parent is passed in so that we can
	 * access all the children and determine where to place the
	 * node to ensure a consistant sorting. It also takes an
	 * order flag to determine in which direction to sort.
	 * @param newNode to add to the parent
	 * @param parentNode chldren to parse to get addIndex
	 * @param order (ASCENDING, DESCENDING, SEQUENTIAL)
	 * @return int of where to add in the children array
	 */
	
	 public int findIndex(RosterNode newNode, RosterNode parentNode, int order) {
	 	// A new Collator is made on each call, using the locale from setLocale or the default
	 	// locale when none was set.
	 	Collator l = locale == null ?
	 		Collator.getInstance() : Collator.getInstance(locale);
	 	String newString = newNode.toString();
	 	if (order == SEQUENTIAL) {
	 		// SEQUENTIAL ignores names and appends after the last child.
	 		return parentNode.getChildCount();
	 	}
	 	int index = 0;
	 	Enumeration children = parentNode.children();
	 	while (children.hasMoreElements()) {
	 		RosterNode child = (RosterNode)children.nextElement();
	 		int result = l.compare(newString, child.toString());
	 		if (order == ASCENDING) {
	 			// The node goes before the first child that collates strictly after it, so equal
	 			// names keep their insertion order. With children [Ann, Carl], "Bob" gets index 1
	 			// and another "Ann" also gets 1.
	 			if (result < 0) {
	 				return index;
	 			}
	 		} else
	 			if (order == DESCENDING) {
	 			// The mirror rule applies: the node goes before the first child that collates
	 			// strictly before it.
	 			if (result > 0) {
	 				return index;
	 			}
		 		} else {
		 			// An unknown order is logged once per child, and the node ends up appended.
		 			logger.error("illegal sort order");
		 		}
		 	index++;
		 }
	    // When no earlier position is found, or there are no children, the node is appended at the
	    // end.
	    return index;
	 }

    /**
     * findExpandedStateNodes crawls a given tree and return a Vector of all the RosterNodes 
     * that are expanded of JTree. If a RosterNode is expanded but has no expanded children,
     * it is returned itself; otherwise the deepest expanded nodes below it are returned.
     * @return List of nodes in the tree starting from the RosterNode passed in
     */
     
	public Vector <RosterNode> findExpandedStateNodes(RosterNode startNode) {
		Vector <RosterNode> result = new Vector();
		// Base case: this is not an expanded node or an expandable node
		if (!(isExpanded(startNode))) {
			return result;
		}
		boolean hasChildren = false;
	    Enumeration children = startNode.children();
	    while (children.hasMoreElements()) {
	    	RosterNode child = (RosterNode)children.nextElement();
	    	if (this.isExpanded(child)) {
	    		hasChildren = true;
	    		Vector <RosterNode> childResult = findExpandedStateNodes(child);
	    		if (!childResult.isEmpty()) {
	    			Enumeration childList = childResult.elements();
	    			while (childList.hasMoreElements()) {
	    				result.addElement((RosterNode) childList.nextElement());
	    			}
	    		}
	    	}
	    }
	    /*
	     * If the node is expanded, but has no expanded
	     * children, it must be exhausted, we need to 
	     * retain it.
	     */
	    if (!hasChildren) {
	    	// Only the deepest expanded nodes are kept, because expanding them later also expands
	    	// every ancestor.
	    	result.addElement(startNode);
	    }
	    return result;
    }
    
	public Vector <String> findExpandedStatePaths(RosterNode startNode) {
		Vector <RosterNode> expandedStateNodes = findExpandedStateNodes(startNode);
		Vector <String> expandedStatePaths = new Vector();
		Enumeration e = expandedStateNodes.elements();
		while (e.hasMoreElements()) {
			RosterNode childNode = (RosterNode)e.nextElement();
			expandedStatePaths.addElement(getNodePath(childNode));
		}
		return expandedStatePaths;
	}
	
	public boolean isExpanded (RosterNode node) {
		return isExpanded (new TreePath(node.getPath()));
	}

	public void saveExpandedState() { 
		// A collapsed root yields an empty Vector rather than null, so the next rebuild restores
		// nothing and skips the default expansion.
		expandedState = findExpandedStatePaths(rootNode);
	}
	
	private void restoreExpandedState() {
		Enumeration e = expandedState.elements();
        while (e.hasMoreElements()) { 
           String path = (String)e.nextElement(); 
           /*
            * Path may not exist, so we try to match on a 
            * reduced path by taking off leaf nodes one by 
            * one working our way up the tree.
            */
            RosterNode node = search(path);
			logger.debug("Restore tree: path = " + path); 
            while ((node == null) &&
            	(path.indexOf(getNodeSeparator().toCharArray()[0]) != -1)) {  
               path = path.substring(0, path.lastIndexOf( 
                  getNodeSeparator().toCharArray()[0])); 
               logger.debug("Restore tree: reduced path = " + path); 
               node = search(path);
            } 
			if (node != null) { 
               // expandPath also makes the node viewable, which expands its ancestors.
               this.expandPath(new TreePath(node.getPath())); 
            } 
        }
	}

}
