package dorvivio.manager.demo;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JComponent;

/**
 *  Uses a <code>Collection</code> of data objects and a <code>Renderer</code>
 *  to render objects in a panel. If all the objects can't be rendered within
 *  the width of the panel, the panel is truncated and an ellipses is 
 *  drawn at the end.
 */
public abstract class ListPanel extends JComponent {
  private static int PADDING = 5;

  protected Collection data;
  protected Renderer rend;

  /**
   *  Paints the component.
   */
  protected void paintComponent(Graphics g) {
    synchronized(data) {
      Graphics2D g2d = (Graphics2D)g.create();
      Insets insets = getInsets();
      int width = 0;
      int r = 0;
      int h = getHeight() - insets.top - insets.bottom;
      int x = insets.left;
      int y = insets.top;
      int cw = getWidth() - insets.right;
      FontRenderContext c = g2d.getFontRenderContext(); // TODO - maybe should be stored?
      Rectangle2D bounds = getFont().getStringBounds("...", c); // TODO - maybe should be stored?
      boolean ellipses = false;
      int count = data.size();
      width = (int)bounds.getWidth();
      int preferredWidth = 0;

      // get the draw width of all the objects
      for(Iterator i = data.iterator(); i.hasNext(); ) {
        preferredWidth += rend.preferredWidth(g2d, i.next(), h, ""); 
      } 

      if((insets.left + preferredWidth + PADDING * (count - 1)) > (cw)) {
        // there aren't enough for all items to be rendered
        ellipses = true;
        cw -= width;
      }

      for(Iterator i = data.iterator(); i.hasNext(); ) {
        Object d = i.next();

        r = rend.preferredWidth(g2d, d, h, "");
        if((x + r) > cw) {
          break;
        }

        rend.render(g2d, d, new Rectangle(x, y, r, h), "");

        x += r + PADDING;
      }

      if(ellipses) {
        g2d.setColor(Color.BLACK);
        g2d.drawString("...", x, y + h); // TODO - maybe should be cached
      }

      g2d.dispose();
    }
  }
}
