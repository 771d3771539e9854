/*
 * Bootstraps a desktop program from a web page: on init the applet parses the page URL's query
 * into paramsMap, builds an always-on-top status window and then decides what to run. If the
 * registry under REG_KEY names an existing executable whose recorded Version is not older than the
 * ESLATE_VERSION parameter, it starts that program, either with a microworld URL plus mwdparam
 * arguments or with no arguments. Otherwise it downloads the installer from INSTALLER_LINK, runs
 * it through cmd.exe and then launches the same way. Background threads run each child process
 * while Swing timers animate pageLabel, and StreamReader and StreamGobbler drain the child output.
 */
package gr.cydetro.avakeeo.webinstaller;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.StringTokenizer;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.Timer;

import netscape.javascript.JSObject;

import sun.misc.BASE64Decoder;

public class LaunchApplet extends Applet
{
	private static final long serialVersionUID = -4241684547208057498L;
	/**
	 * Single status line shared by setup, the download observer and every spinner timer; each
	 * writer replaces its whole text.
	 */
	private JLabel pageLabel = new JLabel();
	/**
	 * Query parameters of the page URL, plus a start_url entry holding the full page URL; filled
	 * in init before setup runs.
	 */
	private Map<String,String> paramsMap = new HashMap<String, String>();
    /**
     * Undecorated status window shown for the whole launch; the delayed timers hide it after a
     * launch, and the error paths hide it on failure.
     */
    private JFrame frame = new JFrame("Launcher");
    /**
     * Registry key whose values give the installed program's executable path and its Version; read
     * in setup, launchComposer and launchMicroworld.
     */
    private static final String REG_KEY = "HKEY_LOCAL_MACHINE\\Software\\Microsoft\\Windows\\CurrentVersion\\App Paths\\E-Slate Click&Play";
    
	/**
	 * Parses the query, then runs setup before the cookie step, so a cookie failure, which is only
	 * logged, cannot stop the launch.
	 */
	@Override
	public void init()
	{
		String url = getDocumentBase().toString();
		if(url.indexOf("?")>-1)
		{
			// Everything after the first '?' is treated as the query; for example
			// .../page.html?a=1&b=2 passes 'a=1&b=2'.
			String parameters = url.substring(url.indexOf("?")+1);
			parseParam(parameters);
		}
		// Put after parseParam, so a query key named start_url is overwritten by the full page
		// URL.
		paramsMap.put("start_url", url);
		setup();
		System.out.println("CALLED INIT!");
		try
		{
		// Installs a process-wide cookie manager that accepts all cookies, then fetches the page
		// URL once so any cookies it sets land in the store; the body is closed unread and the
		// cookies are only logged.
		CookieManager manager = new CookieManager();
		  manager.setCookiePolicy(java.net.CookiePolicy.ACCEPT_ALL);
		  CookieHandler.setDefault(manager);

		  URLConnection connection = new URL(url).openConnection();
		  Object content = connection.getContent();
		  if(content instanceof InputStream)
		  {
		    ((InputStream) content).close();
		  }

		  CookieStore cookieJar =  manager.getCookieStore();
		  List<HttpCookie> cookies =
		     cookieJar.getCookies();
		  for (HttpCookie cookie: cookies) {
		    System.out.println("CookieHandler retrieved cookie: " + cookie);
		  }

		}
		catch(Exception e){
			System.out.println("Unable to get cookie using CookieHandler");
			e.printStackTrace();
		}
	}
	
	/**
	 * Splits on '&' then on '='; 'a=1&b&c=x=y' gives a→1, b→'' and c→x, because only the first
	 * value token is kept. Empty pieces such as those between '&&' are skipped by StringTokenizer,
	 * and a later duplicate key replaces an earlier one.
	 */
	private void parseParam(String parameters)
	{
		StringTokenizer  paramGroup = new StringTokenizer(parameters,"&");
		while(paramGroup.hasMoreTokens())
		{
			String keypairgroup = paramGroup.nextToken();
			StringTokenizer pair = new StringTokenizer(keypairgroup,"=");
			paramsMap.put(pair.nextToken(), pair.hasMoreTokens() ? pair.nextToken() : "");
		}
	}
	
