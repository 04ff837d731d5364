/*
 * Describes one statement parameter by reusing FldDef's stream reading and adding direction tests.
 * These test further bits of the same m_flags word, set at 0x00100000 and above so they do not
 * overlap FldDef's masks.
 */
package com.melvatra.navapi;

import com.melvatra.comm.DynFile;

import java.sql.SQLException;

/* The parameter definition. This class extends the FldDef definition to allow 
 * metadata for parameters
 */
public class ParamDef extends FldDef {

	private final static int PARAMDEF_OUT_ = 0x00100000;
	private final static int PARAMDEF_IN_ = 0x00200000;
	/**
	 * IN | OUT gives 0x00300000, so a parameter can be both.
	 */
	private final static int PARAMDEF_INOUT_ =  (PARAMDEF_IN_ | PARAMDEF_OUT_);
	private final static int PARAMDEF_RETURNVALUE_ = 0x00400000;
	private final static int PARAMDEF_DEFAULT_VALUE_ = 0x00800000;

	public ParamDef() {
		super();
	}

	public ParamDef(ParamDef oldParamDef) {
		super(oldParamDef);
	}

	public boolean isField() {
		// True only when none of the in, out or return-value bits is set; for example flags
		// 0x00200000 give false.
		return ((m_flags & (PARAMDEF_INOUT_ | PARAMDEF_RETURNVALUE_)) == 0);
	}

	public boolean isIn() {
		return ((m_flags & PARAMDEF_IN_) != 0);
	}

	public boolean isInOut() { return (isIn() && isOut()); }

	public boolean isOut() {
		return ((m_flags & PARAMDEF_OUT_) != 0);
	}

	public boolean isReturnVal()
	{
		return ((m_flags & PARAMDEF_RETURNVALUE_) != 0);
	}

	public boolean isDefaultValue() { return ((m_flags & PARAMDEF_DEFAULT_VALUE_) != 0); }

	public static ParamDef createAndReadParam(DynFile dynfile) throws SQLException {
		ParamDef param = new ParamDef();
		param.read(dynfile);
		return param;
	}
}
