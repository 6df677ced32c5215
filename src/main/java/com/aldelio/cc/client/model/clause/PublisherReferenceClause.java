/*
 * A reference condition for a publisher, giving only its icon, summary, type and error message id,
 * while ReferenceClause supplies storage, description, JSON and validation.
 */
package com.aldelio.cc.client.model.clause;

import com.aldelio.cc.client.ComicCafeApplication;
import com.aldelio.cc.client.R;

public class PublisherReferenceClause extends ReferenceClause
{
  public PublisherReferenceClause()
  {
    super();
  }

  public PublisherReferenceClause(Long id, String name)
  {
    super(id, name);
  }

  @Override
  public int getIcon()
  {
    return R.drawable.bookshelf_condition_publisher;
  }

  @Override
  public String getSummary()
  {
    return ComicCafeApplication.getResourceString(R.string.bookshelf_where_condition_publisher);
  }

  @Override
  public ConditionType getType()
  {
    return ConditionType.PUBLISHER_REFERENCE;
  }

  /**
   * Added by ReferenceClause.validate when the name equals its marker string.
   */
  @Override
  public int getInvalidReferenceErrorId()
  {
    return R.string.bookshelf_where_condition_error_invalid_publisher;
  }
}