	private void setup()
	{
		// Executable path and recorded version of the installed program; either may be null, and a
		// null value sends control to the installer branch below.
		String path = WindowsRegistry.readRegistry(REG_KEY, "\"\"");
		String version = WindowsRegistry.readRegistry(REG_KEY, "Version");
		setLayout(new BorderLayout()); 
		JPanel panel = new JPanel();
		System.out.println("path :"+path);
		// MWD_LINK decides between launching a microworld and launching the program with no
		// arguments.
		String mPath = this.getParameter("MWD_LINK");
		System.out.println("MPATH :"+mPath);

		panel.setLayout(new BorderLayout()); 
    	pageLabel.setOpaque(true);
    	pageLabel.setBackground(Color.black);
    	pageLabel.setFont(new Font("Arial", Font.PLAIN, 50));
    	pageLabel.setHorizontalAlignment(SwingConstants.CENTER);
    	pageLabel.setHorizontalTextPosition(SwingConstants.CENTER);

    	pageLabel.setForeground(Color.white);
    	pageLabel.setText("Wait...");
    	panel.add(pageLabel,BorderLayout.CENTER);
    	
    	pageLabel.setVisible(true);
    	frame.add(panel, BorderLayout.CENTER);
    	// The undecorated window has no title-bar controls, so this button is the user's only way
    	// to iconify it.
    	JButton minimizeButton = new JButton("Minimize this");
    	panel.add(minimizeButton,BorderLayout.SOUTH);
    	minimizeButton.addActionListener(new ActionListener() {
    		
    		public void actionPerformed(ActionEvent arg0)
    		{
    		   frame.setState(Frame.ICONIFIED);
    		}
    	});
    	 frame.setUndecorated(true);
    	 frame.setSize(900,200);
    	 // setAlwaysOnTop can require a permission, so it runs inside doPrivileged with the
    	 // applet's own permissions.
    	 AccessController.doPrivileged(new PrivilegedAction() {
             public Object run() {
                 frame.setAlwaysOnTop(true);
                 return null; // nothing to return
             }
         });
     	 // Centres the 900x200 window; on a 1920x1080 screen it lands at (510, 440).
     	 Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    	 frame.setLocation((screenSize.width - frame.getWidth()) / 2, (screenSize.height - frame.getHeight()) / 2);

    	frame.setVisible(true);
    	
		System.out.println("VERSION INSTALLED IS :"+version);
		System.out.println("PARAM VERSION IS :"+getParameter("ESLATE_VERSION"));
    	// Launches directly only when the path exists and ESLATE_VERSION compares less than or
    	// equal to the installed Version. compareTo works character by character, so a required
    	// '2.0' against an installed '2.1' gives a negative result and launches; any other case
    	// falls through to the installer download.
    	if(path != null && new File(path).exists() && version != null && (getParameter("ESLATE_VERSION").compareTo(version) <= 0))
    	{
    		if(mPath != null)
    		{
    			// Copies each applet parameter that is present under the key name the launched
    			// program receives; absent parameters are left out rather than sent empty.
    			HashMap<String,String> mwdParams = new HashMap<String, String>();
    			if(getParameter("UNAME") != null)
    			{
      				mwdParams.put("uname", getParameter("UNAME"));
    			}
    			if(getParameter("USERNAME") != null)
    			{
      				mwdParams.put("username", getParameter("USERNAME"));
    			}
    			if(getParameter("PASSWORD") != null)
    			{
     				mwdParams.put("password", getParameter("PASSWORD"));
    			}
    			if(getParameter("PASSWORD_ENCRYPTED") != null)
    			{
     				mwdParams.put("passwordEncrypted", getParameter("PASSWORD_ENCRYPTED"));
    			}
    			if(getParameter("GROUPID") != null)
    			{
     				mwdParams.put("groupid", getParameter("GROUPID"));
    			}
    			if(getParameter("CHALLENGEID") != null)
    			{
     				mwdParams.put("challengeid", getParameter("CHALLENGEID"));
    			}
    			if(getParameter("LOG_ENABLED") != null)
    			{
     				mwdParams.put("log_enabled", getParameter("LOG_ENABLED"));
    			}
    			if(getParameter("LOGGING") != null)
    			{
     				mwdParams.put("logging", getParameter("LOGGING"));
    			}
    			if(getParameter("PT_NODE_ID") != null)
    			{
     				mwdParams.put("ptNodeId", getParameter("PT_NODE_ID"));
    			}
    			if(getParameter("PT_MAP") != null)
    			{
     				mwdParams.put("ptMap", getParameter("PT_MAP"));
    			}
    			if(getParameter("TOKEN") != null)
    			{
     				mwdParams.put("token", getParameter("TOKEN"));
    			}
    			if(getParameter("LOCALE") != null)
    			{
     				mwdParams.put("locale", getParameter("LOCALE"));
    			}
    			if(getParameter("CHALLENGE_NAME") != null)
    			{
     				mwdParams.put("challengename", getParameter("CHALLENGE_NAME"));
    			}
    			if(getParameter("TEST_SERVER") != null)
    			{
     				mwdParams.put("testServer", getParameter("TEST_SERVER"));
    			}
    			// START_URL is Base64-decoded only for the log line, and the value passed on stays
    			// encoded. If decoding throws, start_url is left out because the put comes after
    			// the decode.
    			if(getParameter("START_URL") != null)
    			{
    				try
					{
    					System.out.println("Before :"+getParameter("START_URL"));
    					
    					System.out.println("After :"+new String(new BASE64Decoder().decodeBuffer(getParameter("START_URL"))));
    					mwdParams.put("start_url", getParameter("START_URL"));
					}catch(IOException e)
					{
						e.printStackTrace();
					}
    			}

    			launchMicroworld(mPath,mwdParams);
    		}
    		else
    		{
    			System.out.println("CASE2");
    			launchComposer();
    		}
    		
    	}
    	else
    	{
    		// A null or unparseable INSTALLER_LINK makes new URL throw, so the catch below logs it
    		// and nothing is downloaded.
    		String link = getParameter("INSTALLER_LINK");

    		String filename = "eslate_Setup.exe";

    		try
    		{
    			getAppletContext();
    			URL url = new URL(link);
    			URL codeBase = getCodeBase();
    			if(link != null && link.trim().length() > 0 && url.getProtocol().equals(codeBase.getProtocol())
    					&& url.getHost().equalsIgnoreCase(codeBase.getHost()) && url.getPort() == codeBase.getPort())
    			{
    				final Download download = new Download(url,filename);

    				pageLabel.setText("0%");

    				pageLabel.setVisible(true);
    				validate();
    				repaint();
    				// Each notification rewrites the label as a whole percentage, so progress 42.7
    				// shows '42%'; once the status is COMPLETE, the observer hands the file name
    				// to launchSetup.
    				download.addObserver(new Observer()
    				{
    					public void update(Observable o, Object arg) 
    					{
    						pageLabel.setText(String.valueOf((int) download.getProgress())+"%");

    						pageLabel.repaint();
    						pageLabel.revalidate();
    						if (download.getStatus() == Download.COMPLETE)
    						{
    							System.out.println("COMPLETE!");
    							LaunchApplet.this.validate();
    							LaunchApplet.this.repaint();
    							launchSetup(filename);
    						}

    					}

    				});

    				download.start();
    			}
    		} catch (MalformedURLException e){
    			System.out.println(e.getMessage());
    		}

    	}

	}
	
