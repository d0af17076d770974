// Stand-in for the account server (and the carrier's white-list gateway) that the account screen talks to: accounts in memory, HTTP on 127.0.0.1.
package phone;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import unnamed.AppConstants;

/**
 * Answers the calls of the account client (package unnamed). The client reaches it as its HTTP proxy (http.proxyHost/http.proxyPort),
 * so requests keep the absolute URL the client names and only the path is looked at. Replies are fields joined by ^$^.
 * SMS reach it through {@link #sms}, as the carrier would pass them on.
 */
public final class AccountServer {
	/** SMS numbers of the registration (getseq) and of the password change (config smsCode). */
	public static final String REGISTER_SMS = "1065800", PASSWORD_SMS = "1065801", PASSWORD_CMD = "PW";
	/** Security steps: 1 e-key (characters of the key at RandomNum's positions), 2 A8 token, 3 card. */
	static final String EKEY_RANDOM = "358", EKEY_SERIAL = "EK001", EKEY = "ABCDEFGH";
	static final String A8_CHALLENGE = "4711", A8_SERIAL = "A8001", A8_ANSWER = "836152";
	static final String CARD_POS = "A1B2C3", CARD_ANSWER = "12\\|34\\|56";

	public static final class Account {
		public final String name, number;
		public String password, mobile;
		final int security;

		Account(String name, String password, String mobile, String number, int security) {
			this.name = name;
			this.password = password;
			this.mobile = mobile;
			this.number = number;
			this.security = security;
		}
	}

	public final Map<String, Account> accounts = new ConcurrentHashMap<>();
	private final Map<String, Account> sessions = new HashMap<>();
	/** Registration uuid → its password, then its reg/query answer once the SMS has come. */
	private final Map<String, String> seqPasswords = new HashMap<>(), registered = new HashMap<>();
	/** Mobiles the white list has given out: only these register by reg/phone. */
	private final Set<String> verified = new HashSet<>();
	/** The mobile the carrier's white-list gateway sees for the phone; null when it does not know it. */
	public volatile String gatewayMobile;
	private final Random random = new Random();
	private final HttpServer http;
	private int nextNumber = 10000001;

	public AccountServer() throws IOException {
		add("ekey01", "pass01", null, 1);
		add("token01", "pass01", null, 2);
		add("card01", "pass01", null, 3);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Points the client's HTTP at this server. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(http.getAddress().getPort()));
	}

	/** The proxy settings stay, so a late request finds a closed local port rather than the address the client names. */
	public void stop() {
		http.stop(0);
	}

	/** A new account; security 0 logs in with the password alone. */
	public synchronized Account add(String name, String password, String mobile, int security) {
		Account a = new Account(name, password, mobile, String.valueOf(nextNumber++), security);
		accounts.put(name, a);
		return a;
	}

	private void handle(HttpExchange ex) throws IOException {
		Map<String, String> f = new HashMap<>();
		for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				f.put(url(pair.substring(0, eq)), url(pair.substring(eq + 1)));
		}
		String path = ex.getRequestURI().getPath(), reply;
		synchronized (this) {
			reply = answer(path, f);
		}
		System.out.println("account server: " + ex.getRequestMethod() + " " + path + " -> " + reply);
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private String answer(String path, Map<String, String> f) {
		Account a = accounts.get(f.getOrDefault("Account", ""));
		switch (path) {
			case "/MobileService/api/query/config_1_2_9":
				String sms = "{\"spNo\":\"" + PASSWORD_SMS + "\",\"cmd\":\"" + PASSWORD_CMD + "\"}";
				return "{\"version\":\"1.0\",\"smsCode\":{\"mobileEditPwd\":{\"1\":" + sms + ",\"2\":" + sms + ",\"3\":" + sms + "}},"
						+ "\"wl\":[{\"carrierId\":\"1\",\"url\":\"http://gateway.example/whitelist\",\"needDecode\":\"1\",\"decodeMethod\":\"des\"}]}";
			case "/whitelist": // the carrier's gateway (GET)
				return gatewayMobile == null ? "1^$^number not known" : des("86" + gatewayMobile);
			case "/ExampleOA/api/whitelist/decodephone":
				String mobile = undes(f.get("EncodedValue")).replaceFirst("^86", "");
				if (mobile.isEmpty())
					return "1^$^cannot decode";
				verified.add(mobile);
				return "0^$^86" + mobile;
			case "/MobileService/api/auth/getkey":
				return "0^$^" + token() + "^$^" + token();
			case "/MobileService/api/auth/staticauth":
				if (a == null || !a.password.equals(f.get("Pwd")))
					return "1^$^wrong account or password";
				return a.security == 1 ? "0^$^1^$^" + EKEY_RANDOM + "^$^" + EKEY_SERIAL
						: a.security == 2 ? "0^$^2^$^" + A8_CHALLENGE + "^$^" + A8_SERIAL
						: a.security == 3 ? "0^$^3^$^" + CARD_POS : loggedIn(a);
			case "/MobileService/api/auth/autostatic":
				a = sessions.remove(f.get("SessionKey"));
				return a == null ? "1^$^session key not valid" : loggedIn(a);
			case "/MobileService/api/auth/mibaoauth":
				String pwd = f.getOrDefault("EKeyPwd", "");
				boolean ok = a != null && (a.security == 1 ? EKEY_SERIAL.equals(f.get("EKeySN")) && pwd.equals(ekeyAnswer())
						: a.security == 2 && A8_SERIAL.equals(f.get("EKeySN")) && pwd.equals(A8_ANSWER));
				return ok ? secured(a) : "1^$^wrong security code";
			case "/MobileService/api/auth/cardauth":
				return a != null && a.security == 3 && CARD_ANSWER.equals(f.get("ECardPwd")) ? secured(a) : "1^$^wrong security code";
			case "/MobileService/api/reg/getseq":
				String uuid = token(), password = String.valueOf(100000 + random.nextInt(900000));
				seqPasswords.put(uuid, password);
				return "0^$^" + uuid + ("^$^" + REGISTER_SMS + "^$^REG").repeat(3) + "^$^" + des(password);
			case "/MobileService/api/reg/query":
				String answer = registered.get(undes(f.get("UUID")));
				return answer != null ? answer : seqPasswords.containsKey(undes(f.get("UUID"))) ? "2" : "1^$^unknown registration";
			case "/MobileService/api/reg/phone":
				mobile = undes(f.get("Phone"));
				if (!verified.contains(mobile))
					return "3^$^mobile not verified";
				if (accounts.containsKey(mobile))
					return "2^$^account exists";
				return "0^$^" + add(mobile, undes(f.get("Pwd")), mobile, 0).number;
			case "/ExampleOA/api/account/querymobilebind":
				a = accounts.get(undes(f.get("Account")));
				return a == null || a.mobile == null ? "1^$^no mobile bound to the account" : "0^$^" + des(a.mobile);
			default:
				return "-1^$^unknown call " + path;
		}
	}

