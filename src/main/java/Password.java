/*
 * Shows a password prompt and turns the typed text plus a file extension into a page address, then
 * navigates there only if that page can be read. The path runs action, then tryIt, then goThere.
 * tryIt checks the page and sets the shared wrong flag and dir URL, and goThere reads them to
 * choose the destination. Painting draws the background, border and prompt into an offscreen image
 * first, then copies it to the screen.
 */
import java.applet.Applet;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.TextField;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class Password extends Applet
{
  private Color outline;
  private int buttonDown;
  private Color bgcolor;
  private URL dir;
  private URL docBase;
  private URL codeBase;
  private String linkUrl;
  private String target;
  private String extension;
  private String password;
  private String redirect; // URL if password wrong
  private int X;
  private int Y;
  private int textWidth;
  private int textHeight;
  private String text;
  private Font f;
  private FontMetrics fm;
  private Color textcolor;
  private String fontface;
  private String fontstyle;
  private String fontbold;
  private int fontsize;
  private int Width;
  private int Height;
  private int inputchars;
  private boolean wrong;
  private Graphics offscreenGraphics;
  private Image offscreenImage;

  Canvas canvas;
  TextField textfield;
  Button button;
  Label label;

  public void init()
  {
    System.out.println("(C)copyright 2000 Examplesoft");
    docBase = getDocumentBase();

    String param = getParameter("bgcolor");
    // The value is read as hex after any '#' is stripped, so "#ff0000" becomes 0xFF0000, which is
    // red.
    if (param != null) { bgcolor = new Color(Integer.parseInt(param.replace("#", ""), 16)); }
    else { bgcolor = Color.black; }

    param = getParameter("textcolor");
    if (param != null) { textcolor = new Color(Integer.parseInt(param.replace("#", ""), 16)); }
    else { textcolor = Color.black; }

    param = getParameter("outline");
    // With no outline given, the border takes the background colour and blends in.
    if (param != null) { outline = new Color(Integer.parseInt(param.replace("#", ""), 16)); }
    else { outline = bgcolor; }

    try { text = getParameter("text"); }
    catch (Exception e) { text = "Please enter password:"; }
    if (text == null) { text = "Please enter password:"; }

    try { extension = getParameter("extension"); }
    catch (Exception e) { extension = new String(".html"); }
    if (extension == null) { extension = new String(".html"); }

    try { redirect = getParameter("redirect"); }
    catch (Exception e) { redirect = new String ("off"); }
    if (redirect == null) { redirect = new String ("off"); }

    param = getParameter("target");
    if (param != null) { target = new String(param); }
    else { target = "_self"; }

    // A missing parameter makes parseInt throw on null, which falls back to 15 columns.
    try { inputchars = Integer.parseInt(getParameter("inputchars")); }
    catch (Exception e) { inputchars = 15; }

    fontbold = getParameter("fontbold");
    if (fontbold==null) { fontbold = new String("off"); }

    fontface = "Helvetica";
    fontstyle = "plain";
    fontsize = 12;

    if (fontstyle.equals("plain"))
    {
      if (fontbold.equals("on"))
      {
        f = new Font(fontface, Font.BOLD, fontsize);
      }
      else { f = new Font(fontface, Font.PLAIN, fontsize); }
    }
    else
    {
      if (fontbold.equals("on"))
      {
        f = new Font(fontface, Font.BOLD + Font.ITALIC, fontsize);
      }
      else { f = new Font(fontface, Font.ITALIC, fontsize); }
    }

    fm = getFontMetrics(f);
    textHeight = fm.getHeight();
    textWidth = fm.stringWidth(text);

    // One is subtracted so that drawRect, which spans width plus one pixels, stays inside the
    // applet; a width of 200 gives a border covering columns 0 to 199.
    Width = size().width-1;
    Height = size().height-1;

    offscreenImage = createImage(size().width, size().height);
    offscreenGraphics = offscreenImage.getGraphics();
    setBackground(bgcolor);

    try
    {
      // Centres the prompt horizontally: with Width 199 and a text width of 120, X is (199-120)/2
      // = 39; Y puts the baseline one text height below a 2-pixel margin.
      X = (Width-textWidth)/2;
      Y = 2+textHeight;
    }
    catch (Exception e) { X=8; Y=2; }
        // The 28-pixel vertical gap pushes the components below the prompt that paint draws.
        this.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 28));

        canvas = new Canvas(); this.add(canvas);
        textfield = new TextField(inputchars);
        textfield.setEchoCharacter('*');
        textfield.setBackground(Color.white);
        this.add(textfield);

    label = new Label(""); label.setBackground(bgcolor);
    this.add(label);

        button = new Button("OK"); button.setForeground(textcolor);
        button.setBackground(bgcolor); this.add(button);
        wrong = false;
  }

  public boolean mouseEnter(Event ev, int x, int y) 
  {
    showStatus("Password applet");
    return true;
  }

  public boolean mouseMove(Event ev, int x, int y) 
  {
    repaint();
    return true;
  }

  public boolean mouseExit(Event ev, int x, int y) 
  {
    showStatus("Password applet");
    return true;
  }

  /**
   * Runs when Enter is pressed in the text field or the button is clicked, and clears the field
   * after the check.
   */
  public boolean action(Event ev, Object o)
  {
    password = textfield.getText();
    // Typing "secret" with the default extension gives "secret.html".
    linkUrl = password.concat(extension);
    tryIt();
    textfield.setText("");
    return true;
  }

  /**
   * Calls paint directly, without the usual clearing of the background, so the offscreen copy
   * replaces the screen in one step and does not flicker.
   */
  public void update(Graphics g) { paint(g); }

  public void paint(Graphics g) 
  {
    offscreenGraphics.setFont(f); // Select font into memory DC
    paintBg(offscreenGraphics, bgcolor); // Paint into memory DC
    g.drawImage(offscreenImage, 0, 0, this);
  }

  public void paintBg(Graphics g, Color b) 
  {
    offscreenGraphics.setColor(b);
    offscreenGraphics.fillRect(0, 0, Width, Height);
    offscreenGraphics.setColor(outline);
    offscreenGraphics.drawRect(0, 0, Width, Height);
    offscreenGraphics.setColor(textcolor);
    offscreenGraphics.drawString(text, X, Y);
  }

  public void goThere()
  {
    // A failed check does nothing unless a redirect address was configured, and in that case it
    // goes there instead.
    if (wrong) { if (redirect.equals("off")) { return; } linkUrl = redirect; }

    try
    {
      dir = new URL(getDocumentBase(), linkUrl);
      System.out.println(">" + dir);
      getAppletContext().showDocument(dir, target);
      // The applet stops itself only when the new page replaces its own window.
      if (!target.equals("_self")) { return; }
      stop();
    }
    catch (Exception e) { return; }
  }

  public void tryIt()
  {
    try
    {
      // When linkUrl is an absolute address, resolving it against a base keeps the address
      // unchanged.
      if (linkUrl.startsWith("http")) // Full url given?
      {
        dir = new URL(docBase, linkUrl);
      }
      else dir = new URL(getDocumentBase(), linkUrl); // No, so give orig doc
    }
    catch(MalformedURLException e)
    {
      wrong=true;
      goThere();
      return;
    }

    URLConnection connection = null;

    // Try to connect to page to check it exists

    try
    {
      connection = dir.openConnection();
      connection.connect();
      DataInputStream in = new DataInputStream(connection.getInputStream());
      // A readable first line counts as proof that the page exists; an empty response is treated
      // as a wrong password.
      if (in.readLine()!=null)
      {
        wrong = false;
      }
      else wrong = true;
      in.close();
      goThere();
    }
    catch(IOException e)
    {
      // Connection failures, including an HTTP error for a missing page, are treated as a wrong
      // password.
      wrong=true;
      goThere();
    }
  }

  public String getAppletInfo()
  {
    return "Name: Password\n"
         + "Author: Sam Example\n";
  }
}