	/**
	 * Runs the downloaded installer, waits for it to exit, then launches as setup would after a
	 * passing version check. It expects the installer at java.io.tmpdir/filename; the spinner runs
	 * on a Swing timer while the process work runs on a separate thread.
	 */
	private void launchSetup(final String filename)
	{
		System.out.println("Launching setup...");
		pageLabel.setText("Patience, setting up");
		// Cycles through zero to four dots: count goes 0,1,2,3,4, becomes 5 after four dots are
		// shown and resets to 0, so the text repeats every five one-second ticks.
		Timer t1 = new Timer(1000,new java.awt.event.ActionListener() {
		      int count=0;
		      public void actionPerformed(java.awt.event.ActionEvent e) {
		    	  String text = "";
		    	  for(int i=0;i<count;i++)
		    	  {
		    		  text += ".";
		    	  }
		    	pageLabel.setText("Patience, setting up"+text);
		    	count++;
		    	if(count>4) count=0;
		      }
		    });

		t1.start();

		   t1.setRepeats(true);

		   // Get the temporary directory.
		   final String tempDir = System.getProperty("java.io.tmpdir");
		   File f = new File(tempDir+File.separator+filename);

		Thread t = new Thread()
		{
			public void run()
			{
				try
				{
					// Runs 'cmd.exe /C <absolute installer path> /S' as separate arguments; the
					// exec string is only printed.
					List<String> cmdArgs = new ArrayList<String>();
					cmdArgs.add("cmd.exe");
					cmdArgs.add("/C");
					cmdArgs.add(f.getAbsolutePath());
					cmdArgs.add("/S");
					String exec = filename+" /S";
					ProcessBuilder pb = new ProcessBuilder(cmdArgs);
					final Process process = pb.start();
					System.out.println("About to exec :"+exec);
					// Both output streams are drained on their own threads, so the installer
					// cannot stall on a full pipe while waitFor blocks.
					StreamReader s1 = new StreamReader(process.getInputStream());
					StreamReader s2 = new StreamReader(process.getErrorStream());
					s1.start();
					s2.start();
					 int exitVal = process.waitFor();
					System.out.println("Setup Process Returned: "+exitVal);

					// The spinner stops only after the installer exits, whatever its exit value.
					t1.stop();
    			    if(getParameter("MWD_LINK") != null)
    			    {
            			// Rebuilds the same parameter map as setup from the applet parameters,
            			// again leaving out any that are absent.
            			HashMap<String,String> mwdParams = new HashMap<String, String>();
            			if(getParameter("UNAME") != null)
            			{
              				mwdParams.put("uname", getParameter("UNAME"));
            			}
            			if(getParameter("USERNAME") != null)
            			{
               				mwdParams.put("username", getParameter("USERNAME"));
            			}
            			if(getParameter("PASSWORD") != null)
            			{
             				mwdParams.put("password", getParameter("PASSWORD"));
            			}
            			if(getParameter("PASSWORD_ENCRYPTED") != null)
            			{
             				mwdParams.put("passwordEncrypted", getParameter("PASSWORD_ENCRYPTED"));
            			}
            			if(getParameter("GROUPID") != null)
            			{
             				mwdParams.put("groupid", getParameter("GROUPID"));
            			}
            			if(getParameter("CHALLENGEID") != null)
            			{
             				mwdParams.put("challengeid", getParameter("CHALLENGEID"));
            			}
            			if(getParameter("LOG_ENABLED") != null)
            			{
             				mwdParams.put("log_enabled", getParameter("LOG_ENABLED"));
            			}
            			if(getParameter("LOGGING") != null)
            			{
             				mwdParams.put("logging", getParameter("LOGGING"));
            			}
            			if(getParameter("LOGGING") != null)
            			{
             				mwdParams.put("logging", getParameter("LOGGING"));
            			}
            			if(getParameter("LOGGING") != null)
            			{
             				mwdParams.put("logging", getParameter("LOGGING"));
            			}
            			if(getParameter("LOGGING") != null)
            			{
             				mwdParams.put("logging", getParameter("LOGGING"));
            			}
            			if(getParameter("PT_NODE_ID") != null)
            			{
             				mwdParams.put("ptNodeId", getParameter("PT_NODE_ID"));
            			}
            			if(getParameter("PT_MAP") != null)
            			{
             				mwdParams.put("ptMap", getParameter("PT_MAP"));
            			}
            			if(getParameter("TOKEN") != null)
            			{
             				mwdParams.put("token", getParameter("TOKEN"));
            			}
            			if(getParameter("LOCALE") != null)
            			{
             				mwdParams.put("locale", getParameter("LOCALE"));
            			}
            			if(getParameter("CHALLENGE_NAME") != null)
            			{
             				mwdParams.put("challengename", getParameter("CHALLENGE_NAME"));
            			}
            			if(getParameter("TEST_SERVER") != null)
            			{
             				mwdParams.put("testServer", getParameter("TEST_SERVER"));
            			}
            			// Here a Base64 decoding error is not caught locally; it reaches the outer
            			// catch, and then neither launch happens.
            			if(LaunchApplet.this.getParameter("START_URL") != null)
            			{
            				System.out.println("Before :"+LaunchApplet.this.getParameter("START_URL"));
        					System.out.println("After :"+new String(new BASE64Decoder().decodeBuffer(LaunchApplet.this.getParameter("START_URL"))));
            				mwdParams.put("start_url", LaunchApplet.this.getParameter("START_URL"));
            			}
    			    	
        			    	launchMicroworld(getParameter("MWD_LINK"),mwdParams);
    			    } else {
    			        launchComposer();
    			    } 
					
   				    System.out.println("Launching microworld...");

   			        
				}catch(Throwable e){
					e.printStackTrace();
					
				}
			}
		};
		   t.start();

	}
	
