/*
 * Rebuilds a data source from a JNDI Reference. The reference's class name picks which of four
 * data source classes to create, then each StringRefAddr found is passed as text to the matching
 * setter. The address names must match the ones NvDataSource.addReferenceProperties writes,
 * including the capitalised FirewallProtocol and DescribeResultSet, so a name changed on one side
 * must change on the other. An unknown class name yields null, which is how an ObjectFactory
 * reports that it cannot build the object.
 */
package com.melvatra.jdbc;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.Reference;
import javax.naming.StringRefAddr;
import javax.naming.spi.ObjectFactory;

/**
 * NvDataSourceFactory implements the ObjectFactory interface, so that a client can look up
 * the data source using the JNDI API.
 *
 */

public class NvDataSourceFactory implements ObjectFactory
{
	/**
	 * The name, context and environment arguments are not read. refObj must be a Reference, or the
	 * cast below throws ClassCastException.
	 */
	public Object  getObjectInstance(Object refObj, Name name, Context nameCtx, Hashtable env)throws Exception
	{
		Reference                ref;
		String                   ident;
		StringRefAddr            raddr;
		NvDataSource             ds;

		ref = (Reference)refObj;
		ident = ref.getClassName();

		// The class name is compared exactly, so any class name other than the four listed here
		// falls through to the null branch.
		if (ident.equals( "com.melvatra.jdbc.NvDataSource")) {
      ds = new NvDataSource();
		}
		else if (ident.equals( "com.melvatra.jdbc.NvConnectionPoolDataSource")) {
      ds = new NvConnectionPoolDataSource();
		}
		else if (ident.equals( "com.melvatra.jdbc.NvXADataSource")) {
      ds = new NvXADataSource();
		}
		else if( ident.equals( "com.melvatra.jdbc.NvPoolDataSource")) {
      // Only the pool data source reads the three pool size addresses. Their text goes through
      // Integer.parseInt, so a non-numeric value throws NumberFormatException out of this method.
      ds = new NvPoolDataSource();
      raddr = (StringRefAddr)ref.get( "initialPoolSize");
      if( raddr != null)
      {
        String size = (String)raddr.getContent();
        ((NvPoolDataSource)ds).setInitialPoolSize( Integer.parseInt( size));
      }
      raddr = (StringRefAddr)ref.get( "maxPoolSize");
      if( raddr != null)
      {
        String size = (String)raddr.getContent();
        ((NvPoolDataSource)ds).setMaxPoolSize( Integer.parseInt( size));
      }
      raddr = (StringRefAddr)ref.get( "minPoolSize");
      if( raddr != null)
      {
        String size = (String)raddr.getContent();
        ((NvPoolDataSource)ds).setMinPoolSize( Integer.parseInt( size));
      }
		} else {
        ds = null;
    }

    // The common properties are applied to whichever type was created. A missing address leaves
    // that property at its default, and NvDataSource's guarded string setters also ignore an empty
    // string.
    if( ds != null)
    {
        raddr = (StringRefAddr)ref.get("databaseName");
        if (raddr != null)
          ds.setDatabaseName((String)raddr.getContent());
      
        raddr = (StringRefAddr)ref.get("dataSourceName");
        if (raddr != null)
          ds.setDataSourceName((String)raddr.getContent());
      
        raddr = (StringRefAddr)ref.get("description");
        if (raddr != null)
          ds.setDescription((String)raddr.getContent());
      
        raddr = (StringRefAddr)ref.get("password");
        if (raddr != null)
          ds.setPassword((String)raddr.getContent());
      
        // The port text is parsed with Integer.parseInt, so a non-numeric value throws.
        // addReferenceProperties leaves this address out when the port is 0.
        raddr = (StringRefAddr)ref.get("portNumber");
        if (raddr != null)
          ds.setPortNumber((String)raddr.getContent());
      
        raddr = (StringRefAddr)ref.get("serverName");
        if (raddr != null)
          ds.setServerName((String)raddr.getContent());
      
        raddr = (StringRefAddr)ref.get("user");
        if (raddr != null)
          ds.setUser((String)raddr.getContent());
      
        raddr = (StringRefAddr)ref.get("workspace");
        if (raddr != null)
          ds.setWorkspace((String)raddr.getContent());

        // Flags arrive as text and are converted with new Boolean, so only a case-insensitive
        // "true" sets them. Any other text, such as "yes", gives false.
        raddr = (StringRefAddr)ref.get( "oneTdpMode");
        if (raddr != null)
          ds.setOneTdpMode((String)raddr.getContent());

        raddr = (StringRefAddr)ref.get( "defTdpName");
        if (raddr != null)
          ds.setDefTdpName((String)raddr.getContent());

        raddr = (StringRefAddr)ref.get( "passThruMode");
        if (raddr != null)
          ds.setPassThruMode((String)raddr.getContent());

        raddr = (StringRefAddr)ref.get( "connectionString");
        if (raddr != null)
          ds.setConnectionString((String)raddr.getContent());

        raddr = (StringRefAddr)ref.get( "encryptionKey");
        if (raddr != null)
          ds.setEncryptionKey((String)raddr.getContent());

        raddr = (StringRefAddr)ref.get( "FirewallProtocol");
        if (raddr != null)
          ds.setFirewallProtocol((String)raddr.getContent());

        raddr = (StringRefAddr)ref.get( "DescribeResultSet");
        if (raddr != null)
          ds.setDescribeResultSet((String)raddr.getContent());

        // logLevel, maxConnections and maxStatements are parsed as integers in the same way as the
        // port, with the same exception on bad text.
        raddr = (StringRefAddr)ref.get( "logLevel");
        if (raddr != null)
          ds.setLogLevel((String)raddr.getContent());

        raddr = (StringRefAddr)ref.get( "logFile");
        if (raddr != null)
          ds.setLogFile((String)raddr.getContent());

        raddr = (StringRefAddr)ref.get( "qualifySchema");
        if (raddr != null)
          ds.setQualifySchema((String)raddr.getContent());

        raddr = (StringRefAddr)ref.get( "addDefaultSchema");
        if (raddr != null)
          ds.setAddDefaultSchema((String)raddr.getContent());

        raddr = (StringRefAddr)ref.get( "maxConnections");
        if (raddr != null)
          ds.setMaxConnections((String)raddr.getContent());

        raddr = (StringRefAddr)ref.get( "maxStatements");
        if (raddr != null)
          ds.setMaxStatements((String)raddr.getContent());

        // optimizeEmptyTrans
        raddr = (StringRefAddr)ref.get( "optimizeEmptyTrans");
        if (raddr != null)
            ds.setOptimizeEmptyTrans((String)raddr.getContent());

        // enableStreamMode
        raddr = (StringRefAddr)ref.get( "enableStreamMode");
        if (raddr != null)
            ds.setEnableStreamMode((String)raddr.getContent());
    }

		return ds;
	}
}
