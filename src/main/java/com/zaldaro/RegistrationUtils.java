package com.zaldaro;

/**
 * Helpers of RegistrationClient and RegistrationServer:
 * bytes as text a person can type, a seed to hide them, and grouping of text.
 */
public class RegistrationUtils
{
	protected static final String hexDigits = "0123456789ABCDEF";

	/**
	 * the bytes as text a person can type: two hex digits a byte
	 */
	public String shieldBytes(byte[] data)
	{
		StringBuffer s = new StringBuffer();
		for(int i=0;i<data.length;i++)
		{
			// Shifting a negative byte right keeps the sign, so the mask is needed to get an index
			// from 0 to 15; byte 0xAB (-85) >> 4 is -6, and & 0x0F gives 10, which is 'A'.
			s.append(hexDigits.charAt((data[i] >> 4) & 0x0F));
			s.append(hexDigits.charAt(data[i] & 0x0F));
		}
		return s.toString();
	}

	/**
	 * the bytes back from shieldBytes' text
	 */
	public byte[] unshieldBytes(String s)
	{
		// An odd length drops the last character, and text that is not hex makes parseInt throw
		// NumberFormatException; digits of either case are read.
		byte[] data = new byte[s.length()/2];
		for(int i=0;i<data.length;i++)
		{
			data[i] = (byte)Integer.parseInt(s.substring(i*2,i*2+2),16);
		}
		return data;
	}

	/**
	 * changes data in place with the seed; a second call with the same seed restores it
	 */
	public void obfuscateBytes(byte[] data, byte[] seed)
	{
		for(int i=0;i<data.length;i++)
		{
			// The seed repeats over the data; a seed of no bytes makes i % 0 throw
			// ArithmeticException once data holds a byte.
			data[i] ^= seed[i % seed.length];
		}
	}

	/**
	 * puts sep between each n characters
	 */
	public String group(String s, int n, char sep)
	{
		String sResult = "";
		// n must be at least 1, because n of 0 never moves i. Example: "abcde", 2, ':' gives
		// "ab:cd:e".
		for(int i=0;i<s.length();i+=n)
		{
			if(i>0) {sResult += sep;}
			sResult += s.substring(i,Math.min(i+n,s.length()));
		}
		return sResult;
	}

	/**
	 * takes every sep out
	 */
	public String ungroup(String s, char sep)
	{
		String sResult = "";
		for(int i=0;i<s.length();i++)
		{
			if(s.charAt(i) != sep) {sResult += s.charAt(i);}
		}
		return sResult;
	}
}
