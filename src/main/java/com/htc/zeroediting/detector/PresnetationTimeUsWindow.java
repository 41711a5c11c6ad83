/*
 * Ring buffer of timestamps that works like FloatWindow. add writes after index and wraps at size,
 * getPrevious counts back from the newest entry with the same wrapping, and getCurrent returns the
 * newest, or 0 before the first add.
 */
package com.htc.zeroediting.detector;

public class PresnetationTimeUsWindow
{
    private long [] longs;
    int index = -1 ;
    int size = 0 ;
    int count = 0;

    public PresnetationTimeUsWindow(int size)
    {
       //new an array of size 'size'
       this.size = size;
       longs = new long [size];
    }

    public void add (long value)
    {
       //add value to the window
       index ++ ;
       if (index >= size)
       {
          index = 0 ;
       }
       longs [index] = value ;
       count++;
    }

    public long getPrevious (int previous)
    {
       if (previous > size)
       {
          throw new IllegalArgumentException ("offset must be <= size") ;
       }

       int prevIndex = index - previous ;
       if (prevIndex < 0)
       {
          prevIndex += size ;
       }
       return longs [prevIndex] ;
    }

    /**
     * Zeroes the slots but keeps index and count, so getCurrent reports 0 until the next add.
     */
    public void clear ()
    {
       for (int i=0; i < size; i++)
       {
          longs [i] = 0;
       }
    }

    public long getCurrent()
    {
        if((index >= 0) && (index < size))
        {
            return longs[index];
        }
        else
        {
           return 0;
        }
    }

 }
