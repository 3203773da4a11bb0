/*
 * Server-side counterpart of RegistrationClient, sharing its seed: it decodes a client's request
 * string and issues the matching key.
 */
package com.zaldaro;

import java.security.MessageDigest;

public class RegistrationServer
{
	protected byte[] seed;

	RegistrationUtils utils;

	public RegistrationServer(byte[] seed)
	{
		this.seed = seed;
		utils = new RegistrationUtils();
	}


	// create registration code from client request
	public String encodeRegistration(String clientMacAddr)
	{
		try
		{
			// Same hash steps as RegistrationClient.isValidKey, so passing the decoded
			// "address:serial" text yields the key the client accepts; any failure returns null.
			MessageDigest digest = MessageDigest.getInstance("SHA");
			byte[] shortdigest = new byte[12];

			digest.reset();
			digest.update(seed);
			digest.update(clientMacAddr.getBytes("UTF-8"));
			byte[] fulldigest = digest.digest();

			// reduce from 20 to 12 bytes by keeping the first 12
			for (int i =0; i<12;i++)
			{
				shortdigest[i] = fulldigest[i];
			}

			return utils.shieldBytes(shortdigest);
		}
		catch(Exception ex)
		{
			return null;
		}
	}


	public String decodeRegistrationRequest(String regcode)
	{
		try
		{
			// Applies the client's encoding steps in reverse order, then utils.group splits the
			// text into colon-joined pairs; failures return null.
			byte[] macBytes = utils.unshieldBytes(regcode);
			utils.obfuscateBytes(macBytes,seed);
			return utils.group(new String(macBytes,"UTF-8"),2,':');
		}
		catch(Exception ex)
		{
			return null;
		}
	}



}
