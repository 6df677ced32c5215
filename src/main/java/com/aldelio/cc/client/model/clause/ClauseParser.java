/*
 * Converts where conditions between a flat list, in which AND, OR and NOT groups appear as start
 * and end bracket markers, and a tree held by a WhereClause; order clauses are only wrapped or
 * unwrapped. parseWhere walks the list with a stack of open groups and collects problems as string
 * resource ids, throwing them together in an InvalidClauseException; clauseToList does the reverse
 * with a recursive walk.
 */
package com.aldelio.cc.client.model.clause;

import com.aldelio.cc.client.ComicCafeApplication;
import com.aldelio.cc.client.R;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class ClauseParser {

	/**
	 * Builds the tree in one pass: the first clause becomes the root, start markers open a new
	 * group on the stack, end markers pop it, and other clauses join the group on top. Returns
	 * null for a null or empty list. Example: [AndS, X, OrS, Y, Z, OrE, AndE] gives AND(X, OR(Y,
	 * Z)).
	 */
	public static WhereClause parseWhere(List<ConditionClause> clauseList) throws InvalidClauseException {

		WhereClause whereClause = null;
		ConditionClause rootClause = null;

		if (clauseList == null || clauseList.size() == 0) {
			// do nothing
		} else {
			// The top of the stack is the innermost open group; once the root group is closed the
			// stack is empty, so any later clause is reported as a second root.
			Deque<ContainerClause> stack = new ArrayDeque<ContainerClause>();
			List<Integer> errorList = new ArrayList<Integer>();

			for (ConditionClause clause : clauseList) {
				if (clause instanceof AndClause.AndClauseS) {
					// First clause in the list: the new group is both the root and the first open
					// container.
					if (rootClause == null) {
						rootClause = new AndClause();
						stack.offerFirst((ContainerClause) rootClause);
					} else {
						if (stack.peekFirst() != null) {
							ConditionClause andClause = new AndClause();
							stack.peekFirst().addClause(andClause);
							stack.offerFirst((ContainerClause) andClause);
						} else {
							errorList.add(R.string.bookshelf_where_condition_error_many_root_clauses);
						}
					}
				} else if (clause instanceof AndClause.AndClauseE) {
					// Popping an empty stack gives null, which fails the instanceof check and is
					// reported as a mismatched bracket.
					ConditionClause conditionClause = stack.pollFirst();
					if (conditionClause instanceof AndClause) {
						// do nothing
					} else {
						errorList.add(R.string.bookshelf_where_condition_error_invalid_and_bracket);
					}
				} else if (clause instanceof OrClause.OrClauseS) {
					if (rootClause == null) {
						rootClause = new OrClause();
						stack.offerFirst((ContainerClause) rootClause);
					} else {
						if (stack.peekFirst() != null) {
							ConditionClause orClause = new OrClause();
							stack.peekFirst().addClause(orClause);
							stack.offerFirst((ContainerClause) orClause);
						} else {
							errorList.add(R.string.bookshelf_where_condition_error_many_root_clauses);
						}
					}
				} else if (clause instanceof OrClause.OrClauseE) {
					ConditionClause conditionClause = stack.pollFirst();
					if (conditionClause instanceof OrClause) {
						// do nothing
					} else {
						errorList.add(R.string.bookshelf_where_condition_error_invalid_or_bracket);
					}
				} else if (clause instanceof NotClause.NotClauseS) {
					if (rootClause == null) {
						rootClause = new NotClause();
						stack.offerFirst((ContainerClause) rootClause);
					} else {
						if (stack.peekFirst() != null) {
							ConditionClause notClause = new NotClause();
							stack.peekFirst().addClause(notClause);
							stack.offerFirst((ContainerClause) notClause);
						} else {
							errorList.add(R.string.bookshelf_where_condition_error_many_root_clauses);
						}
					}
				} else if (clause instanceof NotClause.NotClauseE) {
					ConditionClause conditionClause = stack.pollFirst();
					if (conditionClause instanceof NotClause) {
						// do nothing
					} else {
						errorList.add(R.string.bookshelf_where_condition_error_invalid_not_bracket);
					}
				} else {
					// A leaf as the first clause becomes the whole tree; every clause after it
					// finds the stack empty and is reported as an extra root.
					if (rootClause == null) {
						rootClause = clause;
					} else {
						if (stack.peekFirst() != null) {
							stack.peekFirst().addClause(clause);
						} else {
							errorList.add(R.string.bookshelf_where_condition_error_many_root_clauses);
						}
					}

					// Leaves are checked as soon as they are met; groups are checked later through
					// the root.
					clause.validate(errorList);
				}
			}

			if (errorList.size() > 0) {
				throw new InvalidClauseException(errorList.toArray(new Integer[errorList.size()]));
			}

			// Reached only when no bracket or leaf errors were found; this pass recurses through
			// the tree and adds group checks such as an empty AND or a NOT with more than one
			// child.
			rootClause.validate(errorList);
			if (errorList.size() > 0) {
				throw new InvalidClauseException(errorList.toArray(new Integer[errorList.size()]));
			}

			whereClause = new WhereClause(rootClause);
		}

		return whereClause;
	}

	/**
	 * Wraps the order clauses in their list order; returns null for a null or empty list.
	 */
	public static OrderByClause parseOrderBy(List<OrderClause> clauseList) {
		OrderByClause orderByClause = null;
		if (clauseList == null || clauseList.size() == 0) {
			// do nothing
		} else {
			orderByClause = new OrderByClause();
			for (OrderClause clause : clauseList) {
				orderByClause.addClause(clause);
			}
		}

		return orderByClause;
	}

	/**
	 * Inverse of parseWhere: returns an empty list for a null where clause, otherwise the tree
	 * flattened with bracket markers.
	 */
	public static List<ConditionClause> clauseToList(WhereClause whereClause) {
		List<ConditionClause> clauseList = null;

		if (whereClause == null) {
			clauseList = new ArrayList<ConditionClause>();
		} else {
			clauseList = new ArrayList<ConditionClause>();
			clauseToList(whereClause.getRootClause(), clauseList);
		}

		return clauseList;
	}

	public static List<OrderClause> clauseToList(OrderByClause orderByClause) {
		List<OrderClause> clauseList = null;

		if (orderByClause == null) {
			clauseList = new ArrayList<OrderClause>();
		} else {
			clauseList = orderByClause.getClauses();
		}

		return clauseList;
	}

	/**
	 * Depth-first walk that writes each group as its start marker, then its children in order,
	 * then its end marker, and writes each leaf as itself.
	 */
	private static void clauseToList(ConditionClause conditionClause, List<ConditionClause> list) {
		if (conditionClause == null) {
			return;
		}

		if (conditionClause.isContainer()) {
			ContainerClause startClause = null;
			if (conditionClause.getType() == ConditionClause.ConditionType.AND) {
				startClause = new AndClause.AndClauseS();
			} else if (conditionClause.getType() == ConditionClause.ConditionType.OR) {
				startClause = new OrClause.OrClauseS();
			} else if (conditionClause.getType() == ConditionClause.ConditionType.NOT) {
				startClause = new NotClause.NotClauseS();
			}

			list.add(startClause);

			for (ConditionClause clause : ((ContainerClause) conditionClause).getClauses()) {
				clauseToList(clause, list);
			}

			// The end marker is created after the children, so it lands after them in the list;
			// start and end are linked to each other so the pair can be found from either side.
			ContainerClause endClause = null;
			if (conditionClause.getType() == ConditionClause.ConditionType.AND) {
				endClause = new AndClause.AndClauseE();
				((AndClause.AndClauseS) startClause).setEnd((AndClause.AndClauseE) endClause);
				((AndClause.AndClauseE) endClause).setStart((AndClause.AndClauseS) startClause);
			} else if (conditionClause.getType() == ConditionClause.ConditionType.OR) {
				endClause = new OrClause.OrClauseE();
				((OrClause.OrClauseS) startClause).setEnd((OrClause.OrClauseE) endClause);
				((OrClause.OrClauseE) endClause).setStart((OrClause.OrClauseS) startClause);
			} else if (conditionClause.getType() == ConditionClause.ConditionType.NOT) {
				endClause = new NotClause.NotClauseE();
				((NotClause.NotClauseS) startClause).setEnd((NotClause.NotClauseE) endClause);
				((NotClause.NotClauseE) endClause).setStart((NotClause.NotClauseS) startClause);
			}

			list.add(endClause);
		} else {
			list.add(conditionClause);
		}
	}

	/**
	 * Holds a message built from error string resource ids, one localized line per id; with no ids
	 * the message is empty.
	 */
	public static class InvalidClauseException extends Exception {

		private static final long serialVersionUID = 1L;

		private final String message;

		public InvalidClauseException(Integer... errorIdArray) {
			if (errorIdArray != null && errorIdArray.length > 0) {
				StringBuilder builder = new StringBuilder();
				for (int i : errorIdArray) {
					if (builder.length() > 0) {
						builder.append("\n");
					}
					builder.append(ComicCafeApplication.getResourceString(i));
				}
				this.message = builder.toString();
			} else {
				this.message = "";
			}
		}

		@Override
		public String getMessage() {
			return this.message;
		}
	}
}
