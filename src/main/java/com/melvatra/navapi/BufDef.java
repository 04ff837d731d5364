package com.melvatra.navapi;

import com.melvatra.comm.DynFile;
import com.melvatra.log.Log;

import java.sql.SQLException;

/*
 * A buffer definition: an array of entries, each holding a Variant together
 * with the ordinal of the field it belongs to. An ordinal of -1 marks an
 * entry that does not refer to a field.
 */

public class BufDef
{
	/**
	 * Packet markers written before the entry count. The metadata reader returns null on a
	 * mismatch, while createAndReadAll carries on.
	 */
	private static final short BUFDEF_PACKET_ = -6;
	private static final short BUFDEF_METADATA_PACKET_ = -7;

	private BufDefEntry[] m_entries;

	public class BufDefEntry
	{
		public Variant variant;
		public int ordinal;
	}

	/**
	 * Entries start with a null variant and ordinal 0. Every slot must be filled through
	 * addVariantAt before close, reset or a write, which all dereference the variant.
	 */
	public BufDef(int nEntries)
	{
		m_entries = new BufDefEntry[nEntries];
		for (int i = 0; i < nEntries; ++i)
		{
			m_entries[i] = new BufDefEntry();
		}
	}

	// Each entry starts with an empty Variant and ordinal -1 (no field).
	public BufDef(int nEntries, boolean f)
	{

		m_entries = new BufDefEntry[nEntries];
		for (int i = 0; i < nEntries; ++i)
		{
			m_entries[i] = new BufDefEntry();
			m_entries[i].variant = new Variant();
			m_entries[i].ordinal = -1;
		}

	}

	/** copy constructor */
	public BufDef(BufDef other, Log log)
	{
		// The copy shares the same Variant objects with other. It renumbers each ordinal to its
		// index, so the original ordinals are not kept.
		int nEntries = other.m_entries.length;
		m_entries = new BufDefEntry[nEntries];
		setLog(log);
		for (int i = 0; i < nEntries; ++i)
		{
			m_entries[i] = new BufDefEntry();
			// the ordinal is set to the entry index
			addVariantAt(other.getVariantByIndex(i),i, i);

		}
	}

	/** copy constructor */
	public BufDef(BufDef other)
	{
		int nEntries = other.m_entries.length;
		m_entries = new BufDefEntry[nEntries];
		for (int i = 0; i < nEntries; ++i)
		{
			m_entries[i] = new BufDefEntry();
			// the ordinal is set to the entry index
			addVariantAt(other.getVariantByIndex(i),i, i);
		}
	}

	/**
	 * Overwrites the entry in place. A pos at or past the end throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void addVariantAt(
		Variant variant,
		int               ordinal,
		int               pos)
	{
		BufDefEntry entry = m_entries[pos];
		entry.ordinal = ordinal;
		entry.variant = variant;
	}

	/**
	 * Like addVariantAt, but grows the entry array when pos lies past its end.
	 * Entries added to fill the gap get an empty Variant and ordinal -1.
	 */
	public void addVariantAt(
		Variant variant,
		int               ordinal,
		int               pos,
		boolean             isZero) // unused; only distinguishes this overload
	{
		BufDefEntry[] otherEntries;

		if (pos < m_entries.length)
		{
			addVariantAt(variant,ordinal,pos);
			return;
		}

		// Example: 3 entries and pos 5 give a 6-slot array. Slots 3 and 4 get filler, and slot 5
		// gets the variant.
		otherEntries = new BufDefEntry[pos+1];
		for (int j = 0; j < m_entries.length; j++)
		{
			otherEntries[j] = m_entries[j];
		}
		for (int j = m_entries.length; j < otherEntries.length-1 ; j++)
		{
			otherEntries[j] = new BufDefEntry();
			otherEntries[j].variant = new Variant();
			otherEntries[j].ordinal = -1; // won't match any valid ordinal
		}
		otherEntries[pos] = new BufDefEntry();

		m_entries = otherEntries;
		addVariantAt(variant,ordinal,pos);
		return ;
	}

	/**
	 * The first match wins. Asking for -1 returns the first filler or non-field entry. Returns
	 * null when nothing matches.
	 */
	public Variant getVariantByOrdinal(int ordinal)
	{
		for (int i = 0; i < m_entries.length; ++i)
		{
			if (m_entries[i].ordinal == ordinal)
				return m_entries[i].variant;
		}

		return null;
	}

