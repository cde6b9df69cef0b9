/*
 * Declares a public class with no fields and no methods, so it holds no state and does nothing.
 */
package com.selmelio.Adapter;

public class CoinLogAdapter {
}
