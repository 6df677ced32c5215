/*
 * Contract for writing a clause as JSON, with the key names for its class name and its value.
 */
package com.aldelio.cc.client.model.clause;

import com.aldelio.cc.client.util.JsonWrapper;

import org.json.JSONException;

public interface Clause {

	static final String FIELD_NAME_OF_CLASS = "class";
	static final String FIELD_NAME_OF_VALUE = "value";

	public abstract JsonWrapper toJson() throws JSONException;
}