    /**
     * Starts the installed program with no arguments on a background thread and waits for it to
     * exit. It then shows the done text, hides the frame after two seconds and asks the browser
     * page to close itself.
     */
    private void launchComposer()
	{
	    	pageLabel.setVisible(true);
    		final String path = WindowsRegistry.readRegistry(REG_KEY, "\"\"");
    		Timer t2 = new Timer(1000,new java.awt.event.ActionListener() {
    		      int count=0;
    		      public void actionPerformed(java.awt.event.ActionEvent e) {
    		    	  String text = "";
    		    	  for(int i=0;i<count;i++)
    		    	  {
    		    		  text += ".";
    		    	  }
    		    	  pageLabel.setText("Launching E-Slate"+text);
    		    	  count++;
    		    	  if(count>4) count=0;
    		      }
    		    });
    		   t2.start();

    		   t2.setRepeats(true);
    		Thread t = new Thread()
    		{
    			public void run()
    			{
    				try
    				{
    	     		  	// exec with a one-element array keeps a path that contains spaces as a
    	     		  	// single command.
    	     		  	Process process = Runtime.getRuntime().exec(new String[] {path});
		        	  	StreamGobbler s1 = new StreamGobbler("stdin", process.getInputStream());
		        	  	StreamGobbler s2 = new StreamGobbler("stderr", process.getErrorStream());
							  // kick them off
							 s1.start();
							 s2.start();
				    		 // Blocks this worker thread, not the UI, until the program exits, so
				    		 // the status window stays up while the program runs.
				    		 process.waitFor();
				    		 System.out.println("Process Returned!");
				    		 t2.stop();
				    		 pageLabel.setText("Launching microworld...Done!");
			    			 Timer t = new Timer(2000,new java.awt.event.ActionListener() {
				    		      
		    		      public void actionPerformed(java.awt.event.ActionEvent arg0) {
		    		    	  frame.setVisible(false);

		    		      }
		    		    });
		    			        t.start();
		    			        // Closes the hosting page by evaluating self.close() through the
		    			        // browser's JavaScript bridge.
		    			        JSObject win = JSObject.getWindow(LaunchApplet.this);
		    		    	win.eval("self.close();");

    				}catch(IOException e){
    					// On either failure the status window is hidden and the page stays open.
    					e.printStackTrace();
    					   frame.setVisible(false);

    				}
    				catch(InterruptedException e){
    					e.printStackTrace();
    					   frame.setVisible(false);

    				}
    		}
        };
        t.start();  	
	}
    
    
    
    
    /**
     * Remove the Min/Max/Close keys
     * @param comp A component
     */
    public void removeMinMaxClose(Component comp) {
     
    // Depth-first walk: each AbstractButton found is detached from its parent, and each
    // Container's children are visited in turn. getComponents returns an array, so removals made
    // during the loop do not shift it.
    if(comp instanceof AbstractButton) {
    // Remove this component from its parent.
    comp.getParent().remove(comp);
    }

    // If it's a container, check for others within it.
    if(comp instanceof Container) {
    Component comps[] = ((Container)comp).getComponents();
    for(int x = 0, y = comps.length; x < y; x++) {
    removeMinMaxClose(comps[x]);
    }
    }
    }
    /**
     * Resolves mwdpath to a reachable URL, builds the program's command line and starts it on a
     * background thread; unlike launchComposer, this method does not wait for the process to exit.
     */
    private void launchMicroworld(String mwdpath,HashMap<String,String> mwdparams)
    {
        String thePath = mwdpath;
		boolean attemptFullPath = false;
		// First tries mwdpath as an absolute URL, where a successful connect proves it is
		// reachable. Parse and connect failures are ignored here so the relative attempt can run.
		try
		{
			URL url = new URL(mwdpath);
			URLConnection conn = url.openConnection();
            conn.connect();
            if(url.getProtocol() != null) attemptFullPath = true;
		} catch (MalformedURLException e1){
			
        } catch (IOException e1){
			
        }

		
		if(!attemptFullPath)
		{
			try
			{
				String relativePath = getDocumentBase().toString().substring(0,getDocumentBase().toString().lastIndexOf("/")+1)+thePath;
				System.out.println("RELATIVE PATH :"+relativePath);
				URL url = new URL(relativePath);
				URLConnection conn = url.openConnection();
	            conn.connect();
	            attemptFullPath = true;
	            thePath = relativePath;
			} catch (MalformedURLException e1){
				e1.printStackTrace();
            } catch (IOException e1){
				
            }
			
		}
		
			// If neither form connected, the method reports the path and starts nothing, leaving
			// the status window up.
			if(!attemptFullPath)
			{
				 JOptionPane.showMessageDialog(null,"At path: " +mwdpath 
	                		, "Invalid microworld path",
	                			JOptionPane.ERROR_MESSAGE);
			
			return;
			}
System.out.println("attemptFullPath :"+attemptFullPath);
System.out.println("DOCUMENT BASE :"+getDocumentBase());
		pageLabel.setVisible(true);
		   System.out.println("mwdpath: "+mwdpath);
		final String path = WindowsRegistry.readRegistry(REG_KEY, "\"\"");
		System.out.println("Here2");
		Timer t2 = new Timer(1000,new java.awt.event.ActionListener() {
	      int count=0;
	      public void actionPerformed(java.awt.event.ActionEvent e) {
	    	  String text = "";
	    	  for(int i=0;i<count;i++)
	    	  {
	    		  text += ".";
	    	  }
	    	 pageLabel.setText("Launching microworld"+text);
	    	 count++;
	    	 if(count>4) count=0;
	      }
	    });
   System.out.println("Here3");

	    t2.start();
System.out.println("Here4");
	   t2.setRepeats(true);
	   System.out.println("Here5");
	   
	   // The command line is the executable, then the resolved microworld URL, then one
	   // 'mwdparam:key:value' argument per entry, such as 'mwdparam:locale:el'. Keys come in
	   // HashMap iteration order, so the order of these arguments is not fixed.
	   final ArrayList<String> execArgs = new ArrayList<>();
	   execArgs.add(path);
	   execArgs.add(thePath);
	   for(String key:mwdparams.keySet())
	   {
		   execArgs.add("mwdparam:"+key+":"+mwdparams.get(key));
	   }
	   final String mpath = thePath;   
		Thread t = new Thread()
		{
			public void run()
			{
				try
				{
					System.out.println("MWD PATH :"+mpath);
					// Connects to the microworld URL once more; failures are only printed and do
					// not stop the launch.
					try
					{
						System.out.println("ATTACK! ");
						URL url = new URL(mpath);
						URLConnection conn = url.openConnection();
			            conn.connect();
			            System.out.println("ATTACK2! ");
					}catch(Throwable thr)
					{
						thr.printStackTrace();
					}
					// Nothing waits on this process, so the spinner stops and 'Done!' shows as
					// soon as it has started; the frame hides two seconds later.
					final Process process = Runtime.getRuntime().exec(execArgs.toArray(new String[execArgs.size()]));
	        	  StreamGobbler s1 = new StreamGobbler("stdin", process.getInputStream());
	        	  StreamGobbler s2 = new StreamGobbler("stderr", process.getErrorStream());
					  // kick them off
					 s1.start();
					 s2.start();

		    		 System.out.println("Process Returned!");
					 t2.stop();
		    		 pageLabel.setText("Launching microworld...Done!");
			    			Timer t = new Timer(2000,new java.awt.event.ActionListener() {
				    		      
		    		      public void actionPerformed(java.awt.event.ActionEvent arg0) {
		    		    	  frame.setVisible(false);

		    		      }
		    		    });
		    			        t.start();
				}catch(Throwable thr){
					// Any launch failure hides the window, shows an error dialog and ends the
					// whole JVM with System.exit(0).
					thr.printStackTrace();
					frame.setVisible(false);
		    		JOptionPane.showMessageDialog(null,"Error launching E-Slate","Error!",JOptionPane.ERROR_MESSAGE);
System.exit(0);
				}
		}
        };
        t.start();  	
    }
    
