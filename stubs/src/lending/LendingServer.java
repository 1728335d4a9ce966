// STAND-IN for the app's lending server, which can't be had (see the class comment and the README).
package lending;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * STAND-IN for the app's lending server, which can't be had: a small working replacement that keeps
 * users, bank cards, products, investments, repayments, income and money records in memory,
 * starting from stubs/data/lending-seed.json. It answers the requests that util.NetworkClient sends
 * (one line: 5-digit code + '#'-joined fields) with one line, "OK " + data or "NO " + a refusal's
 * message. The payment channel and SMS sending are stood in for: a code that "goes to the phone" is
 * printed on this server's log and kept in {@link #codeSentTo(String)}.
 * Run: java lending.LendingServer [port] (default 8001, on 127.0.0.1).
 */
public class LendingServer {

	static class Refusal extends RuntimeException {
		Refusal(String message) {
			super(message);
		}
	}

	static class User {
		int BASE_USER_INFO_ID, USER_ACCOUNT_ID, USER_AGE;
		String BASE_LOGIN_NAME, BASE_PASWORD, BASE_MOBILE_PHONE, PAY_PASSWORD, USER_ID_NUMBER, USER_NAME, USER_GENDER, USER_ADDRESS;
		String BASETYPE = "个人", USER_REGISTER_TIME, OTHER_EDUCATION, OTHER_COLLEGES, OTHER_MARRIAGE, OTHER_WORK, OTHER_COMPANY;
		String OTHER_COMPANY_ADDR, OTHER_COMPANY_PHONE, OTHER_QQ_NUMBER, OTHER_CHILDREN, OTHER_HOUSE, OTHER_MONTH_INCOME, OTHER_VEHICLE;
		double AVAILABLE_BALANCE, AVAILABLE_COUPONS;
	}

	static class Card {
		String BANK_CARD_ID, USER_INFO_ID, BANK_NAME, BANK_CARD_NUMBER, BANK_ACCOUNT_NAME, BANK_OPEN_ACCOUNT;
		String BANK_BIND_STATUS, BANK_BAOFOOBID, BANK_BIND_TIME, phone;
	}

	static class Product {
		int FINANCING_ID, BASE_USER_INFO_ID, INVESTMENT_COUNT, months, repaidPeriods;
		String FINANCING_NUMBER, FINANCING_TITLE, FINANCING_TYPE, FINANCING_STATE, FINANCING_DEADLINE, REPAYMENT_METHOD;
		String FINANCING_USE, FINANCING_MESG, FINANCING_SAFE, FINANCING_TIME, FINANCING_LOAN_TIME, BASE_LOGIN_NAME;
		double ANNUAL_INTEREST_RATE, FINANCING_AMOUNT, INVESTMENT_AMOUNT, MINMONEY;
	}

	static class Investment {
		int INVESTMENT_ID, FINANCING_ID, BASE_USER_INFO_ID;
		String INVESTMENT_NUMBER, INVESTMENT_TIME, INVESTMENT_STATUS = "1";
		double INVESTMENT_AMOUNT;
	}

	/** A repayment of a product (STATE 1 repaid, 3 unpaid) or an investor's income entry (STATE 0 due, 2 received). */
	static class Period {
		int REPAYMENT_ID, TRADE_PROFIT_ID, FINANCING_ID, BASE_USER_INFO_ID;
		String REPAYMENT_NUMBER, PROFIT_NUMBER, STATE, REPAYMENT_DATE, REAL_REPAYMENT_DATE;
		double REPAYMENT_PRINCIPAL, REPAYMENT_INTEREST, REPAY_MONEY;
	}

	static class Inout {
		int INOUT_CAPITAL_ID, USER_ACCOUNT_ID;
		double INOUT_AMOUNT;
		String INOUT_TIME, INOUT_TYPE, INOUT_BANK, INOUT_STATUS, INOUT_NUMBER, EXPLAIN, BANKNAME, BANK_NUMBER;
	}

	static class Bill {
		int CAPITAL_DETAILS_ID, USER_ACCOUNT_ID;
		double CAPITAL_REVENUE, CAPITAL_PAY, CAPITAL_BALANCE, COUPONS;
		String CAPITAL_RMARK, CAPITAL_TIME, CAPITAL_NUMBER, CAPITAL_RELATED_NUMBER;
	}

	static class Lock {
		int LOCK_ID, USER_ACCOUNT_ID, investmentId;
		double LOCK_AMOUNT, LOCK_SUM_AMOUNT;
		String LOCK_TYPE, LOCK_TIME, LOCK_NUMBER, LOCK_STATUS;
	}

	static class Attachment {
		int ATTACHMENT_ID, FINANCING_ID;
		String ATTACHMENT_NAME, ATTACHMENT_PATH, ATTACHMENT_CREATOR, ATTACHMENT_TIME, ATTACHMENT_STATE;
	}

	/** A pending card binding (50001) or recharge (50003) waiting for its SMS code. */
	static class Order {
		String id, code;
		int userId;
		Card card;
		Inout inout;
	}

