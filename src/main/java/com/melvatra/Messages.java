/*
 * Reads product settings from the Messages bundle of this package, loaded once at class
 * initialization.
 */
package com.melvatra;

import java.util.ResourceBundle;

/** Product settings from the bundle com/melvatra/Messages.properties. */
public class Messages
{
	private static final ResourceBundle m_bundle = ResourceBundle.getBundle("com.melvatra.Messages");

	public static String getString(String key)
	{
		return m_bundle.getString(key);
	}
}
