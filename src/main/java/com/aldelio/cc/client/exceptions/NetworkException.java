/*
 * An IOException subtype with no members of its own, so it carries no message.
 */
package com.aldelio.cc.client.exceptions;

import java.io.IOException;

public class NetworkException extends IOException {

}
