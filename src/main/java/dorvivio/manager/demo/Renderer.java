/*
 * Contract for drawing an item into a rectangle and reporting its width at a given height.
 */
package dorvivio.manager.demo;

import java.awt.Graphics2D;
import java.awt.Rectangle;

public interface Renderer {
  public void render(Graphics2D g, Object o, Rectangle rect, String id);

  public int preferredWidth(Graphics2D g, Object o, int height, 
			    String id);
}
