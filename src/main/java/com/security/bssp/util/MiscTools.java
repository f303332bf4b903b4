/*
 * Static helpers for byte data: checkPEM validates and compacts Base64/PEM-style text, while
 * readfile and writefile move whole files to and from byte arrays, wrapping I/O failures in
 * SecurityException.
 */
package com.security.bssp.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import com.security.bssp.ex.SecurityException;

public class MiscTools {
	public static byte[] checkPEM(byte b_data[])
	{
		String pemChars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789/+= \r\n-";
		for (int i = 0; i < b_data.length; i++)
		{
			// Any byte outside the allowed set rejects the whole input with null; bytes above 0x7F
			// are negative as Java bytes, so indexOf never finds them.
			if (pemChars.indexOf(b_data[i]) == -1)
			{
				return null;
			}
		}
		StringBuffer sb = new StringBuffer(b_data.length);
		String text = new String(b_data);
		for (int i = 0; i < text.length(); i++)
		{
			// Only space, CR and LF are dropped, so dashes and padding survive: the bytes
			// "QU\r\nJD==" come back as "QUJD==". An empty array yields an empty array.
			if ((text.charAt(i) == ' ') || (text.charAt(i) == '\r') || (text.charAt(i) == '\n'))
			{
			}
			else
			{
				sb.append(text.charAt(i));
			}
		}
		return sb.toString().getBytes();
	}

	public static byte[] readfile(String path) throws SecurityException
	{
		File f = new File(path);
		// The size is taken before opening; a file that cannot be read throws.
		byte[] buf = new byte[(int) f.length()];
		FileInputStream fis = null;
		try
		{
			fis = new FileInputStream(f);
			fis.read(buf);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new SecurityException("read file error!", e);
		}
		finally
		{
			try
			{
				if (fis != null)
				{
					fis.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return buf;
	}

	public static void writefile(String path, byte[] buf) throws SecurityException
	{
		File f = new File(path);
		FileOutputStream fos = null;
		try
		{
			// Opening the stream truncates an existing file; the close in the finally block
			// swallows every exception.
			fos = new FileOutputStream(f);
			fos.write(buf);
			fos.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new SecurityException("write file error!", e);
		}
		finally
		{
			try
			{
				fos.close();
			}
			catch (Exception e)
			{
			}
		}
	}
}
