package com.melvatra.log;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import com.melvatra.jdbc.LogFactoryBase;
import com.melvatra.jdbc.NvConnectionPoolUtils;

/**
 * JDBC call log. The logging connection is a dynamic proxy; every java.sql interface it returns
 * (statements, result sets, metadata) is proxied the same way. Each proxy is named Type#n, and a
 * call is written as "Type#n.method(args) = result" or "... threw exception".
 */
public class LogFactoryBaseImpl implements LogFactoryBase {
	private static final AtomicInteger s_ids = new AtomicInteger();

	public Object createLog(String logFile) throws IOException {
		return new Log(new PrintWriter(new FileWriter(logFile, true)));
	}

	public Object createLog(PrintWriter writer) {
		return new Log(writer);
	}

	public Connection createConnection(Connection conn, Object log) {
		return (Connection) wrap(conn, Connection.class, (Log) log);
	}

	public void logConnection(Object caller, Object log, Connection conn, String operation,
			String connectString, Properties props) {
		StringBuffer line = new StringBuffer(operation);
		if (caller != null)
			line.append(" by ").append(caller.getClass().getName());
		if (connectString != null)
			line.append(": ").append(connectString.replaceAll("(?i);?\\s*password\\s*=[^;]*", ""));
		if (props != null) {
			String sep = " {";
			for (String key : props.stringPropertyNames())
				if (!key.equalsIgnoreCase("password")) {
					line.append(sep).append(key).append('=').append(props.getProperty(key));
					sep = ", ";
				}
			if (sep.equals(", "))
				line.append('}');
		}
		((Log) log).println(line.append(" = ").append(name(conn)).toString());
	}

	// a pooled connection also casts its physical connection to NvConnectionPoolUtils
	private static Object wrap(Object target, Class<?> iface, Log log) {
		return Proxy.newProxyInstance(LogFactoryBaseImpl.class.getClassLoader(),
				target instanceof NvConnectionPoolUtils ? new Class<?>[]{iface, NvConnectionPoolUtils.class} : new Class<?>[]{iface},
				new Handler(target, iface.getSimpleName() + "#" + s_ids.incrementAndGet(), log));
	}

	// the logging handler behind o, or null when o is not a logging proxy
	private static Handler handler(Object o) {
		if (o != null && Proxy.isProxyClass(o.getClass()) && Proxy.getInvocationHandler(o) instanceof Handler)
			return (Handler) Proxy.getInvocationHandler(o);
		return null;
	}

	private static String name(Object o) {
		Handler h = handler(o);
		return (h != null) ? h.m_name : String.valueOf(o);
	}

	private static String text(Object o) {
		if (o instanceof String)
			return "\"" + o + "\"";
		if (o instanceof byte[])
			return "byte[" + ((byte[]) o).length + "]";
		if (o instanceof Object[]) {
			StringBuffer b = new StringBuffer("[");
			for (Object e : (Object[]) o)
				b.append(b.length() > 1 ? ", " : "").append(text(e));
			return b.append(']').toString();
		}
		return name(o);
	}

	private static class Handler implements InvocationHandler {
		private final Object m_target;
		private final String m_name;
		private final Log m_log;

		Handler(Object target, String name, Log log) {
			m_target = target;
			m_name = name;
			m_log = log;
		}

		public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
			StringBuffer call = new StringBuffer(m_name).append('.').append(m.getName()).append('(');
			for (int i = 0; args != null && i < args.length; i++) {
				call.append(i > 0 ? ", " : "").append(text(args[i]));
				// the driver gets its own objects back, not the logging proxies
				if (handler(args[i]) != null)
					args[i] = handler(args[i]).m_target;
			}
			call.append(')');
			// equals compares the driver's objects, so a proxy equals itself
			if (m.getDeclaringClass() == Object.class)
				return m.invoke(m_target, args);
			Object result;
			try {
				result = m.invoke(m_target, args);
			} catch (InvocationTargetException e) {
				Throwable t = e.getCause();
				m_log.println(call + " threw " + t);
				throw t;
			}
			Class<?> type = m.getReturnType();
			if (result != null && type.isInterface() && type.getName().startsWith("java.sql."))
				result = wrap(result, type, m_log);
			m_log.println(type == void.class ? call.toString() : call + " = " + text(result));
			return result;
		}
	}
}
