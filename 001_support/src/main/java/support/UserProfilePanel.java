package support;

import java.awt.GridLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import shared.AuthResultBean;
import shared.DbTableModel;
import shared.InputUtil;

/**
 * Dialog panel for entering data.
 */
public class UserProfilePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Keys to data in System Data Bean.
	 */
	private static final String 
		KEY_TITLE =         "User.Profile.Title",
		KEY_BUTTONS =       "User.Profile.Buttons",
		KEY_VALIDATIONTITLE =   "User.Profile.Validation.Title",
		KEY_VALIDATIONMESSAGE = "User.Profile.Validation.Message";

	/**
	 * These texts are read for each new panel, while buttons, isSupervisor and the company maximum
	 * below are read once when the class loads.
	 */
	private String
		title = (String) SystemDataBean.getAttribute(KEY_TITLE),
		validationTitle = (String) SystemDataBean.getAttribute(KEY_VALIDATIONTITLE),
		validationMessage = (String) SystemDataBean.getAttribute(KEY_VALIDATIONMESSAGE);
	
	private static String[] 
		buttons = InputUtil.parseStringArray(
				(String) SystemDataBean.getAttribute(KEY_BUTTONS)
		);
 	
	/**
	 * isSupervisor and COMPANYMAXSESSIONS are fixed at class load, so a later change in the bean
	 * does not reach new panels.
	 */
	private static final String 
		KEY_AUTHRESULT = "Auth.Result.Bean",
		KEY_COMPANYMAXSESSIONS = "Company.Max.Sessions";
	
	//	all departments with empty selection on top
	private String[] deptNames = ((AuthResultBean) SystemDataBean.getAttribute(KEY_AUTHRESULT)).getDeptNames();
	
	//	if user has supervisor rights, then user can change max sessions
	private static final boolean isSupervisor = ((AuthResultBean) SystemDataBean.getAttribute(KEY_AUTHRESULT)).isSupervisor();
	
	//	get company-default maximum number of chat sessions an agent can have and override spinner value
	private static final int COMPANYMAXSESSIONS = ((Integer) SystemDataBean.getAttribute(KEY_COMPANYMAXSESSIONS)).intValue();
	
	/**
	 * Private variables.
	 */
	private DbTableModel model;
	private JLabel[] 	labels;
	private JTextField[] fields;
	private JSpinner sessions;
	//	combo box to show department list
	private JComboBox dept;
 	
	
	//*************************************************************************
	/**
	 * Constructor.
	 * 
	 * @param model		table model holding the user profile in its first row.
	 */
	public UserProfilePanel(DbTableModel model) {
		// The profile must be in row 0, and every value there must be non-null. The second-to-last
		// column must be the department id and the last the maximum sessions, both Integer.
		this.model = model;
		labels = new JLabel[model.getColumnCount()];
		fields = new JTextField[model.getColumnCount()];
		
		JPanel panel1 = new JPanel();
		JPanel panel2 = new JPanel();
		
		// One column with as many rows as needed and equal row heights, so each label in panel1
		// lines up with its input in panel2.
		panel1.setLayout(new GridLayout(0,1,0,10));
		panel2.setLayout(new GridLayout(0,1,0,10));
		
		//	construct labels and fields
		for(int i = 0 ; i < model.getColumnCount(); i++) {
			labels[i] = new JLabel(model.getColumnName(i), JLabel.RIGHT);
			// A text field is made for every column, but only the ones before the last two are
			// shown; the other two use the combo box and the spinner.
			fields[i] = new JTextField(model.getValueAt(0, i).toString(), 15);

			panel1.add(labels[i]);
						
			//	check for department or max sessions columns
			if(i < model.getColumnCount() - 2) {

				//	plain text entry
				panel2.add(fields[i]);
				
			//	department
			} else if(i == model.getColumnCount() -  2) {
				//	disable empty selection in the departments combo box
				String[] termArray = new String[deptNames.length - 1];
				// Drops deptNames[0], the empty entry, so combo index k shows deptNames[k+1]; this
				// needs at least one entry in deptNames.
				System.arraycopy(deptNames, 1, termArray, 0, deptNames.length - 1);
				
				dept = new JComboBox(termArray);
				panel2.add(dept);
				
				//	set selection to current department
				setDept(((Integer) model.getValueAt(0, i)).intValue());
				
			//	max number of chat sessions
			} else {
				
				//	construct the number of sessions spinner
				sessions = new JSpinner(
						//	use int value from table model, with lower bound 1, upper bound 50, steps by 1
						new SpinnerNumberModel( 
								((Integer) model.getValueAt(0, i)).intValue(), 
								1,
								50,
								1
						)
				);
				
				//	display spinner
				panel2.add(sessions);

				//	if a company maximum is set (greater than zero), it overrides this value
				if(COMPANYMAXSESSIONS > 0) {
					// A positive company maximum replaces the stored value and locks the spinner,
					// whatever the user's rights.
					sessions.setValue(COMPANYMAXSESSIONS);
					//	the company maximum cannot be changed here
					sessions.setEnabled(false);
				}

				//	disable input if user is not a supervisor
				if(!isSupervisor) {
					// getMaxSessions still returns the shown value, so a save sends back the
					// stored value or the company maximum.
					sessions.setEnabled(false);
				}
			}
		}//	end construction for-loop
		
		//	disallow < or > or @ or & or :
		fields[2].addKeyListener(new KeyAdapter() {
			// fields[2] must exist, so the model needs at least three columns. Each typed
			// character is checked on its own against the five listed characters.
			String pattern = "<|>|\\@|&|:";
			public void keyTyped(KeyEvent event) {
				String keyChar = String.valueOf(event.getKeyChar());
				if(keyChar.matches(pattern)) {
					HsJOptionPane.showMessageDialog(
							null, 
							validationMessage,
							validationTitle,
							JOptionPane.INFORMATION_MESSAGE
					);
					// Consuming the event keeps the character out of the field.
					event.consume();
				}
			}
		});
		
		/** Set up layout panel. */
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		add(panel1);
		add(panel2);
	}

	
	//*************************************************************************
	/**
	 * Returns title of panel.
	 * @return	String Title of panel.
	 */
	public String getTitle() {
		return title;
	}
	
	
	//*************************************************************************
	/**
	 * Returns String[ ] of buttons on the profile panel.
	 * @return	Buttons on the profile panel.
	 */
	public String[] getButtons() {
		return buttons;
	}
	
	
	//*************************************************************************
	/**
	 * Returns entry for a particular entry.
	 * @param i
	 * @return
	 */
	public String getEntry(int i) {
		// i is a column index; text fields exist for every column.
		return fields[i].getText();
	}
	
	
	//*************************************************************************
	/**
	 * Returns selected department index.
	 * @return	int
	 */
	public int getDept() {
		//	return index plus one to match database table
		return dept.getSelectedIndex() + 1;
	}
	
	
	//*************************************************************************
	/**
	 * Sets selected department to i.
	 * @param i
	 */
	public void setDept(int i) {
		// Department ids start at 1 while combo indexes start at 0, for example id 3 selects index
		// 2.
		dept.setSelectedIndex(i - 1);
	}
	
	
	//*************************************************************************
	/**
	 * Returns maximum number of chat sessions.
	 * @return	int
	 */
	public int getMaxSessions() {
		// The spinner's number model holds Integer values.
		return ((Integer) sessions.getValue()).intValue();
	}
}
