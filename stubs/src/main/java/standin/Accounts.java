/*
 * Stand-in (stubs/): the carrier's Wi-Fi account store that the real app back end and the
 * real WSMP portal server share. The back-end stand-in gives accounts out at login, the WSMP
 * stand-in checks them at portal logon and issues new ones at reg / resetPass.
 */
package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Accounts {

	private static final Map<String, String> PASSWORDS = new ConcurrentHashMap<String, String>();

	private Accounts() {
	}

	public static void put(String user, String pwd) {
		PASSWORDS.put(user, pwd);
	}

	public static String pwd(String user) {
		return user == null ? null : PASSWORDS.get(user);
	}

	public static boolean check(String user, String pwd) {
		String known = pwd(user);
		return known != null && known.equals(pwd);
	}
}
