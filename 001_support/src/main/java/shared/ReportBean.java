package shared;

import java.io.Serializable;

/**
 * ReportBean describes one report offered to the user: its ID (sent as the
 * report name), its name (the list text) and its description (the tooltip).
 * The server sends them in AuthResultBean.
 */
public class ReportBean implements Serializable {

	/*-------------------------------------------------------------------------------*/
	/* Internal constants */
	/*-------------------------------------------------------------------------------*/

	private static final long serialVersionUID = 1L;

	/*-------------------------------------------------------------------------------*/
	/* Instance variables */
	/*-------------------------------------------------------------------------------*/

	/** report ID */
	private String id;

	/** report name */
	private String name;

	/** report description */
	private String description;

	/*-------------------------------------------------------------------------------*/
	/* Getters and Setters */
	/*-------------------------------------------------------------------------------*/

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
