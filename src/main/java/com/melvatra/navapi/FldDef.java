/*
 * Holds the metadata of one column as read from a server reply stream: its name, a bit set of
 * column properties, a Variant carrying the data type, and a nested RecDef when the column is a
 * chapter. read consumes these values from a DynFile in a fixed order. After that, the type
 * queries delegate to the Variant and the property queries test bits of m_flags. getStripName
 * removes a qualifier prefix and then a dotted prefix from a column name.
 */
package com.melvatra.navapi;

import com.melvatra.comm.DynFile;
import com.melvatra.comm.DynfCtx;
import com.melvatra.jdbc.NvDatabaseMetaDataBase;

import java.sql.SQLException;
import java.sql.Types;

public class FldDef {

	/**
	 * Each mask is a single bit tested with a bitwise AND, so several properties can be set at
	 * once in the one flags int read from the stream.
	 */
	private final static int FLDDEF_VIRTUAL_ = 0x00000001;
	private final static int FLDDEF_NULL_SUPPRESSION_ = 0x00000002;
	private final static int FLDDEF_NULLABLE_ = 0x00000004;
	private final static int FLDDEF_NONUPDATEABLE_ = 0x00000008;
	private final static int FLDDEF_PARTOFBOOKMARK_ = 0x00000010;

	private final static int FLDDEF_PSEUDOBOOKMARK_ = 0x00000020;


	/**
	 * Only these two masks are public, and the static isBlob(int) and isChapter(int) let a raw
	 * flag word be tested without building a FldDef.
	 */
	public final static int FLDDEF_BLOB_ = 0x00000040;
	public final static int FLDDEF_CHAPTER_ = 0x00000080;
	private final static int FLDDEF_QP_CHAPTER_ = 0x00000100;
	private final static int FLDDEF_EXCLUDE_SELECTSTAR_ = 0x00000200;
	private final static int FLDDEF_AUTOINCREMENT_ = 0x00000400;// Identity col 
	private final static int FLDDEF_ROWID_ = 0x00001000;		// Pseudocolumn
	/**
	 * When this bit is set, read replaces the type id the Variant reported with
	 * java.sql.Types.CHAR.
	 */
	private final static int FLDDEF_CHAR_TYPE_ = 0x00002000;

	protected String m_name;
	protected Variant	m_Variant;
	protected int m_flags;
	/**
	 * Stays null unless the stream marks this column as carrying a chapter sub-record definition.
	 */
	protected RecDef m_chapter = null;

	
	public FldDef() { }

	/**
	 * Copies references, so the new FldDef shares the same Variant and chapter RecDef objects with
	 * oldFldDef, and a change made to the Variant through one is seen through the other.
	 */
	public FldDef(FldDef oldFldDef) { 
		m_name = oldFldDef.m_name;
		m_Variant = oldFldDef.m_Variant;
		m_flags = oldFldDef.m_flags;
		m_chapter = oldFldDef.m_chapter;
	}

	public String getName() { return m_name; }

	public String getStripName() { 
		return getStripName(m_name);
	}
	
	public static String getStripName(String name) { 
		// strip the qualifier prefix, then the dotted prefix
		String tmp = stripTokenBySeparator(name, NvDatabaseMetaDataBase.getQualifierSeparator());
		return stripTokenBySeparator(tmp, ".");
	}

	public Variant getVariant() { return m_Variant; }

	public boolean isVirtual() { return ((m_flags & FLDDEF_VIRTUAL_) != 0); }

	public boolean isNullSuppression() { return ((m_flags & FLDDEF_NULL_SUPPRESSION_) != 0); }

	public boolean isNullable() { return ((m_flags & FLDDEF_NULLABLE_) != 0); }

	public boolean isNonUpdateable() { return ((m_flags & FLDDEF_NONUPDATEABLE_) != 0); }

	public boolean isPartOfBookmark() { return ((m_flags & FLDDEF_PARTOFBOOKMARK_) != 0); }

	public boolean isPseudoBookmark() { return ((m_flags & FLDDEF_PSEUDOBOOKMARK_) != 0); }

	public static boolean isBlob(int flags) { return ((flags & FLDDEF_BLOB_) != 0); }

	public boolean isBlob() { return ((m_flags & FLDDEF_BLOB_) != 0); }

	public static boolean isChapter(int flags) { return ((flags & FLDDEF_CHAPTER_) != 0); }