    /**
     * Thread that reads a stream byte by byte until end of stream and keeps every byte as a char
     * in a StringWriter; a read error just ends the loop, and getResult returns whatever was
     * collected.
     */
    static class StreamReader extends Thread 
    {
		private InputStream is;
		private StringWriter sw= new StringWriter();
		public StreamReader(InputStream is) 
		{
			this.is = is;
	}
    public void run() 
    {
	try 
	{
		int c;
		while ((c = is.read()) != -1)
			sw.write(c);
	}
	catch (IOException e) 
	{ 
	}
    }
    public String getResult() 
    {
    	return sw.toString();
    }
    /**
     * Stand-alone entry that prints one value read through WindowsRegistry and does not touch the
     * applet.
     */
    public static void main(String args[])
    {
    	String value = WindowsRegistry.readRegistry("HKCU\\Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Shell Folders", "Personal");
    	System.out.println(value);
    }
    }
    
    /**
     * Echoes a child process stream line by line to System.out, each line prefixed with the given
     * name in brackets. start() creates and starts its own thread, and the stream is closed once
     * end of stream is reached.
     */
    class StreamGobbler implements Runnable
    {
    	   String name;
    	   InputStream is;
    	   Thread thread;

    	   public StreamGobbler(String name, InputStream is)
    	   {
    	      this.name    = name;
    	      this.is      = is;
    	   }

    	   public void start()
    	   {
    	      thread = new Thread(this);
    	      thread.start();
    	   }

    	   public void run()
    	   {
    	      try
    	      {
    	         InputStreamReader isr = new InputStreamReader(is);
    	         BufferedReader br = new BufferedReader(isr); 
    	         while(true)
    	         {
    	            String s = br.readLine();
    	            if(s == null) break;
    	            System.out.println("[" + name + "] " + s);
    	         }
    	         is.close();    
    	      }
    	      catch (Exception ex)
    	      {
    	         System.out.println("Problem reading stream " + name + "... :" + ex);
    	         ex.printStackTrace();
    	      }
    	   }
    	} // EO inner class StreamGobbler

}
