/*
 * Abstract typed identifier that wraps one long. Subclasses supply the ContentType, and equality
 * needs both the same concrete class and the same value.
 */
package com.aldelio.cc.client.model;

import java.io.Serializable;

public abstract class ID implements Serializable
{
    private static final long serialVersionUID = -1L;

    private final long id;

    public ID(final long id)
    {
        this.id = id;
    }

    public long getValue()
    {
        return id;
    }

    @Override
    public String toString()
    {
        return String.valueOf(id);
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Folds the long's high and low halves together; for example, id 5 gives 31 + 5 = 36.
        result = prime * result + (int) (id ^ (id >>> 32));
        return result;
    }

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
            // Reached for a different subclass, so IDs of different kinds with the same number are
            // never equal.
            return false;
        }

        ID other = (ID) obj;
        if (id != other.id)
        {
            return false;
        }

        return true;
    }

    public abstract ContentType getContentType();
}
