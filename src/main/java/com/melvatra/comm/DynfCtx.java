package com.melvatra.comm;

/** Where an object being read ends (DynFile.dynfGetObjectBegin/End). */
public class DynfCtx
{
	int m_endOffset;
}
