package core;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

import org.apache.log4j.Logger;

import shared.AuthInputBean;
import shared.AuthResultBean;

import support.CardPanel;
import support.CommandMap;
import support.MenuToolBarBuilder;
import support.MtbAbstractAction;
import support.SystemDataBean;
import support.TableSorter;

  /**
  * Panel containing various views of history records datatable.
  *
  * Various views are the following :
  *   - DateView   [default]    : History datatable sorted by DATE
  *   - CaseView   [conditional]: History datatable sorted by CASEID
  *   - MemberView [conditional]: History datatable sorted by MEMBER
  *
  * Various views are implemented as a CardLayout.
  * A common model is utilized across various views.
  * The toolbar is displayed using MenuToolBarBuilder.
  * Case and member views are disabled when not allowed by the auth result.
  *
  */
public class HistoryPanel extends JPanel {

	private static final long serialVersionUID    = 1L;

	private static final boolean   DEBUG                       = true;

	private static final String    KEY_BUNDLE                  = "resources.mtbHistoryPanel";

	// Action related names
	private static final String    KEY_HISTORYMENU             = "HistoryMenu";
	private static final String    KEY_VIEWMENU                = "ViewMenu";
	private static final String    KEY_TOOLBAR                 = "ToolBar";
	private static final String    KEY_TOOLBARHIDDEN           = "ToolBarHidden";

	// Single Menu item
	private static final String    NAME_VIEWACTION             = "View";

	// Menu items within popupMenu
	private static final String    NAME_DATEVIEWACTION         = "DateView";
	private static final String    NAME_CASEVIEWACTION         = "CaseView";
	private static final String    NAME_MEMBERVIEWACTION       = "MemberView";

	private static final String    KEY_AUTHRESULT              = "Auth.Result.Bean";
	private static final String    KEY_AUTHINPUTBEAN           = "Auth.Input.Bean";
	private static final String    KEY_COMPANYID               = "CompanyID";

	// CardTitle names
	private static String[] CARDNAMES = {
		"DATEVIEW",
		"CASEVIEW",
		"MEMBERVIEW"
	}; 

	private Action     viewAction      = new ViewAction(NAME_VIEWACTION);
	private DateViewAction   dateViewAction   = new DateViewAction(NAME_DATEVIEWACTION);
	private CaseViewAction   caseViewAction   = new CaseViewAction(NAME_CASEVIEWACTION);
	private MemberViewAction memberViewAction = new MemberViewAction(NAME_MEMBERVIEWACTION);

	private JLabel     leftLabel;
	private JLabel     centerLabel;

	private JToolBar  toolBar;          // Main ToolBar
	private JToolBar  dateViewToolBar;  // DateView    ToolBar
	private JToolBar  caseViewToolBar;  // CaseView    ToolBar
	private JToolBar  memberViewToolBar;// MemberView  ToolBar

	private JMenu      menu;            // Main HistoryMenu
	private JMenu      viewMenu;        // ViewMenu

	private CardPanel       cardPanel;               //  Card panel layout
	private HistoryTable    dateView;                //  DATE   View [Table]
	private HistoryTable    caseView;                //  CASE   View [Table]
	private HistoryTable    memberView;              //  MEMBER View [Table]
	private HistoryTableModel   model;               //  Common Datatable model
	private JScrollPane         dateViewCard;        //  DATE   View [ScrollPane - Card]
	private JScrollPane         caseViewCard;        //  CASE   View [ScrollPane - Card]
	private JScrollPane         memberViewCard;      //  MEMBER View [ScrollPane - Card]

	private JPanel     toolBarPanel;        //  ToolBar enclosing panel

	static Logger logger = Logger.getLogger(HistoryPanel.class);


	/**
	* Empty constructor - for testing purpose: the panel of the logged-in user and company
	*/
	public HistoryPanel() {
		this ((AuthInputBean)SystemDataBean.getAttribute(KEY_AUTHINPUTBEAN), (String)SystemDataBean.getAttribute(KEY_COMPANYID));
	}


