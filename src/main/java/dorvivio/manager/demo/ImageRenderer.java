package dorvivio.manager.demo;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/** draws the picture of the user with the given id in a square of the rectangle's height */
public class ImageRenderer implements Renderer {

  public void render(Graphics2D g, Object o, Rectangle rect, String id) {
    int h = (int) rect.getHeight();
    g.drawImage(DemoUserImages.get(id).getImage(), (int) rect.getX(), (int) rect.getY(), h, h, null);
  }

  public int preferredWidth(Graphics2D g, Object o, int height, String id) {
    return height;
  }
}
