/*
 * Holds a serializable list of typed results behind size, get and add, which pass straight to the
 * list; the public Count field is separate and add never updates it.
 */
package com.htc.cs.identity.restservice;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchResults<T> implements Serializable
{
    public int Count;
    public List<T> Results;

    public SearchResults()
    {
        Results = new ArrayList<T>();
    }

    public int size()
    {
        return Results.size();
    }
    
    public T get(int index)
    {
        return Results.get(index);
    }
    
    public void add(T e)
    {
        Results.add(e);
    }

    private static final long serialVersionUID = -5926265115877274095L;
}
