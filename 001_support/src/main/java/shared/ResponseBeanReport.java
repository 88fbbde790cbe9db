package shared;

import net.sf.jasperreports.engine.JasperPrint;

/**
 * ResponseBeanReport is the response bean holding a JasperPrint 
 * report. 
 */
public class ResponseBeanReport extends ResponseBean {

/*-------------------------------------------------------------------------------*/
/* Internal constants */
/*-------------------------------------------------------------------------------*/

	private static final long serialVersionUID = 1L;

/*-------------------------------------------------------------------------------*/
/* Instance variables */
/*-------------------------------------------------------------------------------*/

	/** report data */
	private JasperPrint printReport;

/*-------------------------------------------------------------------------------*/
/* Getters and Setters */
/*-------------------------------------------------------------------------------*/

	/**
	 * Method getPrintReport gets the report as an object.
	 * @return JasperPrint object containing the report
	 */
	public JasperPrint getPrintReport() {
		// Null until a report is set.
		return printReport;
	}

	/**
	 * Method setPrintReport sets the report.
	 * @param printReport JasperPrint object containing the report
	 */
	public void setPrintReport(JasperPrint printReport) {
		// The report is serialized along with this bean, since ResponseBean is Serializable.
		this.printReport = printReport;
	}

}
