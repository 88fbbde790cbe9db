/*
 * Keeps the roster tree's popup commands in step with the selected node. On each selection change
 * it disables every action named in the master list, then enables the actions listed for the
 * node's kind: root, group, client, or anything else, which is treated as an operator. Paste is
 * enabled for the root and for groups only while the tree reports a copy node. Monitor is enabled
 * for clients only when both the supervisor and monitor flags were passed to the constructor.
 */
package core;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import org.apache.log4j.Logger;

import shared.InputUtil;

import support.CommandMap;

class RosterTreeSelectionListener implements TreeSelectionListener {
    /**
     * Separator handed to InputUtil.parseVector for the column-aligned action tables below.
     */
    private String DELIMITER = " |";

    private CommandMap commands;
    private boolean isSupervisor = false;
    private boolean isMonitorEnabled = false;

    /**
     * Master list: every name here is disabled before each update, so an action missing from it
     * would keep its previous state.
     */
    private String actionList = "Add | Chat | Copy | Cut | Paste | Rename | Delete | Monitor";
    /**
     * Per-kind tables. Paste appears in none of them and is enabled separately in setPopupState.
     */
    private String rootEnabled = "Add |      |      |     |       |        |       ";
    private String groupEnabled = "Add |      | Copy | Cut |       | Rename | Delete";
    private String clientEnabled = "      Chat | Copy | Cut |       | Rename | Delete | Monitor";
    private String operatorEnabled = "      Chat | Copy | Cut |       | Rename | Delete";

    private Vector<String> actionVector = InputUtil.parseVector(actionList, DELIMITER);
    private Vector<String> rootEnabledVector = InputUtil.parseVector(rootEnabled, DELIMITER);
    private Vector<String> groupEnabledVector = InputUtil.parseVector(groupEnabled, DELIMITER);
    private Vector<String> clientEnabledVector = InputUtil.parseVector(clientEnabled, DELIMITER);
    private Vector<String> operatorEnabledVector = InputUtil.parseVector(operatorEnabled, DELIMITER);
    static Logger logger =
        Logger.getLogger(RosterTreeSelectionListener.class);

    /**
     * The shorter constructors set both the supervisor and monitor flags to false, which leaves
     * Monitor disabled.
     */
    public RosterTreeSelectionListener(CommandMap commands) {

        this (commands, false, false);
    }

    public RosterTreeSelectionListener(CommandMap commands, boolean isSupervisor) {
        this(commands, isSupervisor, false);
    }

    public RosterTreeSelectionListener(CommandMap commands, 
                                       boolean isSupervisor, boolean isMonitorEnabled) {
        this.commands = commands;
        this.isSupervisor = isSupervisor;
        this.isMonitorEnabled = isMonitorEnabled;

    }

    public void valueChanged(TreeSelectionEvent event) {

        // Events from any other source are ignored, because the cast below needs a RosterTree.
        if (!(event.getSource() instanceof RosterTree)) {
            return;
        }
        RosterTree tree = (RosterTree) event.getSource();
        RosterNode node = (RosterNode) tree.getLastSelectedPathComponent();
        logger.debug("Node selected in RosterTreeSelectionListener: " + 
                     node);
        setPopupState(tree);

    }

    private void setPopupState(RosterTree tree) {
        // The selection is read again from the tree, so the result reflects the tree's current
        // state.
        RosterNode node = (RosterNode) tree.getLastSelectedPathComponent();
        logger.debug("Node in setPopupState: " + node);
        logger.debug("commands in setPopupState: " + 
                     commands);
        // disable all
        Enumeration enumeration = actionVector.elements();
        while (enumeration.hasMoreElements()) {
            commands.setActionEnabled((String) enumeration.nextElement(), false);
        }

        // With nothing selected, all actions stay disabled.
        if (node == null) {
            logger.debug("node is null");
            return;
        }


        if (node.isRoot()) {
            enumeration = rootEnabledVector.elements();
            // enable all good choices
            while (enumeration.hasMoreElements())
                commands.setActionEnabled((String) 
                                          enumeration.nextElement(), true);

            // Paste is available only while tree.getCopyNode() returns a node.
            if (tree.getCopyNode() != null)
                commands.setActionEnabled("Paste", true);
        } else if (node.isGroup()) {

            enumeration = groupEnabledVector.elements();
            // enable all good choices
            while (enumeration.hasMoreElements())
                commands.setActionEnabled((String) 
                                          enumeration.nextElement(), true);

            if (tree.getCopyNode() != null)
                commands.setActionEnabled("Paste", true);
        } else if (node.isClient()) {
            enumeration = clientEnabledVector.elements();
            // enable all good choices for client
            while (enumeration.hasMoreElements()) {
                String action = (String) enumeration.nextElement();
                // Monitor needs both flags. For example, a listener built with the two-argument
                // constructor and isSupervisor true still leaves Monitor off.
                if (action.equals("Monitor")) {
                    if (isMonitorEnabled && isSupervisor)
                        commands.setActionEnabled(action, true);
                } else
                    commands.setActionEnabled(action, true);
            }
        } else {
            // Any node that is not the root, a group or a client falls here; this table has no
            // Monitor entry.
            enumeration = operatorEnabledVector.elements();
            // enable all good choices for operator
            while (enumeration.hasMoreElements()) {
                commands.setActionEnabled((String) 
                                          enumeration.nextElement(), true);

            }
        }
    }
}