	/**
	 * Any out-of-range pos, negative included, yields null rather than an exception.
	 */
	public Variant getVariantByIndex(int pos)
	{
		try{
			return m_entries[pos].variant;
		} catch(java.lang.ArrayIndexOutOfBoundsException e){
			return null;
		}
	}

	public int getIndexByOrdinal(int ordinal){
		for (int i = 0; i < m_entries.length; ++i)
		{
			if (m_entries[i].ordinal == ordinal)
				return i;
		}

		return -1;
	}

	/**
	 * Matches by identity, not equals.
	 */
	public int getIndexByVariant(Variant variant){
		for (int i = 0; i < m_entries.length; ++i)
		{
			if (m_entries[i].variant == variant)
				return i;
		}

		return -1;
	}

	public BufDefEntry getEntryByIndex(int pos){
		try{
			return m_entries[pos];
		} catch(java.lang.ArrayIndexOutOfBoundsException e){
			return null;
		}
	}

	/**
	 * Sets ordinal 0, not -1, so getInputParamCount still counts this entry. The array length is
	 * unchanged.
	 */
	public void delEntryByIndex(int index){
		m_entries[index].ordinal = 0;
		m_entries[index].variant = null;
	} 

	public BufDefEntry[] getEntries()
	{
		return m_entries;
	}

	/**
	 * Every entry must hold a variant. Afterwards all variants are null and all ordinals 0.
	 */
	public void reset() throws SQLException
	{
		int max = m_entries.length;
		for (int i= 0; i<max;i++)
		{
			BufDefEntry ent = m_entries[i];
			ent.variant.close();
			ent.variant=null;
			ent.ordinal = 0;
		}
		return;
	}

	/**
	 * Variants are closed but kept. Ordinals become -1, so getInputParamCount returns 0
	 * afterwards.
	 */
	public void resetParamBufDef() throws SQLException
	{
		int max = m_entries.length;
		for (int i= 0; i<max;i++)
		{
			BufDefEntry ent = m_entries[i];
			if(ent.variant != null){
				ent.variant.close();
			}
			ent.ordinal = -1;
		}
		return;
	}

	public void close() throws SQLException
	{
		int max = m_entries.length;
		for (int i= 0; i<max;++i)
		{
			m_entries[i].variant.close();
		}
	}

	/**
	 * After this, any further call that touches the entries throws NullPointerException.
	 */
	public void destroy() throws SQLException
	{
		close();
		m_entries = null;
	}

	/** a static creater + reader:
	 * @param DynFile
	 * @return BufDef
	 * @throws SQLException
	 */
	public static BufDef createAndReadAll(DynFile dynFile)
	throws SQLException
	{
		int pType = dynFile.dynfGetPacket();
		if (pType != BUFDEF_PACKET_)
		{
			// an unexpected packet type is ignored
		}

		int nEntries = dynFile.dynfGetInt4();
		// A negative count is rejected before any array is allocated.
		if (nEntries < 0)
		{
			throw new SQLException("Invalid buffer definition entry count: " + nEntries,"",0); //$NON-NLS-1$
		}
		BufDef bufDef = new BufDef(nEntries);
		bufDef.readAll(dynFile);
		return bufDef;
	}

	/** a static creater + reader (metadata):
	 * @param DynFile
	 * @return BufDef
	 * @throws SQLException
	 */
	public static BufDef createAndReadMetadata(DynFile dynFile,RecDef mainRec,RowCur mainRow)
	throws SQLException
	{
		int pType = dynFile.dynfGetPacket();
		if (pType != BUFDEF_METADATA_PACKET_)
		{
			return null;
		}
		int nEntries = dynFile.dynfGetInt4();
		// -1 means no buffer definition follows. Any other negative count is an error.
		if(nEntries == -1){
			return null;
		}
		if (nEntries < 0)
		{
			throw new SQLException("Invalid buffer definition entry count: " + nEntries,"",0); //$NON-NLS-1$
		}
		BufDef bufDef = new BufDef(nEntries);
		if(bufDef.readMetadata(dynFile,mainRec,mainRow)==false){
			return null;
		}
		return bufDef;
	}

