/*
 * Stand-in for the logical server's coin methods (prices, charges, coin packs and their signed
 * orders) and for Alipay's notify call, which is the only way coins are credited.
 */
package com.pridavan.standin;

import com.melrirel.common.coin.PriceItem;
import com.melrirel.common.enums.ErrorCode;
import com.melrirel.common.enums.PiaoFlag;
import com.melrirel.common.enums.WhatToBuy;
import com.melrirel.common.error.PiaoException;
import com.melrirel.common.msg.PiaoXin;
import com.melrirel.common.result.InqueryResult;
import com.melrirel.common.service.param.ChargeForParam;
import com.melrirel.common.user.CommodityEntity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Coins implements HttpHandler {

	private static final Pattern ORDER_OWNER = Pattern.compile("uid:(\\d+)resid:(\\d+)");

	private final StandInServer server;

	private final LogicalService ls;

	/** Trades already credited, so a repeated notify credits nothing more. */
	private final Set<String> paidTrades = new HashSet<String>();

	Coins(StandInServer server, LogicalService ls) {
		this.server = server;
		this.ls = ls;
	}

	public InqueryResult inquery(String token, Integer type) throws PiaoException {
		ls.session(token);
		ArrayList<PriceItem> list = server.seed.prices.get(String.valueOf(type));
		if (list == null) {
			throw LogicalService.error(ErrorCode.ILLEGAL_PARAM, "nothing sold as " + type);
		}
		InqueryResult r = new InqueryResult();
		r.setPriceList(list);
		return r;
	}

	/**
	 * Buys an item of the price list: num is a pin's minutes, a level-up's score, or a push's
	 * price. The coins are taken only when the balance holds them.
	 */
	public synchronized void chargeFor(String token, Integer whatToBuy, Integer num, ChargeForParam param)
			throws PiaoException {
		LogicalService.Account a = ls.session(token);
		PriceItem item = null;
		for (PriceItem p : inquery(token, whatToBuy).getPriceList()) {
			Integer key = whatToBuy == WhatToBuy.PiaoTop ? p.getTime()
					: whatToBuy == WhatToBuy.PushToOther ? p.getPrice() : p.getValue();
			if (key != null && key.equals(num)) {
				item = p;
			}
		}
		if (item == null) {
			throw LogicalService.error(ErrorCode.ILLEGAL_PARAM, "no price for " + num);
		}
		PiaoXin pinned = null;
		if (whatToBuy == WhatToBuy.PiaoTop) {
			pinned = server.messages.piao(param == null ? null : param.getAimPid());
			if (!a.info.uid.equals(pinned.authorUID)) {
				throw LogicalService.error(ErrorCode.NO_AUTHOR, "not your message");
			}
		}
		if (a.coins < item.getPrice()) {
			throw LogicalService.error(ErrorCode.NO_AUTHOR, "金币不足");
		}
		a.coins -= item.getPrice();
		if (pinned != null) {
			pinned.flag = (pinned.flag == null ? 0 : pinned.flag) | PiaoFlag.TOP;
			server.messages.pinnedUntil.put(pinned.pid, System.currentTimeMillis() + item.getTime() * 60000L);
		} else if (whatToBuy == WhatToBuy.UserLevel) {
			Integer score = a.info.userInfoSimple.score;
			a.info.userInfoSimple.score = (score == null ? 0 : score) + item.getValue();
		} else {
			a.pushes += item.getValue();
		}
	}

	public CommodityEntity[] getCommodityList(String token) throws PiaoException {
		ls.session(token);
		return server.seed.commodities;
	}

	/** The server's signature of an order, which the pay service checks. */
	public String signOrder(String token, String order) throws PiaoException {
		ls.session(token);
		return sign(order);
	}

	static String sign(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(("stand-in key:" + text).getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Alipay's notify call (a form POST): a finished trade of an order whose subject names the
	 * buyer ("uid:U") and the coin pack ("resid:R"), paid in full, credits the pack's coins once.
	 * Answers "success" when it was taken, "fail" otherwise.
	 */
	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		String body = new String(StandInServer.read(ex.getRequestBody()), "UTF-8");
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		byte[] answer = (credit(form) ? "success" : "fail").getBytes("UTF-8");
		ex.sendResponseHeaders(200, answer.length);
		OutputStream out = ex.getResponseBody();
		out.write(answer);
		out.close();
	}

	private synchronized boolean credit(Map<String, String> form) {
		String status = form.get("trade_status"), trade = form.get("out_trade_no");
		Matcher m = ORDER_OWNER.matcher(String.valueOf(form.get("subject")));
		if (trade == null || !m.find() || !("TRADE_FINISHED".equals(status) || "TRADE_SUCCESS".equals(status))) {
			return false;
		}
		LogicalService.Account a = ls.accounts.get(Long.parseLong(m.group(1)));
		for (CommodityEntity c : server.seed.commodities) {
			if (a != null && c.getResId() == Long.parseLong(m.group(2))) {
				try {
					if (Float.parseFloat(form.get("total_fee")) < c.getPrice()) {
						return false;
					}
				} catch (RuntimeException e) {
					return false;
				}
				if (paidTrades.add(trade)) {
					a.coins += c.getCoinNum();
				}
				return true;
			}
		}
		return false;
	}
}
