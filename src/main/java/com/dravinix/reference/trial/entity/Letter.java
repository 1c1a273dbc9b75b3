package com.dravinix.reference.trial.entity;

/**
 * A letter of an alphabet; hasItems tells whether notes are filed under it.
 */
public class Letter implements Comparable<Letter> {
	private long id;
	private String name;
	private boolean hasItems;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isHasItems() {
		return hasItems;
	}

	public void setHasItems(boolean hasItems) {
		this.hasItems = hasItems;
	}

	/**
	 * Orders by name alone, in String's case-sensitive order; a null name on either side throws
	 * NullPointerException.
	 */
	@Override
	public int compareTo(Letter another) {
		return name.compareTo(another.name);
	}
}
