/*
 * Holds a seed, a machine address and a serial, and derives registration strings from them. Both
 * isValidKey and encodeRegistrationRequest start from the text macAddr + ":" + serial, so the
 * colon-paired serial form stored by setSerial is part of both results.
 */
package com.zaldaro;

import java.security.MessageDigest;

public class RegistrationClient
{
	protected byte[] seed;
    protected String macAddr;
	protected RegistrationUtils utils;
    protected String serial = "";

    /**
     * Returns the stored serial with every colon removed, so "AB:CD" comes back as "ABCD".
     */
    public String getSerial()
    {
		String s = "";
		for(int i=0;i<(serial.length());i++)
		{
			if(!serial.substring(i,i+1).equalsIgnoreCase(":"))
			{
				s += serial.substring(i,i+1);
			}
		}
		return s;
	}
    /**
     * Joins the input two characters at a time with colons; a trailing odd character is dropped,
     * so "ABCDE" becomes "AB:CD", and a null input throws inside the try and leaves the serial
     * empty.
     */
    public void setSerial(String serial)
    {
		try
		{
			String s = "";
			for(int i=0;i<(serial.length())-1;i+=2)
			{
				if(s.equals(""))
				{
					s += serial.substring(i,i+2);
				} else
				{
					s += ":" + serial.substring(i,i+2);
				}
			}
			this.serial = s;

		} catch (Exception e)
		{
			this.serial = "";
		}
	}

/**
 * because getMacAddress may not return the end point's mac address,
 * we can still instantiate with mac and serial= "" for testing
 */

	public RegistrationClient(byte[] seed,String serial,boolean debug)
	{
        setSerial(serial);
		this.seed = seed;
		// If the lookup fails this stays null, and the derived text then begins with "null:".
		this.macAddr = RegistrationAddress.get1MACAddress(debug);
		utils = new RegistrationUtils();
	}

	public RegistrationClient(String macAddr, byte[] seed,String serial,boolean debug)
	{
        setSerial(serial);
		this.seed = seed;
		this.macAddr = macAddr;
		utils = new RegistrationUtils();
	}

	public RegistrationClient(byte[] seed,boolean debug)
	{
		this.seed = seed;
		this.macAddr = RegistrationAddress.get1MACAddress(debug);
		utils = new RegistrationUtils();
	}

	public RegistrationClient(String macAddr, byte[] seed,boolean debug)
	{
		this.seed = seed;
		this.macAddr = macAddr;
		utils = new RegistrationUtils();
	}

	public String getMacAddress()
	{
		return macAddr;
	}




	public boolean isValidKey(String givenkey)
	{
		try
		{
			MessageDigest digest = MessageDigest.getInstance("SHA");
			byte[] shortdigest = new byte[12];
			digest.reset();
			digest.update(seed);
            // With no serial set, this is the address followed by a lone colon.
            String test = macAddr + ":" + serial;
			digest.update(test.getBytes("UTF-8"));
			byte[] fulldigest = digest.digest();


			// just use the first 12 bytes
			for (int i =0; i<12;i++)
			{
				shortdigest[i] = fulldigest[i];
			}
			// The encoded 12 bytes must equal the given key exactly, case included; any exception
			// is printed and yields false.
			return utils.shieldBytes(shortdigest).equals(givenkey);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return false;
	}




	public String encodeRegistrationRequest()
	{
		try
		{
            String test = macAddr + ":" + serial;
			// The text goes through utils.ungroup with ':', then its UTF-8 bytes are changed in
			// place with the seed and encoded; errors are printed and give null.
			byte[] macBytes = utils.ungroup(test,':').getBytes("UTF-8");
			utils.obfuscateBytes(macBytes,seed);
			return utils.shieldBytes(macBytes);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return null;
	}




}
