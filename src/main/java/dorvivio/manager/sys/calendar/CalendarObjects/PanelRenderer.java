/*
 * Table cell renderer that draws MeetingDataLink cells as HTML text on the link's color, and any
 * other value as a blank white cell. One label instance is reused for every cell, so each call
 * resets its text, background and border before returning itself.
 */
package dorvivio.manager.sys.calendar.CalendarObjects;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

public class PanelRenderer extends JLabel implements TableCellRenderer {

    /**
     * Built lazily on first use from the table's colors, then reused for later cells.
     */
    Border unselectedBorder = null;
    Border selectedBorder = null;
    boolean isBordered = true;

    public PanelRenderer() {
        setOpaque(true); //must do this for background to show up
    }

    public PanelRenderer(boolean isBordered) {
        this.isBordered = isBordered;
        setOpaque(true); //must do this for background to show up
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        Color newColor = Color.WHITE;

        setBackground(newColor);
        if (isBordered) {
            if (isSelected) {
                if (selectedBorder == null) {
                    // Zero-width matte border, so selection draws no visible outline.
                    selectedBorder = BorderFactory.createMatteBorder(0, 0, 0, 0,
                            table.getSelectionBackground());
                }
                setBorder(selectedBorder);
            } else {
                if (unselectedBorder == null) {
                    unselectedBorder = BorderFactory.createMatteBorder(0, 0, 0, 0,
                            table.getBackground());
                }
                setBorder(unselectedBorder);
            }
        }
        if(value instanceof MeetingDataLink){
            // &nbsp plus the leading space from getLabelString pad the text off the cell edge.
            setText("<html><font color=black>&nbsp"+((MeetingDataLink)value).getLabelString()+"</font></html>");
            setBackground(((MeetingDataLink)value).getColor());
        }else{
            // Cleared because the reused label would otherwise keep the previous cell's text.
            setText("");
            setBackground(Color.white);
        }
        return this;
    }

}