	public boolean isChapter() { return ((m_flags & FLDDEF_CHAPTER_) != 0); }

	public boolean isQPChapter() { return ((m_flags & FLDDEF_QP_CHAPTER_) != 0); }

	public boolean isExcludeSelectStar() { return ((m_flags & FLDDEF_EXCLUDE_SELECTSTAR_) != 0); }

	public boolean isAutoIncrement() { return ((m_flags & FLDDEF_AUTOINCREMENT_) != 0); }

	public boolean isRowID() { return ((m_flags & FLDDEF_ROWID_) != 0); }

	/**
	 * Type queries forward to m_Variant, so read or the copy constructor must have set it first;
	 * on a default-constructed FldDef it is null and these calls throw NullPointerException.
	 */
	public boolean isCaseSensitive() { return m_Variant.isCaseSensitive(); }

        /**
         * Searchable only when neither the blob nor the chapter bit is set; for example flags 0x40
         * or 0x80 give false, and 0x04 gives true.
         */
        public boolean isSearchable() { return (!isBlob() && !isChapter()); }

        public boolean isCurrency() { return false; }

	public boolean isSigned() { return m_Variant.isSigned(); }

	public int getPrecision() { return m_Variant.getPrecision(); }

	public int getScale() { return m_Variant.getScale(); }

	public int getTypeId() { return m_Variant.getTypeId(); }

	public int getDisplaySize() { return m_Variant.getDisplaySize(); }

	public String getTypeName() { return m_Variant.getTypeName(); }
	
	public int getFlags() { return m_flags; }

	public static FldDef createAndReadFld(DynFile dynfile) throws SQLException {
		FldDef fld = new FldDef();
		fld.read(dynfile);
		return fld;
	}

	/**
	 * Each get call advances the stream, so the reads must follow the order the values appear in
	 * it; dropping one of the skipped reads would shift every later value.
	 */
	public void read(DynFile dynfile) throws SQLException {
		dynfile.dynfGetPacket(); // 0
		m_name = dynfile.dynfGetString(); 
		// A second string follows the name and is discarded.
		dynfile.dynfGetString();
		m_flags = dynfile.dynfGetInt4();

	    // fields that are read and skipped
	    dynfile.dynfGetString();
	    dynfile.dynfGetString();
	    dynfile.dynfGetInt4();
	    dynfile.dynfGetInt4();
		dynfile.dynfGetString();
		dynfile.dynfGetString();

	    boolean processChapterSubRecordDef = false;

		// A nonzero int here means a chapter sub-record definition follows the type packet.
		if (dynfile.dynfGetInt4() != 0)
			processChapterSubRecordDef = true;

		dynfile.dynfGetPacket(); // 1 - Type definition
		// The flags read above are passed to the Variant factory together with the stream.
		m_Variant = Variant.createAndReadMetadata(dynfile, m_flags);
		if ((m_flags & FLDDEF_CHAR_TYPE_) != 0)
			m_Variant.setTypeId(Types.CHAR);
	
		DynfCtx chPktCtx = null;
		// A chapter's RecDef is read inside its own object bracket; otherwise the object slot is
		// still present and is skipped so the reader stays aligned.
		if (processChapterSubRecordDef)
		{
			chPktCtx = dynfile.dynfGetObjectBegin();
			m_chapter = RecDef.createAndRead(dynfile);
			dynfile.dynfGetObjectEnd(chPktCtx);
		}
		else
			dynfile.dynfSkipObject();
	}
	
	/** *************************************************************************
	 * stripTokenBySeparator() - strip everything up to and including the first
	 * separator, if it exists in the String.
	 ************************************************************************* */
	static String stripTokenBySeparator(String s, String stripSeparator)
	{
		if (s == null) return null;
		
		// A double quote anywhere in s sets quoted, not only a leading one, and the result then
		// gets a quote prepended.
		boolean quoted = false;
		if (s.indexOf("\"") != -1)
			quoted = true;

		// Only the first occurrence of the separator is used: "a.b.c" with "." yields "b.c", so
		// getStripName removes one level of prefix per separator.
		int index = s.indexOf(stripSeparator);

		if (index == -1) // nothing to strip
			return s;
		
	    // If string is quoted , add quotes at start
		if (quoted)
			return "\"" + s.substring(index + 1);
        
	    // return string right after separator
		return s.substring(index + 1);
	}	
	public String getClassName() {
		return m_Variant.getClassName();
	}
}
