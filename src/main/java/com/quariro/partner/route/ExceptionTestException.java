/*
 * A checked exception with no message, cause or extra state.
 */
package com.quariro.partner.route;

public class ExceptionTestException extends Exception {
}
