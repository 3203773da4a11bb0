/*
 * Round-trips a registration with one seed and MAC. RegistrationClient encodes the MAC and serial
 * into a request code, RegistrationServer decodes it and issues a key, and the key must validate
 * only for that MAC, serial and seed. The remaining tests check RegistrationUtils grouping and how
 * RegistrationAddress finds a MAC.
 */
package com.zaldaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A registration request, its key, and this machine's MAC. */
public class RegistrationTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	byte[] seed = "zaldaro-seed".getBytes();
	String sMac = "00:1a:2b:3c:4d:5e";

	@Test
	public void theServerDecodesTheRequestOfTheClient() {
		RegistrationClient client = new RegistrationClient(sMac, seed, "123456", false);
		String sCode = client.encodeRegistrationRequest();

		// The MAC's digits must not appear in the code as they are.
		assertFalse(sCode.contains("1a2b"));
		// The six MAC bytes are followed by the serial read as hex pairs, all grouped by colons.
		assertEquals("00:1a:2b:3c:4d:5e:12:34:56", new RegistrationServer(seed).decodeRegistrationRequest(sCode));
		assertEquals("123456", client.getSerial());
	}

	@Test
	public void theKeyIsValidForThatMacSerialAndSeedOnly() {
		RegistrationServer server = new RegistrationServer(seed);
		String sKey = server.encodeRegistration(server.decodeRegistrationRequest(new RegistrationClient(sMac, seed, "123456", false).encodeRegistrationRequest()));

		assertTrue(new RegistrationClient(sMac, seed, "123456", false).isValidKey(sKey));
		// A change to the last MAC byte, the serial's last digit, or the seed makes the key
		// invalid.
		assertFalse(new RegistrationClient("00:1a:2b:3c:4d:5f", seed, "123456", false).isValidKey(sKey));
		assertFalse(new RegistrationClient(sMac, seed, "123457", false).isValidKey(sKey));
		assertFalse(new RegistrationClient(sMac, "other".getBytes(), "123456", false).isValidKey(sKey));
	}

	@Test
	public void aCodeThatIsNotARequestDecodesToNull() {
		// Text that is no request decodes to null, not an exception.
		assertNull(new RegistrationServer(seed).decodeRegistrationRequest("not a code!"));
	}

	@Test
	public void groupAndUngroup() {
		RegistrationUtils utils = new RegistrationUtils();
		// The last group may be shorter; doubled separators are dropped too.
		assertEquals("ab:cd:e", utils.group("abcde", 2, ':'));
		assertEquals("abcde", utils.ungroup("a:bc::de", ':'));
	}

	@Test
	public void theMacAddressIsOneOfThisMachine() throws Exception {
		List<String> macs = new ArrayList<String>();
		for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			byte[] b = ni.getHardwareAddress();
			// Only 6-byte addresses are kept, as lowercase colon pairs.
			if (b != null && b.length == 6) macs.add(String.format("%02x:%02x:%02x:%02x:%02x:%02x", b[0], b[1], b[2], b[3], b[4], b[5]));
		}
		String sFound = RegistrationAddress.get1MACAddress(true);

		assertTrue(sFound + " in " + macs, macs.contains(sFound));
		assertEquals(sFound, new RegistrationClient(seed, "12", false).getMacAddress());
	}

	@Test
	public void aTokenOfSixPartsThatIsNoMacIsPassedOver() throws Exception {
		File ifconfig = tmp.newFile("ifconfig");
		// The inet6 line holds a six-part token that is no MAC; the address on the ether line must
		// be the one returned.
		Files.write(ifconfig.toPath(), "#!/bin/sh\necho 'inet6 fe80::10:20:3:4:5  prefixlen 64'\necho 'ether 02:fc:00:00:00:01'\n".getBytes());
		ifconfig.setExecutable(true);
		String sPrefix = RegistrationAddress.unixPrefixes[0];
		// The prefix array is shared static state, so it is restored in finally.
		RegistrationAddress.unixPrefixes[0] = tmp.getRoot().getPath();
		try {
			assertEquals("02:fc:00:00:00:01", RegistrationAddress.get1MACAddress(false));
		} finally {
			RegistrationAddress.unixPrefixes[0] = sPrefix;
		}
	}
}