	/**
	 * Builds a bufdef holding only the entries of the given bufdef whose
	 * ordinal is not -1, in the same order; returns null if there are none.
	 */
	public static BufDef getInputParamBufDef(BufDef in_whereBuffDef)
	{
		int numOfInputParams = in_whereBuffDef.getInputParamCount();
		if(numOfInputParams == 0)
			return null;
		// Example: ordinals [3, -1, 5] give a 2-entry bufdef holding ordinals 3 and 5. The
		// variants are shared, not copied.
		BufDef ipBuffDef = new BufDef(numOfInputParams);
		int m_entriesLen = in_whereBuffDef.m_entries.length;
		int newBuffDefIndex = 0; 
		for(int i =0; i < m_entriesLen; i++){
			BufDefEntry curEntr = in_whereBuffDef.m_entries[i];
			if (curEntr.ordinal != -1){
				ipBuffDef.addVariantAt(curEntr.variant,curEntr.ordinal,newBuffDefIndex);
				newBuffDefIndex++;
			}
		}

		return ipBuffDef;
	}

	/**
	 * Counts the entries whose ordinal is not -1.
	 */
	public int getInputParamCount(){
		int numOfInputParams = 0;
		int m_entriesLen = m_entries.length;
		for(int i =0; i < m_entriesLen; i++){
			BufDefEntry curEntr = m_entries[i]; 
			if (curEntr.ordinal != -1){
				numOfInputParams++;
			}
		}
		return numOfInputParams;
	}

	/**
	 * Per entry the stream holds an ordinal and the variant metadata; the server code page is the
	 * DynFile's own and is not read from the stream.
	 * Field flags decide whether blob and chapter variants get the row cursor. Always returns
	 * true.
	 */
	public boolean readMetadata(DynFile dynFile,RecDef mainRec,RowCur mainRow)
	throws SQLException
	{
		int ordinal,fieldFlags;

		for (int i = 0; i < m_entries.length; ++i)
		{
			ordinal = dynFile.dynfGetInt4();
			if(mainRec != null)
				fieldFlags = mainRec.getFieldFlags(ordinal);
			else{
				fieldFlags=0;
			}
			Variant var = Variant.createAndReadMetadata(dynFile,fieldFlags);// read the rest (the metadata of the variant) according to the variant type (from the id)
			addVariantAt(var,ordinal,i);
			var.setOrdinal(ordinal);
			if(FldDef.isBlob(fieldFlags) || FldDef.isChapter (fieldFlags)){
				var.setRowCur(mainRow);
			}
			// Each variant takes the DynFile's code page; dynfGetServerCp reads nothing.
			var.setServerEncoding(dynFile.dynfGetServerCp());
		}
		return true;
	}

	public void readData(DynFile dynFile)
	throws SQLException
	{
		return ; 
	}

	public void readAll(DynFile dynFile)
	throws SQLException
	{
		int ordinal;
		for (int i = 0; i < m_entries.length; ++i)
		{
			ordinal = dynFile.dynfGetInt4();

			Variant var = Variant.createAndReadAll(dynFile);
			addVariantAt(var,ordinal,i);
		}
	}

	public void setLog(Log log)
	{
	}

	public void writeMetaData(DynFile dynFile)
	throws SQLException
	{	
		dynFile.dynfPutPacket(BUFDEF_METADATA_PACKET_);
		int nEntries = m_entries.length;
		dynFile.dynfPutInt4(nEntries);
		for (int i = 0; i < nEntries; ++i)
		{
			BufDefEntry ent = m_entries[i];
			dynFile.dynfPutInt4(ent.ordinal);
			ent.variant.writeMetadata(dynFile);
		}
		return ;
	}

	public void writeData(DynFile dynFile)
	throws SQLException
	{
		return ; 
	}

	/**
	 * @param dynFile
	 * @throws SQLException
	 */
	public void writeAll(DynFile dynFile)
	throws SQLException
	{
		// Layout: packet marker, count, then an ordinal and a variant per entry. This order must
		// match readAll.
		dynFile.dynfPutPacket(BUFDEF_PACKET_);
		int nEntries = m_entries.length;
		dynFile.dynfPutInt4(nEntries);
		for (int i = 0; i < nEntries; ++i)
		{
			BufDefEntry ent = m_entries[i];
			dynFile.dynfPutInt4(ent.ordinal);
			ent.variant.writeAll(dynFile);
		}
	}

	public int getNumEntries()
	{
		return m_entries.length;
	}

}