	static class Seed {
		List<User> users = new ArrayList<User>();
		List<Card> cards = new ArrayList<Card>();
		List<Product> products = new ArrayList<Product>();
		List<Investment> investments = new ArrayList<Investment>();
		List<Attachment> attachments = new ArrayList<Attachment>();
	}

	private static final String PHONE = "^1[3-9]\\d{9}$";

	private final Gson gson = new Gson();
	private final Random random = new Random();
	private final Seed state;
	private final List<Period> repayments = new ArrayList<Period>();
	private final List<Period> incomes = new ArrayList<Period>();
	private final List<Inout> inouts = new ArrayList<Inout>();
	private final List<Bill> bills = new ArrayList<Bill>();
	private final List<Lock> locks = new ArrayList<Lock>();
	private final Map<String, Order> orders = new HashMap<String, Order>();
	private final Map<String, String> sentCodes = new HashMap<String, String>();
	private int nextId = 1000;
	private ServerSocket serverSocket;

	public LendingServer() {
		Reader seed = new InputStreamReader(LendingServer.class.getResourceAsStream("/lending-seed.json"), StandardCharsets.UTF_8);
		Seed loaded = gson.fromJson(seed, Seed.class);
		state = new Seed();
		state.users = loaded.users;
		state.cards = loaded.cards;
		state.attachments = loaded.attachments;
		for (User user : state.users) {
			user.USER_ACCOUNT_ID = user.BASE_USER_INFO_ID;
		}
		for (Product product : loaded.products) {
			User owner = state.users.get(0);
			product.BASE_USER_INFO_ID = owner.BASE_USER_INFO_ID;
			product.BASE_LOGIN_NAME = owner.USER_NAME;
			product.FINANCING_NUMBER = "RZ" + product.FINANCING_ID;
			product.FINANCING_DEADLINE = product.months + "个月";
			state.products.add(product);
		}
		for (Investment seeded : loaded.investments) {
			addInvestment(user(seeded.BASE_USER_INFO_ID), product(String.valueOf(seeded.FINANCING_ID)), seeded.INVESTMENT_AMOUNT, seeded.INVESTMENT_TIME);
		}
		for (Product product : state.products) {
			if ("6".equals(product.FINANCING_STATE)) {
				startRepaying(product, product.FINANCING_LOAN_TIME);
			}
		}
	}

	/** @return the last SMS code sent to this phone, or null */
	public synchronized String codeSentTo(String phone) {
		return sentCodes.get(phone);
	}

