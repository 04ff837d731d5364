/*
 * Creates EncryptMethod objects by reflection and reports every failure as SQLException.
 * getEncryptCtor finds the class and its public no-argument constructor, newEncryptMethod keeps
 * that constructor in static fields after its first successful call, and each call then builds a
 * new instance from it.
 */
package com.melvatra.encrypt;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;

public class Encryptor {

	private static boolean m_bInit = false;

	private static Constructor encryptCtor = null;

	/**
	 * A name that fails both lookups throws SQLException with the message from the prefixed
	 * lookup.
	 */
	private static Constructor getEncryptCtor(String className, Class[] ctorParams) throws SQLException, NoSuchMethodException {
		Class encryptClass = null;
		String dynClassPath = "com.melvatra.encrypt.";
		String encClassName = className;
		className = dynClassPath + encClassName;
		// Try the name as given first, then relative to the encrypt package
		try {
			encryptClass = Class.forName(encClassName);
		} catch (ClassNotFoundException e) {
			try {
				encryptClass = Class.forName(className);
			} catch (ClassNotFoundException e1) {
				throw new SQLException(e1.getMessage());
			}
		}
		return encryptClass.getConstructor(ctorParams);
	}

	public static EncryptMethod newEncryptMethod(String encryptMethodName,
			String encryptKey, String propPrefix) throws SQLException {
		// Once a constructor is cached, later calls reuse it and ignore encryptMethodName, so the
		// first class loaded serves all later names.
		if (!m_bInit) {
			try {
				encryptCtor = getEncryptCtor(encryptMethodName, null);
				m_bInit = true;
			} catch (NoSuchMethodException e) {
				System.err.println("Couldn't find a constructor");
				throw new SQLException(e.getMessage());
			}
		}
		EncryptMethod encryptMethod = null;
		Object[] args = null;
		try {
			args = new Object[]{};
			encryptMethod = (EncryptMethod) encryptCtor.newInstance(args);
		} 
		catch (InvocationTargetException e) {
			// The exception thrown inside the constructor gives the message, not its wrapper.
			throw new SQLException(e.getTargetException().getMessage());
		}
		catch (Throwable e) {
			e.printStackTrace();
			throw new SQLException(e.getMessage());
		}
		return encryptMethod;
	}
}
