/*
 * Stand-in for the Java Plug-in's LiveConnect netscape.javascript.JSObject: the browser window
 * of the page that embeds an applet. No browser runs here, so eval shows the script it is asked to run.
 */
package netscape.javascript;

import java.applet.Applet;

public class JSObject
{
	private Applet applet;

	private JSObject(Applet applet)
	{
		this.applet = applet;
	}

	public static JSObject getWindow(Applet applet)
	{
		return new JSObject(applet);
	}

	public Object eval(String script)
	{
		System.out.println("Browser window of " + applet.getDocumentBase() + " runs: " + script);
		return null;
	}
}
