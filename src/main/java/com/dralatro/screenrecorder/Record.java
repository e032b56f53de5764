package com.dralatro.screenrecorder;

import java.util.Date;

/**
 * A file of the library: its name, when it was last changed and its size as text. Records sort
 * newest first.
 */
public class Record implements Comparable<Record> {

	private String name;
	private Date dateModif;
	private String size;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Date getDateModif() {
		return dateModif;
	}

	public void setDateModif(Date dateModif) {
		this.dateModif = dateModif;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	@Override
	public int compareTo(Record other) {
		// The operands are swapped so sorting puts the newest first. Both records need a
		// dateModif, or this throws NullPointerException.
		return other.dateModif.compareTo(dateModif);
	}
}
