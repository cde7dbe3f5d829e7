/*
 * Wraps the list passed in without copying it. clear and count act on that list directly.
 * firstObject fails on an empty list, as List.get(0) does.
 */
package com.ixroto.mobile.api.utilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ImmutableList
{
	private List mutableList = null;
	
	public ImmutableList(List newMutableList)
	{
		mutableList = newMutableList;
	}
	
	public void clear()
	{
		mutableList.clear();
	}

	public int count()
	{
		return mutableList.size();
	}
	
	public Object firstObject()
	{
		return mutableList.get(0);
	}
	
	public Iterator listIterator()
	{
		// Iterating over a copy means later changes to the wrapped list do not affect an iteration
		// already in progress.
		ArrayList<Object> newList = new ArrayList<Object>(mutableList);
        return (Iterator) newList.iterator();
	}
}
