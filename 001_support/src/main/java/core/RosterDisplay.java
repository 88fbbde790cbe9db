/*
 * Callbacks a roster view implements so a roster map can rebuild, repaint or reset it.
 */
package core;

import java.util.Hashtable;

//---------------------------------------
// Begin Interface Definition
//---------------------------------------
public interface RosterDisplay
{
	public void buildRoster( Hashtable rosterMap );
	public void repaintRoster();
	public void resetRoster();
	
}
