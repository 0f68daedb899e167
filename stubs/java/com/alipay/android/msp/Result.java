// Stand-in for the Alipay MSP SDK: parses the raw result string AlipayUtils.doPay hands back.
package com.alipay.android.msp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Result {
	private static final Pattern STATUS = Pattern.compile("resultStatus=\\{([^}]*)\\}");
	private final String raw;
	public String resultStatus;
	/** True when the raw string is a well-formed result (the stand-in signs nothing). */
	public boolean isSignOk;

	public Result(String raw) {
		this.raw = raw;
	}

	public void parseResult() {
		Matcher m = STATUS.matcher(raw == null ? "" : raw);
		isSignOk = m.find();
		resultStatus = isSignOk ? m.group(1) : null;
	}
}
