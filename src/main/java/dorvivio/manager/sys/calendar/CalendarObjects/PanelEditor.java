package dorvivio.manager.sys.calendar.CalendarObjects;

import dorvivio.manager.sys.calendar.Console;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class PanelEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {
    //This is the component that will handle the editing of the cell value
    JButton button,history;
    JDialog dialog;
    Console console;
    MeetingDataLink mdl;
    protected static final String DATA = "DATA";

    public PanelEditor(Console console) {
        this.console=console;
        //Set up the editor (from the table's point of view),
        //which is a button.
        button = new JButton();
        button.setActionCommand(DATA);
        button.addActionListener(this);
    }

    //Handles events from the editor button: shows the meeting
    //in the console and switches to the matching tab.
    public void actionPerformed(ActionEvent e) {
        console.setMeeting(mdl.getMeeting());
        if(mdl.getId().equals("")) console.changeTab(0);
        else console.changeTab(1);
        fireEditingStopped();
    }

    public Object getCellEditorValue() {
        return mdl;
    }


    //Implement the one method defined by TableCellEditor.
    public Component getTableCellEditorComponent(JTable table,
            Object value,
            boolean isSelected,
            int row,
            int column) {
        mdl = (MeetingDataLink)value;
        return button;
    }

}
