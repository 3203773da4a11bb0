package com.zaldaro;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

/**
 * This class should be used for obtaining the system MAC address only.<br>
 * It is platform aware.<br>
 * It only works for Windows NT, 2000, XP and UNIX/Solaris/Linux/OSX/ <br>
 * <br>
 * Example use:<br>
 * <code>
 * String macAddr = RegistrationAddress.get1MACAddress(false);<br>
 * if (macAddr == null) { macAddr = RegistrationAddress.get1MACAddress(false);} // first time fails sometimes?<br>
 * if (macAddr == null) { macAddr = RegistrationAddress.get1MACAddress(false);} // second time fails sometimes?<br>
 * macAddress = macAddr;<br>
 * </code>
 * <br>
 * "ifconfig" is the Unix network configuration utility. ipconfig is the TCP/IP configuration utility in Microsoft WinNT and Win2K.
 */

public class RegistrationAddress
{
	// prefixes for network config programs
	// that a POSIX operating system might have
	protected static final String[] unixPrefixes
		= { "/sbin", "/bin", "/usr/sbin", "/usr/bin", "/usr/local/sbin", "/usr/local/bin" };

	// the Windows equivalent
	protected static final String[] dosPrefixes
		= { "WINNT\\System32", "WINDOWS\\System32" };