	public int start(int port) throws IOException {
		serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread acceptor = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!serverSocket.isClosed()) {
					try {
						final Socket socket = serverSocket.accept();
						Thread connection = new Thread(new Runnable() {
							@Override
							public void run() {
								serve(socket);
							}
						});
						connection.setDaemon(true);
						connection.start();
					} catch (IOException e) {
						return;
					}
				}
			}
		});
		acceptor.setDaemon(true);
		acceptor.start();
		return serverSocket.getLocalPort();
	}

	public void stop() throws IOException {
		serverSocket.close();
	}

	private void serve(Socket socket) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				out.write(handle(line) + "\n");
				out.flush();
			}
			socket.close();
		} catch (IOException e) {
			log("connection closed: " + e.getMessage());
		}
	}

	/** Answers one request line. */
	public synchronized String handle(String request) {
		log("<= " + request.replaceAll("^(\\d{5}[^#]*#)[^#]*", "$1***"));
		try {
			if (request.length() < 5) {
				throw new Refusal("无效的请求");
			}
			String answer = dispatch(request.substring(0, 5), request.substring(5).split("#", -1));
			return "OK " + answer;
		} catch (Refusal refusal) {
			return "NO " + refusal.getMessage();
		} catch (RuntimeException e) {
			log("bad request: " + e);
			return "NO 请求参数不正确";
		}
	}

	private String dispatch(String code, String[] f) {
		switch (code) {
		case "11003": {
			String phone = f[0];
			if (!phone.matches(PHONE)) throw new Refusal("手机号不正确");
			if (f.length > 1) {
				checkCode(phone, f[1]);
				return "验证成功";
			}
			sendCode(phone);
			return phone;
		}
		case "11002": return register(f);
		case "11001": login(f); return "登录成功";
		case "20001": return listProducts(f);
		case "20009": return gson.toJson(product(f[0]));
		case "20010": {
			int financeId = product(f[0]).FINANCING_ID;
			JsonArray list = new JsonArray();
			for (Attachment a : state.attachments) if (a.FINANCING_ID == financeId) list.add(gson.toJsonTree(a));
			return wrap("ATTACHMENT_DATA_SET", list);
		}
		default: return dispatchUser(code, login(f), f);
		}
	}

	private String dispatchUser(String code, User u, String[] f) {
		switch (code) {
		case "11000": return userInfo(u);
		case "11004": {
			checkPassword(f[2]);
			u.BASE_PASWORD = f[2];
			return "密码修改成功";
		}
		case "11005": return payPassword(u, f[2], f[3]);
		case "11006": {
			if (verified(u)) throw new Refusal("您已认证身份");
			if (!f[2].matches("^\\d{17}[\\dXx]$")) throw new Refusal("身份证号码格式不正确");
			if (f[3].trim().isEmpty()) throw new Refusal("请填写真实姓名");
			u.USER_ID_NUMBER = f[2];
			u.USER_NAME = f[3];
			return "认证成功";
		}
		case "11007": {
			Card card = checkCard(u, f[2], f[3], f[5]);
			card.BANK_OPEN_ACCOUNT = f[4];
			card.BANK_BIND_STATUS = "1";
			card.BANK_BAOFOOBID = "null";
			state.cards.add(card);
			return "绑定成功";
		}
		case "11008": {
			Card card = card(u, f[6]);
			if (!f[5].equals(u.USER_NAME)) throw new Refusal("持卡人姓名与实名认证姓名不一致");
			if (!f[3].matches("^\\d{16,19}$")) throw new Refusal("银行卡号格式不正确");
			card.BANK_NAME = f[2];
			card.BANK_CARD_NUMBER = f[3];
			card.BANK_OPEN_ACCOUNT = f[4];
			return "修改成功";
		}
		case "11010": {
			List<Card> cards = new ArrayList<Card>();
			for (Card c : state.cards) if (c.USER_INFO_ID.equals(String.valueOf(u.BASE_USER_INFO_ID))) cards.add(c);
			return wrap("BANK_CARD_DATA_SET", page(cards, f[2], f[3]));
		}
		case "11012": {
			if (empty(u.PAY_PASSWORD)) throw new Refusal("请先设置支付密码");
			if (!u.PAY_PASSWORD.equals(f[2])) throw new Refusal("支付密码不正确");
			return "验证成功";
		}
		case "11013": return updateProfile(u, f);
		case "50001": return bindThroughChannel(u, f);
		case "50002": {
			state.cards.remove(card(u, f[2]));
			return "解除绑定成功";
		}
		case "50003": return "DX".equals(f[2]) ? startRecharge(u, f) : finishRecharge(u, f);
		case "30007": return cash(u, f);
		case "30003": return wrap("INOUT_DATA_SET", page(inouts(u, "I"), f[2], f[3]));
		case "30004": return wrap("INOUT_DATA_SET", page(inouts(u, "E"), f[2], f[3]));
		case "30005": return wrap("DETAIL_DATA_SET", page(own(bills, u), f[2], f[3]));
		case "30006": return wrap("LOCK_DATA_SET", page(own(locks, u), f[2], f[3]));
		case "20002": return applyFinancing(u, f);
		case "20003": return invest(u, product(f[2]), amount(f[3]));
		case "20004": return investments(u.BASE_USER_INFO_ID, 0, f[2], f[3]);
		case "20011": return investments(0, product(f[4]).FINANCING_ID, f[2], f[3]);
		case "20005": {
			List<Product> products = new ArrayList<Product>();
			for (Product p : state.products) if (p.BASE_USER_INFO_ID == u.BASE_USER_INFO_ID && p.FINANCING_STATE.equals(f[4])) products.add(p);
			return wrap("FINANCING_DATA_SET", page(products, f[2], f[3]));
		}
		case "20006": return periods("REPAYMENT_DATA_SET", repayments, u, f);
		case "20007": return periods("PROFIT_DATA_SET", incomes, u, f);
		default: throw new Refusal("不支持的请求");
		}
	}

	// ---------------------------------------------------------------- users

	private String register(String[] f) {
		String name = f[0], phone = f[2];
		if (name.length() < 6) throw new Refusal("用户名长度不能少于6位");
		checkPassword(f[1]);
		if (!phone.matches(PHONE)) throw new Refusal("手机号不正确");
		for (User u : state.users) {
			if (u.BASE_LOGIN_NAME.equals(name)) throw new Refusal("用户名已存在");
			if (phone.equals(u.BASE_MOBILE_PHONE)) throw new Refusal("该手机号已注册");
		}
		checkCode(phone, f[3]);
		sentCodes.remove(phone);
		User user = new User();
		user.BASE_USER_INFO_ID = user.USER_ACCOUNT_ID = ++nextId;
		user.BASE_LOGIN_NAME = name;
		user.BASE_PASWORD = f[1];
		user.BASE_MOBILE_PHONE = phone;
		user.USER_REGISTER_TIME = now();
		state.users.add(user);
		return "注册成功";
	}

	private User login(String[] f) {
		for (User u : state.users) {
			if ((u.BASE_LOGIN_NAME.equals(f[0]) || f[0].equals(u.BASE_MOBILE_PHONE)) && f.length > 1 && u.BASE_PASWORD.equals(f[1])) {
				return u;
			}
		}
		throw new Refusal("账号或密码错误");
	}

	private User user(int id) {
		for (User u : state.users) if (u.BASE_USER_INFO_ID == id) return u;
		throw new Refusal("用户不存在");
	}

	private static void checkPassword(String password) {
		if (password.length() < 6) throw new Refusal("密码长度不能少于6位");
	}

	private static boolean verified(User u) {
		return !empty(u.USER_ID_NUMBER) && !empty(u.USER_NAME);
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty() || "null".equals(s);
	}

	/** UserInfo JSON, with the balances and totals derived from the records. */
	private String userInfo(User u) {
		double lock = 0, lockCoupons = 0, invested = 0, due = 0;
		for (Lock l : own(locks, u)) {
			if ("0".equals(l.LOCK_STATUS)) {
				if ("3".equals(l.LOCK_TYPE)) lockCoupons += l.LOCK_AMOUNT;
				else lock += l.LOCK_AMOUNT;
			}
		}
		for (Investment i : state.investments) {
			if (i.BASE_USER_INFO_ID == u.BASE_USER_INFO_ID && !"5".equals(product(String.valueOf(i.FINANCING_ID)).FINANCING_TYPE)) invested += i.INVESTMENT_AMOUNT;
		}
		for (Period p : incomes) {
			if (p.BASE_USER_INFO_ID == u.BASE_USER_INFO_ID && "0".equals(p.STATE) && !"5".equals(product(String.valueOf(p.FINANCING_ID)).FINANCING_TYPE)) due += p.REPAYMENT_PRINCIPAL;
		}
		JsonObject json = gson.toJsonTree(u).getAsJsonObject();
		json.remove("BASE_PASWORD");
		json.addProperty("PAY_PASSWORD", empty(u.PAY_PASSWORD) ? "" : "******");
		json.addProperty("LOCK_BALANCE", round(lock));
		json.addProperty("ACCOUNT_BALANCE", round(u.AVAILABLE_BALANCE + lock));
		json.addProperty("INVEST_AMOUNT", round(invested));
		json.addProperty("TOTAL_ASSETS", round(u.AVAILABLE_BALANCE + lock + due));
		json.addProperty("LOCK_COUPONS", round(lockCoupons));
		json.addProperty("COUPONS", round(u.AVAILABLE_COUPONS + lockCoupons));
		return json.toString();
	}

	private String payPassword(User u, String old, String password) {
		if (empty(u.PAY_PASSWORD) ? !"no".equals(old) : !u.PAY_PASSWORD.equals(old)) throw new Refusal("旧支付密码不正确");
		if (!password.matches("^\\d{6}$")) throw new Refusal("支付密码必须为6位数字");
		u.PAY_PASSWORD = password;
		return "支付密码设置成功";
	}

	private String updateProfile(User u, String[] f) {
		String[] v = new String[f.length];
		for (int i = 2; i < f.length; i++) v[i] = empty(f[i]) ? null : f[i];
		if (v[3] != null && !v[3].matches("^\\d{1,3}$")) throw new Refusal("年龄格式不正确");
		u.USER_GENDER = v[2];
		u.USER_AGE = v[3] == null ? 0 : Integer.parseInt(v[3]);
		u.OTHER_EDUCATION = v[4];
		u.OTHER_COLLEGES = v[5];
		u.OTHER_MARRIAGE = v[6];
		u.OTHER_WORK = v[7];
		u.OTHER_COMPANY = v[8];
		u.OTHER_COMPANY_ADDR = v[9];
		u.OTHER_COMPANY_PHONE = v[10];
		u.OTHER_QQ_NUMBER = v[11];
		u.OTHER_CHILDREN = v[12];
		u.OTHER_HOUSE = v[13];
		u.OTHER_MONTH_INCOME = v[14];
		u.OTHER_VEHICLE = v[15];
		return "保存成功";
	}

	private String sendCode(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		sentCodes.put(phone, code);
		log("SMS to " + phone + ": " + code);
		return code;
	}

	/** The code must be the last one sent to the phone; it is never sent back to the app. */
	private void checkCode(String phone, String code) {
		if (!code.equals(sentCodes.get(phone))) throw new Refusal("验证码不正确");
	}

	// ---------------------------------------------------------------- cards and money

	private Card checkCard(User u, String bankName, String number, String holder) {
		if (!verified(u)) throw new Refusal("请先进行实名认证");
		if (!holder.equals(u.USER_NAME)) throw new Refusal("持卡人姓名与实名认证姓名不一致");
		if (!number.matches("^\\d{16,19}$")) throw new Refusal("银行卡号格式不正确");
		if (bankName.trim().isEmpty()) throw new Refusal("请填写开户行");
		for (Card c : state.cards) if (c.BANK_CARD_NUMBER.equals(number)) throw new Refusal("该银行卡已绑定");
		Card card = new Card();
		card.BANK_CARD_ID = String.valueOf(++nextId);
		card.USER_INFO_ID = String.valueOf(u.BASE_USER_INFO_ID);
		card.BANK_NAME = bankName;
		card.BANK_CARD_NUMBER = number;
		card.BANK_ACCOUNT_NAME = holder;
		card.BANK_BIND_TIME = now();
		return card;
	}

	private Card card(User u, String id) {
		for (Card c : state.cards) if (c.BANK_CARD_ID.equals(id) && c.USER_INFO_ID.equals(String.valueOf(u.BASE_USER_INFO_ID))) return c;
		throw new Refusal("银行卡不存在");
	}

	/** 50001: step 11 starts a binding and sends a code; step 12 checks the code and binds the card. */
	private String bindThroughChannel(User u, String[] f) {
		if ("11".equals(f[7])) {
			if (!f[6].matches(PHONE)) throw new Refusal("手机号码格式不正确");
			Order order = new Order();
			order.id = "WSDBANK" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (++nextId);
			order.userId = u.BASE_USER_INFO_ID;
			order.card = checkCard(u, f[2], f[3], f[5]);
			order.card.BANK_OPEN_ACCOUNT = f[4];
			order.card.phone = f[6];
			order.code = sendCode(f[6]);
			orders.put(order.id, order);
			return gson.toJson(order.id);
		}
		Order order = orders.get(f[9]);
		if (order == null || order.card == null || order.userId != u.BASE_USER_INFO_ID) return gson.toJson("绑卡订单不存在");
		if (!order.code.equals(f[8])) return gson.toJson("验证码不正确");
		orders.remove(order.id);
		order.card.BANK_BIND_STATUS = "1";
		order.card.BANK_BAOFOOBID = "BF" + order.card.BANK_CARD_ID;
		state.cards.add(order.card);
		return gson.toJson("2014");
	}

	private Card channelCard(User u, String tag) {
		for (Card c : state.cards) if (!"null".equals(tag) && tag.equals(c.BANK_BAOFOOBID) && c.USER_INFO_ID.equals(String.valueOf(u.BASE_USER_INFO_ID))) return c;
		throw new Refusal("银行卡未绑定");
	}

	/** 50003 DX: a recharge order, answered as RechargeModel; the code goes to the card's phone. */
	private String startRecharge(User u, String[] f) {
		double amount = amount(f[3]);
		Card card = channelCard(u, f[4]);
		Order order = new Order();
		order.id = "WSDCZ" + (++nextId);
		order.userId = u.BASE_USER_INFO_ID;
		order.inout = inout(u, "I", amount, card, "充值");
		order.code = sendCode(card.phone);
		orders.put(order.id, order);
		JsonObject json = new JsonObject();
		json.addProperty("trans_id", order.id);
		json.addProperty("business_no", "BN" + order.id);
		json.addProperty("INOUT_NUMBER", order.inout.INOUT_NUMBER);
		json.addProperty("INOUT_CAPITAL_ID", order.inout.INOUT_CAPITAL_ID);
		return json.toString();
	}

	/** 50003 CZ: checks the code of the order and credits the balance; "3009" is success. */
	private String finishRecharge(User u, String[] f) {
		Order order = orders.get(f[7]);
		if (order == null || order.inout == null || order.userId != u.BASE_USER_INFO_ID || !("BN" + order.id).equals(f[6])) return gson.toJson("3011");
		if (!order.code.equals(f[5]) || amount(f[3]) != order.inout.INOUT_AMOUNT) return gson.toJson("3010");
		orders.remove(order.id);
		order.inout.INOUT_STATUS = "1";
		u.AVAILABLE_BALANCE += order.inout.INOUT_AMOUNT;
		bill(u, order.inout.INOUT_AMOUNT, 0, 0, "充值", order.inout.INOUT_NUMBER);
		return gson.toJson("3009");
	}

	/** 30007 amount#cardId: the amount leaves the available balance into a pending, frozen cash record. */
	private String cash(User u, String[] f) {
		double amount = amount(f[2]);
		Card card = card(u, f[3]);
		if (amount > u.AVAILABLE_BALANCE) throw new Refusal("提现金额不能大于账户可用余额");
		u.AVAILABLE_BALANCE -= amount;
		Inout inout = inout(u, "E", amount, card, "提现");
		lock(u, "1", amount, inout.INOUT_NUMBER, 0);
		bill(u, 0, amount, 0, "提现冻结", inout.INOUT_NUMBER);
		return "提现申请成功";
	}

	private Inout inout(User u, String type, double amount, Card card, String explain) {
		Inout inout = new Inout();
		inout.INOUT_CAPITAL_ID = ++nextId;
		inout.USER_ACCOUNT_ID = u.USER_ACCOUNT_ID;
		inout.INOUT_AMOUNT = amount;
		inout.INOUT_TIME = now();
		inout.INOUT_TYPE = type;
		inout.INOUT_BANK = card.BANK_NAME;
		inout.BANKNAME = card.BANK_ACCOUNT_NAME;
		inout.BANK_NUMBER = card.BANK_CARD_NUMBER;
		inout.INOUT_STATUS = "0";
		inout.INOUT_NUMBER = ("I".equals(type) ? "CZ" : "TX") + inout.INOUT_CAPITAL_ID;
		inout.EXPLAIN = explain;
		inouts.add(0, inout);
		return inout;
	}

	private List<Inout> inouts(User u, String type) {
		List<Inout> list = new ArrayList<Inout>();
		for (Inout i : inouts) if (i.USER_ACCOUNT_ID == u.USER_ACCOUNT_ID && i.INOUT_TYPE.equals(type)) list.add(i);
		return list;
	}

	private void bill(User u, double revenue, double pay, double coupons, String remark, String related) {
		Bill bill = new Bill();
		bill.CAPITAL_DETAILS_ID = ++nextId;
		bill.USER_ACCOUNT_ID = u.USER_ACCOUNT_ID;
		bill.CAPITAL_REVENUE = revenue;
		bill.CAPITAL_PAY = pay;
		bill.COUPONS = coupons;
		bill.CAPITAL_BALANCE = round(u.AVAILABLE_BALANCE);
		bill.CAPITAL_RMARK = remark;
		bill.CAPITAL_TIME = now();
		bill.CAPITAL_NUMBER = "ZJ" + bill.CAPITAL_DETAILS_ID;
		bill.CAPITAL_RELATED_NUMBER = related;
		bills.add(0, bill);
	}

	private void lock(User u, String type, double amount, String number, int investmentId) {
		Lock lock = new Lock();
		lock.LOCK_ID = ++nextId;
		lock.USER_ACCOUNT_ID = u.USER_ACCOUNT_ID;
		lock.LOCK_TYPE = type;
		lock.LOCK_AMOUNT = amount;
		lock.LOCK_TIME = now();
		lock.LOCK_NUMBER = number;
		lock.LOCK_STATUS = "0";
		lock.investmentId = investmentId;
		double sum = amount;
		for (Lock l : own(locks, u)) if ("0".equals(l.LOCK_STATUS)) sum += l.LOCK_AMOUNT;
		lock.LOCK_SUM_AMOUNT = sum;
		locks.add(0, lock);
	}

	// ---------------------------------------------------------------- products

	private Product product(String id) {
		for (Product p : state.products) if (String.valueOf(p.FINANCING_ID).equals(id)) return p;
		throw new Refusal("项目不存在");
	}

	/** 20001 page#size#type#income#status#money, each filter "all" or its code. */
	private String listProducts(String[] f) {
		List<Product> list = new ArrayList<Product>();
		for (Product p : state.products) {
			double rate = p.ANNUAL_INTEREST_RATE, amount = p.FINANCING_AMOUNT;
			boolean listed = "all".equals(f[4]) ? "4".equals(p.FINANCING_STATE) || "6".equals(p.FINANCING_STATE) : f[4].equals(p.FINANCING_STATE);
			boolean type = "all".equals(f[2]) || f[2].equals(p.FINANCING_TYPE);
			boolean income = "all".equals(f[3]) || ("1".equals(f[3]) && rate >= 5 && rate < 7) || ("2".equals(f[3]) && rate >= 7 && rate < 8)
					|| ("3".equals(f[3]) && rate >= 8);
			boolean money = "all".equals(f[5]) || ("1".equals(f[5]) && amount < 10000) || ("2".equals(f[5]) && amount >= 10000 && amount < 50000)
					|| ("3".equals(f[5]) && amount >= 50000 && amount <= 100000) || ("4".equals(f[5]) && amount > 100000);
			if (listed && type && income && money) list.add(p);
		}
		return wrap("FINANCING_DATA_SET", page(list, f[0], f[1]));
	}

	/** 20002 type#title#money#months#rate#repayment#purpose: a new product of the user's, state "0". */
	private String applyFinancing(User u, String[] f) {
		if ("个人".equals(u.BASETYPE) && !verified(u)) throw new Refusal("请先进行实名认证");
		if (!f[2].matches("^[1235]$")) throw new Refusal("请选择融资标类型");
		if (f[3].trim().isEmpty()) throw new Refusal("融资标题不能为空");
		double amount = amount(f[4]);
		if (amount < 1000) throw new Refusal("融资金额不能少于1000元");
		if (!f[5].matches("^\\d{1,2}$") || Integer.parseInt(f[5]) < 1 || Integer.parseInt(f[5]) > 36) throw new Refusal("融资期限应为1到36个月");
		double rate = Double.parseDouble(f[6]);
		if (rate <= 0 || rate > 24) throw new Refusal("年利率应在0到24%之间");
		if (!f[7].matches("^[123]$")) throw new Refusal("请选择还款方式");
		Product p = new Product();
		p.FINANCING_ID = ++nextId;
		p.FINANCING_NUMBER = "RZ" + p.FINANCING_ID;
		p.BASE_USER_INFO_ID = u.BASE_USER_INFO_ID;
		p.BASE_LOGIN_NAME = u.USER_NAME;
		p.FINANCING_TYPE = f[2];
		p.FINANCING_TITLE = f[3];
		p.FINANCING_AMOUNT = amount;
		p.months = Integer.parseInt(f[5]);
		p.FINANCING_DEADLINE = p.months + "个月";
		p.ANNUAL_INTEREST_RATE = rate;
		p.REPAYMENT_METHOD = f[7];
		p.FINANCING_USE = p.FINANCING_MESG = f[8];
		p.MINMONEY = 100;
		p.FINANCING_STATE = "0";
		p.FINANCING_TIME = now();
		state.products.add(p);
		return "申请成功";
	}

	/** 20003: the money moves to a frozen amount; a product that becomes full turns repaying. */
	private String invest(User u, Product p, double amount) {
		boolean coupons = "5".equals(p.FINANCING_TYPE);
		if (!"4".equals(p.FINANCING_STATE)) throw new Refusal("该项目不可投资");
		if (p.BASE_USER_INFO_ID == u.BASE_USER_INFO_ID) throw new Refusal("不能投资自己的项目");
		if (amount < p.MINMONEY) throw new Refusal("投资金额不能少于最低投资金额");
		if (amount > p.FINANCING_AMOUNT - p.INVESTMENT_AMOUNT) throw new Refusal("投资金额不能大于剩余可投资金额");
		if (amount > (coupons ? u.AVAILABLE_COUPONS : u.AVAILABLE_BALANCE)) throw new Refusal(coupons ? "可用体验金不足" : "账户可用余额不足");
		addInvestment(u, p, amount, now());
		if (p.FINANCING_AMOUNT - p.INVESTMENT_AMOUNT <= 0) {
			p.FINANCING_STATE = "6";
			startRepaying(p, now());
		}
		return "投资成功";
	}

	private void addInvestment(User u, Product p, double amount, String time) {
		boolean coupons = "5".equals(p.FINANCING_TYPE);
		Investment i = new Investment();
		i.INVESTMENT_ID = ++nextId;
		i.INVESTMENT_NUMBER = "TZ" + i.INVESTMENT_ID;
		i.FINANCING_ID = p.FINANCING_ID;
		i.BASE_USER_INFO_ID = u.BASE_USER_INFO_ID;
		i.INVESTMENT_AMOUNT = amount;
		i.INVESTMENT_TIME = time;
		state.investments.add(0, i);
		p.INVESTMENT_AMOUNT += amount;
		p.INVESTMENT_COUNT++;
		if (coupons) {
			u.AVAILABLE_COUPONS -= amount;
		} else {
			u.AVAILABLE_BALANCE -= amount;
		}
		lock(u, coupons ? "3" : "2", amount, i.INVESTMENT_NUMBER, i.INVESTMENT_ID);
		bill(u, 0, coupons ? 0 : amount, coupons ? amount : 0, "投资冻结 " + p.FINANCING_TITLE, i.INVESTMENT_NUMBER);
	}

	/**
	 * Unfreezes the investments, pays the loan to the borrower and writes the repayment plan with
	 * each investor's share of it as income; the first repaidPeriods periods count as paid.
	 */
	private void startRepaying(Product p, String loanTime) {
		p.FINANCING_LOAN_TIME = loanTime;
		User borrower = user(p.BASE_USER_INFO_ID);
		borrower.AVAILABLE_BALANCE += p.FINANCING_AMOUNT;
		bill(borrower, p.FINANCING_AMOUNT, 0, 0, "融资放款 " + p.FINANCING_TITLE, p.FINANCING_NUMBER);
		for (Lock l : locks) {
			for (Investment i : state.investments) {
				if (l.investmentId == i.INVESTMENT_ID && i.FINANCING_ID == p.FINANCING_ID) l.LOCK_STATUS = "1";
			}
		}
		int n = Math.max(p.months, 1);
		double r = p.ANNUAL_INTEREST_RATE / 100 / 12, left = p.FINANCING_AMOUNT;
		double payment = r == 0 ? left / n : left * r * Math.pow(1 + r, n) / (Math.pow(1 + r, n) - 1);
		Calendar date = Calendar.getInstance();
		date.setTime(parse(loanTime));
		for (int k = 1; k <= n; k++) {
			double interest, principal;
			if ("1".equals(p.REPAYMENT_METHOD)) {
				interest = left * r;
				principal = k == n ? left : payment - interest;
			} else if ("2".equals(p.REPAYMENT_METHOD)) {
				interest = k == n ? p.FINANCING_AMOUNT * r * n : 0;
				principal = k == n ? p.FINANCING_AMOUNT : 0;
			} else {
				interest = p.FINANCING_AMOUNT * r;
				principal = k == n ? p.FINANCING_AMOUNT : 0;
			}
			left -= principal;
			date.add(Calendar.MONTH, 1);
			boolean repaid = k <= p.repaidPeriods;
			if (principal + interest == 0) continue;
			Period repayment = period(p, p.BASE_USER_INFO_ID, principal, interest, date.getTime(), repaid);
			repayment.REPAYMENT_ID = ++nextId;
			repayment.REPAYMENT_NUMBER = p.FINANCING_NUMBER + "-" + k;
			repayment.STATE = repaid ? "1" : "3";
			repayments.add(repayment);
			for (Investment i : state.investments) {
				if (i.FINANCING_ID != p.FINANCING_ID) continue;
				double share = i.INVESTMENT_AMOUNT / p.FINANCING_AMOUNT;
				Period income = period(p, i.BASE_USER_INFO_ID, principal * share, interest * share, date.getTime(), repaid);
				income.TRADE_PROFIT_ID = ++nextId;
				income.PROFIT_NUMBER = i.INVESTMENT_NUMBER + "-" + k;
				income.STATE = repaid ? "2" : "0";
				incomes.add(income);
			}
		}
	}

	private Period period(Product p, int userId, double principal, double interest, Date date, boolean repaid) {
		Period period = new Period();
		period.FINANCING_ID = p.FINANCING_ID;
		period.BASE_USER_INFO_ID = userId;
		period.REPAYMENT_PRINCIPAL = round(principal);
		period.REPAYMENT_INTEREST = round(interest);
		period.REPAY_MONEY = round(principal + interest);
		period.REPAYMENT_DATE = new SimpleDateFormat("yyyy-MM-dd").format(date);
		period.REAL_REPAYMENT_DATE = repaid ? period.REPAYMENT_DATE : "";
		return period;
	}

	/** 20006 / 20007 page#size#state: the user's repayments (with the product's paid and unpaid totals) or income. */
	private String periods(String name, List<Period> all, User u, String[] f) {
		JsonArray list = new JsonArray();
		for (Period p : all) {
			if (p.BASE_USER_INFO_ID != u.BASE_USER_INFO_ID || !p.STATE.equals(f[4])) continue;
			JsonObject json = gson.toJsonTree(p).getAsJsonObject();
			if (all == repayments) {
				double paid = 0, unpaid = 0;
				for (Period q : repayments) {
					if (q.FINANCING_ID != p.FINANCING_ID) continue;
					if ("1".equals(q.STATE)) paid += q.REPAY_MONEY;
					else unpaid += q.REPAY_MONEY;
				}
				json.addProperty("REPAYMENT_AMOUNT", round(paid));
				json.addProperty("REPAYMENT_MONEY", round(unpaid));
			}
			list.add(json);
		}
		return wrap(name, page(list, f[2], f[3]));
	}

	/** 20004 / 20011: investments of a user or of a product, each with its product's figures. */
	private String investments(int userId, int financeId, String page, String size) {
		JsonArray list = new JsonArray();
		for (Investment i : state.investments) {
			if ((userId != 0 && i.BASE_USER_INFO_ID != userId) || (financeId != 0 && i.FINANCING_ID != financeId)) continue;
			JsonObject json = gson.toJsonTree(product(String.valueOf(i.FINANCING_ID))).getAsJsonObject();
			for (Map.Entry<String, com.google.gson.JsonElement> e : gson.toJsonTree(i).getAsJsonObject().entrySet()) json.add(e.getKey(), e.getValue());
			json.addProperty("BASE_LOGIN_NAME", user(i.BASE_USER_INFO_ID).BASE_LOGIN_NAME);
			list.add(json);
		}
		return wrap("Investment_Date_Set", page(list, page, size));
	}

	// ---------------------------------------------------------------- helpers

	private static double amount(String text) {
		double amount;
		try {
			amount = Double.parseDouble(text);
		} catch (NumberFormatException e) {
			throw new Refusal("金额格式不正确");
		}
		if (amount < 1) throw new Refusal("金额不能小于1元");
		return amount;
	}

	private <T> List<T> own(List<T> records, User u) {
		List<T> list = new ArrayList<T>();
		for (T t : records) {
			int account = t instanceof Bill ? ((Bill) t).USER_ACCOUNT_ID : ((Lock) t).USER_ACCOUNT_ID;
			if (account == u.USER_ACCOUNT_ID) list.add(t);
		}
		return list;
	}

	/** Pages are counted from 1; page 0 is the first page too. */
	private JsonArray page(Iterable<?> items, String page, String size) {
		List<Object> all = new ArrayList<Object>();
		for (Object o : items) all.add(o);
		int count = Integer.parseInt(size), from = Math.max(Integer.parseInt(page) - 1, 0) * count;
		JsonArray array = new JsonArray();
		for (Object o : all.subList(Math.min(from, all.size()), Math.min(from + count, all.size()))) array.add(gson.toJsonTree(o));
		return array;
	}

	private static String wrap(String name, JsonArray list) {
		JsonObject json = new JsonObject();
		json.add(name, list);
		return json.toString();
	}

	private static double round(double value) {
		return Math.round(value * 100) / 100.0;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static Date parse(String time) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
		} catch (java.text.ParseException e) {
			throw new IllegalArgumentException(time);
		}
	}

	private static void log(String message) {
		System.out.println("[lending-server] " + message);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("rongtou.port", 8001);
		new LendingServer().start(port);
		log("listening on 127.0.0.1:" + port);
		while (true) {
			try {
				Thread.sleep(Long.MAX_VALUE);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
