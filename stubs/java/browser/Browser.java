/*
 * Stand-in for a browser with the Java Plug-in, the host of the applet: it creates LaunchApplet
 * on a page, answers getParameter() from the page's <param>s, and calls init() and start().
 * Usage: Browser PAGE_URL [NAME=VALUE ...]
 */
package browser;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import gr.cydetro.avakeeo.webinstaller.LaunchApplet;

public class Browser
{
	public static void main(String[] args) throws MalformedURLException
	{
		final URL page = new URL(args[0]);
		final Map<String,String> params = new HashMap<String, String>();
		for(int i = 1; i < args.length; i++)
		{
			int eq = args[i].indexOf('=');
			params.put(args[i].substring(0, eq), args[i].substring(eq + 1));
		}
		LaunchApplet applet = new LaunchApplet();
		applet.setStub(new AppletStub()
		{
			public boolean isActive()
			{
				return true;
			}

			public URL getDocumentBase()
			{
				return page;
			}

			public URL getCodeBase()
			{
				return page;
			}

			public String getParameter(String name)
			{
				return params.get(name);
			}

			public AppletContext getAppletContext()
			{
				return null;
			}

			public void appletResize(int width, int height)
			{
			}
		});
		applet.init();
		applet.start();
	}
}
