/*
 * Drives LaunchApplet end to end through Browser.main, against a local HttpServer that serves a
 * cookie-setting page and an installer sent in two halves. Each test starts from an empty output
 * buffer, a temporary folder as java.io.tmpdir, an empty REG_FILE and a server on a free port. The
 * file at REG_FILE holds the lines the tests treat as the registry's contents. Everything printed
 * is captured into one shared buffer that the assertions search. Because the applet works on other
 * threads, tests poll with await instead of asserting at once, and close releases the installer
 * latch, stops the server and disposes every window.
 */
package gr.cydetro.avakeeo.webinstaller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import browser.Browser;

/** Runs LaunchApplet as the browser stand-in does, with the reg, cmd.exe and E-Slate stand-ins of stubs/ on the PATH. */
public class LaunchAppletTest
{
	/**
	 * Each registry line the tests write starts with this key; test 447 reads its default value
	 * back through WindowsRegistry.
	 */
	private static final String REG_KEY = "HKEY_LOCAL_MACHINE\\Software\\Microsoft\\Windows\\CurrentVersion\\App Paths\\E-Slate Click&Play";
	private static final String ESLATE = new File("stubs/eslate").getAbsolutePath();
	/**
	 * A StringBuffer is used because the applet's threads print while tests read, and its methods
	 * are synchronized; it is static since the capturing stream is installed once per class.
	 */
	private static final StringBuffer out = new StringBuffer();
	/**
	 * Holds back the second half of /setup until a test counts down, so a download can be seen
	 * midway; each test instance gets a fresh latch.
	 */
	private final CountDownLatch installerSent = new CountDownLatch(1);
	private HttpServer server;
	private String site;

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@BeforeClass
	public static void captureOutput()
	{
		final PrintStream console = System.out;
		// Every byte goes both to the buffer and to the real console; autoflush is on, so println
		// output reaches the buffer at once.
		System.setOut(new PrintStream(new OutputStream()
		{
			public void write(int b)
			{
				out.append((char) b);
				console.write(b);
			}
		}, true));
	}