	/**
	* Constructor with auth input bean and sessionID
	*/
	public HistoryPanel(AuthInputBean authInputBean, String sessionID) {
		ResourceBundle bundle = null; 
		// The bundle locale is read from the auth input bean, so a non-null bean is required here.
		Locale     locale = authInputBean.getLocale();

		// If the bundle is missing, the error is logged and a null bundle is passed on to the
		// builder.
		try {
			bundle = ResourceBundle.getBundle(KEY_BUNDLE, locale );
		} catch(MissingResourceException e) { 
			logger.error("Missing resource FILE - " + KEY_BUNDLE + e); 
		}

		// Actions to be auto-synchronized with MenuToolBarBuilder
		Action [] actions = new Action[] {viewAction, dateViewAction, caseViewAction, memberViewAction};
		CommandMap mapBean = new CommandMap(actions);

		MenuToolBarBuilder mtb = new MenuToolBarBuilder(bundle, mapBean);
		// The three view actions receive the builder before the builds, so their buttons register.
		dateViewAction.setMenuToolBarBuilder(mtb);
		caseViewAction.setMenuToolBarBuilder(mtb);
		memberViewAction.setMenuToolBarBuilder(mtb);
		menu                = mtb.buildMenu   (KEY_HISTORYMENU );
		viewMenu            = mtb.buildMenu   (KEY_VIEWMENU    );
		toolBar             = mtb.buildToolBar(KEY_TOOLBAR     );
		mtb.buildToolBar(KEY_TOOLBARHIDDEN);

		mtb.synchronize();

		// Create label panel - left and center
		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new BorderLayout(2, 2));

		leftLabel = new JLabel();
		centerLabel = new JLabel();
		centerLabel.setHorizontalAlignment(JLabel.CENTER);
		// create a ToolBar enclosing Panel [right side] for add/remove
		toolBarPanel = new JPanel( );
		// Only the main toolbar is added here; the view actions add and remove the per-view
		// toolbars in this same panel.
		toolBarPanel.add(toolBar);

		labelPanel.add(leftLabel, BorderLayout.WEST);
		labelPanel.add(centerLabel, BorderLayout.CENTER);
		labelPanel.add(toolBarPanel, BorderLayout.EAST);

		// create all scrollPanes and add them in cardPanel
		cardPanel = new CardPanel();
		dateView    = new HistoryTable(authInputBean,  sessionID);
		// The sorter wrapping the date view is unwrapped to reach its model. The case and member
		// views share that model, so one data load fills all three views.
		model = (HistoryTableModel)((TableSorter)dateView.getModel()).getModel();
		caseView    = new HistoryTable(authInputBean,  sessionID, model);
		memberView  = new HistoryTable(authInputBean,  sessionID, model);

		// Skipped when the date view has no columns. moveColumn takes view indices and
		// sortByColumn a model index; they name the same column here only because no column has
		// been moved yet.
		if (isLoaded()) {
			caseView.moveColumn(5, 0);
			((TableSorter)caseView.getModel()  ).sortByColumn(5);
			memberView.moveColumn(6, 0);
			((TableSorter)memberView.getModel()).sortByColumn(6);
		}

		dateViewCard     = new JScrollPane(dateView);
		caseViewCard     = new JScrollPane(caseView);
		memberViewCard   = new JScrollPane(memberView);
	
		cardPanel.add(dateViewCard,    CARDNAMES [0]);
		cardPanel.add(caseViewCard,    CARDNAMES [1]);
		cardPanel.add(memberViewCard,  CARDNAMES [2]);

		// Get each card-toolbar separately for display/un-display
		dateViewToolBar   = dateView.getToolBar();
		caseViewToolBar   = caseView.getToolBar();
		memberViewToolBar = memberView.getToolBar();

		this.setLayout(new BorderLayout(2, 2));
		this.add(labelPanel, BorderLayout.NORTH);
		this.add(cardPanel,  BorderLayout.CENTER);

		// DEFAULT view : DateView [auto card]
		dateViewAction.doClick();

