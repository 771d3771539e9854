/*
 * Stand-in for JDK 8's sun.misc.BASE64Decoder, gone since JDK 9: decodeBuffer only,
 * handing on to java.util.Base64.
 */
package sun.misc;

import java.io.IOException;
import java.util.Base64;

public class BASE64Decoder
{
	public byte[] decodeBuffer(String s) throws IOException
	{
		try
		{
			return Base64.getDecoder().decode(s);
		}
		catch(IllegalArgumentException e)
		{
			throw new IOException(e.getMessage(), e);
		}
	}
}
