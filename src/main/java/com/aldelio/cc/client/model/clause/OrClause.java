/*
 * Defines an OR condition as a container clause with its own icon, summary, empty description and
 * OR type. It also defines two nested container types that mark the start and the end of an OR
 * section, each holding a link to its partner. The outer clause adds an error when it holds no
 * child clauses, while the two markers add no check of their own. The markers are linked only
 * through their setters, so code that builds a section must call both setEnd and setStart on the
 * pair.
 */
package com.aldelio.cc.client.model.clause;

import com.aldelio.cc.client.ComicCafeApplication;
import com.aldelio.cc.client.R;

import java.util.List;

public class OrClause extends ContainerClause
{

  public OrClause()
  {
    super();
  }

  @Override
  public int getIcon()
  {
    return R.drawable.bookshelf_condition_or;
  }

  @Override
  public String getSummary()
  {
    return ComicCafeApplication.getResourceString(R.string.bookshelf_where_condition_or);
  }

  @Override
  public String getDescription()
  {
    return "";
  }

  @Override
  public ConditionType getType()
  {
    return ConditionType.OR;
  }

  @Override
  public void validate(List<Integer> validationErrors)
  {
    // The parent check runs first, so any errors it adds come before the empty-OR error in the
    // list.
    super.validate(validationErrors);
    // Only zero children is rejected here; an OR holding a single child passes this check.
    if (this.clauses.size() == 0)
    {
      validationErrors.add(R.string.bookshelf_where_condition_error_invalid_or_empty);
    }
  }


  /**
   * OR section start
   */
  public static class OrClauseS extends ContainerClause
  {
    /**
     * Matching end marker, null until setEnd is called; nothing here keeps it in step with the
     * end's own start link.
     */
    private OrClauseE end;

    @Override
    public int getIcon()
    {
      return R.drawable.bookshelf_condition_or_start;
    }

    @Override
    public String getSummary()
    {
      return ComicCafeApplication.getResourceString(R.string.bookshelf_where_condition_or);
    }

    @Override
    public String getDescription()
    {
      return "";
    }

    @Override
    public ConditionType getType()
    {
      return ConditionType.OR;
    }

    public OrClauseE getEnd()
    {
      return end;
    }

    public void setEnd(OrClauseE end)
    {
      this.end = end;
    }
  }


  /**
   * OR section end
   */
  public static class OrClauseE extends ContainerClause
  {
    /**
     * Matching start marker, null until setStart is called.
     */
    private OrClauseS start;

    @Override
    public int getIcon()
    {
      return R.drawable.bookshelf_condition_or_end;
    }

    @Override
    public String getSummary()
    {
      return ComicCafeApplication.getResourceString(R.string.bookshelf_where_condition_or);
    }

    @Override
    public String getDescription()
    {
      return "";
    }

    @Override
    public ConditionType getType()
    {
      return ConditionType.OR;
    }

    public OrClauseS getStart()
    {
      return start;
    }

    public void setStart(OrClauseS start)
    {
      this.start = start;
    }

  }

}
