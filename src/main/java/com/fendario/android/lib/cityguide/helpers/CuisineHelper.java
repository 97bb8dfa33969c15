/*
 * Maps parent cuisine labels to lists of more specific child labels, filled once in a static
 * initializer. Lookups work in two directions: child to parent by scanning every list, and parent
 * to children by a direct map get. No child label appears under two parents, so each child
 * resolves to at most one parent whatever order the HashMap iterates in.
 */
package com.fendario.android.lib.cityguide.helpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CuisineHelper {
	/**
	 * Keyed by parent label. The values are mutable ArrayLists handed straight to callers by
	 * getAllChildCuisinesFromParent, so a caller that edits a returned list changes the table for
	 * every later lookup.
	 */
	private static HashMap<String,List<String>> map;
	static {
		map = new HashMap<String,List<String>>();
		
		// The same variable is given a fresh ArrayList before each group; reusing the old list
		// would put one growing list under several keys.
		List<String> list = new ArrayList<String>();
		list.add("Afghan");
		list.add("Afghani");
		map.put("Afghan", list);
		
		list = new ArrayList<String>();
		list.add("American");
		list.add("Californian");
		list.add("Chowder");
		list.add("Diner");
		list.add("Hamburgers");
		list.add("Native American");
		list.add("Southwestern");
		map.put("American", list);
		
		list = new ArrayList<String>();
		list.add("Asian");
		list.add("Asian fusion");
		list.add("Pan-Asian");
		map.put("Asian", list);
		
		list = new ArrayList<String>();
		list.add("Bakery");
		list.add("Bagels");
		map.put("Bakery", list);
		
		list = new ArrayList<String>();
		list.add("Bar");
		list.add("Brew Pub");
		list.add("Pub");
		list.add("Wine Bar");
		list.add("Winery");
		// The key "Bar/Pub" is not in its own list (nor "Coffee/Tea" in its list), so passing
		// either key to getParentCuisineFromChild gives null.
		map.put("Bar/Pub", list);
		
		list = new ArrayList<String>();
		list.add("Chinese");
		list.add("Anhui");
		list.add("Beijing Snacks");
		list.add("Cantonese");
		list.add("Chinese Hotpot");
		list.add("Dim Sum");
		list.add("Fujian");
		list.add("Guangxi");
		list.add("Guizhou");
		list.add("Hangzhou");
		list.add("Henan");
		list.add("Hong Kong");
		list.add("Hubei");
		map.put("Chinese", list);
		
		list = new ArrayList<String>();
		list.add("Cafe");
		list.add("Coffee Shop");
		list.add("Tea Room");
		map.put("Coffee/Tea", list);
		
		list = new ArrayList<String>();
		list.add("Dessert");
		list.add("Donuts");
		list.add("Ice Cream");
		map.put("Dessert", list);
		
		list = new ArrayList<String>();
		list.add("English");
		list.add("Fish & Chips");
		map.put("English", list);
		
		list = new ArrayList<String>();
		list.add("Fast Food");
		list.add("Delicatessen");
		list.add("Chicken Wings");
		list.add("Hot Dogs");
		list.add("Sandwiches");
		list.add("Soups");
		list.add("Street Food");
		map.put("Fast Food", list);
		
		list = new ArrayList<String>();
		list.add("French");
		list.add("Bistro");
		list.add("Brasserie");
		list.add("Creperie");
		map.put("French", list);
		
		list = new ArrayList<String>();
		list.add("Italian");
		list.add("Pasta");
		list.add("Pizza & Pasta");
		map.put("Italian", list);
		
		list = new ArrayList<String>();
		list.add("Malaysian");
		list.add("Nonya");
		map.put("Malaysian", list);
		
		list = new ArrayList<String>();
		list.add("Noodle");
		list.add("Noodle Shop");
		map.put("Noodle", list);
		
		list = new ArrayList<String>();
		list.add("Seafood");
		list.add("Oyster Bar");
		map.put("Seafood", list);
		
		list = new ArrayList<String>();
		list.add("Spanish");
		list.add("Tapas");
		map.put("Spanish", list);
		
		list = new ArrayList<String>();
		list.add("Vegetarian");
		list.add("Vegan");
		map.put("Vegetarian", list);
	
	}

	/**
	 * Matching is exact and case-sensitive: "Tapas" gives "Spanish", "tapas" gives null. A null
	 * argument never equals a child, so it also gives null.
	 */
	public static String getParentCuisineFromChild(String childCuisine) {
		for(String parent : map.keySet()){
			for(String child: map.get(parent)){
				if(child.equals(childCuisine)) return parent;
			}
		}
		return null;
	}

	/**
	 * Returns null for an unknown parent; "Italian" gives the list Italian, Pasta, Pizza & Pasta.
	 */
	public static List<String> getAllChildCuisinesFromParent(String parentCuisine) {
		return map.get(parentCuisine);
	}
}
