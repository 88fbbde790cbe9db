/*
 * Holds a session id, a command and its parameters as one Serializable packet and renders them two
 * ways. toString joins them with " / ", and getCommandString writes a call-like form. type is
 * meant to hold one of the three constants below.
 */
package shared;

import java.io.Serializable;

/**
 *	ISCPacket - A small packet for stateless clients that keeps the SID
 *	separate from the command and its parameters.
 *
 */

public class ISCPacket implements java.io.Serializable {

	private static final long serialVersionUID = 1L;
	private String SID;
	private String command;
	private String[] parms;
	private final String SEPARATOR = " / ";
	private int type;
	public final static int APPLET = 0x00;
	public final static int SERVLET = 0x01;
	public final static int APPLETSERVLET = 0x02;

	public ISCPacket() {
	}

	public String getSID() {
		return SID;
	}

	public void setSID(String SID) {
		this.SID = SID;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public String[] getParms() {
		return parms;
	}

	public void setParms(String[] parms) {
		this.parms = parms;
	}

	public String toString() {
		// For example, SID "x1", command "get" and parms {"a","b"} give "x1 / get / a / b". A null
		// SID prints as "null".
		String s = SID+SEPARATOR+command;
		if(parms != null) {
			for(int i=0; i<parms.length; i++) {
				s += SEPARATOR+parms[i];
			}
		}
		return s;
	}

	public String getCommandString() {
		String allParms = "";
		if(parms != null) {
			for(int i=0; i<parms.length; i++) {
				// The same example gives get('a','b'), and with no parms it gives get(). Quotes
				// inside a parameter are copied as they are.
				String parm = "'"+parms[i]+"'";
				if(i == 0) { allParms += parm; }
				else	   { allParms += ","+parm; }
			}
		}
		return command+"("+allParms+")";
	}

}
