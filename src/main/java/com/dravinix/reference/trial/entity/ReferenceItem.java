/*
 * Pairs the column name constants of the reference item table with a mutable record whose public
 * fields hold one row plus its linked Letter.
 */
package com.dravinix.reference.trial.entity;

public class ReferenceItem {
	public static final String TABLE = "reference_item";
	public static final String ID = "_id";
	public static final String NAME = "name";
	public static final String BODY = "body";
	public static final String IMAGE = "image";
	public static final String LETTER_ID = "letter_id";
	public static final String MODIFIED = "modified";
	public static final String PASSWORD = "password";

	public long id;
	public String name;
	public String modified;
	public String body;
	public String image;
	public String password;
	public Letter letter;
	
	public ReferenceItem() {
		
	}
	
	/**
	 * Sets only id, name and body; the int id widens into the long field, and the other fields
	 * stay null.
	 */
	public ReferenceItem(int id, String name, String body) {
		this.id = id;
		this.name = name;
		this.body = body;
	}
}