	/** An SMS from the phone's mobile, passed on by the carrier: a registration or a password change. */
	public synchronized void sms(String from, String to, String text) {
		System.out.println("carrier: SMS from " + from + " to " + to + ": " + text);
		String[] w = text.split(" ");
		if (to.equals(REGISTER_SMS) && w.length == 4 && seqPasswords.containsKey(w[1])) {
			String password = undes(w[2]);
			if (!password.equals(seqPasswords.get(w[1])))
				return;
			boolean exists = accounts.containsKey(from);
			if (!exists)
				add(from, password, from, 0);
			registered.put(w[1], exists ? "4^$^" + des(from) : "0^$^" + des(from) + "^$^" + des(from));
		} else if (to.equals(PASSWORD_SMS) && w.length == 2 && w[0].equals(PASSWORD_CMD + from)) {
			for (Account a : accounts.values())
				if (from.equals(a.mobile))
					a.password = w[1];
		}
	}

	private String loggedIn(Account a) {
		String key = token();
		sessions.put(key, a);
		return "0^$^0^$^" + token() + "^$^" + key + "^$^" + token() + "^$^" + des(a.name) + "^$^" + des(a.number);
	}

	private String secured(Account a) {
		return "0^$^0^$^" + token() + "^$^" + des(a.name) + "^$^" + des(a.number);
	}

	private static String ekeyAnswer() {
		StringBuilder s = new StringBuilder();
		for (char c : EKEY_RANDOM.toCharArray())
			s.append(EKEY.charAt(c - '1'));
		return s.toString();
	}

	private String token() {
		return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
	}

	private static String url(String s) {
		return s == null ? "" : URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	/** DES-hex: UTF-8 padded with spaces to 8-byte blocks, DES/ECB with the shared key, upper-case hex. */
	static String des(String text) {
		byte[] b = text.getBytes(StandardCharsets.UTF_8), p = new byte[(b.length + 7) / 8 * 8];
		Arrays.fill(p, (byte) ' ');
		System.arraycopy(b, 0, p, 0, b.length);
		StringBuilder hex = new StringBuilder();
		for (byte x : des(Cipher.ENCRYPT_MODE, p))
			hex.append(String.format("%02X", x));
		return hex.toString();
	}

	static String undes(String hex) {
		try {
			byte[] b = new byte[hex.length() / 2];
			for (int i = 0; i < b.length; i++)
				b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			return new String(des(Cipher.DECRYPT_MODE, b), StandardCharsets.UTF_8).trim();
		} catch (RuntimeException e) {
			return "";
		}
	}

	private static byte[] des(int mode, byte[] data) {
		try {
			Cipher c = Cipher.getInstance("DES/ECB/NoPadding");
			c.init(mode, new SecretKeySpec(AppConstants.DES_KEY.getBytes(StandardCharsets.UTF_8), 0, 8, "DES"));
			return c.doFinal(data);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}
}
