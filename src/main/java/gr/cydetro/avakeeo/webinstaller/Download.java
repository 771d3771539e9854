package gr.cydetro.avakeeo.webinstaller;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Observable;

/**
 * Downloads a file into the temporary directory in the background,
 * notifying its observers as bytes arrive and when it ends.
 */
public class Download extends Observable
{
	private static final int DOWNLOADING = 0;
	public static final int COMPLETE = 2;
	private static final int ERROR = 4;
	private URL url;
	private String filename;
	private int size = -1;
	private int downloaded = 0;
	private int status = DOWNLOADING;

	public Download(URL url, String filename)
	{
		this.url = url;
		this.filename = filename;
	}

	/**
	 * @return The percentage downloaded, 0 while the size is unknown
	 */
	public float getProgress()
	{
		return size > 0 ? ((float) downloaded / size) * 100 : 0;
	}

	/**
	 * @return COMPLETE once the file is whole
	 */
	public int getStatus()
	{
		return status;
	}

	public void start()
	{
		Thread t = new Thread()
		{
			public void run()
			{
				File file = new File(System.getProperty("java.io.tmpdir"), filename);
				try
				{
					URLConnection connection = url.openConnection();
					size = connection.getContentLength();
					try(InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file))
					{
						byte[] buffer = new byte[4096];
						int read;
						while((read = in.read(buffer)) != -1)
						{
							out.write(buffer, 0, read);
							downloaded += read;
							stateChanged();
						}
					}
					status = COMPLETE;
				}
				catch(IOException e)
				{
					e.printStackTrace();
					status = ERROR;
				}
				stateChanged();
			}
		};
		t.start();
	}

	private void stateChanged()
	{
		setChanged();
		notifyObservers();
	}
}