		//set corresponding actions disabled if not allowed to click
		boolean caseEnabled = ((AuthResultBean)SystemDataBean.getAttribute(KEY_AUTHRESULT)).isCaseEnabled();
		boolean memberEnabled = ((AuthResultBean)SystemDataBean.getAttribute(KEY_AUTHRESULT)).isMemberEnabled();
		if (!caseEnabled)
			caseViewAction.setEnabled(false);
		if (!memberEnabled)
			memberViewAction.setEnabled(false);
	}


	public String getLeftLabel() {
		return leftLabel.getText();
	}

	public void setLeftLabel(String s) {
		leftLabel.setText(s);
	}

	public String getCenterLabel() {
		return centerLabel.getText();
	}

	public void setCenterLabel(String s) {
		centerLabel.setText(s);
	}


	/**
	* GUI specific method : get datatable model.
	*/
	public HistoryTableModel getModel() {
		// The one model shared by the date, case and member views.
		return model;
	}


	/**
	* Return the specified historytable.
	*/
	public HistoryTable getTable(int i) {
		return (HistoryTable)((JScrollPane)cardPanel.getComponent(i)).getViewport().getView();
	}


	public JToolBar getToolBar() {
		return toolBar;
	}


	public JMenu getMenu() {
		return menu;
	}

	/**
	 * True once the date view has at least one column; the constructor uses it to guard the column
	 * moves.
	 */
	public boolean isLoaded() {
		return (dateView.getColumnCount() > 0);
	}


	/**
	* Inner class [WARNING - GLOBAL VARIABLE reference].
	*/
	class DateViewAction extends MtbAbstractAction {

		private static final long serialVersionUID = 1L;

		public DateViewAction(String key) { 
			super(key);
		}

		public void actionPerformed(ActionEvent ae) {
			// Does nothing until the card exists, which covers calls made while the constructor is
			// still building the panel.
			if (dateViewCard == null) {
				return;
			}
			cardPanel.showCard(dateViewCard);
			// Container.remove ignores a toolbar that is not present, and add re-parents one that
			// already is, so repeated clicks never stack toolbars.
			toolBarPanel.remove(caseViewToolBar);
			toolBarPanel.remove(memberViewToolBar);
			toolBarPanel.add(dateViewToolBar);
		}
	}


	/**
	* Inner class [WARNING - GLOBAL VARIABLE reference].
	*/
	class CaseViewAction extends MtbAbstractAction {

		private static final long serialVersionUID = 1L;

		public CaseViewAction(String key) { 
			super(key);
		}

		public void actionPerformed(ActionEvent ae) {
			if (caseViewCard == null) {
				return;
			}
			cardPanel.showCard(caseViewCard);
			// Same swap as the date view, leaving only the case toolbar.
			toolBarPanel.remove(dateViewToolBar);
			toolBarPanel.remove(memberViewToolBar);
			toolBarPanel.add(caseViewToolBar);
		}
	}


	/**
	* Inner class [WARNING - GLOBAL VARIABLE reference].
	*/
	class MemberViewAction extends MtbAbstractAction {

		private static final long serialVersionUID = 1L;

		public MemberViewAction(String key) { 
			super(key);
		}

		public void actionPerformed(ActionEvent ae) {
			if (memberViewCard == null) {
				return;
			}
			cardPanel.showCard(memberViewCard);
			// Same swap as the date view, leaving only the member toolbar.
			toolBarPanel.remove(dateViewToolBar);
			toolBarPanel.remove(caseViewToolBar);
			toolBarPanel.add(memberViewToolBar);
		}
	}


	/**
	* Inner class.
	*/
	class ViewAction extends AbstractAction {

		private static final long serialVersionUID = 1L;

		public ViewAction(String key) { 
			super(key);
		}

		public void actionPerformed(ActionEvent ae) {
			Component whichCmp = (Component)ae.getSource();
			// The popup is placed relative to the main toolbar using the source's own x and y.
			// These line up only when the source sits directly in that toolbar. The extra 20
			// pixels drop the menu below the button's top edge.
			viewMenu.getPopupMenu().show(
				toolBar, 
				whichCmp.getX(), 
				whichCmp.getY()+20
			);
		}
	}



}
