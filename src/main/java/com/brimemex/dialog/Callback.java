/*
 * Generic action taking any arguments and returning any result, run by dialogs.
 */
package com.brimemex.dialog;

public interface Callback {

    Object callback(Object... params);
}
