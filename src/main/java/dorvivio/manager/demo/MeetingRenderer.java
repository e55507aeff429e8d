/*
 * Draws calendar cells as shaded boxes labelled with meeting ids and coloured by meeting status;
 * when a cell also holds a bumped meeting, the right half is drawn in that meeting's colours.
 * preferredWidth measures the current meeting's id in the same 13-point bold font that render
 * sets, so a list panel can lay cells out before drawing them. Every item passed in must be a
 * CalendarCell.
 */
package dorvivio.manager.demo;

import dorvivio.manager.data.Meeting;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;

public class MeetingRenderer implements Renderer {
  /**
   * When true, any non-null meeting gets the first colour whatever its status.
   */
  boolean isInMeetingListPanel = false;
  
  ImageRenderer imageRend = new ImageRenderer();
  
  /**
   * Indexed by status in getBgColor: possible, pending, confirmed, bumped.
   */
  private static Color colors[] = { new Color((float)0.58, (float)0.69,
  (float)0.81),
  new Color(1, 1, (float).6),
  new Color((float).65, 1, (float).65),
  new Color(1, (float).65, (float).65) };

  private Color brighter(Color c) {
    int r = (int)(c.getRed() * 1.3);
    int g = (int)(c.getGreen() * 1.3);
    int b = (int)(c.getBlue() * 1.3);

    return new Color(r <= 255 ? r : 255,
		     g <= 255 ? g : 255,
		     b <= 255 ? b : 255);
  }

  /**
   * Scales each channel to 70%, e.g. 200 becomes 140; used for the outermost shade of a box.
   */
  private Color darker(Color c) {
    int r = (int)(c.getRed() * .7);
    int g = (int)(c.getGreen() * .7);
    int b = (int)(c.getBlue() * .7);

    return new Color(r <= 255 ? r : 255,
		     g <= 255 ? g : 255,
		     b <= 255 ? b : 255);
  }

  /**
   * Applies the same 70% scaling, for highlighted cells.
   */
  private Color highlight(Color c) {
    int r = (int)(c.getRed() * .70);
    int g = (int)(c.getGreen() * .70);
    int b = (int)(c.getBlue() * .70);

    return new Color(r <= 255 ? r : 255,
		     g <= 255 ? g : 255,
		     b <= 255 ? b : 255);
  }

  /**
   * Puts the baseline at (rectHeight - textHeight) / 2 + textHeight, e.g. a 20-pixel rect with
   * 16-pixel text gets its baseline 18 pixels down.
   */
  protected void drawCenteredText(Graphics2D g, String t, Rectangle r) {
    Font f = g.getFont();
    FontRenderContext fc = g.getFontRenderContext();
    Rectangle2D bounds = f.getStringBounds(t, fc);

    g.drawString(t, (int)((r.getWidth() - bounds.getWidth()) / 2.0 + r.getX()),
		 (int)((r.getHeight() - bounds.getHeight()) / 2.0
		       + bounds.getHeight() + r.getY()));
  }
  
  /**
   * Same vertical placement as drawCenteredText, but starts 3 pixels in from the left edge.
   */
  public void drawLeftText(Graphics2D g, String t, Rectangle r) {
    Font f = g.getFont();
    FontRenderContext fc = g.getFontRenderContext();
    Rectangle2D bounds = f.getStringBounds(t, fc);

    g.drawString(t, (int)( 3 + r.getX()),
		 (int)((r.getHeight() - bounds.getHeight()) / 2.0
		       + bounds.getHeight() + r.getY()));
  }

  /**
   * A null meeting returns white at once and is never highlighted; a null status gives white that
   * can still be darkened by the highlight.
   */
  protected Color getBgColor(CalendarCell c, Meeting m) {
    if(m == null) {
      return Color.WHITE;
    }

    Color bgColor = null;

    if(isInMeetingListPanel) {
      bgColor = colors[0];
    }
    else {
      String s = m.getStatus();

      if(s == null) {
        bgColor = Color.WHITE;
      }
      else if(s.equals("possible")) {
        bgColor = colors[0];
      }
      else if(s.equals("pending")) {
        bgColor = colors[1];
      }
      else if(s.equals("confirmed")) {
        bgColor = colors[2];
      }
      else if(s.equals("bumped")) {
        bgColor = colors[3];
      }
    }

    // A status matching none of the four names is drawn red.
    if(bgColor == null) {
      bgColor = Color.RED;
    }

    if(c.isHighlighted()) {
      bgColor = highlight(bgColor);
    }

    return bgColor;
  }

