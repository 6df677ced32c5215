/*
 * A checked Exception subtype, not an IOException, with no members of its own.
 */
package com.aldelio.cc.client.exceptions;

public class ServerException extends Exception {

}