	@Before
	public void serve() throws Exception
	{
		out.setLength(0);
		// Download resolves the temporary directory when its thread runs, so the installer lands
		// in this test's folder.
		System.setProperty("java.io.tmpdir", temp.getRoot().getPath());
		// With no arguments the file is left empty, so E-Slate counts as absent unless a test
		// calls installed.
		registry();
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		// A cached pool lets the /setup handler block on the latch without stalling other
		// requests, such as the page fetch.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", exchange -> {
			exchange.getResponseHeaders().add("Set-Cookie", "session=42");
			exchange.getResponseHeaders().add("Content-Type", "text/html");
			// A length of -1 sends no body; only the session=42 cookie matters, and the first test
			// asserts it.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.createContext("/setup", exchange -> {
			byte[] setup = Files.readAllBytes(new File("stubs/eslate-setup").toPath());
			// The full Content-Length is announced up front, so progress has a known size. For
			// 1001 bytes, 500 are sent before the wait and 501 after it.
			exchange.sendResponseHeaders(200, setup.length);
			exchange.getResponseBody().write(setup, 0, setup.length / 2);
			exchange.getResponseBody().flush();
			try
			{
				installerSent.await();
			}
			catch(InterruptedException e)
			{
			}
			exchange.getResponseBody().write(setup, setup.length / 2, setup.length - setup.length / 2);
			exchange.close();
		});
		server.start();
		site = "http://localhost:" + server.getAddress().getPort() + "/";
	}

	@After
	public void close()
	{
		// Releases any /setup handler still waiting, so stop(0) does not leave it blocked.
		installerSent.countDown();
		server.stop(0);
		for(Window w : Window.getWindows())
		{
			w.dispose();
		}
	}

	private static void registry(String... lines) throws Exception
	{
		Files.write(new File(System.getenv("REG_FILE")).toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
	}

	private static void installed(String version) throws Exception
	{
		// Key, value name and data are separated by tabs, one value per line.
		registry(REG_KEY + "\t(Default)\t" + ESLATE, REG_KEY + "\tVersion\t" + version);
	}

	private static JFrame open(String page, String... params) throws Exception
	{
		String[] args = new String[params.length + 1];
		args[0] = page;
		System.arraycopy(params, 0, args, 1, params.length);
		// Runs init and start on this thread, so the Launcher frame exists by the time the search
		// below begins.
		Browser.main(args);
		for(Frame f : Frame.getFrames())
		{
			if(f.isShowing() && "Launcher".equals(f.getTitle()))
			{
				return (JFrame) f;
			}
		}
		throw new AssertionError("no Launcher window");
	}

	/**
	 * Searches depth first in component order and returns the first component of the given type,
	 * or null.
	 */
	private static <T> T find(Container root, Class<T> type)
	{
		for(Component c : root.getComponents())
		{
			if(type.isInstance(c))
			{
				return type.cast(c);
			}
			if(c instanceof Container)
			{
				T found = find((Container) c, type);
				if(found != null)
				{
					return found;
				}
			}
		}
		return null;
	}

	private static void await(String what, BooleanSupplier condition) throws InterruptedException
	{
		// Polls up to 150 times every 100 ms, about 15 seconds. The last check runs after the
		// loop, so a condition that becomes true on the final sleep still passes.
		for(int i = 0; i < 150 && !condition.getAsBoolean(); i++)
		{
			Thread.sleep(100);
		}
		if(!condition.getAsBoolean())
		{
			fail("gave up waiting for " + what);
		}
	}

	private static void awaitOutput(String text) throws InterruptedException
	{
		await(text, () -> out.indexOf(text) >= 0);
	}

	private static void awaitDone(JFrame frame) throws InterruptedException
	{
		JLabel label = find(frame.getContentPane(), JLabel.class);
		await("Done!", () -> "Launching microworld...Done!".equals(label.getText()));
		await("the window hidden", () -> !frame.isVisible());
	}

	@Test
	public void initShowsLauncherAndFetchesPageCookies() throws Exception
	{
		// The query mixes a bare flag and an empty value to check that such query parts do not
		// break init.
		JFrame frame = open(site + "page.html?lang=el&x=1&flag&empty=", "ESLATE_VERSION=3.0");
		assertTrue(frame.isUndecorated());
		assertTrue(frame.isAlwaysOnTop());
		assertEquals("Wait...", find(frame.getContentPane(), JLabel.class).getText());
		assertEquals("Minimize this", find(frame.getContentPane(), JButton.class).getText());
		assertTrue(out.toString(), out.indexOf("CookieHandler retrieved cookie: session=42") >= 0);
	}

	@Test
	public void minimizeThisIconifiesLauncher() throws Exception
	{
		JFrame frame = open(site, "ESLATE_VERSION=3.0");
		find(frame.getContentPane(), JButton.class).doClick();
		assertEquals(Frame.ICONIFIED, frame.getState());
	}

	@Test
	public void installedEslateStartsMicroworldWithParameters() throws Exception
	{
		installed("3.0");
		// START_URL is passed Base64-encoded; the "After :" line asserts the applet printed it
		// decoded.
		String start = Base64.getEncoder().encodeToString("http://start/".getBytes(StandardCharsets.UTF_8));
		JFrame frame = open(site + "page.html", "ESLATE_VERSION=3.0", "MWD_LINK=" + site + "world.mwd",
				"UNAME=maria", "PASSWORD_ENCRYPTED=x1", "START_URL=" + start);
		awaitOutput("E-Slate argument: mwdparam:start_url:" + start);
		awaitOutput("E-Slate argument: mwdparam:passwordEncrypted:x1");
		awaitOutput("E-Slate argument: mwdparam:uname:maria");
		// The trailing newline proves the link was printed alone, not as the start of a longer
		// argument.
		assertTrue(out.indexOf("E-Slate argument: " + site + "world.mwd\n") >= 0);
		assertTrue(out.indexOf("After :http://start/") >= 0);
		awaitDone(frame);
	}

	@Test
	public void relativeMicroworldLinkIsResolvedAgainstPage() throws Exception
	{
		installed("3.0");
		// world.mwd is resolved against dir/page.html, giving dir/world.mwd.
		open(site + "dir/page.html", "ESLATE_VERSION=2.5", "MWD_LINK=world.mwd");
		awaitOutput("E-Slate argument: " + site + "dir/world.mwd\n");
	}

	@Test
	public void unreachableMicroworldShowsInvalidPathDialog() throws Exception
	{
		installed("3.0");
		final File page = temp.newFile("page.html");
		// Browser.main runs on its own thread because the dialog must be found and closed while
		// that call is still running; the join below then checks that it returned.
		Thread browser = new Thread(() -> {
			try
			{
				Browser.main(new String[] {page.toURI().toString(), "ESLATE_VERSION=3.0", "MWD_LINK=missing.mwd"});
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		});
		browser.start();
		final Dialog[] dialog = new Dialog[1];
		await("the dialog", () -> {
			for(Window w : Window.getWindows())
			{
				if(w instanceof Dialog && w.isShowing() && "Invalid microworld path".equals(((Dialog) w).getTitle()))
				{
					dialog[0] = (Dialog) w;
				}
			}
			return dialog[0] != null;
		});
		dialog[0].dispose();
		browser.join(15000);
		assertFalse(browser.isAlive());
		assertTrue(out.indexOf("E-Slate started") < 0);
	}

	@Test
	public void installedEslateWithoutMicroworldRunsComposerAndClosesBrowserWindow() throws Exception
	{
		installed("3.0");
		JFrame frame = open(site, "ESLATE_VERSION=3.0");
		awaitOutput("Browser window of " + site + " runs: self.close();");
		assertTrue(out.indexOf("E-Slate started with 0 argument(s)") >= 0);
		awaitDone(frame);
	}

	@Test
	public void eslateMissingOrOlderIsNotStartedAndBadInstallerLinkDownloadsNothing() throws Exception
	{
		// Four states in turn: nothing installed, no Version value, a path to a file that does not
		// exist, and version 2.0, which is older than the required 2.5.
		String[][] registries = {
				{},
				{REG_KEY + "\t(Default)\t" + ESLATE},
				{REG_KEY + "\t(Default)\t" + ESLATE + ".missing", REG_KEY + "\tVersion\t3.0"},
				{REG_KEY + "\t(Default)\t" + ESLATE, REG_KEY + "\tVersion\t2.0"}};
		// The installer is on port 1, not the page's server, so the label stays at Wait... and
		// nothing is fetched.
		JFrame frame = open(site, "ESLATE_VERSION=2.5", "INSTALLER_LINK=http://localhost:1/setup");
		assertEquals("another server's installer is not downloaded", "Wait...", find(frame.getContentPane(), JLabel.class).getText());
		for(String[] lines : registries)
		{
			registry(lines);
			out.setLength(0);
			open(site, "ESLATE_VERSION=2.5", "MWD_LINK=world.mwd", "INSTALLER_LINK=not a link");
			// The malformed link's MalformedURLException message is printed, and no microworld
			// path reaches E-Slate.
			assertTrue(out.toString(), out.indexOf("no protocol: not a link") >= 0);
			assertTrue(out.indexOf("mwdpath:") < 0);
		}
		open(site, "ESLATE_VERSION=2.5");
		assertFalse(new File(temp.getRoot(), "eslate_Setup.exe").exists());
	}

	@Test
	public void missingEslateIsDownloadedInstalledThenStarted() throws Exception
	{
		JFrame frame = open(site, "ESLATE_VERSION=2.0", "MWD_LINK=" + site + "world.mwd", "PASSWORD_ENCRYPTED=x1",
				"INSTALLER_LINK=" + site + "setup");
		JLabel label = find(frame.getContentPane(), JLabel.class);
		// Matches 1% to 99%; 0% and 100% are excluded, so this proves the label showed a midway
		// value while the latch held the second half.
		await("a percentage halfway", () -> label.getText().matches("[1-9][0-9]?%"));
		installerSent.countDown();
		awaitOutput("E-Slate argument: mwdparam:passwordEncrypted:x1");
		assertTrue(out.indexOf("E-Slate argument: " + site + "world.mwd\n") >= 0);
		assertArrayEquals(Files.readAllBytes(new File("stubs/eslate-setup").toPath()),
				Files.readAllBytes(new File(temp.getRoot(), "eslate_Setup.exe").toPath()));
		// "\"\"" asks for the key's default value, which must be ESLATE after the installer has
		// run.
		assertEquals(ESLATE, WindowsRegistry.readRegistry(REG_KEY, "\"\""));
		awaitDone(frame);
	}

	@Test
	public void failedDownloadIsNotComplete() throws Exception
	{
		// Port 1 is expected to refuse the connection, so the first notification should carry the
		// error status and no file should be created.
		final Download download = new Download(new URL("http://localhost:1/setup"), "eslate_Setup.exe");
		final List<Integer> statuses = new CopyOnWriteArrayList<Integer>();
		download.addObserver((o, arg) -> statuses.add(download.getStatus()));
		download.start();
		await("a notification", () -> !statuses.isEmpty());
		assertNotEquals(Download.COMPLETE, (int) statuses.get(0));
		assertFalse(new File(temp.getRoot(), "eslate_Setup.exe").exists());
	}

	@Test
	public void streamReaderMainPrintsDocumentsFolder() throws Exception
	{
		// Queried under HKCU as the Personal value, the folder StreamReader.main prints.
		registry("HKCU\\Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Shell Folders\tPersonal\t/home/maria/My Documents");
		LaunchApplet.StreamReader.main(new String[0]);
		assertTrue(out.indexOf("/home/maria/My Documents\n") >= 0);
	}

	@Test
	public void removeMinMaxCloseRemovesEveryButton()
	{
		JPanel root = new JPanel();
		JPanel inner = new JPanel();
		JLabel label = new JLabel("kept");
		root.add(new JButton("close"));
		root.add(inner);
		inner.add(new JToggleButton("max"));
		inner.add(label);
		// Buttons of any subclass are removed at any depth, while other components, including the
		// emptied panel, stay.
		new LaunchApplet().removeMinMaxClose(root);
		assertArrayEquals(new Component[] {inner}, root.getComponents());
		assertArrayEquals(new Component[] {label}, inner.getComponents());
	}
}
