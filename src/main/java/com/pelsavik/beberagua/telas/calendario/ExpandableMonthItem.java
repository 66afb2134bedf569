/*
 * Blue text header row that also holds a month's day rows and an expanded flag, which stays false
 * until setExpanded is called.
 */
package com.pelsavik.beberagua.telas.calendario;

import com.pelsavik.beberagua.telas.ajustes.BlueTextItem;

import java.util.List;

public class ExpandableMonthItem extends BlueTextItem
{
	private List<DayCellItem> days;

	public ExpandableMonthItem(List<DayCellItem> statsForMonth, String text,
	                           String subtitle, String separator)
	{
		// Joins text, separator and subtitle, e.g. "A", " / " and "B" give "A / B".
		super(text + separator + subtitle);
		this.days = statsForMonth;
	}

	private boolean expanded;

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public List<DayCellItem> getDays() {
		return days;
	}

	public boolean isExpanded() {
		return expanded;
	}
}
