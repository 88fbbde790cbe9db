package core;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Locale;

import javax.sql.rowset.CachedRowSet;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import shared.AuthInputBean;
import shared.DbTableModel;
import shared.InputUtil;
import shared.RequestBeanSP;
import shared.ResponseBean;
import shared.ResponseBeanSP;

import support.ExecActionSP;
import support.HsJOptionPane;
import support.LocaleIn;
import support.LocalesComboBox;
import support.MessageDialog;
import support.SystemDataBean;

/**
 * Class for replacing source keyboard to the target.
 *
 */
public class KeymapReplace{
	/**
	 * Separator used to split the button label attributes into arrays.
	 */
	private static final String DELIMITER = " |";
	private static final String KEY_CONFIRMTITLE = "Keymap.Replace.Title";
	private static final String KEY_CONFIRMMSG = "Keymap.Replace.Msg";
	private static final String KEY_CONFIRMOPTIONS = "Keymap.Replace.Buttons";
	private static final String KEY_SOURCEEMPTYMSG = "Keymap.Replace.Msg.SourceEmpty";
	private static final String KEY_SAMEMSG = "Keymap.Replace.Msg.Same";
	
	// to access keyboard locale:
	private static final String KEY_LOCALETITLE ="Keymap.Locale.Replace.Title";
	private static final String KEY_LOCALEPROMPT ="Keymap.Locale.Prompt";
	private static final String KEY_LOCALEOPTIONNAMES ="Keymap.Locale.Buttons";
	
	// default user
	private static final String KEY_KEYMAPDEFAULTUSER = "Keymap.Default.UserID";
	
	// data
	private String confirmTitle = (String) SystemDataBean.getAttribute(KEY_CONFIRMTITLE);
	private String confirmMsg = (String) SystemDataBean.getAttribute(KEY_CONFIRMMSG);
	/**
	 * Needs at least two labels. The confirm dialog preselects index 1, which is also the answer
	 * that cancels, so the preselected button never replaces.
	 */
	private String[] confirmOptions = InputUtil.parseStringArray((String)SystemDataBean.getAttribute(KEY_CONFIRMOPTIONS),DELIMITER);

	private String emptyMsg = (String)SystemDataBean.getAttribute(KEY_SOURCEEMPTYMSG);
	private String sameMsg = (String)SystemDataBean.getAttribute(KEY_SAMEMSG);

	private String localeTitle =(String)SystemDataBean.getAttribute(KEY_LOCALETITLE);
	private String localePrompt =(String)SystemDataBean.getAttribute(KEY_LOCALEPROMPT);
	/**
	 * Needs at least one label, because the locale dialog preselects index 0.
	 */
	private String[] optionNames = 
		InputUtil.parseStringArray(
				(String)SystemDataBean.getAttribute(KEY_LOCALEOPTIONNAMES),DELIMITER);
	
	private String defaultUser = (String)SystemDataBean.getAttribute(KEY_KEYMAPDEFAULTUSER);
	
	// from default: true=> source default user, else table user
	private boolean fromDefault;
	
	// true select source locale
	private boolean selectLocale;

	// table
	private KeymapTable table;
	
	// company id:
	private String companyID;
	
	private AuthInputBean authInputBean;


	/**
	 * Constructor.
	 * @param authInputBean the AuthInputBean containing the current logged in user and the company id.
	 * @param table the KeymapTable 
	 * @param fromDefault if true, the source user is the default user, else the user of the table.
	 * @param selectLocale if true, the source locale is selected from the locale comboBox, else the locale of the table is used.
	 */
	public KeymapReplace(AuthInputBean authInputBean, KeymapTable table, boolean fromDefault, boolean selectLocale){
		// Only the flags are kept here. Users and locales are read from the table on each execute.
		this.authInputBean = authInputBean;
		companyID = authInputBean.getCompanyID();
		this.fromDefault = fromDefault;
		this.selectLocale = selectLocale;
		this.table =table;
	}

	/**
	 * Process the input request for replacing at call location, show information at the center of frame/dialog
	 */
	public void execute(){
		execute(null);
	}

