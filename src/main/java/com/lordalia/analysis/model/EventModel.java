package com.lordalia.analysis.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What happened in the app on one day: each page visit with its duration, and each event with the
 * number of times it came with the same description and parameters.
 */
public class EventModel {
	public static class PageVisit {
		public String name;
		public long start;
		public long duration;
	}

	public static class Event {
		public String name;
		public String desc;
		public HashMap<String, String> params;
		public int count;
	}

	/** Pages started and not yet ended, with their start times. */
	public HashMap<String, Long> open_pages = new HashMap<String, Long>();
	public List<PageVisit> pages = new ArrayList<PageVisit>();
	public List<Event> events = new ArrayList<Event>();

	public void onPageStart(String pageName) {
		open_pages.put(pageName, System.currentTimeMillis());
	}

	/**
	 * Records the visit of a started page; an end without a start is ignored.
	 */
	public void onPageEnd(String pageName) {
		Long start = open_pages.remove(pageName);
		if (start != null) {
			PageVisit visit = new PageVisit();
			visit.name = pageName;
			visit.start = start;
			visit.duration = System.currentTimeMillis() - start;
			pages.add(visit);
		}
	}

	public void event(String name) {
		event(name, null, null);
	}

	public void event(String name, String desc) {
		event(name, desc, null);
	}

	public void event(String name, String desc, HashMap<String, String> params) {
		for (Event e : events) {
			if (same(e.name, name) && same(e.desc, desc) && same(e.params, params)) {
				e.count++;
				return;
			}
		}
		Event e = new Event();
		e.name = name;
		e.desc = desc;
		e.params = params;
		e.count = 1;
		events.add(e);
	}

	private static boolean same(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}
}
