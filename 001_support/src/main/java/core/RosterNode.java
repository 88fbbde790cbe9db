/*
 * Swing tree node whose user object is a RosterNodeInfo holding a tag and an optional RosterEntry,
 * kept both in its own field and in the superclass. A node without an entry counts as a group, so
 * it is never reported as a leaf, even when it has no children. A node with an entry is a leaf
 * only while childless, and isClient further requires that the entry's JID passes
 * JIDUtil.isClient.
 */
package core;

import javax.swing.tree.DefaultMutableTreeNode;

import org.jabber.jabberbeans.util.JID;

import shared.JIDUtil;

public class RosterNode extends DefaultMutableTreeNode {

	private static final long serialVersionUID = 1L;

	private RosterNodeInfo rni;

	public RosterNode() {
		this(null, null);
	}

	public RosterNode(String tag) {
		this(tag, null);
	}
	
	public RosterNode(String tag, RosterEntry entry) {
		rni = new RosterNodeInfo(tag, entry);
		// Storing the same object in the superclass keeps the inherited toString in step, so the
		// node displays the tag.
		super.setUserObject(rni);
	}

	@Override
	public Object getUserObject() {
		return rni;
	}
	
	/**
	 * This overloads rather than overrides setUserObject(Object); it replaces the held info and
	 * the superclass user object.
	 */
	public void setUserObject(RosterNodeInfo rni) {
		this.rni = rni;
		super.setUserObject(rni);
	}
	
	public RosterNodeInfo getRosterNodeInfo() {
		return rni;
	}
	
	public void setRosterNodeInfo(RosterNodeInfo rni) {
		this.rni = rni;
		super.setUserObject(rni);
	}
	
	public void setTag(String tag) {
		rni.setTag(tag);
	}
	
	public String getTag() {
		return rni.getTag();
	}
	
	public void setRosterEntry(RosterEntry entry) {
		rni.setRosterEntry(entry);
	}
	
	public RosterEntry getRosterEntry() {
		return rni.getRosterEntry();
	}
	
	public boolean isGroup() {
		if (getRosterEntry() == null) {
			return true;
		}
		return false;
	}
	
	@Override
	public boolean isLeaf() {
		// Example: a childless node with a null entry gives true && false, so the node is not a
		// leaf and an empty group still shows as a folder.
		return super.isLeaf() && !isGroup();
	}
	
	/**
     * Decides whether the node is a client using RosterNodeInfo.getRosterEntry()
     * and the JIDUtil.isClient(JID) call.
     */
	public boolean isClient() {
		
		if (!this.isLeaf()) {
			return false;
		}
		
		RosterEntry entry = getRosterEntry();
		
		if (entry == null) { 
			return false;
		}
		
		JID jid = entry.getRosterItem().getJID();
		
		return (jid != null && JIDUtil.isClient(jid));
	}
}
