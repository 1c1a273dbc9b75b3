/*
 * Holds the table and column name constants for the full-text search table; instances carry no
 * state.
 */
package com.dravinix.reference.trial.entity;

/**
 * Full text search
 * 
 */
public class FTSReferenceItem {
	public static final String TABLE = "fts_reference_item";
	
	public static final String ID = "_id";
	public static final String NAME = "name";
	public static final String BODY = "body"; 

	public FTSReferenceItem() {
	}
}
