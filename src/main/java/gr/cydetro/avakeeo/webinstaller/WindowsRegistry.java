package gr.cydetro.avakeeo.webinstaller;

import java.io.IOException;

public class WindowsRegistry
{
	/**
	 * Reads a value of the Windows registry with "reg query"
	 * @param key The key, as HKEY_LOCAL_MACHINE\Software\...
	 * @param valueName The value's name, "\"\"" for the key's default value
	 * @return The value's data, or null when there is no such key or value
	 */
	public static String readRegistry(String key, String valueName)
	{
		try
		{
			ProcessBuilder pb = new ProcessBuilder("reg", "query", key, "/v", valueName);
			pb.redirectErrorStream(true);
			Process process = pb.start();
			LaunchApplet.StreamReader reader = new LaunchApplet.StreamReader(process.getInputStream());
			reader.start();
			int exitVal = process.waitFor();
			reader.join();
			if(exitVal != 0)
			{
				return null;
			}
			// A value's line reads: "    NAME    REG_SZ    DATA"
			for(String line : reader.getResult().split("\r?\n"))
			{
				String[] parts = line.trim().split(" {4}", 3);
				if(parts.length == 3 && parts[1].startsWith("REG_"))
				{
					return parts[2];
				}
			}
		}
		catch(IOException e)
		{
			System.out.println("Unable to run reg: " + e.getMessage());
		}
		catch(InterruptedException e)
		{
			e.printStackTrace();
		}
		return null;
	}
}
