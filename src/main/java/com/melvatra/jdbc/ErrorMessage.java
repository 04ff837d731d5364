/*
 * Looks up localized driver error texts in the com.melvatra.jdbc.ErrorMessage resource bundle and
 * formats them with message arguments. The shared locale, bundle and formatter are static. The
 * bundle is loaded on the first lookup and kept. A missing key gives the fallback text "[J000] No
 * information." and, when DriverManager has a log stream, a warning line. getVendorCode reads the
 * number inside a leading "[J...]" tag of such a text. getXAErrorMessage maps XAException codes to
 * bundle keys.
 */
package com.melvatra.jdbc;

import java.sql.DriverManager;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.transaction.xa.XAException;

public class ErrorMessage {
	private static Locale currentLocale;

	private static ResourceBundle bundle;

	private static MessageFormat formatter = new MessageFormat("");

	private final static String ERRORMSG = "com.melvatra.jdbc.ErrorMessage";

	static {
		// The default locale applies until setLocale is called.
		setLocale(Locale.getDefault());
	}

	protected ErrorMessage() {
	}

	/**
	 * This changes the formatter's locale right away. It changes the bundle only if no lookup has
	 * loaded it yet, because the bundle is never reloaded.
	 */
	public static void setLocale(Locale locale) {
		ErrorMessage.currentLocale = locale;
		ErrorMessage.formatter.setLocale(ErrorMessage.currentLocale);
	}

	public static String getErrorMessage(String key) {
		if (ErrorMessage.bundle == null) {
			ErrorMessage.bundle = ResourceBundle.getBundle(ERRORMSG, currentLocale);
		}
		String result;
		try {
			result = ErrorMessage.bundle.getString(key);
		} catch (MissingResourceException e) {
			result = "[J000] No information.";
			if (DriverManager.getLogStream() != null) {
				DriverManager.println("Warning: Message " + key
						+ " doesn't exist");
			}
		}
		return result;
	}

	/**
	 * The pattern and the format call share one static formatter, so the method locks the class.
	 * With null args the text is returned as it is stored.
	 */
	public static synchronized String getErrorMessage(String key, Object[] args) {
		String result = getErrorMessage(key);
		if (args != null) {
			// The text is run as a MessageFormat pattern, so single quotes and braces in it are
			// special. One static formatter serves all callers, one at a time.
			formatter.applyPattern(result);
			result = formatter.format(args);
		}
		return result;
	}

	public static String getErrorMessage(String key, Object arg0) {
		return getErrorMessage(key, new Object[] { arg0 });
	}

	public static String getErrorMessage(String key, Object arg0, Object arg1) {
		return getErrorMessage(key, new Object[] { arg0, arg1 });
	}

	public static String getErrorMessage(String key, Object arg0, Object arg1,
			Object arg2) {
		return getErrorMessage(key, new Object[] { arg0, arg1, arg2 });
	}

	public static int getVendorCode(String errMsg, String key) {
		int vendorCode = 0;
		// "[J123] Bad value" gives the substring "123" between "[J" and the first ']', so the code
		// is 123, and the fallback text gives 0. Any failed parse or missing tag returns 0.
		int indexVStart = errMsg.indexOf("[J");
		int indexVEnd = errMsg.indexOf(']');
		// A ']' that comes before "[J" fails this test and gives 0.
		if (indexVStart != -1 && indexVEnd != -1 && indexVEnd >= indexVStart) {
			try {
				vendorCode = Integer.valueOf(errMsg.substring(indexVStart + 2,
						indexVEnd)).intValue();
			} catch (NumberFormatException nfe) {
				// Non numeric - vendor code is set 0
				if (DriverManager.getLogStream() != null) {
					DriverManager.println("Warning: Non numeric vendorCode for message  " +key );
				}
			}
		} else {
			// Missing - vendor code is set 0
			if (DriverManager.getLogStream() != null) {
				DriverManager
					.println("Warning: Message " + key + " doesn't have vendor code information");
			}
		}
		return vendorCode;
	}
	
	/**
	 * Works like the one-argument getErrorMessage.
	 */
	public static String getXAErrorMessage(String key)
	{
		if (ErrorMessage.bundle == null)
			ErrorMessage.bundle = ResourceBundle.getBundle(ERRORMSG, currentLocale);
		String result;
		try {
			result = ErrorMessage.bundle.getString(key);
		} catch (MissingResourceException e) {
			result = "[J000] No information.";
			if (DriverManager.getLogStream() != null) {
				DriverManager.println("Warning: Message " + key
						+ " doesn't exist");
			}
		}
		return result;
	}
	
	public static String getXAErrorMessage(int rcode)
	{
		// A code not listed below is looked up under its number, which the bundle lacks, so the
		// fallback text is returned.
		String key = Integer.toString(rcode);
		switch (rcode) {
		// XAException gives XA_RBROLLBACK the same value as XA_RBBASE and XA_RBTRANSIENT the same
		// value as XA_RBEND, so these two codes use the range-bound key names.
		case XAException.XA_RBROLLBACK:
			key = "XA_RBBASE";
			break;

		case XAException.XA_RBCOMMFAIL:
			key = "XA_RBCOMMFAIL";
			break;

		case XAException.XA_RBDEADLOCK:
			key = "XA_RBDEADLOCK";
			break;

		case XAException.XA_RBINTEGRITY:
			key = "XA_RBINTEGRITY";
			break;

		case XAException.XA_RBOTHER:
			key = "XA_RBOTHER";
			break;

		case XAException.XA_RBPROTO:
			key = "XA_RBPROTO";
			break;

		case XAException.XA_RBTIMEOUT:
			key = "XA_RBTIMEOUT";
			break;

		case XAException.XA_RBTRANSIENT:
			key = "XA_RBEND";
			break;

		case XAException.XA_NOMIGRATE:
			key = "XA_NOMIGRATE";
			break;

		case XAException.XA_HEURCOM:
			key = "XA_HEURCOM";
			break;

		case XAException.XA_HEURHAZ:
			key = "XA_HEURHAZ";
			break;

		case XAException.XA_HEURMIX:
			key = "XA_HEURMIX";
			break;

		case XAException.XA_HEURRB:
			key = "XA_HEURRB";
			break;

		case XAException.XA_RDONLY:
			key = "XA_RDONLY";
			break;

		case XAException.XA_RETRY:
			key = "XA_RETRY";
			break;

		case XAException.XAER_ASYNC:
			key = "XAER_ASYNC";
			break;

		case XAException.XAER_DUPID:
			key = "XAER_DUPID";
			break;

		case XAException.XAER_INVAL:
			key = "XAER_INVAL";
			break;

		case XAException.XAER_NOTA:
			key = "XAER_NOTA";
			break;

		case XAException.XAER_OUTSIDE:
			key = "XAER_OUTSIDE";
			break;

		case XAException.XAER_PROTO:
			key = "XAER_PROTO";
			break;

		case XAException.XAER_RMERR:
			key = "XAER_RMERR";
			break;

		case XAException.XAER_RMFAIL:
			key = "XAER_RMFAIL";
			break;
		}
		return getXAErrorMessage(key);
	}
}