  /**
   * Requires the cell to hold a current meeting, since its id is what gets measured.
   */
  private int textWidth(Graphics2D g, Object item) {
    Font f = g.getFont();
    Font bold = f.deriveFont(13f).deriveFont(Font.BOLD);
    FontRenderContext c = g.getFontRenderContext(); // TODO - maybe should be stored?

    return (int)bold.getStringBounds(((CalendarCell)item).getCurMeeting().getMeetingId(), c).getWidth();
  }
  
  public int preferredWidth(Graphics2D g, Object item, int height, String id) {
    // The 7 extra pixels cover the 3-pixel text inset and the border, e.g. a 40-pixel id gives 47.
    return textWidth(g, item) + 7;
  }

  public void render(Graphics2D g, Object item, Rectangle rect, String id) {
    // Works on a copy so the font and colour changes here do not leak into the caller's graphics;
    // it is disposed at the end.
    Graphics2D g2d = (Graphics2D)g.create();
    CalendarCell c = (CalendarCell)item;
    Meeting m1 = c.getCurMeeting();
    Meeting m2 = c.getBumpedMeeting();

    int start = (int)rect.getX();
    int top = (int)rect.getY();
    
    int boxWidth = (int)(rect.getWidth());
    int boxHeight = (int)(rect.getHeight());
    
    Font f = g.getFont();
    f = f.deriveFont((float)13.0);
    f = f.deriveFont(Font.BOLD);
    g2d.setFont(f);

    // draw an outer shaded box, then a slightly darker box and finally
    // the actual box.

    g2d.setColor(darker(getBgColor(c, m1)));
    // Three layered fills: the 70% shade from offset 1, a Color.darker ring from offset 2, then
    // the base colour one pixel narrower, leaving darker right and bottom edges.
    g2d.fillRect(start + 1, top + 1, boxWidth - 1, boxHeight - 1);

    g2d.setColor(getBgColor(c, m1).darker());
    g2d.fillRect(start + 2, top + 2, boxWidth - 3, boxHeight - 3);

    g2d.setColor(getBgColor(c, m1));
    g2d.fillRect(start + 2, top + 2, boxWidth - 4, boxHeight - 4);
    
    g2d.setColor(Color.BLACK);

    // Text is drawn only for a current meeting; a bumped meeting is shown only alongside one.
    if(m1 != null) {
      if(m2 != null) {
        // For a 47-pixel box, midway is 23, so the bumped half starts at start + 23 and spans 24
        // pixels.
        int midway = boxWidth / 2;

        g2d.setColor(darker(getBgColor(c, m2)));
        g2d.fillRect(midway + start, top + 1, boxWidth - midway,
		     boxHeight - 1);

        g2d.setColor(getBgColor(c, m2).darker());
        g2d.fillRect(midway + start, top + 2, boxWidth - 1 - midway,
		     boxHeight - 3);

        g2d.setColor(getBgColor(c, m2));
        g2d.fillRect(midway + start, top + 2, boxWidth - 2 - midway,
		     boxHeight - 4);

        g2d.setColor(Color.BLACK);
        drawLeftText(g2d, m1.getMeetingId(), new Rectangle(start, top,
							midway,
							boxHeight -1));
        drawLeftText(g2d, m2.getMeetingId(), new Rectangle(midway +
							start, top,
							boxWidth -1 -
							midway,
							boxHeight -
                                                        1));
      }
      else {
        drawLeftText(g2d, m1.getMeetingId(), new Rectangle(start, top,
							boxWidth - 1,
							boxHeight - 1));
      }
    }

    // Drawn last so the outline sits on top of every fill.
    g2d.setColor(java.awt.Color.DARK_GRAY);
    g2d.drawRect(start, top, boxWidth - 1, boxHeight - 1);
    g2d.dispose();
  }
}