	/**
	 * Gets the Address of this machine's network hardware.
	 * <p>
	 * this is grossly Windows NT/UNIX chauvinist
	 *
	 * @param debug print debug info to std out if true
	 *
	 * @return String the Machine address or null on errors
	 */
	public static String get1MACAddress(boolean debug){
		String ifcfgpath = null;	// path of the network config program
		String macAddr = null;		// the first mac address that is found
		// The os name is lowercased so that the prefix checks below ignore case.
		String os = System.getProperty("os.name").toLowerCase();
		if(debug) {System.out.println("RegistrationAddress-get1MACAddress-os:"+os);}
		if(os == null) {return null;}
		if(os.startsWith("linux") || os.startsWith("sun") || os.startsWith("solaris")
				  || os.startsWith("mac") || os.startsWith("darwin"))
		{	// for Linux, Sun and Mac
			if(debug) {System.out.println("RegistrationAddress-get1MACAddress-mac/sun-search ifconfig:"+os);}
			// Prefixes are tried in order, and the first directory holding ifconfig is used.
			for(int i = 0; i < unixPrefixes.length; i++) {
                if (new File(unixPrefixes[i]+"/ifconfig").exists()) {
                    // The trailing space plus " -a" gives two spaces, which the whitespace split
                    // in exec ignores.
                    ifcfgpath = unixPrefixes[i]+"/ifconfig " ;
                    if(debug) {System.out.println("RegistrationAddress-get1MACAddress-mac/sun-search ifconfig FOUND:"+ifcfgpath);}
                    break;
                }
			}
			if(ifcfgpath != null) {
				try {
					// the ifconfig listing is in a vendor-specific format,
					// so try to parse the output to catch a MAC address anywhere
					// on line break
					Process ifcfg = Runtime.getRuntime().exec(ifcfgpath+" -a");
					BufferedReader d = new BufferedReader(
						new InputStreamReader(ifcfg.getInputStream()));
					String line;
					// Reading stops at the first line that yields an address; destroy then ends
					// the tool without reading the rest of its output.
					while((line = d.readLine()) != null && macAddr == null) {
						if(debug) {System.out.println("RegistrationAddress-get1MACAddress-mac/sun-execute ifconfig parse line:"+line);}
						macAddr = scanForMACAddr(line);
					}
					d.close();
					ifcfg.destroy();
					if(debug) {System.out.println("RegistrationAddress-get1MACAddress-mac/sun-execute ifconfig parse done macAddr:"+macAddr);}
				} catch(IOException ex){
					if(debug) {System.out.println("RegistrationAddress-get1MACAddress-mac/sun-execute ifconfig ERROR:"+ex.toString());}
					ex.printStackTrace();
				}
			} else {
				if(debug) {System.out.println("RegistrationAddress-get1MACAddress-mac/sun-search ifconfig NOT found:");}
			}
		} else
		{
			if(os.startsWith("win"))
			{	// for Windows
			    File[] drives = File.listRoots();
			    boolean found = false;
			    try
			    {
			    	if(debug) {System.out.println("RegistrationAddress-get1MACAddress-WIN-search ifconfig:"+os);}
					for (int drive = 0; drive < drives.length; drive++)
					{
						String sDrive = drives[drive].toString().trim().toLowerCase();
						if(debug) {System.out.println("RegistrationAddress-get1MACAddress-WIN-search ifconfig-drive:"+sDrive);}
						// Roots with an empty name or starting with a or b are skipped.
						if(sDrive.equals("") || sDrive.startsWith("a")|| sDrive.startsWith("b")) {continue;}// can't execute on floppy drives!
						for(int i = 0; i < dosPrefixes.length; i++)
						{
							try
							{
								// For root "C:\" and the second prefix this is
								// "C:\WINDOWS\System32\ipconfig.exe". The prefix has no leading
								// separator, so the path depends on the canonical root ending in
								// one.
								String sFile = drives[drive].getCanonicalPath() + dosPrefixes[i] + "\\ipconfig.exe";
								if(debug) {System.out.println("RegistrationAddress-get1MACAddress-WIN-search ifconfig:"+sFile);}
								if (new File(sFile).exists())
								{
									ifcfgpath = sFile;
									if(debug) {System.out.println("RegistrationAddress-get1MACAddress-WIN-search ifconfig FOUND:"+ifcfgpath);}
									found = true;
									break;
								}
							}
							catch(Exception ex)
							{
								if(debug)
								{
									System.out.println("RegistrationAddress-get1MACAddress-WIN-search ifconfig ERROR:"+ex.toString());
								}
								ifcfgpath = null;
							}
						}
						// Only the first drive that holds ipconfig is used.
						if(found) {break;}
					}
			    }
			    catch(Exception ex)
			    {
					if(debug)
					{
						System.out.println("RegistrationAddress-get1MACAddress-WIN-search ifconfig:"+ex.toString());
					}
					ifcfgpath = null;
			    }

				if(ifcfgpath != null) {
					try {
						Process ifcfg = Runtime.getRuntime().exec(ifcfgpath+" /all");
						BufferedReader d = new BufferedReader(
							new InputStreamReader(ifcfg.getInputStream()));
						String line;
						while((line = d.readLine()) != null && macAddr == null) {
							macAddr = scanForMACAddr(line);
							if(debug) {System.out.println("RegistrationAddress-get1MACAddress-WIN-parsing ifconfig line:"+line);}
						}
						d.close();
						ifcfg.destroy();
					} catch(IOException ex){
						if(debug) {System.out.println("RegistrationAddress-get1MACAddress-WIN-executing ifconfig ERROR:"+ex.toString());}
						ex.printStackTrace();
					}
				} else {
					if(debug) {System.out.println("RegistrationAddress-get1MACAddress-WIN-search ifconfig NOT found:");}
				}
			}
		}

		if(debug) {System.out.println("RegistrationAddress-get1MACAddress-Result macAddr:"+macAddr);}
		// Null when the os is neither Unix-like nor Windows, no tool is found, running it fails,
		// or no line holds an address.
		return macAddr;
	}
	/**
	 * a subroutine for get1MACAddress
	 *
	 * @param  line the ifconfig -a or ipconfig /all line
	 * @return String the Machine address or null on errors
	 */
	private static String scanForMACAddr(String line) {
		boolean found = false;
		int sum = 0;
		String MAC = null;
		String token = null;
		StringTokenizer stok = new StringTokenizer(line);
		while(stok.hasMoreTokens() && !found) {
			sum = 0;
			token = stok.nextToken();
			// there must be exactly 12 hex chars + 5 separators
			if(token.length() == 17) {
				// Dashes are turned into colons first, so both tool formats split the same way.
				token = token.replace('-', ':');
				token = token.toLowerCase();
				StringTokenizer zweepje = new StringTokenizer(token,":");
				if(zweepje.countTokens() == 6) {
					while (zweepje.hasMoreTokens()) {
						 String hexie = zweepje.nextToken();
						 try {
							 sum +=  Byte.parseByte(hexie.substring(0,1),16);
							 sum +=  Byte.parseByte(hexie.substring(1,2),16);
						 } catch(NumberFormatException | StringIndexOutOfBoundsException nfe) {
							 // A part holding a non-hex char or fewer than two chars ends the scan
							 // of the whole line with null, not just of this token.
							 return null;
						 }
					}
				}
				// A sum of zero means all digits were zero or the token did not split into six
				// parts. Such a token is passed over and the scan goes on.
				if(sum != 0) {
					MAC = token;
					found = true;
				}
			}
		}
		return MAC;
	}
}
