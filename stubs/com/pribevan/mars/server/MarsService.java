// Stand-in for the Mars servers (the SDK maker's backend, not served here): the commands of protocol.md §3 answered from in-memory state (§4).
package com.pribevan.mars.server;

import com.facebook.FacebookStandIn;
import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.net.marsagent.MobileMailPlatformCode;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarsService
{
	private static final int BLOCK_SECONDS = 600;
	private static final int MAX_FAILS = 5;
	private static final int MAX_FAIL_HISTORY = 20;
	private static final int DAILY_MESSAGES = 20;
	private static final List<Integer> PRE_LOGIN = Arrays.asList(11, 107, 40, 69, 41, 72, 43, 44, 30, 80, 82, 83, 84, 109);

	static class Binding
	{
		int platform;
		String key, uid, name, photo;
	}

	static class Account
	{
		String accountID, playerID, password = "", pwdVersion = "1", nickname = "", session = "", loginPhone = "";
		String phone = "", pendingPhone = "", code = "";
		boolean isNew = true, phoneBound;
		long codeExpiry, passExpiry, failUntil;
		int failCount, failHistory, os, codeCmd;
		Map<String, Binding> bindings = new LinkedHashMap<>();
	}

	static class Login
	{
		Account account;
		String session, passKey, token;
		long time;
	}

	static class Mail
	{
		String mail, password, uid, tempPassword = "", device = "";
		int fails;
	}

	static class PhoneLogin
	{
		String captcha = "", phone = "", code = "";
		long expiry, day;
		int count, fails;
	}

	static class Order
	{
		String id, store, productId, serverID, characterID;
		Account account;
		boolean verified;
	}

	static class Host
	{
		int version;
		String information = "{}";
		List<String> recentImage = new ArrayList<>();
	}

	protected String _base = "";
	private final SecureRandom _random = new SecureRandom();
	private int _serial = 0;
	private final Map<String, Account> _accounts = new HashMap<>();
	private final Map<String, Account> _players = new HashMap<>();
	private final Map<String, Login> _logins = new HashMap<>();
	private final Map<String, Login> _tokens = new HashMap<>();
	private final Map<String, Mail> _mails = new HashMap<>();
	private final Map<String, PhoneLogin> _phoneLogins = new HashMap<>();
	private final Map<String, String> _sms = new HashMap<>();
	private final Map<String, String> _dssKeys = new HashMap<>();
	private final Map<String, byte[]> _files = new HashMap<>();
	private final Map<String, Host> _hosts = new HashMap<>();
	private final Map<String, Order> _orders = new HashMap<>();
	private final Map<Integer, String> _catalog = new LinkedHashMap<>();
	private final List<String> _logs = new ArrayList<>();
	private final List<String> _gameRequests = new ArrayList<>();
	private final Map<Integer, List<String>> _leftOut = new HashMap<>();
	private int _termsOfServices = 0, _privacyPolicy = 0;
	private int _codeSeconds = 300, _passSeconds = 86400;
	private long _ruleTime = 1, _privacyTime = 1;
	private String _googleRSAKey = null;
	private String _fanPageURL = "", _newsURL = "", _faqURL = "";
	private final List<String> _menu = Arrays.asList("BindPlatform", "AccountManagement", "News", "Report", "FAQ");
	private final List<String> _platforms = Arrays.asList("Facebook", "GooglePlay", "UJOneClick");
	private final List<String> _management = Arrays.asList("ChangePassword", "TelephoneVerify", "ChangeAccount");

	public synchronized void SetAskUserRule(int termsOfServices, int privacyPolicy)
	{
		_termsOfServices = termsOfServices;
		_privacyPolicy = privacyPolicy;
	}

	// the info pages the settings name (job 27); "" = none
	public synchronized void SetPageURLs(String fanPage, String news, String faq)
	{
		_fanPageURL = fanPage;
		_newsURL = news;
		_faqURL = faq;
	}

	public synchronized void SetUserRuleTimes(long time, long ptime)
	{
		_ruleTime = time;
		_privacyTime = ptime;
	}

	public synchronized void AddProduct(int itemId, String productId)
	{
		_catalog.put(itemId, productId);
	}

	public synchronized void SetGoogleRSAKey(String key)
	{
		_googleRSAKey = key;
	}

	// how long an SMS code and a phone verification pass last
	public synchronized void SetPhoneSeconds(int code, int pass)
	{
		_codeSeconds = code;
		_passSeconds = pass;
	}

	// the Mars replies numbered reply leave out these keys ("data.4": key 4 of their data object), as a server that sends no such optional field
	public synchronized void LeaveOut(int reply, String... keys)
	{
		_leftOut.put(reply, Arrays.asList(keys));
	}

	public synchronized String GetLastSmsCode(String phone)
	{
		return _sms.get(phone);
	}

	public synchronized String GetSentMailPassword(String mail)
	{
		Mail m = _mails.get(mail.toLowerCase());
		return m == null ? null : m.tempPassword;
	}

	public synchronized List<String> GetLogLines()
	{
		return new ArrayList<>(_logs);
	}

	public synchronized List<String> GetGameRequests()
	{
		return new ArrayList<>(_gameRequests);
	}

	protected synchronized JSONObject AnswerMars(String json)
	{
		JSONObject req;
		try
		{
			req = new JSONObject(json);
		}
		catch (JSONException e)
		{
			return Obj("SVRCB", new JSONObject());
		}
		int cmd = req.optInt("cmd", -1);
		JSONObject tags = new JSONObject();
		if (PRE_LOGIN.contains(cmd))
		{
			JSONObject tag = PreLogin(cmd, req, tags);
			return Obj("SVRCB", tag == null ? tags : Obj("0", tag));
		}
		Login login = _logins.get(req.optString("session"));
		JSONArray keys = req.optJSONArray("keys");
		String passKey = keys == null ? "" : keys.optString(0);
		if (login == null || !login.session.equals(login.account.session))
			return Obj("SVRCB", Obj("0", Error(login == null ? "12" : "17")));
		if (!login.passKey.equals(passKey))
			return Obj("SVRCB", Obj("0", Error("19")));
		JSONObject tag = LoggedIn(cmd, req, login.account);
		if (cmd != 70 || !tag.optString("status").equals("0"))
			return Obj("SVRCB", Obj("0", tag));
		// a new password retires the pass key; reply 51 hands the new one over
		login.passKey = Token(16, "0123456789abcdef");
		return Obj("SVRCB", Obj("0", Obj("reply", 51, "keys", login.passKey), "1", tag));
	}

	// the answer without the keys set with LeaveOut
	protected synchronized JSONObject LeftOut(JSONObject answer)
	{
		JSONObject tags = answer.optJSONObject("SVRCB");
		for (java.util.Iterator<String> it = tags.keys(); it.hasNext(); )
		{
			JSONObject tag = tags.optJSONObject(it.next());
			for (String key : _leftOut.getOrDefault(tag.optInt("reply"), new ArrayList<>()))
			{
				JSONObject from = key.startsWith("data.") ? tag.optJSONObject("data") : tag;
				if (from != null)
					from.remove(key.substring(key.indexOf('.') + 1));
			}
		}
		return answer;
	}

	private JSONObject PreLogin(int cmd, JSONObject req, JSONObject tags)
	{
		String session = req.optString("session");
		switch (cmd)
		{
			case 11:
				return Obj("reply", 12, "status", "0",
					"setting", Obj("TermsOfServices", _termsOfServices, "PrivacyPolicy", _privacyPolicy, "AgreementCountDown", 3,
						"FanPageURL", _fanPageURL, "NewsURL", _newsURL, "FaqURL", _faqURL),
					"menu", Indexed(_menu), "platform", Indexed(_platforms), "management", Indexed(_management));
			case 107:
				String query = "?id=" + Url(req.optString("id")) + "&lang=" + Url(req.optString("lang"));
				return Obj("reply", 108, "uURL", _base + "/rule/terms" + query, "pURL", _base + "/rule/privacy" + query,
					"time", _ruleTime, "ptime", _privacyTime);
			case 40:
			case 69:
				Account guest = NewAccount();
				guest.password = Token(8, "abcdefghijkmnpqrstuvwxyz23456789");
				return AccountTag(guest, 9, guest.password);
			case 41:
			case 72:
				return BySns(session);
			case 43:
				// a known player's account; the device it was made on is not kept here, so "3" is empty
				Account known = _players.get(session);
				return known == null ? Error("22") : Obj("reply", 45, "0", known.accountID, "1", known.playerID, "2", known.isNew ? "1" : "0", "3", "");
			case 44:
				return LoginByAccountId(req, tags);
			case 30:
				_logs.add(req.optString("l2s_log"));
				return null;
			case 80:
			case 82:
			case 83:
			case 84:
				return MailAccount(cmd, req);
			default:
				return PhoneLogin(req);
		}
	}

	private JSONObject LoggedIn(int cmd, JSONObject req, Account a)
	{
		long now = Now();
		int action = req.optInt("action");
		switch (cmd)
		{
			case 36:
				return Bind(req.optString("data").split(",", 4), a);
			case 38:
				return Unbind(req.optString("data").split(",", 2), a);
			case 70:
				String password = req.optString("password");
				String status = password.isEmpty() ? "71003" : !password.equals(req.optString("confirmPassword")) ? "71002"
					: !PasswordOk(password) ? "71001" : "0";
				if (!status.equals("0"))
					return Obj("reply", 71, "status", status);
				a.password = password;
				a.pwdVersion = String.valueOf(ParseInt(a.pwdVersion) + 1);
				return Obj("reply", 71, "status", "0", "password", password, "pwd_version", a.pwdVersion);
			case 101:
				String nickname = req.optString("nickname");
				if (!nickname.isEmpty())
					a.nickname = nickname;
				return Obj("reply", 102, "status", nickname.isEmpty() ? "1" : "0");
			case 88:
			case 90:
			case 92:
				// a code left to lapse counts as a failed try (as the client counts it); a lapsed lock clears the count
				if (!a.code.isEmpty() && now > a.codeExpiry)
				{
					a.code = "";
					PhoneFail(a, now);
				}
				if (a.failUntil > 0 && now >= a.failUntil)
				{
					a.failUntil = 0;
					a.failCount = 0;
				}
				if (cmd == 88)
					return Obj("reply", 89, "bind", a.phoneBound ? "1" : "0", "bindFailCount", String.valueOf(a.failCount),
						"bindFailTime", Left(a.failUntil), "bindFailHistory", String.valueOf(a.failHistory),
						"verifyCodeExpiryTime", Left(a.codeExpiry), "passTime", Left(a.passExpiry));
				int reply = cmd + 1;
				if (action == 1)
				{
					String phone = cmd == 90 ? req.optString("telephoneNumber") : a.phone;
					if (now < a.failUntil || a.failHistory >= MAX_FAIL_HISTORY || !PhoneOk(phone) || (cmd == 92 && !a.phoneBound))
						return Obj("reply", reply, "status", "1");
					for (Account other : _accounts.values())
						if (other != a && other.phoneBound && other.phone.equals(phone))
							return Obj("reply", reply, "status", "2");
					a.pendingPhone = phone;
					a.code = Token(6, "0123456789");
					a.codeCmd = cmd;
					a.codeExpiry = now + _codeSeconds;
					_sms.put(phone, a.code);
					return Obj("reply", reply, "status", "0", "verifyCodeExpiryTime", String.valueOf(_codeSeconds));
				}
				if (action != 2 || a.codeCmd != cmd || now < a.failUntil || a.code.isEmpty())
					return Obj("reply", reply, "status", "1");
				if (!a.code.equals(req.optString("verifyCode")))
				{
					PhoneFail(a, now);
					return Obj("reply", reply, "status", "1");
				}
				a.code = "";
				a.codeExpiry = 0;
				a.failCount = 0;
				a.phone = a.pendingPhone;
				a.phoneBound = true;
				a.passExpiry = now + _passSeconds;
				return Obj("reply", reply, "status", "0", "passTime", String.valueOf(_passSeconds));
			case 94:
				_dssKeys.values().remove(a.playerID);
				String key = Token(24, "0123456789abcdef");
				_dssKeys.put(key, a.playerID);
				return Obj("reply", 95, "status", "0", "sessionKey", key);
			case 103:
				return HostInfo(action, req);
			case 67:
				return Billing(req, a, "google", 68);
			case 111:
				return Billing(req, a, "onestore", 112);
			case 86:
				String gameid = req.optString("gameid");
				if (gameid.isEmpty() || !a.playerID.equals(req.optString("playerid")))
					return Obj("reply", 87, "status", "1", "errmsg", "gameid or playerid mismatch");
				StringBuilder url = new StringBuilder(_base + "/web?gameid=" + Url(gameid) + "&playerid=" + a.playerID);
				for (String field : new String[] { "redirectno", "setid", "characterID", "lan", "itemid", "itemtype" })
					url.append('&').append(field).append('=').append(Url(req.optString(field)));
				return Obj("reply", 87, "status", "0", "gameid", gameid, "playerid", a.playerID, "url", url.toString());
			default:
				return Obj("reply", cmd, "cmd", cmd, "data", req.optString("data"));
		}
	}

	private JSONObject LoginByAccountId(JSONObject req, JSONObject tags)
	{
		Account a = _accounts.get(req.optString("0"));
		if (a == null)
			return Error("22");
		if (!a.playerID.equals(req.optString("1")))
			return Error("23");
		if (!a.pwdVersion.equals(req.optString("pwd_version")))
			return Error("32");
		Login login = new Login();
		login.account = a;
		login.session = Token(32, "0123456789abcdef");
		login.passKey = Token(16, "0123456789abcdef");
		login.token = Token(32, "0123456789abcdef");
		login.time = Now();
		a.session = login.session;
		a.os = req.optInt("os");
		a.isNew = false;
		_logins.put(login.session, login);
		_tokens.put(login.token, login);
		JSONObject list = new JSONObject();
		JSONObject snsData = new JSONObject();
		for (Binding b : a.bindings.values())
		{
			Put(list, b.key, b.uid);
			if (b.key.equals("_FB_") || b.key.equals("_GO_"))
				Put(snsData, b.key, Obj("uid", b.uid, "displayName", b.name, "photoURL", b.photo));
		}
		Put(tags, "0", Obj("reply", 47, "0", login.token, "1", login.session, "2", login.passKey, "3", list.toString()));
		if (snsData.length() > 0)
			Put(tags, "1", Obj("reply", 74, "bindSnsData", snsData));
		return null;
	}

	private JSONObject BySns(String session)
	{
		String[] s = session.split(",", 5);
		if (s.length < 5)
			return Obj("reply", 42, "status", "41002");
		int sns = ParseInt(s[1]);
		Account a;
		if (sns == 13 || sns == 0)
		{
			String[] p = s[4].split(",", 2);
			a = _players.get(p[0]);
			if (a == null)
				return Obj("reply", 42, "status", "41004", "platformErrorCode", "1");
			if (sns == 13 && (a.password.isEmpty() || p.length < 2 || !p[1].equals(a.password)))
				return Obj("reply", 42, "status", "41004", "platformErrorCode", "2");
			return AccountTag(a, sns, "");
		}
		Binding b = ParseSns(sns, s[4], s[0]);
		if (b == null)
			return Obj("reply", 42, "status", "41004", "platformErrorCode", "5");
		if (!FacebookTokenOk(b, s[4]))
			return Obj("reply", 42, "status", "41004", "platformErrorCode", "190", "platformId", sns);
		a = FindBound(b.key, b.uid);
		if (a == null)
		{
			a = NewAccount();
			a.bindings.put(b.key, b);
		}
		a.bindings.get(b.key).name = b.name;
		a.bindings.get(b.key).photo = b.photo;
		return AccountTag(a, sns, "");
	}

	private JSONObject Bind(String[] d, Account a)
	{
		if (d.length < 4)
			return Obj("reply", 37, "status", "36002");
		int initWith = ParseInt(d[2]);
		Binding b = ParseSns(ParseInt(d[1]), d[3], d[0]);
		if (initWith < 0 || initWith > 2)
			return Obj("reply", 37, "status", "36004");
		if (b == null)
			return Obj("reply", 37, "status", "36001");
		if (!FacebookTokenOk(b, d[3]))
			return Obj("reply", 37, "status", "41004", "platformErrorCode", "190", "platformId", b.platform);
		if (a.bindings.containsKey(b.key))
			return Obj("reply", 37, "status", "36003");
		Account other = FindBound(b.key, b.uid);
		// initWith 0 refuses a platform account bound elsewhere; 1 and 2 move it to this account
		if (other != null && initWith == 0)
			return Obj("reply", 37, "status", "36007");
		if (other != null)
			other.bindings.remove(b.key);
		a.bindings.put(b.key, b);
		return BindTag(37, a, b.platform);
	}

	private JSONObject Unbind(String[] d, Account a)
	{
		int sns = ParseInt(d[0]);
		String key = BindKey(sns);
		if (d.length < 2 || key == null)
			return Obj("reply", 39, "status", "36001");
		Binding b = a.bindings.get(key);
		if (b == null)
			return Obj("reply", 39, "status", "36010");
		String[] p = d[1].split(",", -1);
		int i = key.equals("_FB_") ? 1 : 0;
		if (p.length <= i || !p[i].equals(b.uid))
			return Obj("reply", 39, "status", "36009");
		a.bindings.remove(key);
		return BindTag(39, a, sns);
	}

	private JSONObject BindTag(int reply, Account a, int platform)
	{
		JSONObject list = new JSONObject();
		for (Binding b : a.bindings.values())
			Put(list, b.key, b.uid);
		return Obj("reply", reply, "status", "0", "0", a.accountID, "1", a.playerID, "2", platform, "3", 0, "5", list.toString());
	}

	private JSONObject MailAccount(int cmd, JSONObject req)
	{
		String mail = req.optString("mobilemailaccount").toLowerCase();
		String password = req.optString("mobilemailpassword");
		Mail m = _mails.get(mail);
		String code = MobileMailPlatformCode.SUCCESS;
		if (cmd == 80)
		{
			code = !mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? MobileMailPlatformCode.WRONGACCOUNTFORMAT
				: !PasswordOk(password) ? MobileMailPlatformCode.WRONGPASSWORDFORMAT
				: m != null ? MobileMailPlatformCode.ACCOUNTEXIST : code;
			if (m == null && code.equals(MobileMailPlatformCode.SUCCESS))
			{
				m = new Mail();
				m.mail = mail;
				m.password = password;
				m.uid = "mm" + (++_serial);
				_mails.put(mail, m);
			}
			return Obj("reply", 801, "status", "0", "code", code);
		}
		int reply = cmd == 82 ? 821 : cmd == 83 ? 831 : 841;
		if (m == null)
			return Obj("reply", reply, "status", "0", "code", MobileMailPlatformCode.ACCOUNTNOTYEXIST);
		if (cmd == 83)
		{
			m.tempPassword = Token(8, "abcdefghijkmnpqrstuvwxyz23456789");
			return Obj("reply", reply, "status", "0", "code", code);
		}
		if (m.fails >= MAX_FAILS)
			return Obj("reply", reply, "status", "0", "code", MobileMailPlatformCode.ACCOUNTLOCK);
		if (!password.equals(m.password) && !password.equals(m.tempPassword))
		{
			m.fails++;
			return Obj("reply", reply, "status", "0", "code", m.fails >= MAX_FAILS ? MobileMailPlatformCode.ACCOUNTLOCK : MobileMailPlatformCode.WRONGPASSWORD);
		}
		m.fails = 0;
		if (cmd == 82)
		{
			m.device = req.optString("session");
			return Obj("reply", reply, "status", "0", "code", code, "gameaccount", m.uid);
		}
		String newPassword = req.optString("newmobilemailpassword");
		if (!PasswordOk(newPassword))
			return Obj("reply", reply, "status", "0", "code", MobileMailPlatformCode.WRONGPASSWORDFORMAT);
		m.password = newPassword;
		m.tempPassword = "";
		return Obj("reply", reply, "status", "0", "code", code);
	}

	private JSONObject PhoneLogin(JSONObject req)
	{
		String device = req.optString("session");
		PhoneLogin p = _phoneLogins.computeIfAbsent(device, k -> new PhoneLogin());
		String phone = req.optString("telephoneNumber");
		String verifyCode = req.optString("verifyCode");
		long now = Now();
		switch (req.optInt("action"))
		{
			case 1:
				p.captcha = Token(4, "0123456789");
				return Obj("reply", 110, "status", "0", "verifyCode", p.captcha);
			case 2:
				if (p.day != now / 86400)
				{
					p.day = now / 86400;
					p.count = 0;
				}
				if (p.count >= DAILY_MESSAGES)
					return Obj("reply", 110, "status", "4");
				if (p.captcha.isEmpty() || !p.captcha.equals(verifyCode) || !PhoneOk(phone))
					return Obj("reply", 110, "status", "1");
				p.phone = phone;
				p.code = Token(6, "0123456789");
				p.expiry = now + _codeSeconds;
				p.count++;
				p.fails = 0;
				_sms.put(phone, p.code);
				return Obj("reply", 110, "status", "0", "expiry", String.valueOf(_codeSeconds), "messageCount", String.valueOf(p.count));
			case 3:
				if (p.code.isEmpty() || !p.code.equals(verifyCode) || !p.phone.equals(phone) || now > p.expiry)
				{
					// the client allows MaxVerifyFailedCount tries per code
					if (++p.fails >= MAX_FAILS)
						p.code = "";
					return Obj("reply", 110, "status", "1");
				}
				p.code = "";
				Account a = null;
				for (Account each : _accounts.values())
					if (each.loginPhone.equals(phone))
						a = each;
				String password = "";
				if (a == null)
				{
					a = NewAccount();
					a.loginPhone = phone;
					a.password = Token(8, "abcdefghijkmnpqrstuvwxyz23456789");
					password = a.password;
				}
				return Obj("reply", 110, "status", "0", "data",
					Obj("0", a.accountID, "1", a.playerID, "2", a.isNew ? "1" : "0", "3", password, "4", a.pwdVersion));
			default:
				return Obj("reply", 110, "status", "1");
		}
	}

	private void PhoneFail(Account a, long now)
	{
		a.failHistory++;
		if (++a.failCount >= MAX_FAILS)
			a.failUntil = now + BLOCK_SECONDS;
	}

	private JSONObject HostInfo(int action, JSONObject req)
	{
		String hostID = req.optString("hostID");
		Host h = _hosts.get(hostID);
		if (action == 1)
			return h == null ? Obj("reply", 104, "status", "0", "version", 0)
				: Obj("reply", 104, "status", "0", "version", h.version, "information", h.information,
					"recentImage", new JSONArray(h.recentImage).toString());
		if (action == 2)
		{
			h = _hosts.computeIfAbsent(hostID, k -> new Host());
			h.information = req.optString("information");
		}
		else if (action != 3 || h == null || !h.recentImage.remove(req.optString("fileName")))
			return Obj("reply", 104, "status", "1");
		h.version++;
		return Obj("reply", 104, "status", "0");
	}

	// Verify only accepts a purchase whose JSON names an order this server created, for that product and player, signed for the licence key set with SetGoogleRSAKey; with no key set, and for OneStore (no OneStore key is held here), every purchase is refused.
	private JSONObject Billing(JSONObject req, Account a, String store, int reply)
	{
		int action = req.optInt("action");
		boolean google = reply == 68;
		if (action == 1)
		{
			String productId = _catalog.get(req.optInt("itemId", -1));
			if (productId == null)
				return Obj("reply", reply, "status", "67005");
			Order o = new Order();
			o.id = "UJ" + System.currentTimeMillis() + (++_serial);
			o.store = store;
			o.productId = productId;
			o.account = a;
			o.serverID = req.optString("serverID");
			o.characterID = req.optString("characterID");
			_orders.put(o.id, o);
			return Obj("reply", reply, "status", "0", "ujOrderId", o.id, "productId", productId);
		}
		if (action == 2)
		{
			JSONObject purchase;
			try
			{
				purchase = new JSONObject(req.optString("originalJson"));
			}
			catch (JSONException e)
			{
				purchase = new JSONObject();
			}
			Order o = _orders.get(purchase.optString("developerPayload"));
			if (o == null || o.verified || o.account != a || !o.store.equals(store) || !o.productId.equals(purchase.optString("productId"))
				|| !google || _googleRSAKey == null || !SignedByGoogle(req.optString("originalJson"), req.optString("signature")))
				return Obj("reply", reply, "status", "67013");
			o.verified = true;
			JSONObject tag = Obj("reply", reply, "status", "0", "orderListCount", Count(a, store, o.serverID, o.characterID));
			Put(tag, "partyTrack", Obj("productId", o.productId));
			return tag;
		}
		if (action == (google ? 5 : 3))
		{
			return Obj("reply", reply, "status", "0", "orderListCount",
				Count(a, store, req.optString("serverID"), req.optString("characterID")));
		}
		if (action == (google ? 6 : 4))
		{
			if (google && _googleRSAKey != null && !_googleRSAKey.equals(req.optString("googleRSAKey")))
				return Obj("reply", reply, "status", "67022");
			return Obj("reply", reply, "status", "0", "list", Indexed(new ArrayList<>(_catalog.values())));
		}
		return Obj("reply", reply, "status", "1");
	}

	// the Play purchase data must carry Google's SHA1withRSA signature under the app's licence key
	private boolean SignedByGoogle(String data, String signature)
	{
		try
		{
			Signature s = Signature.getInstance("SHA1withRSA");
			s.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(_googleRSAKey))));
			s.update(data.getBytes(StandardCharsets.UTF_8));
			return s.verify(Base64.getDecoder().decode(signature));
		}
		catch (GeneralSecurityException | IllegalArgumentException e)
		{
			return false;
		}
	}

	private String Count(Account a, String store, String serverID, String characterID)
	{
		int count = 0;
		for (Order o : _orders.values())
			if (o.verified && o.account == a && o.store.equals(store)
				&& o.serverID.equals(serverID) && o.characterID.equals(characterID))
				count++;
		return String.valueOf(count);
	}

	protected synchronized JSONObject AnswerGame(JSONObject req)
	{
		_gameRequests.add(req.toString());
		String method = req.optString("method");
		Account a = _players.get(req.optString(method.equals("SendTradeData") ? "gid" : method.equals("CheckEventData") ? "uid" : "playerId"));
		JSONObject tag;
		if (method.equals("login"))
		{
			Login login = _tokens.get(req.optString("session"));
			tag = login == null || !login.session.equals(login.account.session) ? Error("12")
				: Obj("reply", 49, "code", "0", "playerid", login.account.playerID, "time", String.valueOf(login.time), "os", login.account.os);
		}
		else if (method.equals("BatchRequestAccounts"))
			tag = Obj("reply", method, "code", "0", "accounts", BatchAccounts(req.optInt("quantity"), req.optString("default_password")));
		else if (a == null)
			tag = Obj("reply", method, "code", "22");
		else if (method.equals("setNickname") || method.equals("getNickname"))
		{
			if (method.equals("setNickname"))
				a.nickname = req.optString("nickname");
			tag = Obj("reply", method, "code", "0", "playerId", a.playerID, "nickname", a.nickname);
		}
		else if (method.equals("getIsBind"))
		{
			StringBuilder platforms = new StringBuilder();
			for (Binding b : a.bindings.values())
				platforms.append(platforms.length() > 0 ? "," : "").append(b.platform);
			tag = Obj("reply", method, "code", "0", "playerId", a.playerID, "isBind", a.bindings.isEmpty() ? "0" : "1", "platform", platforms.toString());
		}
		else
			tag = Obj("reply", method, "code", method.equals("SendTradeData") || method.equals("CheckEventData") ? "0" : "1");
		return Obj("SVRCB", Obj("0", tag));
	}

	// SharedWebApi\GameSession.BatchRequestAccounts (MakeWebAPIURL): new accounts with the given or a made password
	private JSONArray BatchAccounts(int quantity, String password)
	{
		JSONArray accounts = new JSONArray();
		for (int i = 0; i < quantity; i++)
		{
			Account n = NewAccount();
			n.password = password.isEmpty() ? Token(8, "abcdefghijkmnpqrstuvwxyz23456789") : password;
			accounts.put(Obj("accountId", n.accountID, "playerId", n.playerID, "password", n.password));
		}
		return accounts;
	}

	protected synchronized JSONObject Upload(String context, String fileName, Map<String, byte[]> parts)
	{
		String dss = new String(parts.getOrDefault("DSSSession", new byte[0]), StandardCharsets.UTF_8);
		String player = _dssKeys.get(dss);
		byte[] file = parts.get("upload_file");
		byte[] file2 = parts.get("upload_file2");
		String[] n = fileName.split("_");
		boolean voice = context.equals("/voice/upload");
		boolean message = context.equals("/image/message");
		int at = message ? -2 : !voice ? 1 : n[0].equals("1") ? 2 : n[0].equals("2") ? 1 : -1;
		String owner = message ? fileName : at > 0 && n.length > at ? n[at] : "";
		int status = dss.isEmpty() ? DSSManager.UPLOAD_ERROR_MISS_DSS_SESSION
			: player == null ? DSSManager.UPLOAD_ERROR_SESSION_KEY_NOT_MATCH
			: file == null || at == -1 || (message && file2 == null) ? DSSManager.UPLOAD_ERROR_UPLOAD_DENY
			: !owner.equals(player) ? DSSManager.UPLOAD_ERROR_MISS_PLAYER_ID
			: at == 2 && (ParseInt(n[1]) < 1 || ParseInt(n[1]) > DSSManager.MaxPersonalVoiceCount) ? DSSManager.UPLOAD_ERROR_PERSONAL_VOICE_OUT_OF_LIMIT
			: !voice && (file.length > DSSManager.MaxImageSize || (file2 != null && file2.length > DSSManager.MaxImageSize)) ? DSSManager.UPLOAD_ERROR_FILE_SIZE_LIMIT
			: 0;
		if (status != 0)
			return Obj("SVRCB", Obj("0", Obj("status", String.valueOf(status))));
		String key;
		if (voice)
		{
			key = "voice/" + player + "/" + fileName;
			_files.put(key, file);
		}
		else if (message)
		{
			String id = String.valueOf(++_serial);
			key = "message/" + player + "/" + id;
			_files.put("message/" + player + "/L" + id, file);
			_files.put("message/" + player + "/S" + id, file2);
		}
		else
		{
			String host = fileName.substring(n[0].length() + 1);
			String imageId = host + "_" + (++_serial);
			key = n[0] + "/" + imageId;
			_files.put(key, file);
			if (n[0].equals("RecentImage"))
			{
				Host h = _hosts.computeIfAbsent(host, k -> new Host());
				h.recentImage.add(imageId);
				h.version++;
			}
		}
		return Obj("SVRCB", Obj("0", Obj("status", "0", "downloadKey", key)));
	}

	protected synchronized byte[] Download(String key)
	{
		return _files.get(key);
	}

	private Account NewAccount()
	{
		Account a = new Account();
		a.accountID = Token(32, "0123456789abcdef");
		a.playerID = String.valueOf(10000001 + _players.size());
		_accounts.put(a.accountID, a);
		_players.put(a.playerID, a);
		return a;
	}

	private JSONObject AccountTag(Account a, int platform, String password)
	{
		return Obj("reply", 42, "status", "0", "platformId", String.valueOf(platform), "0", a.accountID, "1", a.playerID,
			"2", a.isNew ? "1" : "0", "3", password, "4", a.pwdVersion, "5", a.pwdVersion);
	}

	private Binding ParseSns(int sns, String snsID, String device)
	{
		String key = BindKey(sns);
		int i = key != null && key.equals("_FB_") ? 1 : 0;
		String[] p = snsID.split(",", i + 3);
		if (key == null || p.length <= i || p[i].isEmpty() || p[0].isEmpty())
			return null;
		Binding b = new Binding();
		b.platform = sns;
		b.key = key;
		b.uid = p[i];
		b.name = p.length > i + 1 ? p[i + 1] : "";
		b.photo = p.length > i + 2 ? p[i + 2] : "";
		Mail m = _mails.get(b.name);
		if (sns == 19 && (m == null || !m.uid.equals(b.uid) || !m.device.equals(device)))
			return null;
		return b;
	}

	// a Facebook sign-in ("token,uid,...") counts only when Facebook confirms the token is the uid's
	private static boolean FacebookTokenOk(Binding b, String snsID)
	{
		return !b.key.equals("_FB_") || b.uid.equals(FacebookStandIn.Me(snsID.split(",", 2)[0]));
	}

	private Account FindBound(String key, String uid)
	{
		for (Account a : _accounts.values())
			if (a.bindings.containsKey(key) && a.bindings.get(key).uid.equals(uid))
				return a;
		return null;
	}

	private static String BindKey(int sns)
	{
		switch (sns)
		{
			case 1:
			case 16:
				return "_FB_";
			case 3:
				return "_GO_";
			case 6:
				return "_TW_";
			case 19:
				return "_UJ_MM_";
			case 21:
				return "_GC_";
			default:
				return null;
		}
	}

	private static JSONObject Error(String code)
	{
		return Obj("reply", 56, "0", code, "1", "error " + code);
	}

	private static boolean PasswordOk(String password)
	{
		return password.matches("\\S{6,20}");
	}

	private static boolean PhoneOk(String phone)
	{
		return phone.matches("09\\d{8}|\\+85[23]\\d{8}|\\+886\\d{9}");
	}

	private static int ParseInt(String text)
	{
		try
		{
			return Integer.parseInt(text.trim());
		}
		catch (NumberFormatException e)
		{
			return -1;
		}
	}

	private static long Now()
	{
		return System.currentTimeMillis() / 1000;
	}

	private static String Left(long until)
	{
		return String.valueOf(Math.max(0, until - Now()));
	}

	private static String Url(String text)
	{
		return URLEncoder.encode(text, StandardCharsets.UTF_8);
	}

	private String Token(int length, String alphabet)
	{
		StringBuilder token = new StringBuilder();
		for (int i = 0; i < length; i++)
			token.append(alphabet.charAt(_random.nextInt(alphabet.length())));
		return token.toString();
	}

	private static JSONObject Indexed(List<String> values)
	{
		JSONObject obj = new JSONObject();
		for (int i = 0; i < values.size(); i++)
			Put(obj, String.valueOf(i), values.get(i));
		return obj;
	}

	private static JSONObject Obj(Object... pairs)
	{
		JSONObject obj = new JSONObject();
		for (int i = 0; i < pairs.length; i += 2)
			Put(obj, (String) pairs[i], pairs[i + 1]);
		return obj;
	}

	private static void Put(JSONObject obj, String key, Object value)
	{
		try
		{
			obj.put(key, value);
		}
		catch (JSONException e)
		{
			throw new IllegalArgumentException(e);
		}
	}
}
