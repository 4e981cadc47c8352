/*
 * Computes CRC-32 checksums with java.util.zip.CRC32: the String overload encodes the text and
 * hands the bytes to the private byte[] overload, and toHex formats that same value as text.
 */
package com.dorredex.artofwar2.s0.talvetro.tnb;

import java.io.UnsupportedEncodingException;

/**
 * CRC-32 checksums for the support link (Porting) and the password hash (YourCraft).
 */
public class CRC32
{
	/**
	 * @return the CRC-32 of the string's UTF-8 bytes
	 */
	public static long calculate(String s)
	{
		try
		{
			return calculate(s.getBytes("UTF-8"));
		}
		catch (UnsupportedEncodingException e)
		{
			return calculate(s.getBytes());
		}
	}

	/**
	 * @return the CRC-32 of the bytes as 8 lower-case hex digits
	 */
	public static String toHex(byte[] data)
	{
		String hex = Long.toHexString(calculate(data));
		// toHexString drops leading zeros, so a checksum of 0xABC is padded to "00000abc"; a
		// CRC-32 never needs more than 8 digits.
		while (hex.length() < 8)
			hex = "0" + hex;
		return hex;
	}

	private static long calculate(byte[] data)
	{
		java.util.zip.CRC32 crc = new java.util.zip.CRC32();
		crc.update(data, 0, data.length);
		return crc.getValue();
	}
}
