/*
 * Tests a password applet by hosting it in a frame with a dynamic proxy that acts as both its stub
 * and its applet context. The proxy serves parameters and a temporary document base, and records
 * every show call. Each helper runs on the AWT event thread. enter shows the applet once, types a
 * password and fires the button, then returns the growing record. Tests compare the recorded
 * showDocument and showStatus calls, colors and layout against the parameters they set.
 */
import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class PasswordTest
{
  @Rule public TemporaryFolder folder = new TemporaryFolder();
  /**
   * Read through getParameter; a name never put here yields null.
   */
  Map<String, String> params = new HashMap<>();
  List<String> shown = new ArrayList<>();
  Password applet = new Password();
  Frame frame = new Frame();
  URL base;

  // The host: gives parameters and the document base, records what it is asked to show.
  @Before public void start() throws Exception
  {
    base = folder.getRoot().toURI().toURL();
    // Creates a page named after the accepted password inside the document base folder.
    Files.write(folder.newFile("secret.html").toPath(), "<p>in\n".getBytes());
    applet.setStub((AppletStub) Proxy.newProxyInstance(getClass().getClassLoader(),
      new Class<?>[] { AppletStub.class, AppletContext.class }, (host, m, a) ->
      {
        if (m.getName().startsWith("show")) { shown.add(m.getName() + Arrays.toString(a)); }
        if (m.getName().equals("getParameter")) { return params.get(a[0]); }
        if (m.getName().equals("getDocumentBase")) { return base; }
        // getAppletContext returns the proxy itself, so context calls reach this same handler; any
        // other method returns null.
        return m.getName().equals("getAppletContext") ? host : null;
      }));
  }

  @After public void close() { frame.dispose(); }

  /**
   * invokeAndWait blocks until the AWT event thread has run r, so later assertions see its
   * effects.
   */
  void run(Runnable r) throws Exception { EventQueue.invokeAndWait(r); }

  void show() throws Exception
  {
    run(() -> { frame.add(applet); frame.setSize(300, 120); frame.setVisible(true); applet.init(); });
  }

  List<String> enter(String password) throws Exception
  {
    // Shows the applet only once, so repeated calls reuse one applet and keep appending to shown.
    if (applet.textfield == null) { show(); }
    run(() ->
    {
      applet.textfield.setText(password);
      applet.button.dispatchEvent(new ActionEvent(applet.button, ActionEvent.ACTION_PERFORMED, "OK"));
    });
    return shown;
  }

  @Test public void promptShowsMaskedFieldButtonAndText() throws Exception
  {
    params.put("bgcolor", "0000ff");
    params.put("textcolor", "ff0000");
    params.put("inputchars", "9");
    show();
    assertEquals('*', applet.textfield.getEchoChar());
    assertEquals(9, applet.textfield.getColumns());
    assertEquals("OK", applet.button.getLabel());
    assertEquals(Color.blue, applet.getBackground());
    assertEquals(Color.red, applet.button.getForeground());
    BufferedImage image = new BufferedImage(300, 120, BufferedImage.TYPE_INT_RGB);
    run(() -> applet.paint(image.getGraphics()));
    int red = 0;
    // Counts pure opaque red pixels along row 10; any hit means text was drawn in the textcolor
    // ff0000.
    for (int x = 0; x < 300; x++) { red += image.getRGB(x, 10) == 0xffff0000 ? 1 : 0; }
    assertTrue(red > 0);
  }

  @Test public void rightPasswordShowsItsPage() throws Exception
  {
    params.put("target", "_blank");
    // The target parameter becomes showDocument's second argument.
    assertEquals(Arrays.asList("showDocument[" + base + "secret.html, _blank]"), enter("secret"));
    assertEquals("", applet.textfield.getText());
  }

  @Test public void wrongOrEmptyPasswordShowsRedirect() throws Exception
  {
    params.put("redirect", "sorry.html");
    enter("httpx");
    enter("guess");
    // shown accumulates across calls, so three rejected entries give three redirects; with no
    // target set, _self is used.
    assertEquals(Collections.nCopies(3, "showDocument[" + base + "sorry.html, _self]"), enter(""));
  }

  @Test public void mouseEnterAndExitShowStatus() throws Exception
  {
    show();
    run(() ->
    {
      applet.dispatchEvent(new MouseEvent(applet, MouseEvent.MOUSE_ENTERED, 0, 0, 5, 5, 0, false));
      applet.dispatchEvent(new MouseEvent(applet, MouseEvent.MOUSE_EXITED, 0, 0, 5, 5, 0, false));
    });
    // Entering and leaving each produce the same status text.
    assertEquals(Collections.nCopies(2, "showStatus[Password applet]"), shown);
  }

  @Test public void appletInfoNamesIt()
  {
    assertTrue(applet.getAppletInfo().startsWith("Name: Password\n"));
  }

  @Test public void wrongWithoutRedirectShowsNothing() throws Exception
  {
    // Without a redirect parameter, a wrong password leads to no show call at all.
    assertEquals(Collections.emptyList(), enter("guess"));
  }

  @Test public void extensionAndFullAddress() throws Exception
  {
    Files.write(folder.newFile("secret.txt").toPath(), "in\n".getBytes());
    params.put("extension", ".txt");
    // Port 0 lets the system pick a free port, which is read back below.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", x -> { x.sendResponseHeaders(200, 3); x.getResponseBody().write("in\n".getBytes()); x.close(); });
    server.start();
    String page = "http://127.0.0.1:" + server.getAddress().getPort() + "/in";
    enter("secret");
    enter(page);
    server.stop(0);
    // The extension is appended both to a page name under the base and to a full address.
    assertEquals(Arrays.asList("showDocument[" + base + "secret.txt, _self]", "showDocument[" + page + ".txt, _self]"), shown);
  }
}
