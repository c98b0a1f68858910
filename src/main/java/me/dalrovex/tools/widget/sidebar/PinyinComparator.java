/*
 * Compares sort letters as strings, except that "#" entries come after all others. Two "#" entries
 * compare equal.
 */
package me.dalrovex.tools.widget.sidebar;

import java.util.Comparator;

/**
 * Orders by sort letters, with "#" after every letter.
 */
public class PinyinComparator implements Comparator<SortModel> {

	public int compare(SortModel o1, SortModel o2) {
		boolean other1 = "#".equals(o1.getSortLetters());
		boolean other2 = "#".equals(o2.getSortLetters());
		if (other1 || other2) {
			return other1 == other2 ? 0 : other1 ? 1 : -1;
		}
		return o1.getSortLetters().compareTo(o2.getSortLetters());
	}
}
