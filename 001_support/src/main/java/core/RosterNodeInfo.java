/*
 * Pairs a node's display tag with an optional roster entry. toString returns the tag alone, so
 * tree views show the tag text.
 */
package core;

public class RosterNodeInfo {

	private String tag;
	private RosterEntry re;

	public RosterNodeInfo(String tag) {
		this(tag, null);
	}
	
	public RosterNodeInfo(String tag, RosterEntry entry) {
		this.tag = tag;
		this.re = entry;
	}
	
	public void setTag(String tag) {
		this.tag = tag;
	}
	
	public String getTag() {
		return tag;
	}
	
	public void setRosterEntry(RosterEntry entry) {
		re = entry;
	}
	
	public RosterEntry getRosterEntry() {
		return re;
	}
	
	public String toString() {
		return tag;
	}
}
