package com.melvatra.jdbc;

import java.io.Serializable;
import java.util.Collection;
import java.util.Vector;

/**
 * One cached row of an NvCachedRowSet. Columns are 1-based. getColumn gives the original value,
 * getModifiedColumn the value set by updateObject, which counts only while isColumnChanged.
 */
public class NvRow implements Serializable {
	private Object[] m_orig;
	private Object[] m_modified;
	private boolean[] m_changed;
	private boolean m_inserted;
	private boolean m_updated;
	private boolean m_deleted;

	public NvRow(int colCount) {
		m_orig = new Object[colCount];
		m_modified = new Object[colCount];
		m_changed = new boolean[colCount];
	}

	/** The row built after moveToInsertRow; insert marks it as inserted. */
	public NvRow(int colCount, boolean insert) {
		this(colCount);
		m_inserted = insert;
	}

	/** A row holding the given original values. */
	public NvRow(int colCount, Object[] orig) {
		this(colCount);
		System.arraycopy(orig, 0, m_orig, 0, colCount);
	}

	public Object[] getOriginalRow() {
		return m_orig.clone();
	}

	public NvRow createCopy() {
		NvRow row = new NvRow(m_orig.length, m_orig);
		row.m_modified = m_modified.clone();
		row.m_changed = m_changed.clone();
		row.m_inserted = m_inserted;
		row.m_updated = m_updated;
		row.m_deleted = m_deleted;
		return row;
	}

	public Object getColumn(int i) {
		return m_orig[i - 1];
	}

	public Object getModifiedColumn(int i) {
		return m_modified[i - 1];
	}

	public boolean isColumnChanged(int i) {
		return m_changed[i - 1];
	}

	public boolean isRowDeleted() {
		return m_deleted;
	}

	public boolean isRowInserted() {
		return m_inserted;
	}

	public boolean isRowUpdated() {
		return m_updated;
	}

	/** True when every column has been given a value by updateObject. */
	public boolean isRowFullyPopulated() {
		for (int i = 0; i < m_changed.length; i++)
			if (!m_changed[i])
				return false;
		return true;
	}

	public void setRowDeleted(boolean deleted) {
		m_deleted = deleted;
	}

	/** false also drops the column changes, which is how the row set cancels updates. */
	public void setRowUpdated(boolean updated) {
		m_updated = updated;
		if (!updated)
			clearChanges();
	}

	public void setInsertedFlag(boolean inserted) {
		m_inserted = inserted;
	}

	/** Makes the changed values the original ones. */
	public void moveCurrentToOrig() {
		for (int i = 0; i < m_changed.length; i++)
			if (m_changed[i])
				m_orig[i] = m_modified[i];
		clearChanges();
		m_updated = false;
	}

	/** The insert row's values become its original values, so a later update finds the row by them. */
	public void insertRow() {
		moveCurrentToOrig();
		m_inserted = true;
	}

	public void cancelRowUpdates() {
		setRowUpdated(false);
	}

	/** The current values: the changed value where there is one, else the original. */
	public Collection toCollection() {
		Vector v = new Vector(m_orig.length);
		for (int i = 0; i < m_orig.length; i++)
			v.add(m_changed[i] ? m_modified[i] : m_orig[i]);
		return v;
	}

	public void setColumnValue(int i, Object value) {
		m_orig[i - 1] = value;
	}

	public void updateObject(int i, Object value) {
		m_modified[i - 1] = value;
		m_changed[i - 1] = true;
	}

	private void clearChanges() {
		for (int i = 0; i < m_changed.length; i++) {
			m_changed[i] = false;
			m_modified[i] = null;
		}
	}
}
