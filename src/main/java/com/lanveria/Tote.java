package com.lanveria;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An ordered set of named values: a row, a data set and a report's data are all Totes.
 */
public class Tote
{
	private final Map<String, Object> objects = new LinkedHashMap<String, Object>();

	/**
	 * Stores the value under the key; a "*#" in the key becomes the first number from 0 that
	 * makes the key new, so "run_*#" gives run_0, run_1, ...
	 */
	public Tote add(String key, Object value)
	{
		if (key.contains("*#"))
		{
			int number = 0;
			while (objects.containsKey(key.replace("*#", "" + number)))
				number++;
			key = key.replace("*#", "" + number);
		}
		objects.put(key, value);
		return this;
	}

	public Object get(String key)
	{
		return objects.get(key);
	}

	public Object get(String key, Object fallback)
	{
		return objects.containsKey(key) ? objects.get(key) : fallback;
	}

	public Set<String> keys()
	{
		return objects.keySet();
	}

	/**
	 * @return a new Tote of the entries whose key contains the text, in order
	 */
	public Tote filter(String text)
	{
		Tote filtered = new Tote();
		for (Map.Entry<String, Object> entry : objects.entrySet())
		{
			if (entry.getKey().contains(text))
				filtered.add(entry.getKey(), entry.getValue());
		}
		return filtered;
	}

	/**
	 * Takes the values two at a time in order, the first a name and the second its value
	 * 
	 * @return a new Tote of the pairs whose name contains the text
	 */
	public Tote filterKeyValuePair(String text)
	{
		Tote pairs = new Tote();
		List<Object> values = new ArrayList<Object>(objects.values());
		for (int i = 0; i + 1 < values.size(); i += 2)
		{
			String name = "" + values.get(i);
			if (name.contains(text))
				pairs.add(name, values.get(i + 1));
		}
		return pairs;
	}

	/**
	 * Adds every entry to the target
	 */
	public void copyObjects(Tote target)
	{
		for (Map.Entry<String, Object> entry : objects.entrySet())
			target.add(entry.getKey(), entry.getValue());
	}

	public Map<String, Object> getObjects()
	{
		return objects;
	}

	@Override
	public String toString()
	{
		return objects.toString();
	}
}
