/*
 * Generic holder for two values, either of which may be null, set only in the constructor since
 * there are no setters. Equality and hashing compare both values with null-safe checks.
 */
package com.aldelio.cc.client.model;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Final, so the getClass check in equals never meets a subclass.
 */
public final class Pair<V1,V2>
{
    private V1 value1 = null;
    private V2 value2 = null;

    public Pair(final V1 value1, final V2 value2)
    {
        this.value1 = value1;
        this.value2 = value2;
    }

    public V1 getValue1()
    {
        return value1;
    }

    public V2 getValue2()
    {
        return value2;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;

        // Null values hash as 0, so Pair(null, null) gives 31 * 31 = 961.
        result = prime * result + ((value1 == null) ? 0 : value1.hashCode());
        result = prime * result + ((value2 == null) ? 0 : value2.hashCode());

        return result;
    }

    /**
     * Requires the exact Pair class, then compares value1 and value2 using their own equals
     * methods.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        else if (obj == null)
        {
            return false;
        }
        else if (getClass() != obj.getClass())
        {
            return false;
        }

        Pair<?, ?> other = (Pair<?,?>) obj;
        if (value1 == null)
        {
            if (other.value1 != null)
            {
                return false;
            }
        }
        else if (!value1.equals(other.value1))
        {
            return false;
        }

        if (value2 == null)
        {
            if (other.value2 != null)
            {
                return false;
            }
        }
        else if (!value2.equals(other.value2))
        {
            return false;
        }

        return true;
    }

    @Override
    public String toString()
    {
        // Output comes from reflection over value1 and value2.
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
