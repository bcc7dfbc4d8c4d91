/*
 * Addresses a row in a sectioned list as a section number plus an optional item number. An item of
 * -1 marks the section's header row. Equality and hashing use both numbers, so it can serve as a
 * map key.
 */
package br.com.ralratro.mobitsplaza.util;

public class SectionIndex {
    
private static final int NO_ITEM = -1;
	
	private int section;
	private int item;

	/**
	 * Builds a header index.
	 */
	public SectionIndex(int section) {
		this.section = section;
		this.item = NO_ITEM; 
	}
	
	/**
	 * Passing -1 as item also gives a header.
	 */
	public SectionIndex(int section, int item) {
		this.section = section;
		this.item = item;
	}

	public int getSection() {
		return section;
	}

	public int getItem() {
		return item;
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof SectionIndex)) {
			return false;
		}
		SectionIndex other = (SectionIndex) o;
		return this.getSection() == other.getSection()
				&& this.getItem() == other.getItem();
	}

	@Override
	public int hashCode() {
		// Example: section 2, item 5 gives 31*2+5 = 67.
		return 31 * section + item;
	}
	
	@Override
	public String toString() {
		if (item == NO_ITEM) {
			return "SectionIndex["
					+ this.section + "]";
		} else {
			return "SectionIndex["
			+ this.section + "," + this.item + "]";
		}
	}


	public boolean isSection() { // Is Header
		return item == NO_ITEM;
	}
	
	public boolean isItem() {
		return item != NO_ITEM;
	}

}