	/**
	 * Process the input request for replacing at dialog, show information relative to the caller dialog.
	 * @param caller
	 */
	public void execute(Component caller){
		// target user and locale
		String targetUser = table.getUserID();
		// The target is always the table's own user and locale. The source starts equal to it and
		// differs only through fromDefault and selectLocale. With both flags false, source always
		// equals target and execution ends at the same-source message.
		Locale targetLocale = table.getLocale();

		// source user and locale
		String sourceUser = table.getUserID();
		Locale sourceLocale = table.getLocale();
		
		// source is the default user
		if (fromDefault)
			sourceUser = defaultUser;

		// get locale from comboBox selection
		if (selectLocale){
			// Only answer index 1 cancels. Any other answer reads the combo selection, which must
			// be a LocaleIn.
			JLabel label =new JLabel(localePrompt);
			LocalesComboBox cb = new LocalesComboBox();
			JPanel panel = new JPanel(new BorderLayout(2,15));
			panel.add(label, BorderLayout.NORTH);
			panel.add(cb, BorderLayout.CENTER);
			panel.add(new JLabel(""), BorderLayout.SOUTH);
			
			int answ =
				HsJOptionPane.showOptionDialog(caller,
						panel, 
			   		    localeTitle,
			   		    JOptionPane.DEFAULT_OPTION,
			   		    JOptionPane.PLAIN_MESSAGE,
			   		    null,
			   		    optionNames,
			   		    optionNames[0]);
			// answ == 1 =>NO
			if(answ==1){
				return;
			}
			
			sourceLocale = ((LocaleIn)cb.getSelectedItem()).getLocale();
		}
		
		// source and target are the same
		if ((targetUser.equals(sourceUser))&&
				sourceLocale.toString().equals(targetLocale.toString())){
			// Users are compared with equals and locales by toString, so en_US against en_US
			// counts as the same.
			HsJOptionPane.showMessageDialog(caller,sameMsg,confirmTitle, JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		
		// check if source count is 0 => tell user and return
		if(getSourceCount(companyID,sourceUser, sourceLocale)==0){
			// An empty source stops here, before the confirmation, so no replace request is sent.
			HsJOptionPane.showMessageDialog(caller,emptyMsg,confirmTitle, JOptionPane.INFORMATION_MESSAGE);
			return;	
		}
	
		// confirm
		int answ= HsJOptionPane.showOptionDialog(caller,confirmMsg,confirmTitle, 
				 JOptionPane.DEFAULT_OPTION,
				 JOptionPane.WARNING_MESSAGE,null,confirmOptions,confirmOptions[1]);
		if(answ==1 || answ==JOptionPane.CLOSED_OPTION){
			return;
		}
		
		// On failure the table is left as it was. On success it is reloaded, and edit and delete
		// stay off until a table row is clicked again.
		if(replaceDBKey(authInputBean,sourceUser,sourceLocale,targetUser,targetLocale)){
			// ok
			table.loadTableFromDB(companyID);
			table.setRowActionsEnabled(false);
		}
	}
	

	
	
	/* ----------- DB utilities --------------------  */
	/**
	 * Return number of source rows to be transferred, i.e. the source count.
	 * @param companyID
	 * @param userID 
	 * @param locale
	 * @return the source count
	 */
	private int getSourceCount(String companyID,String userID, Locale locale){			
		// Parameters are the company, the user and Locale.toString(), for example en_US. The
		// result is the row count of the returned rowset. A non-zero status shows the code in a
		// MessageDialog and leaves the rowset null.
		RequestBeanSP request = new RequestBeanSP(authInputBean);
		request.setName("KEYMAP_Count_Rows");	
		request.addParm(0,companyID);
		request.addParm(0,userID);
		request.addParm(0,locale.toString());
		
		ExecActionSP rr = new ExecActionSP(request);
		rr.execute();
		ResponseBean rspBean = rr.getResponseBean();
		
		CachedRowSet rowset=null;
		 
		// initialize table:
		if (rspBean != null && rspBean.getStatusCode() == 0) {
			ResponseBeanSP responseBeanSP = (ResponseBeanSP) rspBean;
			rowset = responseBeanSP.getCachedRowSet();
		}else if (rspBean != null){
			String msg = ExecActionSP.MESSAGE + rspBean.getStatusCode();
			new MessageDialog(ExecActionSP.TITLE, rspBean.getStatusCode(), msg).showDialog();
		}
		
		DbTableModel dbTableModel = new DbTableModel(rowset);
		return dbTableModel.getRowCount();
	}


	/**
	 * Replace at DB level.
	 * Other args are supposed to be valid.
	 * @param targetUser
	 * @param targetLocale
	 */
	private boolean replaceDBKey(
			AuthInputBean authInputBean,
			String sourceUser,
			Locale sourceLocale,
			String targetUser,
			Locale targetLocale){
		
		// Takes the company from the bean, not from the companyID field. Parameters run source
		// user and locale, then target user and locale, with each locale as toString. Returns true
		// only for status 0; otherwise the code is shown and false is returned.
		RequestBeanSP request = new RequestBeanSP(authInputBean);
		request.setName("KEYMAP_Replace");	
		request.addParm(0,authInputBean.getCompanyID());
		request.addParm(0,sourceUser);
		request.addParm(0,sourceLocale.toString());
		request.addParm(0,targetUser);
		request.addParm(0,targetLocale.toString());
		
		ExecActionSP rr = new ExecActionSP(request);
		rr.execute();
		ResponseBean rspBean = rr.getResponseBean();
		
		if (rspBean !=null && rspBean.getStatusCode()==0){
			return true;				
		}else if (rspBean != null){
			String msg = ExecActionSP.MESSAGE + rspBean.getStatusCode();
			new MessageDialog(ExecActionSP.TITLE, rspBean.getStatusCode(), msg).showDialog();
        }
		return false;
	}


}// end class
