/*
 * Tests the pooled data sources. NvConnectionPoolDataSource hands out a PooledConnection whose
 * logical handles share one physical session. A new handle retires the one before it, and
 * listeners hear only explicit closes and errors. NvPoolDataSource keeps idle sessions between
 * borrowers and gives the next borrower autocommit. It applies initial, minimum and maximum sizes,
 * refuses wrong passwords even with a session cached, and keeps its sizes through a JNDI
 * reference. Session counts are read against a value taken at the start, since other tests share
 * the server.
 */
package com.melvatra.jdbc;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.naming.Reference;
import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;

import org.junit.jupiter.api.Test;

class PoolTest extends StubServerTest
{
	@Test
	void logicalHandleReusesPhysicalSession() throws Exception
	{
		NvConnectionPoolDataSource cpds = configure(new NvConnectionPoolDataSource());
		int before = server().getSessionCount();
		PooledConnection pc = cpds.getPooledConnection();
		// closed[0] counts connectionClosed and closed[1] counts connectionErrorOccurred; an array
		// lets the anonymous listener change them.
		int[] closed = {0, 0};
		pc.addConnectionEventListener(new ConnectionEventListener()
		{
			public void connectionClosed(ConnectionEvent e) { closed[0]++; }
			public void connectionErrorOccurred(ConnectionEvent e) { closed[1]++; }
		});
		Connection h = pc.getConnection();
		assertEquals(1, one(h));
		exec(h, "create table POOL_T (X int)");
		h.close();
		assertTrue(h.isClosed());
		assertEquals(1, closed[0]);
		Connection h2 = pc.getConnection();
		h2.setAutoCommit(false);
		exec(h2, "insert into POOL_T values (1)");
		// Two handles have been used, yet the server gained only one session, because both run on
		// the same physical one.
		assertEquals(before + 1, server().getSessionCount());
		// a new handle retires the one before it, rolls its work back and tells no listener
		Connection h3 = pc.getConnection();
		assertTrue(h2.isClosed());
		assertThrows(SQLException.class, () -> one(h2));
		// Still 1: retiring h2 fired no connectionClosed. Below, h3 counts 0 rows because h2's
		// uncommitted insert was rolled back.
		assertEquals(1, closed[0]);
		try (Statement st = h3.createStatement(); ResultSet rs = st.executeQuery("select count(*) from POOL_T"))
		{
			assertTrue(rs.next());
			assertEquals(0, rs.getInt(1));
		}
		h3.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE); // a handle supports the levels its session does
		exec(h3, "drop table POOL_T");
		// Closing the PooledConnection closes its current handle with no error event; asking for a
		// handle afterwards throws and raises exactly one.
		pc.close();
		assertTrue(h3.isClosed());
		assertEquals(0, closed[1]);
		assertThrows(SQLException.class, pc::getConnection);
		assertEquals(1, closed[1]);
	}

	@Test
	void nextBorrowerCommitsInAutoCommit() throws Exception
	{
		// the closing borrower's transaction (empty here, after its commit) ends, and no new one begins
		NvPoolDataSource ds = configure(new NvPoolDataSource());
		ds.setOptimizeEmptyTrans("true");
		Connection o = connect(), a = ds.getConnection();
		exec(o, "create table POOL_C (X int)");
		a.setAutoCommit(false);
		exec(a, "insert into POOL_C values (1)");
		a.commit();
		a.close();
		Connection b = ds.getConnection();
		// Borrower a turned autocommit off, yet b starts with it on. The other session o then
		// counts 2 rows, so b's insert was committed without an explicit commit.
		assertTrue(b.getAutoCommit());
		exec(b, "insert into POOL_C values (2)");
		try (Statement st = o.createStatement(); ResultSet rs = st.executeQuery("select count(*) from POOL_C"))
		{
			assertTrue(rs.next());
			assertEquals(2, rs.getInt(1));
		}
		b.close();
		exec(o, "drop table POOL_C");
		o.close();
	}

	@Test
	void poolSizes() throws Exception
	{
		NvPoolDataSource ds = configure(new NvPoolDataSource());
		ds.setInitialPoolSize(2);
		ds.setMinPoolSize(1);
		ds.setMaxPoolSize(2);
		int before = server().getSessionCount();
		Connection a = ds.getConnection();
		// The initial size of 2 opened two sessions; one is lent out, leaving one idle and one
		// active.
		assertEquals(1, ds.getPoolSize());
		assertEquals(1, ds.getActiveSize());
		assertEquals(before + 2, server().getSessionCount());
		// Borrower b takes the idle session and c needs a new one, so the pool is empty, three are
		// active, and the server has gained 3 in all.
		Connection b = ds.getConnection(), c = ds.getConnection();
		assertEquals(0, ds.getPoolSize());
		assertEquals(3, ds.getActiveSize());
		assertEquals(before + 3, server().getSessionCount());
		assertEquals(1, one(c));
		a.close();
		b.close();
		c.close();
		// the third one back is past the maximum and is closed
		assertEquals(2, ds.getPoolSize());
		assertEquals(0, ds.getActiveSize());
		Connection d = ds.getConnection();
		assertEquals(1, one(d));
		// Borrower d takes an idle session, so the server count stays at 3 above the start.
		assertEquals(before + 3, server().getSessionCount());
		// Lowering the maximum to 0 closes the idle sessions at once. With it still 0, d is also
		// closed on return, even though the minimum is back at 1.
		ds.setMaxPoolSize(0);
		assertEquals(0, ds.getPoolSize());
		ds.setMinPoolSize(1);
		d.close();
		assertEquals(0, ds.getPoolSize());
	}

	@Test
	void cachedConnectionKeepsItsCredentials() throws Exception
	{
		NvPoolDataSource ds = configure(new NvPoolDataSource());
		Connection a = ds.getConnection();
		// A wrong password is refused both while the only session is lent out and while it sits
		// idle.
		assertThrows(SQLException.class, () -> ds.getConnection(USER, "wrong"));
		a.close();
		assertThrows(SQLException.class, () -> ds.getConnection(USER, "wrong"));
		Connection b = ds.getConnection(USER, PASSWORD);
		assertEquals(1, one(b));
		b.close();
		// After b returns, the pool holds one idle session.
		assertEquals(1, ds.getPoolSize());
	}

	@Test
	void referenceKeepsSizes() throws Exception
	{
		NvPoolDataSource ds = configure(new NvPoolDataSource());
		ds.setInitialPoolSize(3);
		ds.setMinPoolSize(2);
		ds.setMaxPoolSize(4);
		Reference ref = ds.getReference();
		// The factory rebuilds an NvPoolDataSource from the reference; the three sizes and the
		// port, kept as a string, must come back unchanged.
		NvPoolDataSource back = (NvPoolDataSource) new NvDataSourceFactory().getObjectInstance(ref, null, null, null);
		assertEquals(3, back.getInitialPoolSize());
		assertEquals(2, back.getMinPoolSize());
		assertEquals(4, back.getMaxPoolSize());
		assertEquals(Integer.toString(server().getPort()), back.getPortNumber());
		Connection c = back.getConnection();
		// The initial size of 3 opened three sessions and one was lent out, leaving 2 idle;
		// returning c brings it to 3.
		assertEquals(2, back.getPoolSize());
		assertEquals(1, one(c));
		c.close();
		assertEquals(3, back.getPoolSize());
	}
}
